package app.listeners

import app.analytics.SplashBinding
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.billing.ConnectivityChecker
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melnerio.R
import com.melnerio.model.ContactClass
import com.melnerio.model.CurrencyClass
import com.melnerio.retrofit.ContactClassDeserializer
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MicrophonePermission
import com.melnerio.ui.NewSms
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.Welcome
import crash.CrashHandler
import deferred.DeferredCallback
import deferred.ValueProvider
import downloads.DownloadCallback
import downloads.ScreenFragment
import events.CompletionListener
import experiments.ArmAssignment
import helpers.AssignmentTasks
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lambdas.RuleDownloadCallback
import logging.AppLogger
import ml.Model
import ml.ModelTask
import ml.ModelUtils
import ml.Tensor
import operations.Operation
import org.json.JSONObject
import screens.SearchScreen
import app.sip.AddNumberChipJob
import app.sip.ContactClassArrayToken
import app.sip.ContactClassArrayTokenAlt
import app.sip.verifyPurchase
import tasks.ReviewTask
import tasks.TaskContinuation

/**
 * One callback object serves several interfaces. The meaning of target, and for some methods kind,
 * depends on which callback fires, so each cast below must match how this router was built.
 */
class CallbackRouter(@JvmField val kind: Int, @JvmField val target: Any) :
    DeferredCallback,
    PurchasesResponseListener,
    ActivityResultCallback<Any>,
    CompletionListener,
    DownloadCallback,
    SearchScreen,
    TaskContinuation {
    /**
     * Elements must not be null. Only purchases in state 1, the Play Billing PURCHASED state, are
     * verified, each in its own IO coroutine. The billing result is not read.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase?>) {
        Log.d("Welcome", "onResume: Query Purchases async called")
        for (next in list) {
            Log.d("Welcome", "onResume: Query Purchase state is " + next!!.purchaseState)
            if (next.purchaseState == 1) {
                CoroutineScope(Dispatchers.IO).launch {
                    verifyPurchase(
                        target as Welcome, next
                    )
                }
            }
        }
    }

    /**
     * Reads a weights file into named tensors, builds a Model from them, then loads or downloads
     * each task's rule file. Any failure along the way leaves the model null, and then no rule
     * file is touched.
     */
    override fun loadRuleFiles(file: File) {
        val list = target as List<ModelTask>
        var weights: HashMap<String, Tensor>? = null
        // When ModelUtils is marked as crashing, the file is not read and nothing further happens.
        if (!CrashHandler.isCrashing(ModelUtils::class.java)) {
            try {
                val fileInputStream: InputStream = FileInputStream(file)
                // available() is taken as the file size, and the whole file is read into memory at
                // once.
                val available = fileInputStream.available()
                val dataInputStream = DataInputStream(fileInputStream)
                val bytes = ByteArray(available)
                dataInputStream.readFully(bytes)
                dataInputStream.close()
                // Layout: 4-byte little-endian JSON length, JSON of tensor shapes, then float data.
                if (available >= 4) {
                    val header: ByteBuffer = ByteBuffer.wrap(bytes, 0, 4)
                    header.order(ByteOrder.LITTLE_ENDIAN)
                    val jsonLength = header.getInt()
                    // Tensor data starts right after the header and the JSON. For example, a
                    // jsonLength of 20 puts the first float at byte 24.
                    var offset = jsonLength + 4
                    if (available >= offset) {
                        val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                        val names = json.names()
                        val length = names.length()
                        val keys = arrayOfNulls<String>(length)
                        for (index in 0 until length) {
                            keys[index] = names.getString(index)
                        }
                        // Names are sorted so tensors are read in alphabetical order. The float
                        // blocks in the file must follow that same order, or each name gets
                        // another tensor's data.
                        if (length > 1) {
                            Arrays.sort(keys)
                        }
                        val hashMap = HashMap<String, Tensor>()
                        var complete = true
                        for (index in 0 until length) {
                            val key = keys[index]
                            if (key != null) {
                                val dims = json.getJSONArray(key)
                                val dimensions = dims.length()
                                val shape = IntArray(dimensions)
                                // The element count is the product of the dimensions. An empty
                                // shape counts as 1, a single scalar.
                                var count = 1
                                for (dim in 0 until dimensions) {
                                    shape[dim] = dims.getInt(dim)
                                    count *= shape[dim]
                                }
                                // Each element is a 4-byte float. For example, shape [3, 4] gives
                                // 12 elements and 48 bytes.
                                val byteCount = count * 4
                                val end = offset + byteCount
                                // Truncated data discards every tensor read so far, so weights
                                // stays null.
                                if (end > available) {
                                    complete = false
                                    break
                                }
                                val data: ByteBuffer = ByteBuffer.wrap(bytes, offset, byteCount)
                                data.order(ByteOrder.LITTLE_ENDIAN)
                                val tensor = Tensor(shape)
                                data.asFloatBuffer().get(tensor.data, 0, count)
                                hashMap.put(key, tensor)
                                offset = end
                            }
                        }
                        if (complete) {
                            weights = hashMap
                        }
                    }
                }
            } catch (unused: Exception) {
                // A file that cannot be read yields no weights.
            } catch (th: Throwable) {
                // Non-Exception throwables are reported against ModelUtils instead of being
                // swallowed.
                CrashHandler.handleThrowable(th, ModelUtils::class.java)
            }
        }
        var renamed: HashMap<String, Tensor>? = null
        if (weights != null) {
            val hashMap = HashMap<String, Tensor>()
            val mapping: Map<String, String>? =
                if (!CrashHandler.isCrashing(Model::class.java)) {
                    try {
                        Model.mapping
                    } catch (th: Throwable) {
                        CrashHandler.handleThrowable(th, Model::class.java)
                        null
                    }
                } else {
                    null
                }
            var complete = true
            for ((name, value) in weights) {
                var key = name
                // Names found in the mapping are renamed and other names are kept as they are. A
                // name mapped to null drops the whole renamed map.
                if (mapping!!.containsKey(name)) {
                    val mappedKey = mapping[name]
                    if (mappedKey == null) {
                        complete = false
                        break
                    }
                    key = mappedKey
                }
                hashMap.put(key, value)
            }
            if (complete) {
                renamed = hashMap
            }
        }
        var model: Model? = null
        if (renamed != null) {
            // A Model constructor that throws yields no model.
            model = try {
                Model(renamed)
            } catch (unused: Exception) {
                null
            }
        }
        if (model != null) {
            for (task in list) {
                // For example, task name "intent" with version 3 gives the file name
                // "intent_3_rule".
                val s: String = "" + task.name + '_' + task.version + "_rule"
                val callback = RuleDownloadCallback(task, 24, model)
                val ruleFile = File(ModelUtils.getDir(), s)
                val ruleUri = task.ruleUri
                // A download happens only when a URI exists and the file is missing. Otherwise the
                // callback reads whatever file is at that path directly.
                if (ruleUri != null && !ruleFile.exists()) {
                    ScreenFragment(ruleUri, ruleFile, callback).execute()
                } else {
                    callback.loadRuleFiles(ruleFile)
                }
            }
        }
    }

    /**
     * Kind 0 expects a SplashBinding and every other kind a ConnectivityChecker. Both clear their
     * instanceRef once the future completes with null.
     */
    override fun onFutureDone(future: ValueProvider) {
        when (kind) {
            0 -> {
                val binding = target as SplashBinding
                // The expected value type has no implementation in this build, so only null passes the cast.
                if (future.get() != null) {
                    throw ClassCastException()
                }
                binding.instanceRef.set(null)
            }

            else -> {
                val binding = target as ConnectivityChecker
                // The expected value type has no implementation in this build, so only null passes the cast.
                if (future.get() != null) {
                    throw ClassCastException()
                }
                binding.instanceRef.set(null)
            }
        }
    }

    override fun onRefresh() {
        val operation = target as Operation
        operation.execute()
    }

    /**
     * Kind picks the screen. 3 handles currency selection, 4 handles in-call permissions, 5
     * handles microphone permissions, 6 handles SMS recipients, and any other value handles
     * speed-dial contact selection.
     */
    override fun onActivityResult(activityResult: Any) {
        val store = target
        val raw = activityResult
        when (kind) {
            3 -> {
                val activityResult = raw as ActivityResult
                val createAccount = store as CreateAccount
                val data = activityResult.data
                // -1 is Activity.RESULT_OK, and a result without data is ignored.
                if (activityResult.resultCode == -1 &&
                    data != null
                ) {
                    val currency: CurrencyClass? =
                        if (Build.VERSION.SDK_INT >= 33) {
                            data.getParcelableExtra(
                                "currency", CurrencyClass::class.java
                            )
                        } else {
                            data.getParcelableExtra<CurrencyClass>("currency")
                        }
                    // The currency is assigned even when null, which clears any earlier choice.
                    // The label is only updated for a non-null value.
                    createAccount.currency = currency
                    if (currency != null) {
                        createAccount.currencyTV
                            .setText(currency.name)
                    }
                }
            }

            4 -> {
                val result = raw as Map<String, Boolean>
                val screen = store as InCallScreen
                // Each granted permission is handled on its own, so the Bluetooth check can run
                // once for every Bluetooth or location permission granted.
                for ((key, value) in result) {
                    if (value) {
                        when (key) {
                            "android.permission.BLUETOOTH_CONNECT",
                            "android.permission.BLUETOOTH",
                            "android.permission.BLUETOOTH_SCAN",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION" ->
                                if (Build.VERSION.SDK_INT <= 30) {
                                    if (screen.getAudioManager().isBluetoothScoOn()
                                        || screen.getAudioManager().isBluetoothA2dpOn()
                                    ) {
                                        screen.bluetoothConnected = true
                                        screen.onBluetoothConnected()
                                    }
                                } else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(
                                        screen,
                                        "android.permission.BLUETOOTH_CONNECT"
                                    ) == 0
                                ) {
                                    val bluetoothAdapter: BluetoothAdapter = screen.bluetoothAdapter!!
                                    val bondedDevices = bluetoothAdapter.getBondedDevices()
                                    Log.d(
                                        "InCallScreen",
                                        "Paired devices size is: " + bondedDevices.size
                                    )
                                    // Fails early if the logger has not been set up yet.
                                    screen.writeLog
                                    val size: Int = bondedDevices.size
                                    AppLogger.log(
                                        screen,
                                        InCallScreen::class.java,
                                        "Paired devices size is: $size"
                                    )
                                    // Bluetooth audio is enabled only with at least one paired
                                    // device and SCO or A2DP already active.
                                    if (bondedDevices.size > 0
                                        && (screen.getAudioManager().isBluetoothScoOn()
                                                || screen.getAudioManager().isBluetoothA2dpOn())
                                    ) {
                                        screen.bluetoothConnected = true
                                        screen.onBluetoothConnected()
                                    }
                                }
                        }

                        // The call service starts only on a granted notification permission, which
                        // is a separate check from the Bluetooth group.
                        if (key == "android.permission.POST_NOTIFICATIONS") {
                            screen.startCallService()
                        }
                    }
                }
            }

            5 -> {
                val result = raw as Map<String, Boolean>
                val permission = store as MicrophonePermission
                for ((key, value) in result) {
                    if (value) {
                        if (key == "android.permission.READ_PHONE_STATE") {
                            // Nothing to do for the phone state permission.
                        }

                        if (key == "android.permission.BLUETOOTH_CONNECT" || key == "android.permission.BLUETOOTH_SCAN" || key == "android.permission.BLUETOOTH" || key == "android.permission.ACCESS_COARSE_LOCATION" || key == "android.permission.ACCESS_FINE_LOCATION") {
                            // Nothing to do for the Bluetooth and location permissions.
                        }

                        // Only a microphone grant moves on to the call screen. Finishing removes
                        // this screen from the back stack.
                        if (key == "android.permission.RECORD_AUDIO") {
                            Toast.makeText(
                                permission, permission.getString(R.string.page_toast),
                                Toast.LENGTH_LONG
                            ).show()

                            // Fails early if the logger has not been set up yet.
                            permission.writeLog
                            AppLogger.log(
                                permission.getApplicationContext(),
                                MicrophonePermission::class.java, "Microphone permission granted."
                            )

                            // The buddy URI and source are passed through unchanged to the call
                            // screen.
                            val intent = Intent(permission, InCallScreen::class.java)
                            intent.putExtra("buddyUri", permission.buddyUri)
                            intent.putExtra("source", permission.source)
                            permission.startActivity(intent)
                            permission.finish()
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    permission,
                                    "android.permission.RECORD_AUDIO"
                                )
                            ) {
                                permission.rationalRL.setVisibility(View.VISIBLE)
                            } else {
                                permission.rationalRL.setVisibility(View.GONE)
                                permission.settingsRL.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                }
            }

            6 -> {
                val activityResult = raw as ActivityResult
                val newSms = store as NewSms
                if (activityResult.resultCode == -1) {
                    val intent = activityResult.data
                    if (intent != null) {
                        val selectedContacts: String? =
                            intent.getStringExtra("selectedContacts")

                        Log.d("NEWSMS", "The selected contacts are: $selectedContacts")

                        // The custom deserializer is registered so each array element is built by
                        // ContactClassDeserializer.
                        val builder = GsonBuilder()
                        builder.registerTypeAdapter(
                            ContactClass::class.java,
                            ContactClassDeserializer()
                        )
                        for (contactClass in builder.create().fromJson<Array<ContactClass>>(
                            selectedContacts,
                            ContactClassArrayTokenAlt().type
                        )!!) {
                            // Every contact must have both a name and a number.
                            val name = contactClass.name!!
                            val number = contactClass.number!!

                            // Each contact's chip is added by its own main-thread job. These jobs
                            // may run after the focus request below.
                            CoroutineScope(Dispatchers.Main).launch {
                                AddNumberChipJob(newSms, name, number).run()
                            }
                        }
                        newSms.getRecipientsInput().requestFocus()
                    }
                }
            }

            else -> {
                val activityResult = raw as ActivityResult
                val dial = store as SetSpeedDial
                // This branch parses with plain Gson, without the custom deserializer, and only
                // the first selected contact is used.
                if (activityResult.resultCode == -1) {
                    val intent: Intent = activityResult.data!!
                    val selectedContacts: String? =
                        intent.getStringExtra("selectedContacts")
                    val typeToken = ContactClassArrayToken()
                    val contacts: Array<ContactClass> = Gson().fromJson(
                        selectedContacts,
                        typeToken.type
                    )
                    if (contacts.size > 0) {
                        dial.nameET.setText(contacts[0].name)
                        dial.numberET
                            .setText(contacts[0].number)
                        dial.numberET.requestFocus()
                        // The cursor is placed at the end of the number.
                        dial.numberET
                            .setSelection(dial.numberET.getText().length)
                    }
                }
            }
        }
    }

    /**
     * The argument is ignored, and the task comes only from the target assignment.
     */
    override fun transform(e: Any): ReviewTask {
        return AssignmentTasks.toTask(target as ArmAssignment)
    }
}
