/*
 * When the shared dialog listener calls start, has the held activity launch the held intent for a
 * result under the stored request code; a null intent launches nothing.
 */
package app.auth.common;

import android.app.Activity;
import android.content.Intent;

final class ActivityStarter extends ResolutionClickListener {
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    ActivityStarter(Intent intent, Activity activity, int requestCode) {
        super();
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void start() {
        if (this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }
    }
}
