package app.sip

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.melnerio.ui.BillingInfoActivity

/**
 * Layout listener of a form's root. Kind 0: BillingInfoActivity, where an open keyboard brings
 * the focused field back into sight.
 */
class LayoutListener(val root: View, val activity: BillingInfoActivity, val kind: Int) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val rootHeight = root.rootView.height
        // The keyboard is taken as open when it covers more than a quarter of the window.
        if (rootHeight - visible.height() > rootHeight / 4) {
            val focused = activity.currentFocus ?: return
            val rect = Rect()
            focused.getDrawingRect(rect)
            focused.requestRectangleOnScreen(rect)
        }
    }
}
