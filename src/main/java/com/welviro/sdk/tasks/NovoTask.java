/*
 * Contract for work that reports its outcome, with optional extra data, as a NovoTaskResult to the
 * listener given to execute.
 */
package com.welviro.sdk.tasks;

import android.content.Context;

public interface NovoTask {

    interface OnTaskCompleteListener {
        void onTaskComplete(NovoTask task, NovoTaskResult result);
    }

    void execute(Context context, OnTaskCompleteListener listener);

    void setExtraData(Object data);
}
