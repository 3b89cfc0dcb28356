/*
 * Runs the dial pad screen. On attach it fills its injected helpers from the app component, and
 * onCreateView binds the layout and wires the keypad, delete, call, SMS and add-to-contact
 * controls to the one EditText that holds the dialed number. Each digit tap inserts that key's
 * text at the cursor, and it plays a short DTMF tone when the ringer is in normal mode and the
 * dial-pad sound setting is on. onStart parks the cursor at the end, while onResume rereads the
 * sound setting and takes over any number passed in from the native dialer. Speed-dial data from
 * the view model decides whether the small labels under the digits show.
 */
package app.sip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.map
import app.analytics.GtmUtils
import app.databinding.ActivityDialPadBinding
import logging.AppLogger
import prefs.PreferencesUtil
import app.billing.SessionHelper
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageUI
import com.melnerio.tools.KeyPadDigitView
import com.melnerio.ui.MainActivity
import com.melnerio.ui.MultipleLinesScreen
import com.melnerio.ui.viewmodels.DialPadViewModel
import com.melnerio.ui.viewmodels.MainActivityViewModel
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.AndroidEntryPoint
import di.AppComponent
import di.AppInjector
import javax.inject.Inject

@AndroidEntryPoint
class DialPadFragment : Fragment() {
    private val speedDialViewModel by viewModels<SpeedDialViewModel>()
    val dialPadViewModel by viewModels<DialPadViewModel>()
    /**
     * Scoped to the hosting activity, so it is shared with MainActivity, unlike the two
     * fragment-scoped view models above.
     */
    private val mainViewModel by activityViewModels<MainActivityViewModel>()
    /**
     * Holds the dialed number; other classes may read it, but only this fragment assigns it, in
     * onCreateView.
     */
    lateinit var dialedNumberET: EditText
        private set
    private lateinit var smsButtonImg: ImageView
    private lateinit var callButtonImg: ImageView
    private lateinit var digit0: KeyPadDigitView
    private lateinit var countryName: TextView
    private lateinit var showBalanceTV: TextView
    private lateinit var addToContactsTV: TextView
    private lateinit var deleteButtonRL: RelativeLayout
    private lateinit var titleStatus: TextView
    private lateinit var tabTitleTV: TextView
    lateinit var mContext: Context
        private set
    lateinit var mActivity: Activity
        private set
    @Inject
    lateinit var gtmUtils: GtmUtils
    @Inject
    lateinit var manageContacts: ManageContacts
    @Inject
    lateinit var manageNumbers: ManageNumbers
    @Inject
    lateinit var UIManage: ManageUI
    @Inject
    lateinit var useful: SessionHelper

    @Inject
    lateinit var writeLog: AppLogger

    private var _binding: ActivityDialPadBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout, or at any time _binding is null.
     */
    private val binding get() = _binding!!
    private var soundEnabled = true
    /**
     * Every KeyPadDigitView found in the keypad rows, filled in onCreateView and used for the
     * click listeners and the small labels.
     */
    private val digitViews = ArrayList<KeyPadDigitView>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host must be a MainActivity; any other activity makes this cast throw.
        mActivity = context as MainActivity
        // No Hilt processor runs, so the @Inject fields are filled from the app component here.
        val component = AppInjector.get(context) as AppComponent
        gtmUtils = component.gtmUtils()
        manageContacts = component.manageContacts()
        manageNumbers = component.manageNumbersProvider.get()
        UIManage = component.manageUI()
        useful = component.useful()
        writeLog = component.writeLog()
    }

    /** Places a call to the number through the SIP client. */
    fun startCall(number: String) {
        useful.placeCall(mContext, number, "DialPad")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ActivityDialPadBinding.inflate(layoutInflater)
        val view = binding.root
        Log.d("DialPad", "onCreateView: DialPad started!")
        digit0 = binding.dialPadDigit0
        countryName = binding.dialPadCountryName
        showBalanceTV = binding.dialPadShowBalance
        addToContactsTV = binding.dialPadAddToContacts
        callButtonImg = binding.call
        smsButtonImg = binding.sms
        dialedNumberET = binding.dialedNumber
        deleteButtonRL = binding.delNum
        titleStatus = binding.titleStatus
        tabTitleTV = binding.tabTitle
        // Falls back to the app name when no store name is saved.
        val storeName = requireActivity()
            .getSharedPreferences("settings", Context.MODE_PRIVATE).getString(
                "store_name", getString(
                    R.string.app_name
                )
            ).toString()
        tabTitleTV.text = storeName
        val hasMR =
            requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(
                "has_mr", false
            )
        // The line picker shows only when the has_mr flag is saved as true.
        binding.dialPadLine.visibility = if (hasMR) View.VISIBLE else View.GONE
        addToContactsTV.setOnClickListener {
            // Opens the system add-contact screen with the current dialed text prefilled as the
            // phone number.
            val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumberET.text.toString())
            startActivity(intent)
        }
        showBalanceTV.setOnClickListener {
            showBalanceTV.visibility = View.GONE
        }
        // Places the call, or recalls the last number when nothing is dialed.
        callButtonImg.setOnClickListener(DialPadClickListener(this, 4))
        smsButtonImg.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(dialedNumberET.text.toString())))
            )
        }
        deleteButtonRL.setOnClickListener {
            // Removes the character in front of the cursor
            val start = dialedNumberET.selectionStart
            // At position 0 there is nothing before the cursor, and start - 1 would be out of
            // range.
            if (start > 0) dialedNumberET.text.delete(start - 1, start)
        }
        deleteButtonRL.setOnLongClickListener {
            // A long press clears the whole number, and returning true consumes the event so the
            // single-character delete does not also run.
            dialedNumberET.text.clear()
            true
        }
        dialedNumberET.setOnClickListener {
            dialedNumberET.isCursorVisible = true
        }
        digit0.setOnLongClickListener {
            // Long-pressing zero inserts the same text as a tap, and returning true stops a click
            // from following.
            onDigitClicked(it)
            true
        }
        dialedNumberET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // as the field empties.
                addToContactsTV.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
        binding.dialPadLine.setOnClickListener {
            startActivity(Intent(mContext, MultipleLinesScreen::class.java))
        }
        if (!useful.canSendSms(mContext)) smsButtonImg.visibility = View.GONE
        ManageUI.showOnBoardingTips(
            mActivity, "dial_pad", (mContext as MainActivity).parentContainer
        )
        // Cleared first so a recreated view does not keep digit views from the old layout.
        digitViews.clear()
        val table = view.findViewById<LinearLayout>(R.id.dial_pad_digits)
        // Walks each row of the keypad table and keeps only its KeyPadDigitView children.
        for (rowIndex in 0 until table.childCount) {
            val row = table.getChildAt(rowIndex) as LinearLayout
            for (columnIndex in 0 until table.childCount) {
                val digit = row.getChildAt(columnIndex)
                if (digit is KeyPadDigitView) digitViews.add(digit)
            }
        }
        for (digit in digitViews) digit.setOnClickListener { this.onDigitClicked(it) }
        val speedDialList = dialPadViewModel.speedDials.map {
            it
        }
        // A non-empty speed-dial list shows the label under every digit, and the observer below
        // hides the labels when the list is empty, so they follow the latest value.
        speedDialList.observe(viewLifecycleOwner) { speedDialClassList ->
            if (!speedDialClassList.isNullOrEmpty()) {
                for (digit in digitViews) digit.smallTextView.visibility = View.VISIBLE
            }
        }
        dialPadViewModel.speedDials.observe(viewLifecycleOwner) { speedDials ->
            if (speedDials.isNullOrEmpty()) hideSmallTexts()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Puts the cursor after the last character, so taps append digits at the end by default.
        dialedNumberET.setSelection(dialedNumberET.text.length)
        dialedNumberET.isCursorVisible = false
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(mContext, "dial_pad", false)
        soundEnabled = PreferencesUtil.getValue(
            mContext, "settings", "dial_pad_sound", 3, true
        ) as Boolean
        // The number handed over from the native dialer is used once and then cleared, so a later
        // resume does not overwrite what the user typed.
        if (MainActivity.nativeDialerNumber != "") {
            dialedNumberET.setText(MainActivity.nativeDialerNumber)
            MainActivity.nativeDialerNumber = ""
            gtmUtils.logEvent(mContext, "SourceNativeDialer")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainViewModel.callFromHome.observe(viewLifecycleOwner) {
            if (it != true) return@observe
            writeLog.log(
                mContext,
                javaClass,
                "Someone called from home screen, hence resetting current call activity."
            )
        }
    }

    // Hides the small label under each keypad digit
    fun hideSmallTexts() {
        for (digit in digitViews) {
            val smallText = digit.smallTextView
            smallText.visibility = View.GONE
        }
    }

    /**
     * Plays the tone for 100 ms at a volume tied to the ring stream, using a new ToneGenerator
     * each time that is released after the tone ends.
     */
    fun playDigitTone(tone: Int) {
        var vol = requireActivity().getSystemService(Context.AUDIO_SERVICE).let {
            (it as AudioManager).getStreamVolume(
                AudioManager.STREAM_RING
            )
        }
        // For example, a ring volume of 5 gives a tone volume of 70.
        vol *= 14
        try {
            val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, vol)
            toneGenerator.stopTone()
            toneGenerator.startTone(tone, 100)
            // myLooper must exist, so this has to run on a looper thread such as the main thread,
            // where clicks arrive.
            val looper = Looper.myLooper()!!
            val handler = Handler(looper)
            // The release waits the tone's 100 ms so the tone is not cut short, and each generator
            // is freed afterwards.
            handler.postDelayed({ toneGenerator.release() }, 100L)
        } catch (ex: Exception) {
            // If a ToneGenerator cannot be created, the failure is logged and the digit stays
            // inserted without sound.
            writeLog.log(requireContext(), javaClass, "Could not play sound: $ex")
        }
    }

    fun onDigitClicked(view: View) {
        val digit = view as KeyPadDigitView
        // Inserts the key's bigText at the cursor, not at the end, so digits can go into the
        // middle of the number.
        dialedNumberET.text.insert(dialedNumberET.selectionStart, digit.bigText)
        // Tones play only in normal ringer mode (not silent or vibrate) with the sound setting on;
        // keys whose id is not listed insert text without a tone.
        if ((requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode == AudioManager.RINGER_MODE_NORMAL && soundEnabled) when (view.getId()) {
            R.id.dial_pad_digit_0_button -> playDigitTone(ToneGenerator.TONE_DTMF_0)
            R.id.dial_pad_digit_1_button -> playDigitTone(ToneGenerator.TONE_DTMF_1)
            R.id.dial_pad_digit_2_button -> playDigitTone(ToneGenerator.TONE_DTMF_2)
            R.id.dial_pad_digit_3_button -> playDigitTone(ToneGenerator.TONE_DTMF_3)
            R.id.dial_pad_digit_4_button -> playDigitTone(ToneGenerator.TONE_DTMF_4)
            R.id.dial_pad_digit_5_button -> playDigitTone(ToneGenerator.TONE_DTMF_5)
            R.id.dial_pad_digit_6_button -> playDigitTone(ToneGenerator.TONE_DTMF_6)
            R.id.dial_pad_digit_7_button -> playDigitTone(ToneGenerator.TONE_DTMF_7)
            R.id.dial_pad_digit_8_button -> playDigitTone(ToneGenerator.TONE_DTMF_8)
            R.id.dial_pad_digit_9_button -> playDigitTone(ToneGenerator.TONE_DTMF_9)
            R.id.hash_string_button, R.id.dial_pad_speed_dial -> playDigitTone(ToneGenerator.TONE_DTMF_A)
        }
    }

}
