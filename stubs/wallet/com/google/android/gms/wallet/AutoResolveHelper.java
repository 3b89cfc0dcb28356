// Stand-in for the wallet API's AutoResolveHelper (com.google.android.gms:play-services-wallet), which no
// registry here serves. resolveTask hands a failed task to the activity's onActivityResult under the request
// code, as RESULT_ERROR with its status in the intent for getStatusFromIntent.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public class AutoResolveHelper {
    /** The result code of a payment request that ended in an error. */
    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /** When the task has failed, on the main thread, the activity gets its result as from an activity it started. */
    public static <TResult> void resolveTask(Task<TResult> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            // The stand-in's tasks only fail: each ends as RESULT_ERROR with its status.
            Intent data = new Intent().putExtra(EXTRA_STATUS, ((ApiException) done.getException()).getStatus());
            try {
                // No system service is here to send a pending result through: the result is handed on directly.
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                        Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, RESULT_ERROR, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The status that a failed request left in its result, or null. */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}
