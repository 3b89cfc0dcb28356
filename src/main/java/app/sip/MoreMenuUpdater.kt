/*
 * A callback that ignores its argument. It refreshes the fragment's subscriptions when mode is 0,
 * or logs and rebuilds the more menu otherwise.
 */
package app.sip

import android.util.Log

class MoreMenuUpdater(
    private val fragment: SubscriptionsMenuFragment,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(ignored: Any?) {
        when (mode) {
            0 -> fragment.setupSubscriptions()
            else -> {
                Log.d("MoreMenu", "onCreateView: Update MORE Menu triggerred")
                fragment.setupMoreMenu()
            }
        }
    }
}
