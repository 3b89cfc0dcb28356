package binding

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/** The speed-dial details screen's view binding (its sdm_* views; used by SpeedDialMore). */
class ActivitySpeedDialMoreBinding(
    val root: RelativeLayout,
    val sdmCallBtn: ImageView,
    val sdmCallRate: TextView,
    val sdmContactImg: ImageView,
    val sdmContactName: TextView,
    val sdmFlag: ImageView,
    val sdmNrContainer: RelativeLayout,
    val sdmNumber: TextView,
    val sdmNumberAsterisk: TextView,
    val sdmNumberType: TextView,
    val sdmOfflineCallBtn: ImageView,
    val sdmOfflineCallRate: TextView,
    val sdmOfflineFlag: ImageView,
    val sdmOfflineItemDescription: TextView,
    val sdmOfflineNr: RelativeLayout,
    val sdmOfflineNumber: TextView,
    val sdmOfflineNumberAsterisk: TextView,
    val sdmOfflineNumberType: TextView,
    val sdmSmsBtn: ImageView,
    val sdmSmsRate: TextView
)
