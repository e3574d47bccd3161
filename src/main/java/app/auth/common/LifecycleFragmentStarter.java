/*
 * Variant of the dialog resolution listener that, once start is called, launches its held intent
 * for a result through a lifecycle fragment under the stored request code; a null intent does
 * nothing.
 */
package app.auth.common;

import android.content.Intent;

final class LifecycleFragmentStarter extends ResolutionClickListener {
    private final Intent intent;
    private final com.google.android.gms.common.api.internal.LifecycleFragment lifecycleFragment;
    private final int requestCode;

    LifecycleFragmentStarter(Intent intent, com.google.android.gms.common.api.internal.LifecycleFragment lifecycleFragment, int requestCode) {
        super();
        this.intent = intent;
        this.lifecycleFragment = lifecycleFragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        if (this.intent != null) {
            this.lifecycleFragment.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
