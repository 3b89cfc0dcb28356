/*
 * Runs one task picked by kind, 0 to 27, on a payload that it casts to the type that kind expects;
 * any other kind does nothing. The short kinds are handled inline in run, while the longer ones
 * call private helpers: 16 writeKeys, 18 persistQueue, 20 sendConversionEvents, 21 startDelegate
 * and 24 loadFont. Several kinds read and clear a marked flag while holding a lock, then do the
 * slow write after releasing it, so that a change made during the write sets the flag again for a
 * later run. The secondary constructor builds a kind-27 runner for a RealtimeConnection.
 */
package app.tasks

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import async.AuthTokenListener
import async.CompletionSource
import async.IndexedExecutor
import bundles.DataBundle
import bundles.IntentTask
import calls.CallState
import checks.Checks
import combinators.TaskCombinator
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import compat.BaseCompatActivity
import compat.ContentFrameHelper
import compat.DeferredRunner
import constraints.ConstraintChecker
import constraints.ConstraintListener
import conversions.ConversionsGateway
import conversions.CustomEventField
import conversions.EventField
import conversions.ParameterMapping
import crashkeys.CrashKeyWriter
import crashmeta.KeyValues
import crashmeta.MetadataStore
import emoji.FontLoader
import enums.IntEnums
import errors.ErrorLog
import fades.FadeController
import flags.FlagPair
import flushing.LoggerTask
import fonts.TypefaceFactory
import fragments.HostedFragment
import futures.Cancelled
import handlers.IndexedCallback
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import jobs.CancellableJob
import jobs.TaskDispatcher
import jsonutil.JsonUtil
import keys.KeysSnapshot
import listeners.WorkerListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import prefs.PersistedQueue
import queues.QueueOwnerRef
import queues.SerialTaskQueue
import realtime.AppCheckTokenListener
import realtime.ConnectionState
import realtime.RealtimeConnection
import records.ExecutorTask
import responses.ResponseCallback
import runners.PostedTask
import runners.QueuedTask
import screens.RefreshingScreen
import sdk.AppEventsFlusher
import sdk.EventRequest
import sdk.LogBehavior
import sdk.SdkSettings
import sheets.SheetSettler
import shield.CrashShield
import sync.SyncController
import sync.TokenResultListener
import synctargets.CallbackTarget
import synctargets.TokenFailureListener
import tokens.TokenProvider
import tracing.TraceSection
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import work.WorkerCreator
import workcore.WorkManagerCore
import worklog.ConstraintLog

/** Library kinds 0-27 moved out of TaskRunnable; kept out of the build. */
internal class TaskRunnableLibraryKinds(val kind: Int, val payload: Any) : Runnable {

    /**
     * Both Boolean arguments are ignored; the connection becomes the payload of kind 27, which
     * starts its token fetch.
     */
    constructor(r: RealtimeConnection, flag: Boolean, otherFlag: Boolean) : this(27, r as Any)

    /**
     * Clears pendingWrite first, so a key change made during this run can schedule another write
     * instead of being merged into this one.
     */
    private fun writeKeys() {
        val snapshot = payload as KeysSnapshot
        (snapshot.pendingWrite as AtomicReference<Any?>).set(null)
        // Stays null when the values are not marked, which means no key changed since the last
        // write, and then nothing is written.
        var values: Map<String, String>? = null
        synchronized(snapshot) {
            if ((snapshot.values as AtomicMarkableReference<KeyValues>).isMarked) {
                // The map is copied while holding the snapshot's lock and the mark is cleared
                // under the same lock, so two changes made before one run lead to a single write
                // of the latest values.
                values = (snapshot.values as AtomicMarkableReference<KeyValues>).reference.asMap()
                val ref = snapshot.values as AtomicMarkableReference<KeyValues>
                ref.set(ref.reference, false)
            }
        }
        // A val copy of values, which is written inside the synchronized lambda, so it can be
        // null-checked and smart cast here. The store write then runs outside the lock.
        val map = values
        if (map != null) {
            val writer = snapshot.writer as CrashKeyWriter
            (writer.store as MetadataStore).writeKeys(writer.sessionId as String, map, snapshot.scope)
        }
    }

    /**
     * Writes the whole deque as one string, each item followed by the separator, so the last item
     * also has one. For example, items "a" and "b" with separator "," give "a,b,", and an empty
     * deque gives "". The lock on the deque is held until commit returns, so the deque cannot
     * change while it is being written.
     */
    private fun persistQueue() {
        val queue = payload as PersistedQueue
        synchronized(queue.items as ArrayDeque<String>) {
            val editor = (queue.prefs as SharedPreferences).edit()
            val key = queue.key as String
            val builder = StringBuilder()
            for (item in queue.items as ArrayDeque<String>) {
                builder.append(item)
                builder.append(queue.separator as String)
            }
            editor.putString(key, builder.toString()).commit()
        }
    }

    /**
     * Turns one app-event request into Conversions API events, adds them to the shared queue in
     * ConversionsGateway, and posts at most one batch of up to 10 from the front of that queue.
     * Only paths that split on "/" into exactly two parts go on; for example "123/activities"
     * passes and "a/b/c" does not.
     */
    private fun sendConversionEvents() {
        val request = payload as EventRequest
        val path = request.path
        val parts = path?.split("/")
        val developerErrors = LogBehavior.DEVELOPER_ERRORS
        if (parts != null && parts.size == 2) {
            // If the gateway's credentials were never set, reading them throws
            // UninitializedPropertyAccessException, and the request is dropped before anything is
            // queued.
            val url = try {
                val credentials = ConversionsGateway.credentials
                credentials.baseUrl + "/capi/" + credentials.datasetId + "/events"
            } catch (e: UninitializedPropertyAccessException) {
                SdkSettings.isLoggingEnabled(developerErrors)
                return
            }
            val requestPayload = request.payload
            val appEvents = LogBehavior.APP_EVENTS
            var events: List<Map<String, Any?>>? = null
            if (requestPayload != null) {
                // custom_events is added to the payload's own fields, so it is routed by the loop
                // below like any other key.
                val params = JsonUtil.toMap(requestPayload).toMutableMap()
                params["custom_events"] = request.customEvents as Any
                val builder = StringBuilder()
                for (key in params.keys) {
                    builder.append(key)
                    builder.append(" : ")
                    builder.append(params[key])
                    builder.append(System.getProperty("line.separator"))
                }
                SdkSettings.isLoggingEnabled(appEvents)
                val userData = LinkedHashMap<String, Any?>()
                val appData = LinkedHashMap<String, Any?>()
                val customEventList = ArrayList<Map<String, Any?>>()
                val serverFields = LinkedHashMap<String, Any?>()
                // A payload without a string "event" entry fails this cast and run throws.
                val eventName = params["event"] as String
                // 1 = install event, 2 = custom event, 3 = other
                val eventType = if (eventName == "MOBILE_APP_INSTALL") {
                    1
                } else if (eventName == "CUSTOM_APP_EVENTS") {
                    2
                } else {
                    3
                }
                if (eventType != 3) {
                    // Each field of the payload is routed by its EventField rule. A rule section
                    // of 0, or a missing rule, drops the field. An ordinal of 1 puts the value
                    // into app_data, and an ordinal of 0 puts it into user_data, where USER_DATA's
                    // JSON is merged in whole. Any other ordinal drops the field. In every case
                    // the output key comes from f_2.g of the rule's target field, and a target of
                    // 0 drops the value.
                    for ((key, value) in params) {
                        val field = EventField.values().firstOrNull { it.rawValue == key }
                        if (field != null) {
                            val rule = ParameterMapping.topLevelRules[field]
                            if (rule != null) {
                                val section = rule.section
                                if (section != 0) {
                                    val ordinal = IntEnums.ordinal(section)
                                    if (ordinal != 0) {
                                        if (ordinal == 1) {
                                            val appRule = ParameterMapping.topLevelRules[field]
                                            if (appRule != null) {
                                                val target = appRule.targetField
                                                if (target != 0) {
                                                    appData[com.google.android.material.datepicker.f_2.g(target)] = value
                                                }
                                            }
                                        }
                                    } else if (field == EventField.USER_DATA) {
                                        // A USER_DATA value that is not valid JSON is left out,
                                        // and the event still goes on without it.
                                        try {
                                            userData.putAll(JsonUtil.toMap(JSONObject(value as String)))
                                        } catch (e: JSONException) {
                                            SdkSettings.isLoggingEnabled(appEvents)
                                        }
                                    } else {
                                        val userRule = ParameterMapping.topLevelRules[field]
                                        if (userRule != null) {
                                            val target = userRule.targetField
                                            if (target != 0) {
                                                userData[com.google.android.material.datepicker.f_2.g(target)] = value
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A key with no EventField is kept as a server field only when f_2.e
                            // of one of the values from IntEnums.values(3) equals the key. The one
                            // exception is the custom_events text of a custom event, which is
                            // parsed below instead.
                            val isCustomEvents = key == "custom_events"
                            val isText = value is String
                            if (eventType != 2 || !isCustomEvents || !isText) {
                                val serverField = IntEnums.values(3)
                                    .firstOrNull { com.google.android.material.datepicker.f_2.e(it) == key } ?: 0
                                if (serverField != 0) {
                                    serverFields[key] = value
                                }
                            } else {
                                // The text must be a JSON array whose items are JSON object
                                // strings. One bad item clears parsed, so every custom event of
                                // this request is dropped, including those already parsed.
                                val appEventsText = value as String
                                val parsedEvents = ArrayList<Map<String, Any?>>()
                                var parsed = true
                                try {
                                    for (item in JsonUtil.toList(JSONArray(appEventsText))) {
                                        parsedEvents.add(JsonUtil.toMap(JSONObject(item as String)))
                                    }
                                } catch (e: JSONException) {
                                    SdkSettings.isLoggingEnabled(appEvents)
                                    parsed = false
                                }
                                if (parsed && !parsedEvents.isEmpty()) {
                                    val converted = ArrayList<Map<String, Any?>>()
                                    for (event in parsedEvents) {
                                        // For each event, fields whose rule section is 3 go,
                                        // normalized, into custom_data. Section 0 keeps only
                                        // EVENT_NAME and EVENT_TIME in the event data, and fields
                                        // with any other section are left out.
                                        val customData = LinkedHashMap<String, Any?>()
                                        val eventData = LinkedHashMap<String, Any?>()
                                        for (eventKey in event.keys) {
                                            val customField = CustomEventField.values().firstOrNull { it.rawValue == eventKey }
                                            val customRule = ParameterMapping.customRules[customField]
                                            if (customField != null && customRule != null) {
                                                val target = customRule.target
                                                val section = customRule.section
                                                if (section != 0) {
                                                    if (section == 3) {
                                                        val name = com.google.android.material.datepicker.f_2.f(target)
                                                        val raw = event[eventKey] as Any
                                                        val normalized = ParameterMapping.normalize(eventKey, raw) as Any
                                                        customData[name] = normalized
                                                    }
                                                } else {
                                                    try {
                                                        val name = com.google.android.material.datepicker.f_2.f(target)
                                                        // A standard event name is replaced by its capiName,
                                                        // and a listed name with no capiName becomes "". A
                                                        // name that is not in standardEventNames is kept as
                                                        // it is.
                                                        if (customField == CustomEventField.EVENT_NAME && event[eventKey] as String? != null) {
                                                            var capiName = event[eventKey] as String
                                                            val standardNames = ParameterMapping.standardEventNames
                                                            if (standardNames.containsKey(capiName)) {
                                                                val standard = standardNames[capiName]
                                                                capiName = if (standard != null) {
                                                                    standard.capiName ?: ""
                                                                } else {
                                                                    ""
                                                                }
                                                            }
                                                            eventData[name] = capiName
                                                        } else if (customField == CustomEventField.EVENT_TIME && event[eventKey] as Int? != null) {
                                                            val raw = event[eventKey] as Any
                                                            val normalized = ParameterMapping.normalize(eventKey, raw) as Any
                                                            eventData[name] = normalized
                                                        }
                                                    } catch (e: ClassCastException) {
                                                        ErrorLog.log(e)
                                                        SdkSettings.isLoggingEnabled(appEvents)
                                                    }
                                                }
                                            }
                                        }
                                        // custom_data is added only when it has entries. The event
                                        // itself is always added, even when it holds none of its
                                        // fields.
                                        if (!customData.isEmpty()) {
                                            eventData["custom_data"] = customData
                                        }
                                        converted.add(eventData)
                                    }
                                    customEventList.addAll(converted)
                                }
                            }
                        }
                    }
                }
                // The common fields are put in the order action_source, user_data, app_data, then
                // the server fields, so a server field with the same name overrides the earlier
                // ones.
                if (eventType != 3) {
                    val installTimestamp = params["install_timestamp"]
                    val common = LinkedHashMap<String, Any?>()
                    common["action_source"] = "app"
                    common["user_data"] = userData
                    common["app_data"] = appData
                    common.putAll(serverFields)
                    val ordinal = IntEnums.ordinal(eventType)
                    // Ordinal 1 merges each custom event over the common fields, so keys of the
                    // custom event win, and with no custom events nothing is sent. Ordinal 0
                    // builds one install event, but only when install_timestamp exists.
                    if (ordinal != 0) {
                        if (ordinal == 1 && !customEventList.isEmpty()) {
                            val merged = ArrayList<Map<String, Any?>>()
                            for (custom in customEventList) {
                                val entry = LinkedHashMap<String, Any?>()
                                entry.putAll(common)
                                entry.putAll(custom)
                                merged.add(entry)
                            }
                            events = merged
                        }
                    } else if (installTimestamp != null) {
                        val install = LinkedHashMap<String, Any?>()
                        install.putAll(common)
                        install["event_name"] = "MobileAppInstall"
                        install["event_time"] = installTimestamp
                        events = listOf(install)
                    }
                }
            }
            // Trims the queue to its newest 1000 events. For example, 995 queued plus 10 new gives
            // 1005, so the 5 oldest are dropped, the first 10 of the remaining 1000 are removed as
            // this batch, and 990 wait for later runs.
            if (events != null) {
                ConversionsGateway.events.addAll(events)
                // The queue keeps at most 1000 events, dropping the oldest past that
                val overflow = Math.max(0, ConversionsGateway.events.size - 1000)
                if (overflow > 0) {
                    ConversionsGateway.events = ConversionsGateway.events.drop(overflow) as MutableList<Map<String, Any?>>
                }
                val batchSize = Math.min(ConversionsGateway.events.size, 10)
                val batch = ConversionsGateway.events.slice(0 until batchSize)
                // The batch leaves the queue before it is sent, so nothing on this path puts it
                // back if the send fails.
                ConversionsGateway.events.subList(0, batchSize).clear()
                val data = JSONArray(batch)
                val body = LinkedHashMap<String, Any?>()
                body["data"] = data
                body["accessKey"] = ConversionsGateway.credentials.accessKey
                val json = JSONObject(body)
                json.toString(2)
                SdkSettings.isLoggingEnabled(appEvents)
                val bodyText = json.toString()
                val headers = mapOf("Content-Type" to "application/json")
                // The callback gets the batch together with the response text and code.
                val callback = ResponseCallback(1, batch)
                try {
                    val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
                    connection.requestMethod = "POST"
                    for (key in headers.keys) {
                        connection.setRequestProperty(key, headers[key])
                    }
                    // True here because the method was set to POST just above; this is needed
                    // before outputStream is opened.
                    connection.doOutput = connection.requestMethod == "POST" || connection.requestMethod == "PUT"
                    // Only the connect timeout is set, at 60000 ms, which is 60 seconds.
                    connection.connectTimeout = 60000
                    val stream = BufferedOutputStream(connection.outputStream)
                    val writer = BufferedWriter(OutputStreamWriter(stream, "UTF-8"))
                    writer.write(bodyText)
                    writer.flush()
                    writer.close()
                    stream.close()
                    val response = StringBuilder()
                    // The body is read only for codes in acceptedCodes; any other code passes an
                    // empty string to the callback along with the code.
                    if (ConversionsGateway.acceptedCodes.contains(connection.responseCode)) {
                        BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).use { reader ->
                            while (true) {
                                val line = reader.readLine() ?: break
                                response.append(line)
                            }
                        }
                    }
                    val responseText = response.toString()
                    connection.responseCode
                    SdkSettings.isLoggingEnabled(appEvents)
                    callback.invoke(responseText, connection.responseCode)
                } catch (e: UnknownHostException) {
                    e.toString()
                    SdkSettings.isLoggingEnabled(appEvents)
                    callback.invoke(null, 503)
                } catch (e: IOException) {
                    e.toString()
                    SdkSettings.isLoggingEnabled(developerErrors)
                }
            }
        } else {
            SdkSettings.isLoggingEnabled(developerErrors)
        }
    }

    /**
     * Starts the worker named in the input data as a delegate of this ConstraintTrackingWorker.
     * Nothing happens if x already holds Cancelled. A missing or empty class name, a delegate that
     * cannot be created, or a missing work record each set x to FailureResult. Constraints that
     * are not met set it to RetryResult.
     */
    private fun startDelegate() {
        val worker = payload as ConstraintTrackingWorker
        if (worker.x.value !is Cancelled) {
            val className = worker.r.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME") as? String
            val logger = WorkLogger.get()
            if (className != null && className.length != 0) {
                val delegate = WorkerCreator.create(worker.q, className, worker.u)
                worker.y = delegate
                if (delegate == null) {
                    logger.debug(ConstraintLog.TAG, "No worker to delegate to.")
                    worker.x.set(FailureResult())
                } else {
                    val workManager = WorkManagerCore.getInstance(worker.q)
                    val store = workManager.database.workRecordStore()
                    val id = worker.r.a.toString()
                    val record = store.find(id)
                    if (record == null) {
                        worker.x.set(FailureResult())
                    } else {
                        val checker = ConstraintChecker(workManager.trackers)
                        val dispatcher = workManager.taskExecutor.dispatcher as TaskDispatcher
                        val job = ConstraintListener.listen(checker, record, dispatcher, worker)
                        // The job from ConstraintListener.listen is passed to a kind-22
                        // TaskRunnable, which runs on IndexedExecutor(3) once x completes.
                        worker.x.addListener(TaskRunnable(22, job), IndexedExecutor(3))
                        if (checker.areMet(record)) {
                            logger.debug(ConstraintLog.TAG, "Constraints met for delegate $className")
                            try {
                                // The delegate's future gets a WorkerListener of kind 28, which
                                // runs on worker.r.c.
                                val future = worker.y!!.start()
                                future.addListener(WorkerListener(worker, 28, future), worker.r.c)
                            } catch (e: Throwable) {
                                val tag = ConstraintLog.TAG
                                val message = "Delegated worker $className threw exception in startWork."
                                if (logger.minimumLevel <= 3) {
                                    Log.d(tag, message, e)
                                }
                                // If the delegate's start throws, the result is chosen while
                                // holding the lock on v: RetryResult when w is set, otherwise
                                // FailureResult.
                                synchronized(worker.v) {
                                    if (worker.w) {
                                        logger.debug(tag, "Constraints were unmet, Retrying.")
                                        worker.x.set(RetryResult())
                                    } else {
                                        worker.x.set(FailureResult())
                                    }
                                }
                            }
                        } else {
                            logger.debug(ConstraintLog.TAG, "Constraints not met for delegate $className. Requesting retry.")
                            worker.x.set(RetryResult())
                        }
                    }
                }
            } else {
                logger.error(ConstraintLog.TAG, "No worker to delegate to.")
                worker.x.set(FailureResult())
            }
        }
    }

    /**
     * Returns at once when no callback is set. Otherwise it fetches the font, builds a typeface
     * and a buffer from it, and passes a DataBundle of the two to the callback's onLoaded. Any
     * throw on the way, including a non-zero status code or a null typeface or buffer, goes to
     * onFailed instead. cleanUp runs after either outcome.
     */
    private fun loadFont() {
        val loader = payload as FontLoader
        synchronized(loader.lock) {
            if (loader.callback == null) {
                return
            }
        }
        try {
            val result = loader.fetchFont()
            val status = result.statusCode
            if (status == 2) {
                synchronized(loader.lock) {}
            }
            if (status != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($status)")
            }
            // Each TraceSection.begin is matched by an end in a finally block, so the trace
            // sections stay balanced even when building the bundle throws.
            val repo = try {
                TraceSection.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface = TypefaceFactory.instance.create(loader.context, arrayOf(result), 0)
                val buffer = android.support.v4.media.session.a_2.o(loader.context, result.fonts)
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    TraceSection.begin("EmojiCompat.MetadataRepo.create")
                    DataBundle(typeface, com.google.android.gms.internal.play_billing.B_2.p(buffer))
                } finally {
                    TraceSection.end()
                }
            } finally {
                TraceSection.end()
            }
            // The callback is read again while holding the lock, because it may have been cleared
            // during the fetch; in that case the result is dropped.
            synchronized(loader.lock) {
                val callback = loader.callback
                if (callback != null) {
                    callback.onLoaded(repo)
                }
            }
            loader.cleanUp()
        } catch (e: Throwable) {
            synchronized(loader.lock) {
                val callback = loader.callback
                if (callback != null) {
                    callback.onFailed(e)
                }
            }
            loader.cleanUp()
        }
    }

    override fun run() {
        when (kind) {
            0 -> run recreate@{
                val activity = payload as Activity
                if (activity.isFinishing) return@recreate
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= 28) {
                    activity.recreate()
                    return@recreate
                }
                // API 26/27 relaunch the activity through reflection, the rest just recreate
                val needsRelaunch = sdk == 26 || sdk == 27
                val relaunchMethod = Reflection.relaunchMethod
                if ((!needsRelaunch || relaunchMethod != null) &&
                    (Reflection.fallbackStopMethod != null || Reflection.stopMethod != null)
                ) {
                    try {
                        val token = Reflection.tokenField.get(activity)
                        val activityThread = if (token != null) Reflection.activityThreadField.get(activity) else null
                        if (token != null && activityThread != null) {
                            val application = activity.application
                            val callbacks = ActivityLifecycleCallbacksImpl(activity)
                            application.registerActivityLifecycleCallbacks(callbacks)
                            val handler = Reflection.mainHandler
                            handler.post(PostedTask(callbacks, 5, token))
                            try {
                                if (needsRelaunch) {
                                    relaunchMethod!!.invoke(
                                        activityThread,
                                        token, null, null, 0, false, null, null, false, false
                                    )
                                } else {
                                    activity.recreate()
                                }
                            } finally {
                                handler.post(PostedTask(application, 6, callbacks))
                            }
                            return@recreate
                        }
                    } catch (th: Throwable) {
                        // When the reflective path fails, a plain recreate follows
                    }
                }
                activity.recreate()
            }

            1 -> (payload as RefreshingScreen).refresh()

            // The timeout is cancelled only if it is neither cancelled nor completed. current is
            // cleared in every case.
            2 -> {
                val queue = payload as SerialTaskQueue
                val timeout = queue.timeout
                if (timeout != null) {
                    val state = timeout.state as CallState
                    if (!state.cancelled && !state.completed) {
                        timeout.cancel()
                    }
                }
                queue.current = null
            }

            // Adds a kind-22 QueuedTask for the owner to the owner's own SerialTaskQueue.
            3 -> {
                val owner = (payload as QueueOwnerRef).owner
                val queue = owner.queue
                val task = QueuedTask(22, owner)
                (queue as SerialTaskQueue).enqueue(task)
            }

            // Hands a kind-8 IndexedCallback built for this controller to the controller's target.
            4 -> {
                val controller = payload as SyncController
                val callback = IndexedCallback(8, controller)
                (controller.target as CallbackTarget).submit(callback)
            }

            5 -> {
                val editText = payload as View
                // "input_method" is the name of the input-method system service. The flags value
                // of 0 asks for the keyboard without extra options.
                val inputMethodManager = editText.context.getSystemService("input_method") as InputMethodManager
                inputMethodManager.showSoftInput(editText, 0)
            }

            6 -> {
                val flags = payload as FlagPair
                val active = flags.active
                // The expression reduces to active && !pending. An active pair with pending set
                // becomes inactive, an active pair without pending stays active, and an inactive
                // pair stays inactive.
                flags.active = (!active || !flags.pending) && active
            }

            7 -> {
                val worker = payload as CoroutineWorker
                // u is cancelled only when v already holds Cancelled; otherwise nothing happens.
                if (worker.v.value is Cancelled) {
                    worker.u.cancel(null)
                }
            }

            8 -> (payload as CarouselLayoutManager).g0()

            // When r is 0, s is set and ON_PAUSE is sent. Then, when q is 0 and s is set, ON_STOP
            // is sent and t is set. Because the first step sets s, a run with both r and q at 0
            // sends ON_PAUSE and ON_STOP in that order.
            9 -> {
                val owner = payload as androidx.lifecycle.T_2
                val resumed = owner.r
                val registry = owner.v
                if (resumed == 0) {
                    owner.s = true
                    registry.r(androidx.lifecycle.t_2.ON_PAUSE)
                }
                if (owner.q == 0 && owner.s) {
                    registry.r(androidx.lifecycle.t_2.ON_STOP)
                    owner.t = true
                }
            }

            10 -> (payload as FadeController).setShown(false)

            11 -> (payload as com.google.android.material.timepicker.e_2).m()

            12 -> (payload as BaseCompatActivity).invalidateOptionsMenu()

            // pending is cleared only after it has run, so if run throws it stays set.
            13 -> {
                val runner = payload as DeferredRunner
                val pending = runner.pending
                if (pending != null) {
                    pending.run()
                    runner.pending = null
                }
            }

            14 -> ContentFrameHelper.apply(payload as ContentFrameHelper)

            // Uses the same mark pattern as writeKeys for the user id. The value and its mark are
            // read and cleared while holding the lock, and the store is written outside it only
            // when the mark was set. A marked null id is written as null.
            15 -> {
                val writer = payload as CrashKeyWriter
                val userIdRef = writer.userId as AtomicMarkableReference<String?>
                var userId: String? = null
                val changed = synchronized(userIdRef) {
                    if (userIdRef.isMarked) {
                        userId = userIdRef.reference
                        userIdRef.set(userId, false)
                        true
                    } else {
                        false
                    }
                }
                if (changed) {
                    (writer.store as MetadataStore).writeUserId(writer.sessionId as String, userId)
                }
            }

            16 -> writeKeys()

            17 -> (payload as AppEventsFlusher).flush()

            18 -> persistQueue()

            // Completes the task's completion with null after logging, so whatever waits on it is
            // released even though the intent may not have been handled.
            19 -> {
                val task = payload as IntentTask
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + task.intent.action + " finishing."
                )
                task.completion.complete(null)
            }

            20 -> sendConversionEvents()

            21 -> startDelegate()

            22 -> (payload as CancellableJob).cancel(null)

            // Once CrashShield flags LoggerTask as crashing, later runs skip execute; any throw is
            // handed to CrashShield.
            23 -> {
                val task = payload as LoggerTask
                if (!CrashShield.isCrashing(LoggerTask::class.java)) {
                    try {
                        task.execute()
                    } catch (th: Throwable) {
                        CrashShield.handleThrowable(th, LoggerTask::class.java)
                    }
                }
            }

            24 -> loadFont()

            // savedState is cleared after it is handed to the child manager, so the same state is
            // restored once.
            25 -> {
                val fragment = payload as HostedFragment
                val host = fragment.childHost
                val savedState = fragment.savedState
                host.childManager.restoreSavedState(savedState)
                fragment.savedState = null
            }

            // posted is cleared first, so that a new settle can be posted. While the drag helper
            // keeps settling, settle is called again with the same target state. When it stops,
            // and behavior.h equals 2, the target state is set directly.
            26 -> {
                val settler = payload as SheetSettler
                settler.posted = false
                val behavior = settler.behavior as SideSheetBehavior
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.settle()) {
                    settler.settle(settler.targetState)
                } else if (behavior.h == 2) {
                    behavior.s(settler.targetState)
                }
            }

            // Starts a token fetch for a disconnected connection; any other state makes checkState
            // throw with that state in the message. The auth token and the app check token are
            // fetched at the same time, and whenAll combines the two tasks. Success and failure
            // listeners run on the connection's executor.
            27 -> {
                val connection = payload as RealtimeConnection
                val currentState = connection.state
                Checks.checkState(
                    currentState == ConnectionState.Disconnected,
                    "Not in disconnected state: %s",
                    currentState
                )
                connection.state = ConnectionState.GettingToken
                // Each fetch gets the next request id, for example 4 becomes 5, and both listeners
                // carry that id along with the connection.
                val requestId = connection.tokenRequestId + 1L
                connection.tokenRequestId = requestId
                val authSource = CompletionSource()
                val logger = connection.logger
                logger.debug("Trying to fetch auth token", null)
                val authListener = AuthTokenListener(authSource)
                val authProvider = connection.authTokenProvider
                val authFetch = ExecutorTask(authProvider.executor as ScheduledExecutorService, 23, authListener)
                (authProvider.provider as TokenProvider).fetchToken(authFetch)
                val appCheckSource = CompletionSource()
                logger.debug("Trying to fetch app check token", null)
                val appCheckListener = AppCheckTokenListener(appCheckSource)
                val appCheckProvider = connection.appCheckTokenProvider
                val appCheckFetch = ExecutorTask(appCheckProvider.executor as ScheduledExecutorService, 23, appCheckListener)
                (appCheckProvider.provider as TokenProvider).fetchToken(appCheckFetch)
                val authTask = authSource.task
                val appCheckTask = appCheckSource.task
                val combined = TaskCombinator.whenAll(Arrays.asList(authTask, appCheckTask))
                val onSuccess = TokenResultListener(connection, requestId, authTask, appCheckTask)
                val executor = connection.executor
                combined.addSuccessListener(executor, onSuccess)
                combined.addFailureListener(executor, TokenFailureListener(connection, requestId))
            }

        }
    }
}
