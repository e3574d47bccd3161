/*
 * Variant of the dialog resolution listener that, when start is called, has a support-library
 * fragment launch the held intent for a result under the stored request code; a null intent
 * launches nothing.
 */
package app.auth.common;

import android.content.Intent;

final class SupportFragmentStarter extends ResolutionClickListener {
    private final Intent intent;
    private final android.support.v4.app.Fragment fragment;
    private final int requestCode;

    SupportFragmentStarter(Intent intent, android.support.v4.app.Fragment fragment, int requestCode) {
        super();
        this.intent = intent;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        if (this.intent != null) {
            this.fragment.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
