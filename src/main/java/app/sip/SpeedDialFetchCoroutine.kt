package app.sip

import com.melnerio.ui.SpeedDialMore

suspend fun fetchSpeedDial(activity: SpeedDialMore): Any? {
    val vm = activity.getViewModel()
    // This throws if speedDialId is null. The id is passed to action as an Int.
    val id = activity.speedDialId!!
    return vm.action(activity, id.toInt())
}
