package app.login

import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * A fragment with a search field (InputWatcher 0): the close icon shows while there is text, the
 * search icon while there is none.
 */
abstract class SearchFragment : Fragment() {
    lateinit var searchIconImg: ImageView
    lateinit var closeIconImg: ImageView

    /** Filters the fragment's list by query. */
    abstract fun search(query: String)
}
