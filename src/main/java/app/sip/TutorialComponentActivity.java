package app.sip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melnerio.ui.Tutorial;

public abstract class TutorialComponentActivity extends r0.y_2 implements F7.b_2 {
    public volatile D7.b_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public x6.c_2 callbackHolder;

    public TutorialComponentActivity() {
        // Registers injection with run 3; the Tutorial cast requires every subclass to be a
        // Tutorial.
        n(new ActivityInjectionCallback((Tutorial) this, 3));
    }

    @Override
    public final Object e() {
        return componentManagerInstance().e();
    }

    @Override
    public final androidx.lifecycle.k0_2 j() {
        return
                I8.h_2.i(this, super.j());
    }

    /**
     * Double-checked locking on a volatile field, so at most one D7.b_2 is created and all threads
     * see it fully built.
     */
    public final D7.b_2 componentManagerInstance() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new D7.b_2((Activity) this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application app = getApplication();
        // callbackHolder is set only when the application implements F7.b_2; otherwise it stays
        // null and onDestroy clears nothing.
        if (app instanceof F7.b_2 && (callbackHolder =
                componentManagerInstance().c()).s()) {
            callbackHolder.r = a();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        x6.c_2 holder = callbackHolder;
        if (holder != null) {
            // Clears the field set in onCreate so the holder stops referring to the value from
            // a().
            holder.r = null;
        }
    }
}
