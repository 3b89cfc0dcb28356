/*
 * Relays ViewPager page events to one of three screens, chosen by the kind passed in: the main
 * screen, the start-up screen or the tutorial. Each callback casts target to the activity class
 * its kind expects, so a listener built with a kind that does not match its activity throws a
 * ClassCastException on the first event that reaches a cast. Kind 0 keeps the main screen's bottom
 * navigation in step with the swiped page and tells the current page when a drag begins. Kind 1
 * restarts the start-up timeout, and page selection for any other kind toggles the tutorial's skip
 * label.
 */
package app.login

import android.view.View
import com.melnerio.ui.MainActivity
import com.melnerio.ui.StartUp
import com.melnerio.ui.Tutorial
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.melnerio.R

/**
 * kind selects both the branch taken in each callback and the activity class that target is cast
 * to.
 */
class ScreenChangeListener(val target: FragmentActivity, val kind: Int) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // A kind outside 0 to 4 matches no branch, so scrolling does nothing for it.
        when (kind) {
            0 -> onScrolled(position, positionOffset)
            1 -> onScrollHeld(position, positionOffset)
            2 -> onDragStarted(position)
            3 -> onDragEnded(position)
            4 -> onScrollRaised(position, positionOffset)
        }
    }

    private fun onScrolled(position: Int, positionOffset: Float) {

    }

    private fun onScrollHeld(position: Int, positionOffset: Float) {

    }

    private fun onDragStarted(position: Int) {

    }

    private fun onDragEnded(position: Int) {

    }

    private fun onScrollRaised(position: Int, positionOffset: Float) {

    }

    override fun onPageScrollStateChanged(state: Int) {
        when (kind) {
            0 -> {
                // Acts only when state is 1. The current page's fragment must be a DraggableScreen.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    val activity = target as MainActivity
                    val fragment = activity.pagerAdapter
                            .getItem(activity.viewPager.currentItem) as DraggableScreen
                    fragment.onStartDragging()
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                // The page order depends on whether speed dials exist. With them there are five
                // pages starting at speed dials; without them there are four starting at recents.
                // For example, position 1 selects recents with speed dials and the dialpad without
                // them.
                if (activity.speedDialsManager.hasSpeedDials(activity)) {
                    when (position) {
                        0 -> activity.bottomNavigationView.selectedItemId = R.id.nav_speeddials
                        1 -> activity.bottomNavigationView.selectedItemId = R.id.nav_recents
                        2 -> activity.bottomNavigationView.selectedItemId = R.id.nav_dialpad
                        // Page 3 selects mobile recharge only when the stored "has_mr" flag is
                        // true; an absent key counts as false and selects contacts.
                        3 -> activity.bottomNavigationView.selectedItemId = if (activity.manageMoreMenu.preferences.getBoolean("has_mr", false)) R.id.nav_mobile_recharge else R.id.nav_contacts2
                        4 -> activity.bottomNavigationView.selectedItemId = R.id.nav_more
                    }
                } else {
                    when (position) {
                        0 -> activity.bottomNavigationView.selectedItemId = R.id.nav_recents
                        1 -> activity.bottomNavigationView.selectedItemId = R.id.nav_dialpad
                        2 -> activity.bottomNavigationView.selectedItemId = R.id.nav_contacts2
                        3 -> activity.bottomNavigationView.selectedItemId = R.id.nav_more
                    }
                }
            }
            1 -> {
                val activity = target as StartUp
                // Positions are zero-based, so the first page sets retryCount to 1. The pending
                // timeout is removed before a new one is posted so that only one stays queued;
                // both the handler and the runnable must already be set, or the !! throws.
                activity.retryCount = position + 1
                activity.timeoutHandler!!.removeCallbacks(activity.timeoutRunnable!!)
                activity.postTimeoutCallback()
            }
            else -> {
                val activity = target as Tutorial
                // Page index 5 hides the skip label, and every other page shows it.
                activity.skipText!!.visibility = if (position == 5) View.GONE else View.VISIBLE
            }
        }
    }
}
