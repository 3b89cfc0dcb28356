/*
 * Runs a callable as a FutureTask and, once it completes, passes its outcome to the owning
 * BackgroundTask, which posts it to the main thread. A normal result or a cancellation is
 * forwarded only while the owner's cancelled flag is unset, and a cancellation is forwarded as
 * null. An execution failure or any other Throwable is rethrown as a RuntimeException carrying the
 * underlying cause.
 */
package app.async;

import B1.t_2;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class BackgroundFuture extends FutureTask {
    public final BackgroundTask owner;

    public BackgroundFuture(BackgroundTask backgroundTask, t_2 backgroundCallable) {
        super(backgroundCallable);
        this.owner = backgroundTask;
    }

    @Override
    public final void done() {
        BackgroundTask backgroundTask = this.owner;
        try {
            // done() runs only after completion, so get() does not block; it returns the value or
            // throws the failure or cancellation.
            Object result = get();
            if (!backgroundTask.cancelled.get()) {
                backgroundTask.postResult(result);
            }
        } catch (InterruptedException e) {
            // An interrupt is only logged; no result is posted in that case.
            Log.w("AsyncTask", e);
        } catch (ExecutionException e2) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e2.getCause());
        } catch (CancellationException unused) {
            // A cancellation with the flag still unset still gives the owner a callback, with null
            // as the result.
            if (!backgroundTask.cancelled.get()) {
                backgroundTask.postResult(null);
            }
        } catch (Throwable th) {
            throw new RuntimeException("An error occurred while executing doInBackground()", th);
        }
    }
}
