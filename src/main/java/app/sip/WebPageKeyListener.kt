package app.sip

import android.view.KeyEvent
import android.view.View
import com.melnerio.ui.WebPageView

class WebPageKeyListener(
    val webPageView: WebPageView,
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            // A press the page goes back on is consumed; otherwise the default back handling runs.
            return webPageView.handleBackNavigation()
        }
        return false
    }
}
