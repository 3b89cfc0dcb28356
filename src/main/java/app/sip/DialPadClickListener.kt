/*
 * Turns each click on the dial pad into one action on a DialPadFragment, with the integer given at
 * construction choosing the action. One listener class can therefore serve several buttons. Most
 * actions read or change the fragment's shared number field, dialedNumberET. Some also write a
 * line to the fragment's writeLog. The call action either starts a call in a coroutine or, when
 * the field is blank, fills the field from the newest recent call.
 */
package app.sip

import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.ui.FragmentContainerActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The fragment and action are fixed for the life of the listener, and the action is read again on
 * every click; any value other than 0 to 6 falls through to the last branch.
 */
class DialPadClickListener(val fragment: DialPadFragment, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Action 0 opens FragmentContainerActivity from the fragment's host activity and
            // writes nothing to the log.
            0 -> fragment.startActivity(
                Intent(
                    fragment.requireActivity(),
                    FragmentContainerActivity::class.java
                )
            )
            // The clicked view itself is passed on, so the fragment works out from it which key
            // was pressed.
            1 -> fragment.onDigitClicked(v)
            2 -> {
                // The field's text is passed exactly as typed, even when it is empty, together
                // with a false flag.
                fragment.manageContacts.addToContacts(
                    fragment.dialedNumberET.text.toString(),
                    false,
                    fragment.mActivity
                )
                fragment.writeLog.log(fragment.mContext, DialPadFragment::class.java, "dial_pad_add_to_contacts pressed")
            }
            3 -> {
                val viewPager: ViewPager =
                    fragment.mActivity.findViewById(R.id.view_pager_fragmentContainer)
                val mainNavigation: BottomNavigationView =
                    fragment.mActivity.findViewById(R.id.bnv_mainActivityBottomNavigation)
                fragment.writeLog.log(fragment.mContext, DialPadFragment::class.java, "dial_pad_show_balance pressed")
                // Pages are counted from zero, so the last page index is the menu size minus one;
                // with four menu items the pager moves to page 3.
                viewPager.currentItem = mainNavigation.menu.size() - 1
            }
            4 -> {
                val digits = fragment.dialedNumberET.text.toString()
                // Blank or whitespace-only input gives nothing to call, so the field is filled
                // from the recent calls instead.
                if (digits.trim().length == 0) {
                    // Latest row of recent_calls, newest start_date first
                    fragment.dialPadViewModel.repository.recentCallDao.getLastRecentCall()
                        .observe(fragment.viewLifecycleOwner) { readRecents ->
                            if (readRecents.size == 0) return@observe
                            fragment.dialedNumberET.setText(readRecents[0]!!.number)
                            // The cursor goes to the end of the new text, so a restored "5551234"
                            // puts it at 7.
                            fragment.dialedNumberET.setSelection(fragment.dialedNumberET.text.toString().length)
                            fragment.dialedNumberET.setCursorVisible(true)
                            fragment.writeLog.log(
                                fragment.mContext,
                                DialPadFragment::class.java,
                                "the last recent call set to dial-pad"
                            )
                        }
                } else {
                    // The call runs in a coroutine on the main dispatcher, so onClick returns
                    // before startCall finishes.
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.startCall(digits)
                    }
                }
                // This line is logged in both branches with the digits read before any refill, so
                // a blank field logs an empty number.
                fragment.writeLog.log(
                    fragment.mContext,
                    DialPadFragment::class.java,
                    "call button pressed, number is: $digits"
                )
            }
            5 -> CoroutineScope(Dispatchers.Main).launch {
                fragment.dialedNumberET.text.clear()
            }
            6 -> {
                // Action 6 acts as backspace and deletes the character just before the cursor.
                var selectionStart = fragment.dialedNumberET.selectionStart
                // An empty field or a cursor at the very start leaves the text unchanged.
                if (fragment.dialedNumberET.text.toString().length > 0 && selectionStart > 0) {
                    val builder = StringBuilder(fragment.dialedNumberET.text.toString())
                    // For "1234" with the cursor at 2, index 1 is deleted to give "134", and the
                    // cursor is set to 1, between the 1 and the 3.
                    selectionStart--
                    builder.deleteCharAt(selectionStart)
                    fragment.dialedNumberET.setText(builder)
                    // Keep the cursor inside the shortened text
                    val position = if (selectionStart > fragment.dialedNumberET.text.toString().length)
                        fragment.dialedNumberET.text.toString().length else selectionStart
                    fragment.dialedNumberET.setSelection(position)
                }
            }
            else -> {
                // This branch shows the cursor in the number field but hides the soft keyboard.
                fragment.dialedNumberET.isCursorVisible = true
                ManageUI.hideKeyboard(fragment.mContext, v.windowToken)
            }
        }
    }
}
