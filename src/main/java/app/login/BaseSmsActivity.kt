/*
 * Base for SMS compose screens: it binds the subclass's layout, attaches a type-1 InputWatcher
 * that keeps the counter and send button in step with the body, and leaves sending, loading and
 * errors to subclasses. MainActivity.startedCount rises in onStart and falls in onStop.
 */
package app.login

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.billing.SessionHelper
import app.clicks.ClickDispatcher
import com.melnerio.managers.ManageUI
import com.melnerio.ui.MainActivity
import com.melnerio.ui.viewmodels.SmsViewModel
import dagger.hilt.android.AndroidEntryPoint
import logging.AppLogger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melnerio.R

@AndroidEntryPoint
abstract class BaseSmsActivity : AppCompatActivity() {

    @Inject
    lateinit var UIManager: ManageUI

    @Inject
    lateinit var useful: SessionHelper

    var savedNumber: String? = null
    var savedText: String? = null

    lateinit var bodyET: EditText
    lateinit var sendSmsTV: TextView
    lateinit var smsCountTV: TextView

    /**
     * Written by the type-1 InputWatcher: true once the body needs more than three SMS parts.
     */
    var multipart: Boolean = false

    val smsViewModel: SmsViewModel by viewModels()
    val textWatcher = InputWatcher(1, this)

    /**
     * Must be non-null whenever the body text changes, because the watcher passes it with !! to
     * resolve the counter color.
     */
    abstract fun getHostActivity(): Activity?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutView)

        bodyET = findViewById(R.id.compose_text)
        sendSmsTV = findViewById(R.id.compose_send)
        smsCountTV = findViewById(R.id.compose_sms_count)

        // Attached only after the three findViewById calls, because the watcher writes to
        // smsCountTV, sendSmsTV and bodyET on its first callback.
        bodyET.addTextChangedListener(textWatcher)
        sendSmsTV.setOnClickListener(ClickDispatcher(3, this))

    }

    abstract val layoutView: View

    abstract fun getLogger(): AppLogger

    abstract fun loadContent()

    abstract fun sendSms()

    override fun onStart() {
        super.onStart()
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        CoroutineScope(Dispatchers.Main).launch(block = SmsResumeJob(this, null))
    }

    /**
     * Final so that no subclass can skip the decrement that balances onStart.
     */
    final override fun onStop() {
        super.onStop()
        MainActivity.startedCount--
    }

    /**
     * Returns true for every item, including ids it does not handle.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                ManageUI.hideKeyboard(this, bodyET.windowToken)
                finish()
            }
            R.id.menu_item -> {
                sendSms()
            }
        }
        return true
    }

    abstract fun showError(error: String)
}
