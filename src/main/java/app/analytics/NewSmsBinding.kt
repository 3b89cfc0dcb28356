package app.analytics

import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.ChipGroup

/**
 * The new_sms layout's view binding: the root and the four views NewSms keeps.
 */
class NewSmsBinding(
    val root: RelativeLayout,
    val chipGroup: ChipGroup,
    val editNumber: ScrollView,
    val hintText: TextView,
    val sendLayout: ConstraintLayout,
)
