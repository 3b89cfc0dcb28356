package callbacks

import android.view.View
import com.melnerio.ui.CreateAccount

/** Kind 1: CreateAccount's referral code shows its description while it has the focus. */
class FocusListener(@JvmField val kind: Int, @JvmField val target: Any) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (kind == 1) {
            val activity = target as CreateAccount
            activity.referralDescription.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
    }
}
