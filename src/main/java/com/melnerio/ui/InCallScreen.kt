package com.melnerio.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.background.BackgroundTask
import app.background.IndexingDtmfTask
import app.listeners.CallbackRouter
import app.sip.CallPlacer
import app.sip.InCallClickListener
import app.tasks.TaskRunnable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.R
import com.melnerio.tools.KeyPadDigitView
import com.melnerio.ui.viewmodels.InCallScreenViewModel
import di.AppComponent
import di.AppInjector
import logging.AppLogger
import org.pjsip.pjsua2.CallInfo
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.pjsip_inv_state
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The in-call screen. It places the call to the `buddyUri` extra through CallPlacer, shows the
 * `number` extra (or else the number in the `buddyUri`), sends the keypad's digits as DTMF, and
 * follows the call state that MainActivity forwards to [uiHandler].
 */
class InCallScreen : AppCompatActivity(), Handler.Callback {

    companion object {
        /** Set while the screen exists; MainActivity forwards message 2 (a CallInfo) to it. */
        var uiHandler: Handler? = null
    }

    lateinit var writeLog: AppLogger

    val viewModel: InCallScreenViewModel by viewModels()

    lateinit var endCallRL: RelativeLayout
    lateinit var mute_icon: ImageView
    lateinit var mute_text: TextView
    lateinit var dstNumberTextView: TextView
    lateinit var dstNameTextView: TextView

    /** The callee's name as found in the speed dials; ResultCallback kind 6 replaces it. */
    val contact = DisplayedContact()
    private lateinit var bluetoothButton: View
    private lateinit var qualityIndicator: TextView

    var endCallReason = ""
    var callEnded = false
    var isMuted = false
    var autoStartEnabled = true

    /** Checked entry of the audio route dialog: 0 phone, 1 speaker, 2 wireless headset. */
    var audioStreamType = 0
    var bluetoothConnected = false
    var bluetoothAdapter: BluetoothAdapter? = null
    lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    // Receive statistics of the active audio stream, sampled by TaskRunnable.
    var rxPackets = 0L
    var txPackets = 0L
    var lastRxPackets = 0L
    var lastLoss = 0L
    var averageLoss = 0L
    var poorSamples = 0
    private var statsExecutor: ScheduledExecutorService? = null
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.in_call_screen)
        writeLog = (AppInjector.get(this) as AppComponent).writeLog()

        endCallRL = findViewById(R.id.ics_end_call)
        mute_icon = findViewById(R.id.ics_mute_icon)
        mute_text = findViewById(R.id.ics_mute_text)
        dstNumberTextView = findViewById(R.id.ics_dst_number)
        dstNameTextView = findViewById(R.id.ics_dst_name)
        bluetoothButton = findViewById(R.id.ics_audio_route)
        qualityIndicator = findViewById(R.id.ics_quality_indicator)

        endCallRL.setOnClickListener(InCallClickListener(this, 1))
        findViewById<View>(R.id.ics_mute).setOnClickListener(InCallClickListener(this, 2))
        findViewById<View>(R.id.ics_speaker).setOnClickListener(InCallClickListener(this, 3))
        bluetoothButton.setOnClickListener(InCallClickListener(this, 6))
        findViewById<View>(R.id.ics_keypad).setOnClickListener(InCallClickListener(this, 5))

        // The keypad's digits go to the call, each on its own thread.
        val keypad = findViewById<LinearLayout>(R.id.ics_dtmf_pad)
        for (rowIndex in 0 until keypad.childCount) {
            val row = keypad.getChildAt(rowIndex) as LinearLayout
            for (columnIndex in 0 until row.childCount) {
                row.getChildAt(columnIndex).setOnClickListener {
                    Thread(IndexingDtmfTask((it as KeyPadDigitView).bigText, 1)).start()
                }
            }
        }
        viewModel.dtmfLiveData.observe(this) { shown ->
            keypad.visibility = if (shown) View.VISIBLE else View.GONE
        }

        // MicrophonePermission passes only the buddyUri, "sip:<number>@<domain>;transport=<t>".
        val number = intent.getStringExtra("number")
            ?: intent.getStringExtra("buddyUri")?.substringAfter("sip:")?.substringBefore("@")
        dstNumberTextView.text = number
        dstNameTextView.text = number

        viewModel.callQuality.observe(this) { quality ->
            if (quality == 0L) qualityIndicator.visibility = View.GONE
        }

        bluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        @Suppress("UNCHECKED_CAST")
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            CallbackRouter<Map<String, Boolean>>(4, this) as ActivityResultCallback<Map<String, Boolean>>
        )

        val callHandler = Handler(Looper.getMainLooper(), this)
        handler = callHandler
        uiHandler = callHandler
        // A headset already connected takes the call audio.
        callHandler.post(BackgroundTask(this, 7, applicationContext))

        val buddyUri = intent.getStringExtra("buddyUri")
        writeLog.log(this, InCallScreen::class.java, "Calling $buddyUri from ${intent.getStringExtra("source")}")
        Thread(CallPlacer(this, buddyUri.toString(), 0)).start()

        val executor = Executors.newSingleThreadScheduledExecutor()
        executor.scheduleWithFixedDelay(TaskRunnable(29, this), 2, 2, TimeUnit.SECONDS)
        statsExecutor = executor
    }

    override fun onDestroy() {
        statsExecutor?.shutdown()
        if (uiHandler === handler) uiHandler = null
        super.onDestroy()
    }

    /** Message 2 carries the CallInfo of the active call; a disconnected call closes the screen. */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != 2) return false
        val info = msg.obj as CallInfo?
        if (info != null && info.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && !callEnded) {
            endCallReason = "Call disconnected"
            endCall(true, true)
        }
        return true
    }

    /**
     * Ends the call. [callGone] is true when the call no longer exists (it failed or was
     * disconnected), so there is nothing to hang up; [closeScreen] finishes the screen.
     */
    fun endCall(callGone: Boolean, closeScreen: Boolean) {
        callEnded = true
        statsExecutor?.shutdown()
        if (!callGone) {
            try {
                MainActivity.sipService?.hangup(CallOpParam(true))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("hangup: $e"))
            }
        }
        writeLog.log(this, InCallScreen::class.java, "Call ended: $endCallReason")
        if (closeScreen) finish()
    }

    /** Hold and resume need Call.setHold and reinvite, which the pjsua2 stand-in does not have. */
    fun setHold(hold: Boolean) {
        writeLog.log(this, InCallScreen::class.java, "setHold($hold)")
    }

    fun getAudioManager(): AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The speaker button passes false, which toggles the speaker; true turns it on. */
    fun setSpeakerphone(on: Boolean) {
        val audioManager = getAudioManager()
        audioManager.isSpeakerphoneOn = on || !audioManager.isSpeakerphoneOn
        audioStreamType = if (audioManager.isSpeakerphoneOn) 1 else 0
    }

    /** Routes the call audio to the Bluetooth headset. */
    fun onBluetoothConnected() {
        val audioManager = getAudioManager()
        audioManager.startBluetoothSco()
        audioManager.isBluetoothScoOn = true
        audioStreamType = 2
    }

    fun bluetoothToggle(): View = bluetoothButton

    /** Called once notifications are allowed; no call service exists in the app yet. */
    fun startCallService() {
        writeLog.log(this, InCallScreen::class.java, "startCallService()")
    }

    class DisplayedContact {
        var name: String? = null
            private set

        fun clear() {
            name = null
        }

        fun update(newName: String?) {
            name = newName
        }
    }

    /** Shows the poor-quality indicator; TaskRunnable calls it from its stats thread. */
    fun showQualityIndicator() {
        runOnUiThread { qualityIndicator.visibility = View.VISIBLE }
    }
}
