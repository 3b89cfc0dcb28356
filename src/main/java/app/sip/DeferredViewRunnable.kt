package app.sip

import com.melnerio.ui.StartUp

/** Deferred tasks, chosen by [kind], run against [target]. */
class DeferredViewRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        // The target must match the kind, or the cast throws ClassCastException.
        when (kind) {
            0 -> {
                val startUp = target as StartUp
                // Advance to the next of the three pages, wrapping around.
                startUp.retryCount = startUp.retryCount % 3 + 1
                startUp.viewPager!!.setCurrentItem(startUp.retryCount - 1, true)
                startUp.postTimeoutCallback()
            }
        }
    }
}
