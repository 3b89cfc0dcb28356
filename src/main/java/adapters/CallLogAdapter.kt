package adapters

import android.app.Activity
import android.widget.ArrayAdapter

/** The phone numbers shown on CallInfo, one plain row each. */
class CallLogAdapter(activity: Activity, numbers: List<String>) :
    ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers)
