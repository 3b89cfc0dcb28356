package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Ends a view's animation; kind 5 hides the view once its fade-out is over. */
class ViewAnimatorListener(val kind: Int, val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            5 -> view.visibility = View.GONE
        }
    }
}
