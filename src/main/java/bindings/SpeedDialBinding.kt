package bindings

import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

/** The speed-dial screen's view binding (layout fragment_speed_dials). */
class SpeedDialBinding(
    val root: RelativeLayout,
    val mainSdList: RecyclerView,
    val myToolbar: Toolbar,
    val sdProgressBarContainer: RelativeLayout,
    val speedDialsLayout: RelativeLayout
)
