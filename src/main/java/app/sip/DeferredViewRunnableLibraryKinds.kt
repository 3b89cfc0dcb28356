package app.sip

import android.app.Activity
import com.facebook.appevents.codeless.internal.SensitiveUserDataUtils
import com.facebook.appevents.internal.AppEventUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.google.android.material.textfield.TextInputLayout

/** Library kinds 1-5 and else moved out of DeferredViewRunnable (Material text-field delegates, Facebook
 * ViewObserver and FeatureManager); nothing builds them. Kept out of the build. */
internal class DeferredViewRunnableLibraryKinds(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        // The target must match the kind, or the cast throws ClassCastException. Any kind above 5
        // takes the last branch.
        when (kind) {
            1 -> {
                (target as v4.c_2).t(true)
            }
            2 -> {
                val delegate = target as v4.h_2
                val popupShowing = delegate.h.isPopupShowing
                delegate.t(popupShowing)
                delegate.m = popupShowing
            }
            3 -> {
                (target as TextInputLayout).editText!!.requestLayout()
            }
            4 -> {
                val observer = target as x2.e_2
                if (CrashShieldHandler.isObjectCrashing(x2.e_2::class.java)) return
                try {
                    val activityRef = observer.q
                    val rootView = AppEventUtility.getRootView(activityRef.get() as Activity?)
                    val activity = activityRef.get() as Activity?
                    if (rootView != null && activity != null) {
                        // Attach listeners to non-sensitive views that carry a short text.
                        for (contentView in x2.c_2.a(rootView)) {
                            if (SensitiveUserDataUtils.isSensitiveUserData(contentView)) continue
                            val text = x2.c_2.d(contentView)
                            // Texts of 1 to 300 characters qualify. Empty and longer texts are
                            // skipped.
                            if (text.length > 0 && text.length <= 300) {
                                x2.a_2.b(contentView, rootView, activity.localClassName)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures while scanning the views are ignored.
                } catch (t: Throwable) {
                    // Throwables that are not Exceptions, such as Errors, are passed on with this
                    // class rather than ignored.
                    CrashShieldHandler.handleThrowable(t, x2.e_2::class.java)
                }
            }
            5 -> {
                z2.n_2.g(target as z2.n_2)
            }
            else -> {
                val holder = target as z2.q_2
                val result = z2.r_2.b(holder.b)
                holder.a.d(result)
            }
        }
    }
}
