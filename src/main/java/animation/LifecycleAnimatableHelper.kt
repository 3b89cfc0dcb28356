/*
 * Keeps an ImageView's drawable animation running only while a lifecycle owner is started. onStart
 * and onStop flip isStarted and then reapply it to the current drawable. Every drawable swap from
 * the load callbacks goes through setDrawable, which stops the outgoing animation, installs the
 * new drawable and reapplies the state. Equality and hash follow the ImageView, so two helpers for
 * the same view compare equal.
 */
package animation

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleAnimatableHelper(val imageView: ImageView) :
    DefaultLifecycleObserver,
    DrawableLoadCallbacks {

    /**
     * Only onStart and onStop change this flag, and updateAnimationState reads it.
     */
    var isStarted: Boolean = false

    override fun onStart(owner: LifecycleOwner) {
        isStarted = true
        updateAnimationState()
    }

    override fun onResume(owner: LifecycleOwner) = Unit

    override fun onPause(owner: LifecycleOwner) {
      // Intentionally empty.
    }

    override fun onStop(owner: LifecycleOwner) {
        isStarted = false
        updateAnimationState()
    }

    override fun onCreate(owner: LifecycleOwner) {
      // Intentionally empty.
    }

    override fun onDestroy(owner: LifecycleOwner) {
      // Intentionally empty.
    }

    /**
     * Stops the old drawable's animation before replacing it so it doesn't keep running
     * off-screen; a null drawable clears the view and leaves nothing to animate.
     */
    fun setDrawable(drawable: Drawable?) {
        (imageView.drawable as? Animatable)?.stop()
        imageView.setImageDrawable(drawable)
        updateAnimationState()
    }

    fun updateAnimationState() {
        // Drawables that are not Animatable, including null, are left alone.
        val anim = imageView.drawable as? Animatable ?: return
        if (isStarted) {
            anim.start()
        } else {
            anim.stop()
        }
    }

    override fun onLoadStarted(drawable: Drawable?) = setDrawable(drawable)

    override fun onLoadFailed(drawable: Drawable?) = setDrawable(drawable)

    override fun onLoadCleared(drawable: Drawable?) = setDrawable(drawable)

    override fun equals(other: Any?): Boolean {
        return this === other || other is LifecycleAnimatableHelper && imageView == other.imageView
    }

    override fun hashCode(): Int {
        return imageView.hashCode()
    }
}
