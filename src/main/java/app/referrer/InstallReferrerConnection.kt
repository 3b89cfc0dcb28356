/*
 * Handles binding to the Install Referrer service in three ways, chosen by kind. Kind 0 stores the
 * bound service and a state code in a ReferrerState owner and reports to a listener. Kind 1 logs
 * through a ReferrerClient host and posts a ReferrerCallback to its scheduler. Any other kind,
 * built by the no-argument constructor, queues connected binders in a deque that awaitBinder takes
 * from. owner and listener are typed Any? and cast according to kind, so they must match the kind
 * in use.
 */
package app.referrer

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.analytics.SplashBinding
import app.common.ReferrerCallback
import app.diagnostics.ReferrerLog
import app.installs.InstallReferrerService
import app.installs.ReferrerServiceProxy
import app.tracking.ReferrerClient
import app.tracking.ServiceHost
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.internal.measurement.J_2
import com.google.android.gms.internal.measurement.K_2
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

class InstallReferrerConnection(
    val owner: Any?,
    val kind: Int,
    val listener: Any?
) : ServiceConnection {

    // Blocking mode: connected binders are queued for awaitBinder()
    constructor() : this(LinkedBlockingDeque<IBinder>(), 2, AtomicBoolean(false))

    private fun ignoreComponent(name: ComponentName) {
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // The blocking mode ignores disconnects, so any binder already queued stays in place.
        when (kind) {
            0 -> {
                ReferrerLog.logWarning("Install Referrer service disconnected.")
                val state = owner as ReferrerState
                // Disconnect clears the service and resets the state to 0, undoing the connect
                // path, which sets state 2.
                state.service = null
                state.state = 0
                (listener as InstallReferrerStateListener).onInstallReferrerServiceDisconnected()
            }
            1 -> {
                val client = owner as ReferrerClient
                val logger = client.host.logger
                ServiceHost.ensureInitialized(logger)
                logger.infoLog.log("Install Referrer Service disconnected")
            }
        }
    }

    override fun onServiceConnected(name: ComponentName?, e: IBinder?) {
        when (kind) {
            0 -> {
                ReferrerLog.logInfo("Install Referrer service connected.")
                // A null binder still moves the state to 2 and reports setup finished, leaving
                // service null.
                val service: InstallReferrerService? = if (e == null) {
                    null
                } else {
                    val local = e.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                    // queryLocalInterface returns the in-process implementation when the service
                    // lives in this process; otherwise the binder is wrapped in a
                    // ReferrerServiceProxy for remote calls.
                    if (local is InstallReferrerService) {
                        local
                    } else {
                        val proxy = ReferrerServiceProxy()
                        proxy.remote = e
                        proxy
                    }
                }
                val state = owner as ReferrerState
                state.service = service
                // 2 marks the connected state
                state.state = 2
                (listener as SplashBinding).handleSetupFinished(0)
            }
            1 -> {
                val client = owner as ReferrerClient
                // A null binder is logged as an error and nothing is posted.
                if (e == null) {
                    val logger = client.host.logger
                    ServiceHost.ensureInitialized(logger)
                    logger.errorLog.log("Install Referrer connection returned with null binder")
                } else {
                    try {
                        val local = e.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                        val v: J_2? = if (local is J_2) {
                            local
                        } else {
                            K_2(e, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService", 2)
                        }
                        if (v == null) {
                            val logger = client.host.logger
                            ServiceHost.ensureInitialized(logger)
                            logger.errorLog.log("Install Referrer Service implementation was not found")
                        } else {
                            val logger = client.host.logger
                            ServiceHost.ensureInitialized(logger)
                            logger.infoLog.log("Install Referrer Service connected")
                            val scheduler = client.host.scheduler
                            ServiceHost.ensureInitialized(scheduler)
                            // The follow-up work is handed to the host scheduler instead of
                            // running inside onServiceConnected, and this connection is passed in
                            // twice.
                            scheduler.post(ReferrerCallback(this, v, this))
                        }
                    } catch (ex: RuntimeException) {
                        val logger = client.host.logger
                        ServiceHost.ensureInitialized(logger)
                        logger.errorLog.logException("Exception occurred while calling Install Referrer API", ex)
                    }
                }
            }
            else -> {
                // Null binders are not queued, so awaitBinder keeps waiting; if put is
                // interrupted, the binder is dropped with no log.
                if (e != null) {
                    try {
                        (owner as LinkedBlockingDeque<IBinder>).put(e)
                    } catch (_: InterruptedException) {
                    }
                }
            }
        }
    }

    /**
     * This is valid only for the no-argument constructor, whose owner and listener are the deque
     * and the flag. It blocks until a binder is queued. The flag flips on the first call, so a
     * second call fails the check with IllegalStateException before it can block.
     */
    @Throws(InterruptedException::class)
    fun awaitBinder(): IBinder {
        check(!(listener as AtomicBoolean).getAndSet(true)) { "Binder already consumed" }
        val b = (owner as LinkedBlockingDeque<IBinder>).take()
        return b
    }
}
