/*
 * Binds one of four row kinds in a single RecyclerView adapter: SMS messages, SMS threads, menu
 * entries and speed-dial slots. The kind is fixed by the viewType field that each constructor
 * sets. Each constructor fills viewModel, manager and provider, mostly from Hilt entry points, and
 * onBindViewHolder casts them back for its kind. onCreateViewHolder inflates the layout for the
 * kind and fills the holder's view fields; onBindViewHolder then fills those views from the item
 * at the position, cast to the kind's model class. Listeners built while binding hold this
 * adapter, so they can reach items, viewModel and notifyDataSetChanged.
 */
package app.ui.calls

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.SessionHelper
import app.sip.SpeedDialFragment
import com.melnerio.R
import com.melnerio.managers.ManageDates
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.MainActivity
import com.melnerio.ui.viewmodels.SmsViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

class MainListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed for the adapter's lifetime: 0 messages, 1 threads, 2 menu, 3 speed dial. Both
     * onCreateViewHolder and onBindViewHolder switch on it, so the holder class each creates
     * always matches the cast the other makes.
     */
    private val viewType: Int
    /**
     * Shared with SmsMenuClickListener, which removes rows from it by position. The out projection
     * lets callers pass a list of any model class; reads come back as Any and are cast per kind.
     * Null is accepted, and getItemCount decides what it means.
     */
    internal var items: ArrayList<out Any>?
    val context: Context
    /**
     * viewModel, manager and provider are typed Any. Each constructor stores different concrete
     * types, and onBindViewHolder casts them by viewType, so the pairing of viewType and these
     * types must stay as set here.
     */
    internal val viewModel: Any
    val manager: Any
    internal val provider: Any

    /**
     * SMS constructor: callers pass 0 for messages or 1 for threads. viewModel keeps the
     * SmsViewModel that the menu listener later casts for deletions, and manager is the
     * ManageDates used to format thread dates.
     */
    constructor(
        items: ArrayList<out Any>?,
        context: Context,
        viewModel: SmsViewModel,
        viewType: Int
    ) {
        this.viewType = viewType
        this.items = items
        this.context = context
        this.viewModel = viewModel

        // Both branches take the same helper from MainEntryPoint and create a new ManageDates.
        if (viewType == 1) {
            val mainEntryPoint = EntryPointAccessors.fromApplication(
                context,
                MainEntryPoint::class.java
            )
            provider = mainEntryPoint.sessionHelper
            manager = ManageDates()
        } else {
            val mainEntryPoint = EntryPointAccessors.fromApplication(
                context,
                MainEntryPoint::class.java
            )
            manager = ManageDates()
            provider = mainEntryPoint.sessionHelper
        }
    }

    /**
     * Speed-dial constructor: the fragment is stored in viewModel, and manager and provider come
     * from SpeedDialEntryPoint instead of MainEntryPoint.
     */
    constructor(
        context: Context,
        items: ArrayList<out Any>?,
        speedDialListener: SpeedDialFragment
    ) {
        viewType = 3
        this.context = context
        this.items = items
        this.viewModel = speedDialListener

        val speedDialEntryPoint = EntryPointAccessors.fromApplication(context, SpeedDialEntryPoint::class.java)
        speedDialEntryPoint.connectivityChecker
        manager = speedDialEntryPoint.manageSpeedDials
        provider = speedDialEntryPoint.offlineCalls
        speedDialEntryPoint.sessionHelper
    }

    /**
     * Menu constructor: it takes a MainActivity, and onCreateViewHolder relies on that when it
     * casts context to Activity.
     */
    constructor(
        context: MainActivity,
        items: ArrayList<out Any>?
    ) {
        viewType = 2
        this.items = items
        this.context = context

        val mainEntryPoint = EntryPointAccessors.fromApplication(context, MainEntryPoint::class.java)
        viewModel = mainEntryPoint.connectivityChecker
        manager = mainEntryPoint.manageUI
        provider = mainEntryPoint.sessionHelper
    }



    /**
     * For the menu kind a null list throws NullPointerException through !!, so items must be set
     * before the list is shown; every other kind reports 0 rows for null.
     */
    override fun getItemCount(): Int {
        return if (viewType == 2) {
            items!!.size
        } else {
            if (items != null) items!!.size else 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (viewType == 0) {
            // This cast holds because onCreateViewHolder created an SmsMessageHolder for the same
            // viewType.
            val messageHolder = holder as SmsMessageHolder
            val sms = items!![position] as SmsClass
            val timestamp = sms.smsTimeStamp

            // The timestamp is taken as epoch milliseconds. The pattern gives hour, minute and
            // AM/PM, then month, day and year, always in US English whatever the device locale.
            val date = Date(timestamp)
            val messageFormat = SimpleDateFormat("h:mm a, MMM dd yyyy", Locale.US)
            val messageDate = messageFormat.format(date)

            messageHolder.dateView.text = messageDate
            messageHolder.messageView.text = sms.smsText
            messageHolder.statusView.text = SessionHelper.toTitleCase(sms.status)

            // The bar shows only when status equals "pending" exactly; the comparison is
            // case-sensitive.
            val pendingVisibility = if (sms.status == "pending") View.VISIBLE else View.GONE
            messageHolder.progressBar.visibility = pendingVisibility

            messageHolder.messageView.text = sms.smsText
            messageHolder.statusView.text = SessionHelper.toTitleCase(sms.status)
            messageHolder.addressView.text = sms.message

            // The captured position is the index the delete action later removes. It stays current
            // because each removal calls notifyDataSetChanged, which rebinds every row.
            val longClickListener = ItemLongClickListener(this, sms, position, 0)
            messageHolder.itemView.setOnLongClickListener(longClickListener)
        } else if (viewType == 1) {
            val threadHolder = holder as SmsThreadHolder
            val thread = items!![position] as SmsThread
            threadHolder.nameView.text = thread.contactName
            threadHolder.snippetView.text = thread.text
            // For this kind, manager is the ManageDates set by the SMS constructor.
            threadHolder.dateView.text = (manager as ManageDates).formatDate(thread.timeStamp)

            // A new scope on Dispatchers.Main runs ThreadPreviewLoader with this adapter, thread
            // and holder on the main thread, where views may be touched.
            CoroutineScope(Dispatchers.Main).launch(block = ThreadPreviewLoader(this, thread, threadHolder))

            // A tap gets code 2 with the thread. The long-press listener carries kind 1 here,
            // where the message branch passes 0.
            val clickListener = ActionClickListener(this, 2, thread)
            threadHolder.itemView.setOnClickListener(clickListener)

            val longClickListener = ItemLongClickListener(this, thread, position, 1)
            threadHolder.itemView.setOnLongClickListener(longClickListener)
        } else if (viewType == 2) {
            val menuHolder = holder as MoreMenuHolder
            val menuItem = items!![position] as MoreMenuClass
            // Only a type equal to "header" renders a section header. Every other value renders a
            // normal row.
            val isHeader = menuItem.type == "header"

            val headerLayout = menuHolder.headerLayout
            val rowLayout = menuHolder.rowLayout
            val dividerView = menuHolder.dividerView

            // Both branches set all three layouts because recycled holders move between header and
            // ordinary items.
            if (isHeader) {
                dividerView.visibility = View.GONE
                rowLayout.visibility = View.GONE
                headerLayout.visibility = View.VISIBLE

                // When header is null, the title's visibility and text stay as the view already had
                // them.
                if (menuItem.header != null) {
                    menuHolder.headerTitle.visibility = View.VISIBLE
                    menuHolder.headerTitle.text = menuItem.header
                }
            } else {
                rowLayout.visibility = View.VISIBLE
                headerLayout.visibility = View.GONE
                menuHolder.titleView.text = menuItem.name
                menuHolder.countView.text = menuItem.badgeCount.toString()

                // Only a positive count shows the badge: 0 hides it, while 3 shows "3".
                menuHolder.countView.visibility = if (menuItem.badgeCount > 0) View.VISIBLE else View.GONE
                val isLogout = menuItem.type == "log_out"
                // Only a type equal to "log_out" gets the power icon; every other row gets the
                // support icon.
                menuHolder.iconView.setImageResource(if (isLogout) R.drawable.baseline_power_settings_new_24 else R.drawable.baseline_contact_support_24)

                // An ordinary row flagged hasHeader shows its divider; any other row hides it.
                if (menuItem.hasHeader) {
                    dividerView.visibility = View.VISIBLE
                } else {
                    dividerView.visibility = View.GONE
                }
            }
        } else {
            // Every viewType other than 0, 1 and 2 lands here. The speed-dial constructor sets 3.
            val speedDialHolder = holder as SpeedDialHolder
            val speedDial = items!![position] as SpeedDialClass
            val speedDialName = speedDial.name
            speedDialHolder.nameView.text = speedDialName
            speedDialHolder.numberView.text = speedDial.number
            speedDialHolder.typeView.text = speedDial.callRate
            speedDialHolder.labelView.text = speedDial.position
            // The flag is looked up as a drawable name in this package. getIdentifier
            // returns 0 when no drawable matches.
            val flagId = context.resources.getIdentifier(speedDial.flag, "drawable", context.packageName)
            // A flag with no matching drawable passes the id 0 through unchanged.
            speedDialHolder.iconView.setImageResource(flagId)
            // Only an exactly empty number marks a free slot: grey name and tint, empty layout
            // shown, filled layout hidden. Any other number shows the filled layout with a white
            // name and a grey tint.
            val isNumberEmpty = speedDial.number == ""
            val filledLayout = speedDialHolder.filledLayout
            val iconTint = speedDialHolder.iconTint
            val emptyLayout = speedDialHolder.emptyLayout

            if (isNumberEmpty) {
                speedDialHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.second_grey))
                iconTint.setColorFilter(ContextCompat.getColor(context, R.color.second_grey))

                filledLayout.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            } else {
                emptyLayout.visibility = View.GONE

                filledLayout.visibility = View.VISIBLE

                speedDialHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white))
                iconTint.setColorFilter(ContextCompat.getColor(context, R.color.grey))
            }

            // Both checks must pass for the online title and code 0. If either one fails, the call
            // title and code 1 are used.
            val isPhoneCapable = ManageOfflineCalls.isPhoneCapable(context)
            val actionView = speedDialHolder.actionView

            if (isPhoneCapable && ManageOfflineCalls.isOfflineCallingEnabled(context)) {
                actionView.setText(R.string.ui_online_title)
                actionView.setOnClickListener(SpeedDialClickListener(this, speedDial, 0))
            } else {
                actionView.setText(R.string.ui_call_title)
                actionView.setOnClickListener(SpeedDialClickListener(this, speedDial, 1))
            }

            // Each listener gets the same entry: code 2 goes on the remove button and code 3 on
            // the empty-slot layout.
            val deleteListener = SpeedDialClickListener(this, speedDial, 2)
            speedDialHolder.removeButton.setOnClickListener(deleteListener)

            emptyLayout.setOnClickListener(SpeedDialClickListener(this, speedDial, 3))
        }
    }

    /**
     * Switches on this.viewType and ignores the parameter, so every row in one adapter gets the
     * same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (this.viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.connectivity_status, parent, false)
            val messageHolder = SmsMessageHolder(view)
            messageHolder.dateView = view.findViewById<TextView>(R.id.message_date)
            messageHolder.messageView = view.findViewById<TextView>(R.id.message_content)
            messageHolder.statusView = view.findViewById<TextView>(R.id.message_status)
            messageHolder.addressView = view.findViewById<TextView>(R.id.message_address)
            messageHolder.progressBar = view.findViewById<ProgressBar>(R.id.progressBar2)
            return messageHolder
        } else if (this.viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_tile, parent, false)
            val holder = SmsThreadHolder(view)
            holder.nameView = view.findViewById<TextView>(R.id.item_title)
            holder.dateView = view.findViewById<TextView>(R.id.item_timestamp)
            holder.snippetView = view.findViewById<TextView>(R.id.item_detail)
            holder.avatarView = view.findViewById<ImageView>(R.id.item_image)
            return holder
        } else if (this.viewType == 2) {
            // Inflates from context cast to Activity rather than from the parent's context. The
            // menu constructor stores a MainActivity here.
            val view = LayoutInflater.from(context as Activity)
                .inflate(R.layout.nav_item, parent, false)
            return MoreMenuHolder(this, view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.speeddial_layout_item, parent, false)
            val speedDialHolder = SpeedDialHolder(view)
            speedDialHolder.typeView = view.findViewById<TextView>(R.id.item_text3)
            speedDialHolder.nameView = view.findViewById<TextView>(R.id.item_text1)
            speedDialHolder.numberView = view.findViewById<TextView>(R.id.item_text2)
            speedDialHolder.labelView = view.findViewById<TextView>(R.id.item_text4)
            speedDialHolder.actionView = view.findViewById<TextView>(R.id.speed_dial_title)
            speedDialHolder.iconView = view.findViewById<ImageView>(R.id.speed_dial_call_icon)
            speedDialHolder.iconTint = view.findViewById<ImageView>(R.id.view_contact_main_icon)
            speedDialHolder.filledLayout = view.findViewById<RelativeLayout>(R.id.frameLayout3)
            speedDialHolder.emptyLayout = view.findViewById<RelativeLayout>(R.id.empty_slot)
            speedDialHolder.removeButton = view.findViewById<RelativeLayout>(R.id.outgoing)

            return speedDialHolder
        }
    }
}
