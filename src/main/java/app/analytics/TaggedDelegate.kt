/*
 * Lets one object play many callback and helper roles, choosing the role by the int `type` and
 * acting on whatever object `target` holds. Every method casts `target` to the type its role
 * expects, so a delegate built for one role throws ClassCastException if called through another.
 * Most methods just forward to the target. A few hold their own logic: Room migration bookkeeping,
 * profile-install result logging, the billing result flow, swipe dismissal, app bar inset handling
 * and logger selection. `target` is the only shared state, and `next` is the only method that
 * reassigns it.
 */
package app.analytics

import D6.J_2

import H7.b0_2

import I0.O_2
import I0.P
import I0.p0_2

import I3.A0_2
import I3.C1_2
import I3.G0_2
import I3.M1_2
import I3.Q_2
import I3.U_2
import I3.e0_2
import I3.g0_2
import I3.y0_2

import I7.e2_2

import M5.z_2

import O1.C_2
import O1.w_2

import U8.H_2

import W.D_2
import W.V_2

import X.u_2

import android.content.ContentResolver
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.profileinstaller.ProfileInstallReceiver

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator

import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.util.TreeMap

class TaggedDelegate(
    val type: Int,
    var target: Any?
) : f.b_2, G0.d_2, p0_2, M1_2, U_2, e2_2, N3.a_2, O1.q_2, O1.a_2, C_2, Q5.m_2, W.s, u_2,
    R7.e_2, X1.i_2, R7.b_2, R7.i_2, ObjectConstructor<Any?>

{

    /**
     * The flag is ignored, and the delegate starts with no target.
     */
    constructor(type: Int, flag: Boolean) : this(type, null)

    /**
     * Type 0, with the database as the target.
     */
    constructor(database: J0.v_2) : this(0, database) {
        EntityAdapter(database, 3)
    }

    /**
     * Type 26 gets a set, which `removeRoute` later removes from. Every other type gets a map,
     * which `addMigrations` fills.
     */
    constructor(type: Int) : this(
        type,
        when (type) {
            26 -> LinkedHashSet<Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    )

    override fun h(id: Int): View? {
        val layoutManager = target as O_2
        return layoutManager.u(id)
    }

    /**
     * Only an empty or null origin is accepted; any other origin throws. The params are then
     * logged under the origin "auto" and the event name "_err", stamped with the current
     * wall-clock time.
     */
    override fun k(origin: String?, name: String?, params: Bundle?) {
        val empty = TextUtils.isEmpty(origin)
        val v = target as G0_2
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        v.O("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    /**
     * Type 27 passes completion to the relay's downstream. Every other type passes it to the
     * target's `r` field.
     */
    override fun b() {
        when (type) {
            27 -> {
                val v = target as ObserverRelay
                (v.downstream as R7.b_2).b()
            }
            else -> {
                val v = target as c8.b_2
                (v.r as R7.i_2).b()
            }
        }
    }

    /**
     * Type 27 hands the disposable to the relay's own disposable holder. Other types pass it along
     * with the target to `W7.a_2.e`.
     */
    override fun c(disposable: T7.b_2) {
        when (type) {
            27 -> {
                val v = target as ObserverRelay
                (v.disposable as T7.c_2).e(disposable)
            }
            else -> {
                val v = target as c8.b_2
                W7.a_2.e(v, disposable)
            }
        }
    }

    /**
     * Creates the instance of the target Class without running any of its constructors. Any
     * failure is rethrown as a RuntimeException that names the class.
     */
    override fun construct(): Any? {
        val cls = target as Class<*>
        return try {
            UnsafeAllocator.INSTANCE.newInstance(cls)
        } catch (e: Exception) {
            throw RuntimeException("Unable to create instance of $cls. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
        }
    }

    /**
     * The target collection is first copied into a new list, so the call below receives a separate
     * list rather than the target itself.
     */
    override fun m(container: N3.p_2): Any? {
        val list = ArrayList<Any?>()
        list.addAll(target as Collection<Any?>)
        return I8.h_2.f(list)
    }

    /**
     * Only type 25 appends the fragment to the default text.
     */
    override fun toString(): String {
        when (type) {
            25 -> {
                return super.toString() + "{fragment=" + (target as X1.g_2) + "}"
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Builds a two-level map: start version, then a TreeMap of end version to migration, kept
     * sorted by end. For example, 1→2 and 1→3 both land under key 1 as {2, 3}. Adding 1→2 a second
     * time logs a warning and replaces the earlier one.
     */
    fun addMigrations(vararg migrations: K0.a_2) {
            for (migration in migrations) {
                val start = migration.a
                val endVersionToMigrationMap = target as LinkedHashMap<Int, Any?>
                var targetMap: TreeMap<Int, Any?>? = endVersionToMigrationMap[start] as TreeMap<Int, Any?>?
                if (targetMap == null) {
                    targetMap = TreeMap()
                    endVersionToMigrationMap[start] = targetMap
                }
                val end = migration.b
                if (targetMap.containsKey(end)) {
                    Log.w("ROOM", "Overriding migration ${targetMap[end]} with $migration")
                }
                targetMap[end] = migration
            }
        }

    override fun p(uri: Uri): I1.e_2 {
        val v = target as ContentResolver
        val impl = I1.a_2(v, uri, 1)
        return impl
    }


    override fun t(manager: AssetManager, fileName: String?): I1.e_2 {
        return I1.k_2(manager, fileName, 0)
    }

    /**
     * Type 18 builds its result over the AssetManager target; other types build one from this
     * delegate alone.
     */
    override fun u(w: w_2): O1.p_2 {
        when (type) {
            18 -> {
                val v = target as AssetManager
                return O1.b_2(v, 0, this)
            }
            else -> {
                return O1.D_2(this)
            }
        }
    }

    /**
     * The billing response code is read from the result intent, then sent with the intent's extras
     * to the activity's receiver, if it has one. The activity is finished on every path.
     */
    override fun j(obj: Any?) {
        val result = obj as f.a_2
        val v = target as ProxyBillingActivityV2
        val intent: Intent? = result.r
        val promise = "ProxyBillingActivityV2"
        val responseCode: Int = com.google.android.gms.internal.play_billing.o_2.c(intent, promise).b
        val receiver: ResultReceiver? = v.M
        if (receiver != null) {
            receiver.send(responseCode, if (intent == null) null else intent.extras)
        }
        val resultCode: Int = result.q
        // Logs unless the activity result is -1 and the response code is 0. For example, result 0
        // with response 0 is logged.
        if (resultCode != -1 || responseCode != 0) {
            val format =
                "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + responseCode
            com.google.android.gms.internal.play_billing.o_2.f(promise, format)
        }
        v.finish()
    }

    /**
     * Codes 6, 7 and 8 are logged as errors, with `state` as the throwable, so `state` must be a
     * Throwable or null for them. Every other code is logged at debug level, and code 9 or any
     * unlisted code logs an empty message. Whatever the code, it becomes the receiver's result
     * code.
     */
    override fun f(resultCode: Int, state: Any?) {
        val message: String = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, state as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun d() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onSuccess(prediction: Any?) {
        val v = target as c8.b_2
        (v.r as R7.i_2).onSuccess(prediction)
    }

    override fun onError(e: Throwable?) {
        when (type) {
            27 -> {
                val v = target as ObserverRelay
                (v.downstream as R7.b_2).onError(e)
            }
            else -> {
                val v = target as c8.b_2
                (v.r as R7.i_2).onError(e)
            }
        }
    }


    override fun n(): Int {
        val v = target as O_2
        return v.o - v.B()
    }

    override fun o(): Int {
        return (target as O_2).E()
    }



    /**
     * Sends the event on the "FIREBASE_APPQUALITY_SESSION" transport with "json" encoding and the
     * DEFAULT value.
     */
    fun sendSessionEvent(event: J_2) {
        val v = target as b6.b_2
        ((v.get() as M2.f_2) as P2.p_2)
            .a(
                "FIREBASE_APPQUALITY_SESSION",
                M2.c_2("json"),
                D6.k_2(0, this)
            )
            .a(
                M2.a_2(event, M2.d_2.DEFAULT, null),
                B2.e_2(18)
            )
    }
    /**
     * Locks on this delegate while removing the route, so it only works on a type-26 delegate
     * whose target is a set.
     */
    @Synchronized
    fun removeRoute(route: H_2) {
        val v = target as LinkedHashSet<Any?>
        v.remove(route)
    }
    /**
     * Returns true only when the behavior allows this view to be swiped. In that case the view is
     * moved off-screen and made transparent, and the listener is told.
     */
    override fun e(view: View): Boolean {
        val v = target as SwipeDismissBehavior<*>
        val canSwipe = v.s(view)
        var isRtl = false
        if (canSwipe) {
            // forces the class's static setup
            V_2.a
            // A layout direction of 1 is right-to-left.
            if (D_2.d(view) == 1) {
                isRtl = true
            }
            val swipeDirection = v.e
            // move the view one width to the left or right and hide it
            view.offsetLeftAndRight(if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width else view.width)
            view.alpha = 0.0f
            val listener = v.b
            if (listener != null) {
                listener.w(view)
            }
            return true
        }
        return false
    }
    override fun g() {
        val v = target as O5.e_2
        val controller = v.x
        // report the dismissal while a message and its callbacks are set
        if (controller.z != null) {
            val callbacks = controller.A
            if (callbacks != null) {
                (callbacks as W5.o_2).f(z_2.AUTO)
            }
        }
        // The controller's fields are cleared even when nothing was reported. A second call
        // therefore reports nothing.
        val displayController = v.x
        Q5.e_2.a("Dismissing fiam")
        displayController.c(v.v)
        displayController.z = null
        displayController.A = null
    }
    override fun next(): InputStream? {
        // hands the stream out once and clears it
        val v = target as InputStream?
        target = null
        return v
    }
    /**
     * An IOException is caught, and whatever the writer already holds is returned.
     */
    fun toJson(source: Any?): String {
        val writer = StringWriter()
        try {
            val config = target as H5.d_2
            val jsonWriter = H5.e_2(writer, config.a, config.b, config.c, config.d)
            jsonWriter.h(source)
            jsonWriter.j()
            jsonWriter.b.flush()
        } catch (e: IOException) {

        }
        return writer.toString();
    }

    /**
     * The emitter is attached to the new listener. The handle returned by registering under "fiam"
     * is stored back on the target in `c`.
     */
    override fun a(emitter: b8.i_2) {
        L4.l_2.r("Subscribing to analytics events.")
        val v = target as W5.b_2
        val connector = v.a
        val listener = x6.c_2(28, false)
        listener.r = emitter
        v.c = connector.d("fiam", listener)
    }

    override fun r(v: View?): Int {
        // child top minus its decoration inset and top margin
        val lp = v!!.layoutParams as P
        return v.top - (v.layoutParams as P).b.top - lp.topMargin
    }
    override fun q(v: View?): Int {
        // child bottom plus its decoration inset and bottom margin
        val lp = v!!.layoutParams as P
        return v.bottom + (v.layoutParams as P).b.bottom + lp.bottomMargin
    }
    override fun i(
        appId: String?,
        status: Int,
        error: Throwable?,
        response: ByteArray?,
        headers: Map<Any?, Any?>?) {
        (target as C1_2).L(appId, status, error, response, headers)
    }
    /**
     * A level table chooses one of the target's loggers. For the second and third levels,
     * `checkLevel` takes precedence, and only then does `whichLogger` choose between the other
     * two.
     */
    fun logWithParams(level: Int, msg: String?, args: List<*>, checkLevel: Boolean,
                                          whichLogger: Boolean) {
       val v = target as e0_2
        val logger: Q_2 = when (g0_2.a[z.e_2.e(level)]) {
            1 -> v.g().D
            2 -> {
                if (checkLevel) {
                    v.g().x
                } else if (!whichLogger) {
                    v.g().y
                } else {
                    v.g().w
                }
            }
            3 -> {
                if (checkLevel) {
                    v.g().A
                } else if (!whichLogger) {
                    v.g().B
                } else {
                    v.g().z
                }
            }
            4 -> v.g().E
            else -> v.g().C
        }
        // Only the first three args are used. Any more are dropped, and with no args only the
        // message is logged. The two-arg logger takes the message last.
        when (args.size) {
            3 -> logger.e(msg, args[0], args[1], args[2])
            2 -> logger.b(args[0], args[1], msg)
            1 -> logger.d(msg, args[0])
            else -> logger.c(msg)
        }
    }

    companion object {
        @JvmStatic
        fun fromText(group: String?): TaggedDelegate {
            val state: A0_2
            state = if (TextUtils.isEmpty(group) || group!!.length > 1) {
                A0_2.UNINITIALIZED
            } else {
                y0_2.e(group.get(0))
            }
            return TaggedDelegate(8, state)
        }
    }
    /**
     * The call at the top is paired with the one in finally, so the pairing holds even when
     * writing throws.
     */
    fun writeHeaders(request: b0_2?, paddingBytes: ByteArray?) {
        Q7.b_2.c()
        try {
            var requestLine: String = "/" + (target as J7.k_2).z.e
            // When padding bytes are given, the target's `G` is set and the encoded bytes are
            // appended as a query. For example, "/x" becomes "/x?" followed by the encoding.
            if (paddingBytes != null) {
                val v = target as J7.k_2
                v.G = true
                requestLine += "?" + J4.d_2.d.c(paddingBytes)
            }
            // The write happens while holding the lock on `D.N`.
            synchronized((target as J7.k_2).D.N) { J7.j.m((target as J7.k_2).D, request, requestLine) }
        } finally {
            // end of the traced section
            Q7.b_2.a
        }
    }

    override fun l(view: View, insets: W.A0_2): W.A0_2 {
        val appBarLayout = target as AppBarLayout
        // forces the class's static setup
        V_2.a
        // The insets are kept only when the check on the layout passes; otherwise null is stored.
        val newInsets: W.A0_2? = if (W.C_2.b(appBarLayout)) {
            insets
        } else {
            null
        }
        // Work is done only when the stored insets actually change. The layout then draws only if
        // `K` is set and the top inset is positive.
        if (!V.b_2.a(appBarLayout.w, newInsets)) {
            appBarLayout.w = newInsets
            appBarLayout.setWillNotDraw(!(appBarLayout.K != null && appBarLayout.getTopInset() > 0))
            appBarLayout.requestLayout()
        }
        return insets
    }
}
