package app.ui.calls

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * fm is forced non-null, so a null manager throws on construction.
 */
class TabPagerAdapter(context: Context, fm: FragmentManager?) :
    FragmentPagerAdapter(fm!!) {

    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<CharSequence>()
    val drawableResIds = ArrayList<Int>()

    /**
     * The page count equals the number of addFragment calls.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    // this function helps to add a new fragment to the collection by passing its instance, title and the drawable of the tab
    fun addFragment(fragment: Fragment, title: String, drawableResId: Int) {
        fragments.add(fragment)
        titles.add(title)
        drawableResIds.add(drawableResId)
    }
}
