/*
 * Pairs a worker with its own BackgroundFuture, whose completion calls postResult. The task starts
 * with status PENDING (1) and two atomic flags. The cancelled flag is read by the future to decide
 * whether a result is posted. postResult creates one main-looper Handler on first use, shared by
 * every instance, and posts a q_2 carrying this task and the result. run() only calls the worker's
 * b().
 */
package app.async;

import B1.t_2;

import N3.q_2;

import android.os.Handler;
import android.os.Looper;

import f3.d_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {
    private static final int PENDING = 1;

    public static Handler mainHandler;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean taskInvoked;
    public final BackgroundFuture futureTask;
    public final d_2 worker;
    public volatile int status;

    public BackgroundTask(d_2 worker) {
        this.worker = worker;
        this.status = PENDING;
        this.taskInvoked = new AtomicBoolean();
        this.cancelled = new AtomicBoolean();
        // The callable gets a reference to this task before the future wrapping it is created.
        t_2 callable = new t_2(6, this);
        futureTask = new BackgroundFuture(this, callable);
    }

    public void postResult(Object obj) {
        Handler handler;
        // Class-level lock, so concurrent first calls from any instance create only one Handler.
        synchronized (BackgroundTask.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        // Posting moves delivery of the result onto the main thread, whichever thread finished the
        // future.
        handler.post(new q_2(24, this, obj, false));
    }

    @Override
    public void run() {
        this.worker.b();
    }
}
