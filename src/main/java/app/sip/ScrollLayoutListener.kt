package app.sip

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.melnerio.ui.SetSpeedDial

/**
 * Layout listener of a form's scroll view. Kind 2: SetSpeedDial, where an open keyboard scrolls
 * the form to its end, so the save button stays in sight.
 */
class ScrollLayoutListener(val kind: Int, val activity: SetSpeedDial) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val scrollView = activity.scrollView
        val visible = Rect()
        scrollView.getWindowVisibleDisplayFrame(visible)
        val rootHeight = scrollView.rootView.height
        // The keyboard is taken as open when it covers more than a quarter of the window.
        if (rootHeight - visible.height() > rootHeight / 4 && scrollView.childCount > 0) {
            scrollView.smoothScrollTo(0, scrollView.getChildAt(0).height)
        }
    }
}
