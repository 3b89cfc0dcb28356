/*
 * Runs scheduled work on one core thread and hands each failure seen after a task runs to
 * errorHandler.a. A failure is either the throwable passed to afterExecute or, for a completed
 * Future-wrapped task, the cause of the ExecutionException thrown by get(). Cancellations are
 * dropped, and an interrupt only restores the thread's interrupt flag.
 */
package app.executor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Single-thread scheduled executor that forwards failures of finished tasks to an error handler.
 */
public final class UncaughtLoggingExecutor extends ScheduledThreadPoolExecutor {
    public final p5.b_2 errorHandler;

    public UncaughtLoggingExecutor(p5.b_2 errorHandler, q.b_2 threadFactory) {
        super(1, threadFactory);
        this.errorHandler = errorHandler;
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // This executor wraps tasks in Futures that capture their exceptions, so t is null for
        // them and the failure has to be read through get().
        if (t == null && r instanceof Future<?> future) {
            try {
                // Only a finished future is queried, so get() never blocks the worker; a periodic
                // task that is still scheduled is not done and is skipped.
                if (future.isDone()) {
                    future.get();
                }
            } catch (CancellationException ce) {
                // cancelled tasks are not reported
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Catching the exception clears the interrupt status, so it is set again for later
                // code on this thread.
                Thread.currentThread().interrupt();
            }
        }
        if (t != null) {
            this.errorHandler.a(t);
        }
    }
}
