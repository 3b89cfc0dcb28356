package app.login

import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.melnerio.ui.MainActivity

/**
 * A fragment with a contact search field. ClickDispatcher kind 2 clears the field and hides the
 * keyboard, and shows the side index again when the search listener opened it; callingFragment
 * names the screen that opened the search.
 */
abstract class ContactSearchFragment : Fragment() {
    lateinit var dialpadText: EditText
    lateinit var sideIndexLL: LinearLayout
    var callingFragment: String? = null

    /** The host as MainActivity, or null when another activity hosts the fragment. */
    val mainActivityCast: MainActivity?
        get() = activity as? MainActivity
}
