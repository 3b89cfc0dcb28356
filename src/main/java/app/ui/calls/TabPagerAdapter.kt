package app.ui.calls

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * fm is forced non-null, so a null manager throws on construction.
 */
class TabPagerAdapter(context: Context, fm: FragmentManager?) :
    r0.V_2(fm!!) {

    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<CharSequence>()
    val positions = ArrayList<Int>()

    /**
     * The page count equals the number of addFragment calls.
     */
    override fun c(): Int {
        return fragments.size
    }

    override fun d(position: Int): CharSequence {
        return titles[position]
    }

    override fun l(position: Int): Fragment {
        return fragments[position]
    }

    // this function helps to add a new fragment to the collection by passing its instance, title and the position of the tab
    fun addFragment(fragment: Fragment, title: String, position: Int) {
        fragments.add(fragment)
        titles.add(title)
        positions.add(position)
    }
}
