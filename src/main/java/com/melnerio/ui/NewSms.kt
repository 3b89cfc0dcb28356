/*
 * Runs the screen for writing a new SMS to one or more recipients kept as chips, keyed by chip id
 * in selectedNumbers. The layoutView getter inflates the layout, checks that its required views
 * exist and stores the binding. onCreate then reads the binding, wires two observers on
 * smsViewModel.liveData and applies any number or text passed in the starting intent. A Boolean in
 * that live data switches the recipient hint on and off, and a Pair is turned into a chip.
 * showError validates every selected number before it starts any send, then launches one
 * background send per recipient and closes the screen.
 */
package com.melnerio.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.BaseBundle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import com.melnerio.R
import com.melnerio.managers.DialogDismissListener
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageUI
import com.melnerio.ui.viewmodels.SmsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.analytics.GtmUtils
import app.analytics.NewSmsBinding
import app.clicks.ClickDispatcher
import app.listeners.CallbackRouter
import logging.AppLogger
import app.login.BaseSmsActivity
import app.login.SmsInjector
import app.lambdas.CallbackLambda
import androidx.lifecycle.ViewModelProvider
import app.sip.NewSmsDialogClickListener
import app.viewmodel.tasks.ResolveSmsRecipient
import app.viewmodel.tasks.sendSmsTask

@Suppress("DEPRECATION")
@AndroidEntryPoint
class NewSms : BaseSmsActivity() {
    @Inject
    lateinit var numbersManager: ManageNumbers
    @Inject
    lateinit var writeLog: AppLogger
    @Inject
    lateinit var gtmUtils: GtmUtils
    /**
     * Only the layoutView getter assigns this, so it stays null until that getter has run; every
     * binding!! read in onCreate depends on that.
     */
    private var binding: NewSmsBinding? = null

    // Keyed by the id of the recipient's chip.
    val selectedNumbers: HashMap<Int, String> = HashMap()
    /**
     * These three views are filled from the binding in onCreate and must not be read before it.
     */
    lateinit var chipGroup: ChipGroup
    lateinit var scrollView: ScrollView
    lateinit var hintTv: TextView
    /**
     * Its results go to CallbackRouter with kind 6, the router that was given this activity when
     * the launcher was registered.
     */
    lateinit var pickContact: ActivityResultLauncher<Intent>

    override fun getHostActivity(): Activity = this

    override fun getLogger(): AppLogger = writeLog

    override fun loadContent() {}

    /** Tells the observer whether any recipient is selected. */
    fun onRecipientsChanged() {
        // Nothing else in this class updates the flag, so callers must run this after each change
        // to selectedNumbers. It posts true for one or more recipients and false for none, which
        // the hint observer in onCreate reads.
        smsViewModel.liveData.value = selectedNumbers.size > 0
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = SmsInjector.viewModelFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        // No generated injector sets these; they come from the application's graph.
        SmsInjector.inject(this)
        val component = SmsInjector.component(this)
        numbersManager = component.manageNumbersProvider.get()
        writeLog = component.writeLog()
        gtmUtils = component.gtmUtils()
        super.onCreate(savedInstanceState)
        chipGroup = binding!!.chipGroup
        scrollView = binding!!.editNumber
        hintTv = binding!!.hintText

        // Both observers watch the same live data. This one sets the hint text for any value other
        // than true and clears it only when a recipient exists.
        smsViewModel.liveData.observe(this) { exists ->
            if (exists != true) hintTv.hint = getString(R.string.enter_receiver_number) else hintTv.hint = ""
        }
        // A resolved (name, number) pair becomes a recipient chip (kind 13).
        smsViewModel.liveData.observe(this) { value ->
            if (value is Pair<*, *>) CallbackLambda(13, this).invoke(value)
        }

        // This is registered here in onCreate, before the activity is started.
        val activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(), CallbackRouter(
                    6,
                    this as Activity
                )
            )
        pickContact = activityResultLauncher

        val toolbar = findViewById<MaterialToolbar>(R.id.mainActivityToolbar)
        val toolbarTitle = findViewById<TextView>(R.id.mainActivityToolbarTitle)
        setSupportActionBar(toolbar)
        toolbarTitle.text = (getString(R.string.send_sms))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Non-empty SMS text wins: if the extras carry both text and a number, only the text is
        // applied and the number is not resolved. An empty string counts as absent. Without
        // extras, nothing here runs.
        val receivedIntent = intent
        val extras: BaseBundle? = receivedIntent.extras
        if (extras != null) {
            val number: String? = extras.getString("number")
            val smsText: String? = extras.getString("content_sms")
            writeLog.log(
                this,
                NewSms::class.java,
                "Intent received number: $number"
            )
            if (smsText != null && smsText != "") {
                bodyET.setText(smsText)
            } else if (number != null && number != "") {
                // The number is resolved off the main thread. The result comes back through
                // smsViewModel.liveData as a Pair, which the second observer above turns into a
                // chip.
                CoroutineScope(Dispatchers.IO).launch {
                    with(ResolveSmsRecipient(smsViewModel, number)) { execute() }
                }
            } else chipGroup.requestFocus()
        }
        // Tapping the send bar is handled by ClickDispatcher kind 13, which is given this
        // activity.
        binding!!.sendLayout.setOnClickListener(ClickDispatcher(13, this))
    }

    /**
     * Builds a fresh dialog on each call, so repeated taps each create a new dialog instance. Each
     * action row gets its own listener, which is handed the dialog and an index: 0 for the contact
     * chooser row and 1 for the manual entry row.
     */
    override fun sendSms() {
        val root = findViewById<ViewGroup>(R.id.content)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_new_sms, root, false)
        val builder = Dialog(this)
        if (builder.window != null) builder.window!!.setBackgroundDrawable(
            ColorDrawable(
                0
            )
        )
        builder.requestWindowFeature(1)
        builder.setContentView(dialogView)
        builder.setCancelable(true)
        builder.show()
        val closeDialog = dialogView.findViewById<TextView>(R.id.btn_close_dialog)
        // The close button dismisses this specific dialog through DialogDismissListener, with kind
        // 5.
        closeDialog.setOnClickListener(DialogDismissListener(builder, 5))
        val chooseContacts = dialogView.findViewById<RelativeLayout>(R.id.choose_contacts)
        chooseContacts.setOnClickListener(NewSmsDialogClickListener(this, builder, 0))
        val enterNumber = dialogView.findViewById<RelativeLayout>(R.id.enter_number)
        enterNumber.setOnClickListener(NewSmsDialogClickListener(this, builder, 1))
    }

    override val layoutView: View
        get() {
            // Inflates without a parent, so the returned root is the top view of new_sms, and the
            // cast below requires that root to be a RelativeLayout.
            val viewLayout = layoutInflater.inflate(R.layout.new_sms, null, false)
            // Binds every required child view; the first one missing is reported by its id
            var missingId = R.id.appbar
            if (viewLayout.findViewById<AppBarLayout>(R.id.appbar) != null) {
                missingId = R.id.chip_group
                val chipGroupView = viewLayout.findViewById<ChipGroup>(R.id.chip_group)
                if (chipGroupView != null) {
                    missingId = R.id.compose_send
                    if (viewLayout.findViewById<TextView>(R.id.compose_send) != null) {
                        missingId = R.id.compose_send_bar
                        if (viewLayout.findViewById<RelativeLayout>(R.id.compose_send_bar) != null) {
                            missingId = R.id.compose_sms_count
                            if (viewLayout.findViewById<TextView>(R.id.compose_sms_count) != null) {
                                missingId = R.id.compose_text
                                if (viewLayout.findViewById<EditText>(R.id.compose_text) != null) {
                                    missingId = R.id.edit_number
                                    val number = viewLayout.findViewById<ScrollView>(R.id.edit_number)
                                    if (number != null) {
                                        missingId = R.id.hint_text
                                        val hintTextView = viewLayout.findViewById<TextView>(R.id.hint_text)
                                        if (hintTextView != null) {
                                            val root = viewLayout as RelativeLayout
                                            missingId = R.id.new_sms_container
                                            if (viewLayout.findViewById<RelativeLayout>(R.id.new_sms_container) != null) {
                                                missingId = R.id.new_sms_divider
                                                if (viewLayout.findViewById<View>(R.id.new_sms_divider) != null) {
                                                    missingId = R.id.layout
                                                    val layout = viewLayout.findViewById<ConstraintLayout>(R.id.layout)
                                                    if (layout != null) {
                                                        missingId = R.id.mainActivityToolbar
                                                        if (viewLayout.findViewById<MaterialToolbar>(R.id.mainActivityToolbar) != null) {
                                                            missingId = R.id.mainActivityToolbarTitle
                                                            if (viewLayout.findViewById<TextView>(R.id.mainActivityToolbarTitle) != null) {
                                                                binding = NewSmsBinding(
                                                                    root,
                                                                    chipGroupView,
                                                                    number,
                                                                    hintTextView,
                                                                    layout
                                                                )
                                                                return root
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This is reached only when one of the lookups above returned null.
            val errorTxt = viewLayout.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $errorTxt")
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu_minus_sms, menu)
        // The menu layout must contain action_sms; its icon is swapped for the inverted SMS
        // drawable.
        val unreadItem = menu.findItem(R.id.action_sms)
        unreadItem.setIcon(R.drawable.ic_sms_inverted)
        return true
    }

    public override fun showError(errorMessage: String) {
        // Despite its name, this method performs the send: with no recipients it shows a dialog
        // asking for receivers and returns without sending.
        if (selectedNumbers.size < 1) {
            UIManager.customDialog(
                this,
                getString(R.string.need_receivers),
                getString(R.string.choose_receivers), null, false, false, false, null, true
            )
        } else {
            // Validate every selected receiver before sending
            var destNumber: String?
            val receiverList: MutableList<String?> = ArrayList(
                selectedNumbers.values as Collection<String>
            )
            var i = 0
            val listSize = receiverList.size
            while (i < listSize) {
                destNumber = receiverList[i]
                if (destNumber != null) {
                    // Normalization keeps only digits and '+'. For example, "(001) 23-45" becomes
                    // "0012345", which starts with "001" and is longer than 2, so substring(2)
                    // leaves "12345". A null entry becomes "" before the check. The normalized
                    // string is used only for validation.
                    destNumber =
                        destNumber.replace("[^\\d+]".toRegex(), "")
                    if (destNumber.length > 2 && destNumber.startsWith("001")) {
                        destNumber = destNumber.substring(2)
                    }
                } else {
                    destNumber = ""
                }
                if (!numbersManager.isValidNumber(destNumber)) {
                    UIManager.customDialog(
                        this,
                        getString(R.string.need_receivers),
                        getString(R.string.choose_one_valid_number), null, false, false, false, null,
                        true
                    )
                    writeLog.log(
                        this,
                        NewSms::class.java,
                        "One or more of the destination numbers has an invalid format."
                    )
                    return
                }
                i += 1
            }

            // Each recipient is sent in its own IO coroutine using the original stored string, not
            // the normalized one. These launches are not awaited before finish() runs.
            var j = 0
            val receiverCount = receiverList.size
            while (j < receiverCount) {
                // The order follows the HashMap's value iteration, which is unspecified, so sends
                // are not ordered by when chips were added.
                val dial = receiverList[j]
                CoroutineScope(Dispatchers.IO).launch {
                    sendSmsTask(smsViewModel, dial!!, this@NewSms, errorMessage)
                }
                j += 1
            }
            // A conversation screen opens only for exactly one recipient, and it is given that
            // number formatted by numbersManager. With several recipients, the activity just
            // closes.
            if (receiverList.size == 1) {
                val goToList = Intent(this, CustomSmsList::class.java)
                goToList.putExtra("number", numbersManager.formatNumber(receiverList[0]))
                startActivity(goToList)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first display, so returning to the screen logs
        // another view of new_sms.
        gtmUtils.logScreenView(this, "new_sms", false)
    }

    companion object {
        const val defaultMode = 0
    }
}
