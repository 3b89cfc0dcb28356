package contactlist

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.melnerio.ui.contact.ContactsList

/**
 * Watches the window's visible height: while the keyboard covers part of it, the side index is
 * hidden, since its letters no longer fit.
 */
class DecorLayoutListener(val list: ContactsList) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val activity = list.activity ?: return
        val decorView = activity.window.decorView
        val visible = Rect()
        decorView.getWindowVisibleDisplayFrame(visible)
        val hiddenHeight = decorView.rootView.height - visible.bottom
        val density = decorView.resources.displayMetrics.density
        // More than 150 dp hidden means the keyboard is open.
        list.sideIndexLL.visibility = if (hiddenHeight > 150 * density) View.GONE else View.VISIBLE
    }
}
