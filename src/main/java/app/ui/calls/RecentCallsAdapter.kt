/*
 * Binds recent-call rows, each showing a name, the caller id with a repeat count, a flag, the date
 * and a call-type icon. Tapping the row (through ActionClickListener process 5) or its call button
 * places a call via the SessionHelper taken from the Hilt entry point. Long-pressing either one
 * opens RecentCallLongClickListener. The list is read from `calls` on every count and bind, so
 * replacing it needs a notify call before the rows refresh.
 */
package app.ui.calls

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.melnerio.ui.viewmodels.RecentCallsViewModel
import androidx.recyclerview.widget.RecyclerView
import app.billing.ActivityEntryPoint
import app.billing.SessionHelper
import data.PreferencesRepository
import com.melnerio.R
import com.melnerio.managers.ManageCallLogs
import com.melnerio.managers.ManageDates
import com.melnerio.model.RecentCall
import dagger.hilt.android.EntryPointAccessors
import di.AppComponent

class RecentCallsAdapter(val context: FragmentActivity, recentCalls: ArrayList<RecentCall>) :
    RecyclerView.Adapter<RecentCallHolder>() {

    val callLogs = ManageCallLogs()
    val dates = ManageDates()
    val callManager: SessionHelper
    val provider: PreferencesRepository

    /**
     * This list is nullable: a null list gives a count of zero, but onBindViewHolder uses !! and
     * expects it to be set.
     */
    var calls: ArrayList<RecentCall>? = null

    /** The activity's view model, which deletes rows for RecentCallMenuListener. */
    val viewModel: RecentCallsViewModel by lazy { ViewModelProvider(context)[RecentCallsViewModel::class.java] }

    init {
        calls = recentCalls

        // The entry point is cast straight to AppComponent, so any other type throws here and
        // no adapter is built.
        val callEntryPoint = EntryPointAccessors.fromApplication(context, ActivityEntryPoint::class.java)
        val callComponent = callEntryPoint as AppComponent

        // callManager is the SessionHelper that places calls from rows and from
        // ActionClickListener. provider is the preferences repository from the same component.
        callManager = callComponent.useful()

        provider = callComponent.preferencesProvider.get()
    }

    override fun getItemCount(): Int {
        var size = 0
        if (calls != null) {
            size = calls!!.size
        }
        return size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentCallHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.recent_call_list_item, parent, false)

        val holder = RecentCallHolder(itemView)
        holder.numberTV = itemView.findViewById(R.id.recentCallNumber)
        holder.nameTV = itemView.findViewById(R.id.recentCallName)
        holder.dateTV = itemView.findViewById(R.id.date)
        holder.flagIV = itemView.findViewById(R.id.recentCallFlag)
        holder.callTypeIV = itemView.findViewById(R.id.nonZeroCurrency)
        holder.callLayout = itemView.findViewById(R.id.callButton)
        holder.itemLayout = itemView.findViewById(R.id.recent_call)
        return holder
    }

    override fun onBindViewHolder(holder: RecentCallHolder, position: Int) {
        val call = calls!![position]
        holder.apply {
            val callName = call.name
            val callerNumber = call.callerId

            // When the stored name just repeats the caller id, fallbackName is shown instead. For
            // example, name "+15550100" with callerId "+15550100" shows fallbackName, while a null
            // on either side keeps the name.
            val name: String? =
                if (callName != null && callerNumber != null && callName == callerNumber) {
                    call.fallbackName
                } else {
                    callName
                }

            nameTV.text = name

            // aggregate the caller id with the number of calls
            if ((call.callerId) != null) {
                // With callCount 3 and callerId "+15550100", this shows "+15550100 (3)". A count
                // of 1 shows the id alone, and without a caller id the raw number is used.
                if (call.callCount > 1) {
                    val numTV = call.callerId + " " + "(${call.callCount})"
                    numberTV.text = numTV
                } else
                    numberTV.text = call.callerId
            } else if ((call.number) != null) {
                numberTV.text = call.number
            }

            if ((call.flag) != null) {
                // The flag is looked up as a drawable by name, and getIdentifier returns 0 when no
                // drawable has that name.
                val id = context.resources.getIdentifier(call.flag, "drawable", context.packageName)
                flagIV.setImageResource(id)

            } else {
                flagIV.setImageResource(R.drawable.artboard)
            }
            val date = call.date
            dateTV.text = dates.convertMillisToDate(date)

            val callType = call.callType
            val callTypeDrawable = callLogs.getCallTypeDrawable(context, callType)
            callTypeIV.setImageDrawable(callTypeDrawable)
            // The row tap and the call button both place the call and both skip an empty number.
            // The row goes through ActionClickListener, while the button calls directly.
            itemLayout.setOnClickListener(ActionClickListener(call, 5, this@RecentCallsAdapter))
            callLayout.setOnClickListener {
                val callerNumber = call.number
                if (callerNumber != "") {
                    callManager.placeCall(context, callerNumber, "RecentCalls")
                }
            }

            // One listener serves both the row and the call button. It is built with the position
            // passed to this bind.
            val deleteCallDialog = RecentCallLongClickListener(this@RecentCallsAdapter, call, position)
            itemLayout.setOnLongClickListener(deleteCallDialog)
            callLayout.setOnLongClickListener(deleteCallDialog)
        }
    }
}
