package views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.sip.RechargeWebFragment
import com.melnerio.ui.WebPageView
import logging.AppLogger

/**
 * Page client of the app's web views, chosen by [kind]: 0 is RechargeWebFragment's web view, any
 * other value WebPageView's. Web pages stay in the view; other links (tel:, mailto:, intent
 * schemes) go to whatever app handles them.
 */
class WebPageClient(val target: Any, val kind: Int) : WebViewClient() {

    private fun context(): Context? =
        if (kind == 0) (target as RechargeWebFragment).context else target as WebPageView

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        val scheme = uri.scheme
        if (scheme == "http" || scheme == "https") return false
        val context = context() ?: return true
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())))
        } catch (e: ActivityNotFoundException) {
            AppLogger.log(context, WebPageClient::class.java, "No app for link: $uri")
        }
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val context = context() ?: return
        AppLogger.log(context, WebPageClient::class.java, "Page loaded: $url")
    }
}
