package app.sip

import android.view.KeyEvent
import android.view.View
import com.melnerio.ui.WebPageView

class WebPageKeyListener(
    val webPageView: WebPageView,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webPageView.handleBackNavigation()
        }
        // Returning false leaves the key unconsumed, so the default back handling still runs after
        // handleBackNavigation.
        return false
    }
}
