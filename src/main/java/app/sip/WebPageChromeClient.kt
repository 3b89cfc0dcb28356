package app.sip

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.melnerio.ui.WebPageView

class WebPageChromeClient(
    val webPageView: WebPageView,
) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        // Update the action bar title with the TITLE tag value
        val actionBar = webPageView.actionBar
        // actionBar is null when the activity has none. The page title is then not shown.
        if (actionBar != null) {
            actionBar.title = title
        }
    }
}
