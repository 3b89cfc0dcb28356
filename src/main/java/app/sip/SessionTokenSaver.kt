/*
 * Stores one session token in three places: on the base class, through apiCalls.saveSessionToken,
 * and as pendingOrder.
 */
package app.sip

import com.melnerio.ui.WebPageView

class SessionTokenSaver(
    val webPageView: WebPageView,
    val sessionToken: String,
) {
    suspend fun save() {
        webPageView.baseClass.sessionToken = sessionToken
        webPageView.apiCalls.saveSessionToken(webPageView, sessionToken)
        webPageView.pendingOrder = sessionToken
    }
}
