/*
 * Listens for global layout passes and runs an X1_2 check built around this listener on the main
 * thread. The activity is held through a WeakReference, so the listener does not keep it alive.
 * Each entry point first asks E2.a_2.b whether to skip, and passes any Throwable it catches to
 * E2.a_2.a instead of letting it escape.
 */
package app.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.sip.X1_2;

public final class ActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final HashMap registry = new HashMap<>();
    public final WeakReference<Activity> activityRef;
    public final Handler handler;
    public final AtomicBoolean attached = new AtomicBoolean(false);

    public ActivityLayoutListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Bound to the main looper, so anything posted here runs on the main thread when
        // runLayoutCheck is called from another thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onGlobalLayout() {
        // A true result makes the callback return without doing anything.
        if (E2.a_2.b(this)) return;
        try {
            runLayoutCheck();
        } catch (Throwable throwable) {
            E2.a_2.a(throwable, this);
        }
    }

    // Runs the check directly on the main thread, otherwise posts it there
    public void runLayoutCheck() {
        if (E2.a_2.b(this)) return;
        try {
            Runnable runnable = new X1_2(4, this);
            // On the main thread the check runs inline instead of waiting for a later message.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        } catch (Throwable throwable) {
            E2.a_2.a(throwable, this);
        }
    }
}
