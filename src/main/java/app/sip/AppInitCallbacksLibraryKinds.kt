package app.sip

import com.google.firebase.perf.v1.PerfMetric

/** Library members apply, d, i and o moved out of AppInitCallbacks (firebase-perf, Facebook, firebase-common,
 * Firebase tasks); nothing builds them. Kept out of the build. */
internal class AppInitCallbacksLibraryKinds : f.b_2, z2.o_2, M2.e_2, v4.v_2, X4.e_2, N3.f_2 {

    override fun apply(value: Any?): Any? {
        // The input must be a PerfMetric, or the cast throws ClassCastException.
        return (value as PerfMetric).toByteArray()
    }

    override fun d(enabled: Boolean) {
        // Both branches set the flag only when the E2.a_2.b check returns false. Any Throwable is
        // passed to E2.a_2.a instead of being thrown.
        if (enabled) {
            if (!E2.a_2.b(k2.e_2::class.java)) {
                try {
                    k2.e_2.f.set(true)
                } catch (e: Throwable) {
                    E2.a_2.a(e, k2.e_2::class.java)
                }
            }
        } else {
            if (!E2.a_2.b(k2.e_2::class.java)) {
                try {
                    k2.e_2.f.set(false)
                } catch (e: Throwable) {
                    E2.a_2.a(e, k2.e_2::class.java)
                }
            }
        }
    }

    override fun i(container: I0.b_2): Any? {
        val components = container.H(x6.a_2::class.java)
        // Lazily created shared instance, double-checked under the class lock
        var instance = x6.c_2.s
        if (instance == null) {
            synchronized(x6.c_2::class.java) {
                // The field is read again under the lock so that a thread that waited does not
                // create a second instance.
                instance = x6.c_2.s
                if (instance == null) {
                    instance = x6.c_2(0)
                    x6.c_2.s = instance
                }
            }
        }
        return x6.b_2(components, instance)
    }

    override fun o(input: Any?): N3.p_2 {
        val value = input as z6.f_2
        return I8.h_2.f(null)
    }
}
