/*
 * Runs one deferred action chosen by an integer kind, casting three untyped references to the
 * types that kind expects. The actions cover login responses, finishing scheduled jobs, HTTP
 * callbacks, emoji font setup, fragment transitions, reflective billing queries, performance
 * metrics and personalization logging. Callers must pair each kind with arguments of matching
 * types; a mismatch throws ClassCastException only when run() executes, not at construction. Kinds
 * 0 to 14 are matched explicitly, and every other value falls through to the personalization
 * branch. Two private extension helpers hold the longer job-completion and font-initialization
 * logic.
 */
package app.clicks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import animations.AnimationInfo
import app.analytics.JobWrapper
import billing.ProductRequestHandler
import billing.ProductRequestTask
import billing.ProductType
import billing.ProxyHandler
import billing.ProxyInvocation
import billing.Reflection
import callbacks.InitCallback
import com.facebook.FacebookException
import com.facebook.FacebookServiceException
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.perf.v1.TraceMetric
import configs.ArmAssignment
import crash.CrashHandler
import emoji.EmojiFontLoader
import emoji.FontLoadListener
import emoji.FontLoader
import futures.JobFuture
import http.CallState
import http.Callback
import http.Response
import inject.AnalyticsProvider
import intents.IntentHandler
import logging.Log2
import measurement.Analytics
import perfmetrics.PerfMetricHandler
import perfproto.MetricCallback
import personalization.ArmAssignmentTask
import scheduling.JobRecord
import scheduling.JobScheduler
import sessions.SessionConfig
import startup.EmojiInitTask
import tasks.CompletionHandler
import transitions.Operation
import transitions.TransitionAnimation
import transitions.TransitionManager
import workspec.WorkSpecs
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

/**
 * target is the object acted on, and payload and extra are its arguments; their types depend
 * entirely on kind. For example, kind 2 needs a JobScheduler, a JobFuture and a JobRecord.
 */
class DispatchTask(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {

    override fun run() {
        // The else branch also catches negative kinds and any kind above 14, so an unexpected
        // value ends in the ArmAssignmentTask casts.
        when (kind) {
            0 -> {
                val handler = target as LoginHandler
                val request = payload as LoginRequest
                val values = extra as Bundle
                // onComplete runs exactly once: with the values if processResponse succeeds, or
                // with null values and the exception if either call throws FacebookException.
                // Other exceptions propagate out of run().
                try {
                    handler.processResponse(request, values)
                    handler.onComplete(request, values, null)
                } catch (e: FacebookException) {
                    handler.onComplete(request, null, e)
                }
            }
            1 -> {
                val handler = target as DialPadCoroutine
                val request = payload as LoginRequest
                val data = extra as Bundle
                // The FacebookServiceException catch must stay before the FacebookException catch
                // because it is a subclass. Reversed, its type, message and code would be lost to
                // the generic branch.
                try {
                    handler.processResponse(request, data)
                    handler.handleSuccess(request, data)
                } catch (e: FacebookServiceException) {
                    val requestError = e.r
                    handler.handleError(
                        request,
                        requestError.errorType,
                        requestError.errorMessage(),
                        requestError.errorCode.toString(),
                    )
                } catch (e: FacebookException) {
                    // A generic failure carries only the message, with null error type and null
                    // code.
                    handler.handleError(request, null, e.message, null)
                }
            }
            2 -> (target as JobScheduler).finishJob(payload as JobFuture, extra as JobRecord)
            3 -> {
                val intent = payload as Intent
                val completion = extra as CompletionHandler
                val handler = target as IntentHandler
                // The finally block signals completion even when handleIntent throws, so whoever
                // waits on the CompletionHandler is released before the exception propagates.
                try {
                    handler.handleIntent(intent)
                } finally {
                    completion.complete(null)
                }
            }
            4 -> {
                val call = (target as JobWrapper).second as CallState
                // Cancellation is checked at delivery time. A response that arrives after cancel
                // is reported as a failure with IOException("Canceled"), and the Response itself
                // is not passed on.
                if (call.delegate.isCanceled()) {
                    (payload as Callback).onFailure(call, IOException("Canceled"))
                } else {
                    (payload as Callback).onResponse(call, extra as Response)
                }
            }
            // Failures are delivered unconditionally, with no cancellation check.
            5 -> {
                val call = (target as JobWrapper).second as CallState
                (payload as Callback).onFailure(call, extra as Throwable)
            }
            6 -> (target as EmojiInitTask).initFontProvider(
                payload as InitCallback,
                extra as ThreadPoolExecutor,
            )
            7 -> {
                val changeList = (target as MutableList<Any?>)
                val operation = payload as Operation
                // The membership check makes removal and state application happen at most once per
                // operation. A second queued task for the same operation does nothing.
                if (changeList.contains(operation)) {
                    changeList.remove(operation)
                    // Applies the operation's state to the fragment's view.
                    com.google.android.material.datepicker.f_2.a(operation.fragment.view, operation.state)
                }
            }
            8 -> {
                val manager = target as TransitionManager
                val animationInfo: AnimationInfo = extra as TransitionAnimation
                // The container's view transition is ended first, then the animation info is
                // marked finished.
                manager.container.endViewTransition(payload as View)
                animationInfo.finish()
            }
            9 -> {
                val handler = target as ProductRequestHandler
                val productType = payload as ProductType
                val completionHandler = extra as Runnable
                // The whole query is skipped while the crash handler flags the
                // ProductRequestHandler class, so completionHandler is not invoked from here. Any
                // throwable inside the block is reported against that class.
                if (!CrashHandler.isCrashing(ProductRequestHandler::class.java)) {
                    try {
                        // Queries the billing client reflectively, answering through a proxied listener.
                        val listenerClass = handler.listenerClass
                        // The proxy implements the listener interface through the listener's own
                        // class loader. Every call on it goes to ProxyHandler, which holds the
                        // handler, product type and completion.
                        val proxy = Proxy.newProxyInstance(
                            listenerClass.classLoader,
                            arrayOf(listenerClass),
                            ProxyHandler(handler, productType, completionHandler),
                        )
                        val clientClass = handler.clientClass
                        val queryMethod = handler.queryMethod
                        var client: Any? = null
                        // The client lookup is guarded separately against this instance. If the
                        // instance is flagged or the getter throws, client stays null and the
                        // query below still runs with a null receiver.
                        if (!CrashHandler.isCrashing(handler)) {
                            try {
                                client = handler.client
                            } catch (e: Throwable) {
                                CrashHandler.handleThrowable(e, handler)
                            }
                        }
                        // The query receives the product type's value and the proxy listener as
                        // its two arguments.
                        Reflection.invoke(clientClass, client, queryMethod, productType.value, proxy)
                    } catch (e: Throwable) {
                        CrashHandler.handleThrowable(e, ProductRequestHandler::class.java)
                    }
                }
            }
            10 -> {
                val task = target as ProductRequestTask
                val productType = payload as ProductType
                val completionHandler = extra as Runnable
                if (!CrashHandler.isCrashing(ProductRequestTask::class.java)) {
                    try {
                        // Builds the query parameters reflectively, then queries the billing client
                        // with a proxied listener.
                        val listenerClass = task.listenerClass
                        val proxy = Proxy.newProxyInstance(
                            listenerClass.classLoader,
                            arrayOf(listenerClass),
                            ProxyInvocation(task, arrayOf<Any?>(productType, completionHandler), 1),
                        )
                        val clientClass = task.clientClass
                        val queryMethod = task.queryMethod
                        var client: Any? = null
                        if (!CrashHandler.isCrashing(task)) {
                            try {
                                client = task.client
                            } catch (e: Throwable) {
                                CrashHandler.handleThrowable(e, task)
                            }
                        }
                        val builderClass = task.builderClass
                        var params: Any? = null
                        if (!CrashHandler.isCrashing(task)) {
                            try {
                                // A three-step chain: newBuilder is called statically (null
                                // receiver) on the owner class, setType applies productType.value,
                                // and build produces the parameters. If any step throws, params
                                // stays null and the query is still issued.
                                params = Reflection.invoke(
                                    builderClass,
                                    Reflection.invoke(
                                        builderClass,
                                        Reflection.invoke(task.builderOwnerClass, null, task.newBuilderMethod),
                                        task.setTypeMethod,
                                        productType.value,
                                    ),
                                    task.buildMethod,
                                )
                            } catch (e: Throwable) {
                                CrashHandler.handleThrowable(e, task)
                            }
                        }
                        // The query takes the built params and the proxy. The product type enters
                        // only through the builder.
                        Reflection.invoke(clientClass, client, queryMethod, params, proxy)
                    } catch (e: Throwable) {
                        CrashHandler.handleThrowable(e, ProductRequestTask::class.java)
                    }
                }
            }
            11 -> SessionManager.b(target as SessionManager, payload as Context, extra as SessionConfig)
            12 -> {
                val recorder = target as PerfMetricHandler
                // Kinds 12 to 14 each wrap one metric in a fresh PerfMetric builder. ensureMutable
                // must precede the setter, and exactly one metric field is set before handing the
                // builder and callback to dispatch.
                val pmb = PerfMetric.newBuilder()
                pmb.ensureMutable()
                (pmb.message as PerfMetric).setGaugeMetric(payload as GaugeMetric)
                recorder.dispatch(pmb, extra as MetricCallback)
            }
            13 -> {
                val recorder = target as PerfMetricHandler
                val pmb = PerfMetric.newBuilder()
                pmb.ensureMutable()
                (pmb.message as PerfMetric).setTraceMetric(payload as TraceMetric)
                recorder.dispatch(pmb, extra as MetricCallback)
            }
            14 -> {
                val recorder = target as PerfMetricHandler
                val pmb = PerfMetric.newBuilder()
                pmb.ensureMutable()
                (pmb.message as PerfMetric).setNetworkRequestMetric(payload as NetworkRequestMetric)
                recorder.dispatch(pmb, extra as MetricCallback)
            }
            else -> {
                val task = target as ArmAssignmentTask
                val key = payload as String
                val assignment = extra as ArmAssignment
                // holder.first supplies Analytics, and holder.second maps each arm key to the last
                // choiceId that was logged for it.
                val holder = task.holder

                ((holder.first as AnalyticsProvider).get() as Analytics?)?.let { analytics ->
                    val choices = assignment.personalization
                    val vals = assignment.configs
                    // Nothing is logged if either JSON object is empty, if the key has no
                    // personalization entry, or if choiceId is missing or empty.
                    if (choices.length() < 1 || vals.length() < 1) return@let
                    val choice = choices.optJSONObject(key) ?: return@let
                    val fpid = choice.optString("choiceId")
                    if (fpid.isEmpty()) return@let
                    val assignments = holder.second as MutableMap<String?, String?>
                    // The compare and store share one lock, so concurrent tasks for the same key
                    // and id log only once. For example, with "k" mapped to "A", choice "A"
                    // returns early, while choice "B" is stored and logged.
                    synchronized(assignments) {
                        if (fpid == assignments[key]) return@let
                        assignments[key] = fpid
                    }
                    val fpAnalyticsBundle = Bundle().apply {
                        putString("arm_key", key)
                        putString("arm_value", vals.optString(key))
                        putString(
                            "personalization_id",
                            choice.optString("personalizationId"),
                        )
                        // When armIndex is absent, -1 is recorded.
                        putInt("arm_index", choice.optInt("armIndex", -1))
                        putString("group", choice.optString("group"))
                    }
                    // Two events follow: a detailed assignment event, then _fpc carrying only the
                    // choice id.
                    analytics.logEvent("fp", "personalization_assignment", fpAnalyticsBundle)
                    val fpBundle = Bundle().apply {
                        putString("_fpid", fpid)
                    }
                    analytics.logEvent("fp", "_fpc", fpBundle)
                }
            }
        }
    }

    /**
     * If the future was interrupted or failed, reschedule keeps its default of true, so listeners
     * are told to reschedule the job.
     */
    private fun JobScheduler.finishJob(future: JobFuture, record: JobRecord) {
        var reschedule = true
        try {
            reschedule = future.get() as Boolean
        } catch (ignored: InterruptedException) {
        } catch (ignored: ExecutionException) {
        }
        synchronized(lock) {
            val jobKey = WorkSpecs.generationalId(record.spec)
            val key = jobKey.id
            // The identity check stops an older completion from removing a newer record registered
            // under the same id.
            if (findRecord(key) === record) {
                removeRecord(key)
            }
            Log2.get().debug(
                JobScheduler.TAG,
                JobScheduler::class.java.simpleName + " ${key} executed; reschedule = $reschedule",
            )
            // Listeners are notified in list order while still holding the scheduler lock.
            for (listener in listeners) {
                listener.onExecuted(jobKey, reschedule)
            }
        }
    }

    /**
     * Any failure, including a null lookup result, goes to callback.fail and shuts down the
     * executor. On success, the executor is assigned under the loader's lock before loading
     * starts, and it is not shut down here.
     */
    private fun EmojiInitTask.initFontProvider(callback: InitCallback, executor: ThreadPoolExecutor) {
        try {
            val fontRequestResult = android.support.v4.media.session.a_2.j(context)
            if (fontRequestResult != null) {
                val fontLoader = fontRequestResult.loader as EmojiFontLoader
                synchronized(fontLoader.lock) {
                    fontLoader.executor = executor
                }
                (fontRequestResult.loader as FontLoader).load(FontLoadListener(callback, executor))
            } else {
                throw RuntimeException("EmojiCompat font provider not available on this device.")
            }
        } catch (t: Throwable) {
            callback.fail(t)
            executor.shutdown()
        }
    }
}
