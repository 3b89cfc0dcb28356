package fragments

import android.os.Handler

/**
 * The more-menu tab as ApiCalls sees it: ApiCalls posts what 1 (more pages saved) and what 8
 * (customer subscriptions saved) to handler. The tab itself is app.sip.SubscriptionsMenuFragment,
 * which sets handler while its view exists and clears it after; a null handler drops the messages.
 */
object MoreMenuFragment {
    @JvmField
    var handler: Handler? = null
}
