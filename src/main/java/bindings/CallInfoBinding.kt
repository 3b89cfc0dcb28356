package bindings

import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.facebook.shimmer.ShimmerFrameLayout

/** The call-information screen's view binding (layout activity_call_info). */
class CallInfoBinding(
    val root: NestedScrollView,
    val addToExistingContact: TextView,
    val addToNewContact: TextView,
    val callInfoCountry: TextView,
    val callInfoFlag: ImageView,
    val callInfoFlagAndCountry: RelativeLayout,
    val callInfoName: TextView,
    val callInfoNewContactContainer: ConstraintLayout,
    val callInfoNumber: TextView,
    val callLogsList: ListView,
    val phoneNumbersList: ListView,
    val profileContactImg: ImageView,
    val shimmerViewContainerCallInfoButtons: ShimmerFrameLayout,
    val shimmerViewContainerCallInfoCompany: ShimmerFrameLayout,
    val shimmerViewContainerCallInfoEmail: ShimmerFrameLayout,
    val shimmerViewContainerCallInfoFlagAndCountry: ShimmerFrameLayout,
    val shimmerViewContainerCallInfoName: ShimmerFrameLayout,
    val shimmerViewContainerCallInfoNumber: ShimmerFrameLayout,
    val shimmerViewContainerCallLogsList: ShimmerFrameLayout,
    val shimmerViewContainerPhoneNumbersList: ShimmerFrameLayout
)
