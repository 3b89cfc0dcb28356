/*
 * Packs many unrelated helpers into one class, and the constructor used decides which one an
 * instance is. Each constructor sets kind and fills target and delegate with the objects that one
 * group of methods expects. Those methods cast the slots directly without checking kind, so a
 * method called on an instance built for another purpose fails at the cast. The groups are an
 * attribute builder, a two-tier bitmap memory cache, a cross-process file lock, dependency
 * queries, view-bounds searches, forwarding listeners, a JSON body converter, a name-based
 * function dispatcher and a retry policy for failed trigger registrations. Only toString branches
 * on kind itself.
 */
package app.analytics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ListView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.H_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.z_2
import androidx.recyclerview.widget.RecyclerView

import attrs.AttributeKey
import attrs.KeyedAttributes
import attrs.StateInfo
import attrs.StateListener

import bitmap.BitmapResource

import calls.BodyConverter
import calls.CallWrapper
import calls.ExecutorCall
import calls.RemoteCall

import checks.BillingCallbacks

import collection.CompactMap

import com.google.android.gms.internal.measurement.F_2
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.r_2
import com.google.android.gms.internal.measurement.t_2
import com.google.android.gms.internal.play_billing.B_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonIOException
import com.google.gson.i_2
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.v_2
import com.melnerio.model.Order
import com.melnerio.model.OrderGtm
import com.melnerio.model.OrderItem
import com.melnerio.model.OrderItemGtm
import com.melnerio.model.ResultCreateGoogleOrder

import common.TaskUtils
import common.TextEncodings

import core.AppInstance

import crash.CrashReporter
import crash.ReportContext

import db.Database
import db.SqlQuery

import dbutil.DbUtils

import disposable.Handle

import encode.EncodeOptions
import encode.ResourceEncoder

import errors.Fatal

import functions.Callback

import http.PlaceCallCoroutine
import http.RecentCallsObserver

import ids.InstallationIdProvider

import imaging.BitmapSizes

import io.reactivex.exceptions.CompositeException

import keys.ClassTriple

import loader.LoaderRecord
import loader.LoaderStore

import measure.BitmapLruCache
import measure.Flags
import measure.InstallLogger
import measure.Objects2
import measure.TriggerRetryTask
import measure.TriggerUri
import measure.TriggerUriManager

import memory.CacheEntry
import memory.CacheKey
import memory.CacheValue
import memory.StrongCache
import memory.WeakCache

import operators.ErrorTap

import pool.BitmapPool

import provider.BillingCallbackTask

import realtime.RealtimeCache
import realtime.RealtimeConnection
import realtime.RealtimeFetcher
import realtime.RealtimeMetadata

import resource.DrawableResource

import rx.SingleListener

import script.EvalContext

import settings.AppSettings

import state.StateHolder

import support.DialPadCoroutine
import support.LogHandler

import tasks.AsyncResult
import tasks.SuccessStep

import ui.ComponentActivityBase

import widget.BoundFlags
import widget.BoundsCallback
import widget.SizedCache

import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.lang.reflect.Type
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.text.NumberFormat
import java.util.Arrays
import java.util.IdentityHashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern

/**
 * Shared holder whose two slots, [target] and [delegate], are interpreted according to [kind].
 */
class DelegatingWrapper : StateListener, ResourceEncoder, SuccessStep, SingleListener, CallWrapper, BodyConverter,
    StrongCache {
    /**
     * Set once by each constructor and never changed; only toString reads it, and every other
     * method relies on the slot types that the matching constructor stored.
     */
    @JvmField
    val kind: Int
    /**
     * Holds the primary object, whose type depends on the constructor: a database, a bitmap pool,
     * a listener, a map of functions, attributes and so on.
     */
    @JvmField
    var target: Any? = null
    /**
     * Holds the secondary object, which some methods replace or null out (build, putAttribute) and
     * others only read.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Note the argument order: delegate comes before target here, the reverse of the (target,
     * kind, delegate) constructor.
     */
    constructor(kind: Int, delegate: Any?, target: Any?, unused: Boolean) {
        this.kind = kind
        this.target = target
        this.delegate = delegate
    }

    /**
     * Leaves both slots null, so only methods that tolerate or lazily fill a null slot, such as
     * putAttribute, work on such an instance.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    /**
     * The LoaderStore placed in delegate is obtained through BillingCallbackTask using
     * LoaderStore.FACTORY; dump and the kind-26 branch of toString depend on this shape.
     */
    constructor(iface: z_2, factory: l0_2) {
        kind = 26
        target = iface
        delegate = BillingCallbackTask(factory, LoaderStore.FACTORY).get(LoaderStore::class) as LoaderStore
    }

    /**
     * Used by acquire, so for a lock instance the channel sits in target and the FileLock in
     * delegate, which is the layout release expects.
     */
    constructor(target: Any?, kind: Int, delegate: Any?) {
        this.kind = kind
        this.target = target
        this.delegate = delegate
    }

    /**
     * The listener must be non-null; target starts as an empty list that add fills with
     * "name=value" entries, and toString renders that list after the listener's class name.
     */
    constructor(listener: Any?) {
        kind = 19
        BillingCallbacks.checkNotNull(listener)
        delegate = listener
        target = ArrayList<String>()
    }

    /**
     * Stores only the calling package, in delegate, and the update listener, in target.
     */
    constructor(callingPackage: String?, updateListener: B_2, processorFactory: LogHandler) {
        kind = 18
        delegate = callingPackage
        target = updateListener
    }

    /**
     * Kind 10 gets two lists and kind 12 gets an AtomicReference plus the CompactMap used by
     * putClassList. Any other kind gets two HashMaps, which is the shape evaluate and
     * registerFunctions need, with target mapping names to handlers.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            10 -> {
                target = ArrayList<Any?>()
                delegate = ArrayList<Any?>()
            }
            12 -> {
                target = AtomicReference<Any?>()
                delegate = CompactMap<Any?, Any?>()
            }
            else -> {
                target = HashMap<Any?, Any?>()
                delegate = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 0; the database in target serves getDependentWorkIds and hasCompletedAllPrerequisites.
     */
    constructor(database: Database) {
        kind = 0
        target = database
        delegate = DependencyAdapter(database, 0)
    }

    /**
     * Kind 13 keeps only the context. Every other kind pairs the context with a fixed
     * directory-name string in delegate.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            13 -> {
                target = context
                delegate = null
            }
            else -> {
                target = context
                delegate = "image_manager_disk_cache"
            }
        }
    }

    /**
     * Only the RecyclerView and ListView are kept; the NestedScrollView argument is not stored.
     */
    constructor(view: NestedScrollView, viewParent: RecyclerView, parentView: ListView) {
        kind = 25
        target = viewParent
        delegate = parentView
    }

    /**
     * The same LinkedHashSet object goes both into target and into the RealtimeConnection. That
     * shared set is what startIfListening checks for emptiness, so the two always see the same
     * contents.
     */
    constructor(
        app: AppInstance,
        installations: InstallationIdProvider,
        fetcher: RealtimeFetcher,
        cache: RealtimeCache,
        context: Context,
        namespace: String,
        metadata: RealtimeMetadata,
        executor: ScheduledExecutorService
    ) {
        kind = 28
        val listeners = LinkedHashSet<Any?>()
        target = listeners
        delegate = RealtimeConnection(app, installations, fetcher, cache, context, namespace, listeners, metadata, executor)
    }

    /**
     * Bitmaps that fit go into the LRU in delegate, which also receives this instance. Bitmaps
     * larger than the LRU's maximum size go to the weak cache in target (see set).
     */
    constructor(maxSize: Int, weakCache: WeakCache) {
        kind = 24
        target = weakCache
        delegate = BitmapLruCache(maxSize, this)
    }

    /**
     * The single BoundFlags object is scratch state reused by findBoundedView and
     * isViewFullyVisible. Each call overwrites its bounds and mask, so calls on one instance must
     * not overlap.
     */
    constructor(callback: BoundsCallback) {
        kind = 4
        target = callback
        val boundFlags = BoundFlags()
        boundFlags.mask = 0
        delegate = boundFlags
    }

    /**
     * delegate stays null until the first putAttribute, which marks that there are no pending
     * changes for build to merge.
     */
    constructor(attributes: KeyedAttributes) {
        kind = 3
        target = attributes
    }

    /**
     * Requires the kind-12 shape. The map itself is the monitor, and the three classes together
     * form the key for the stored list.
     */
    fun putClassList(first: Class<*>?, second: Class<*>?, third: Class<*>?, list: List<*>?) {
        synchronized(delegate as CompactMap<Any?, Any?>) {
            (delegate as CompactMap<Any?, Any?>).put(ClassTriple(first, second, third), list)
        }
    }

    /**
     * Releases the lock before closing its channel. Any IOException is logged and swallowed, so
     * the caller never learns that release failed.
     */
    fun release() {
        try {
            (delegate as FileLock).release()
            (target as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * The pending map is created lazily with capacity 1 and compares keys by identity, so two
     * distinct but equal key objects become separate entries.
     */
    fun putAttribute(key: AttributeKey, value: Any?) {
        if (delegate == null) {
            delegate = IdentityHashMap<AttributeKey, Any?>(1)
        }
        (delegate as IdentityHashMap<AttributeKey, Any?>).put(key, value)
    }

    /**
     * Only r_2 values are dispatched, and anything else is returned unchanged. The value's q is
     * looked up in the target map; when it is absent, the delegate handler is used instead. For
     * example, a name registered earlier by registerFunctions goes to that handler's b with the
     * same name, scope and args.
     */
    fun evaluate(scope: EvalContext, value: o_2): o_2 {
        U_2.i(scope)
        if (value is r_2) {
            val args = value.r
            val functions = target as HashMap<String, t_2>
            val name = value.q
            return (if (functions.containsKey(name)) functions[name] as t_2 else delegate as t_2).b(name, scope, args)
        }
        return value
    }

    /**
     * Keys each F_2 from handler.a by its toString. A later handler that registers the same name
     * replaces the earlier one.
     */
    fun registerFunctions(handler: t_2) {
        for (function in handler.a as ArrayList<F_2>) {
            val name = function.toString()
            (target as HashMap<String, t_2>).put(name, handler)
        }
    }

    /**
     * A miss returns null. A hit returns a new CacheValue built from the entry's bitmap and
     * extras, without the stored size.
     */
    override fun get(key: CacheKey): CacheValue? {
        val entry = (delegate as BitmapLruCache).get(key) as CacheEntry?
        return if (entry != null) CacheValue(entry.bitmap, entry.extras) else null
    }

    /**
     * Levels of 40 and above pass -1 as the target size, which is below any possible cache size.
     * Levels 10 through 19 halve the current size, so 1000 becomes 500. All other levels leave the
     * cache untouched.
     */
    override fun trimMemory(level: Int) {
        if (level >= 40) {
            (delegate as BitmapLruCache).trimToSize(-1)
        } else if (10 <= level && level < 20) {
            // The size is read under the cache's lock, but trimToSize runs after that lock is
            // released.
            val cache: SizedCache = delegate as BitmapLruCache
            val currentSize = synchronized(cache.lock as DialPadCoroutine) {
                cache.size
            }
            cache.trimToSize(currentSize / 2)
        }
    }

    /**
     * Passes the subscription straight to the downstream listener in target.
     */
    override fun onSubscribe(handle: Handle) {
        (target as SingleListener).onSubscribe(handle)
    }

    /**
     * The allocation size decides the tier: with maxSize 4 MB, a 6 MB bitmap skips the LRU. Its
     * old LRU entry is removed so a stale copy cannot be served, and the bitmap goes to the weak
     * cache instead.
     */
    override fun set(key: CacheKey, bitmap: Bitmap, extras: Map<Any?, Any?>) {
        val size = BitmapSizes.allocationSize(bitmap)
        val cache: SizedCache = delegate as BitmapLruCache
        val maxSize = synchronized(cache.lock as DialPadCoroutine) {
            cache.maxSize
        }
        // A bitmap exactly equal to maxSize still goes into the LRU.
        if (size <= maxSize) {
            (delegate as BitmapLruCache).put(key, CacheEntry(bitmap, extras, size))
        } else {
            (delegate as BitmapLruCache).remove(key)
            (target as WeakCache).set(key, bitmap, extras, size)
        }
    }

    /**
     * Leaves the choice of encode strategy entirely to the wrapped encoder in delegate.
     */
    override fun encodeStrategy(options: EncodeOptions): Int {
        return (delegate as ResourceEncoder).encodeStrategy(options)
    }

    /**
     * For a converter built with a Type in target, that Type is reported as the response type.
     */
    override fun responseType(): Type {
        return target as Type
    }

    /**
     * A null executor means the call is returned as is. Otherwise it is wrapped so that the
     * ExecutorCall uses that executor.
     */
    override fun adapt(call: RemoteCall): Any {
        val executor = delegate as Executor?
        return if (executor != null) ExecutorCall(executor, call) else call
    }

    /**
     * Decodes a response body into an object with the reader in delegate.
     */
    override fun convert(value: Any?): Any? {
        val body = value as PlaceCallCoroutine
        // The reader is created once and stored on the body, so later calls reuse it instead of
        // wrapping the source again.
        var reader = body.reader
        if (reader == null) {
            val source = body.source()
            val contentType = body.contentType()
            // Falls back to TextEncodings.DEFAULT both when there is no content type and when the
            // content type names no charset.
            val charset = contentType?.charset(TextEncodings.DEFAULT) ?: TextEncodings.DEFAULT
            reader = RecentCallsObserver(source, charset)
            body.reader = reader
        }
        val gson = target as i_2
        val jsonReader = JsonReader(reader)
        // The lenient setting comes from the j field of the object in target.
        jsonReader.setLenient(gson.j)
        return try {
            val result = (delegate as v_2).b(jsonReader)
            // Trailing content after the first value fails the conversion, even if the value
            // itself parsed.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            result
        } finally {
            // The body is closed whether decoding succeeds or throws.
            body.close()
        }
    }

    /**
     * Requires data to be a DrawableResource that holds a BitmapDrawable. The bitmap is rewrapped
     * with the pool from target before encoding is handed to delegate.
     */
    override fun encode(data: Any, file: File, options: EncodeOptions): Boolean {
        val bitmap = ((data as DrawableResource).get() as BitmapDrawable).bitmap
        val pool = target as BitmapPool
        val resource = BitmapResource(pool, bitmap)
        return (delegate as ResourceEncoder).encode(resource, file, options)
    }

    /**
     * A null value is written as "null", so add("id", null) stores "id=null" and add("id", 5)
     * stores "id=5".
     */
    fun add(name: String, value: Any?) {
        val entry = name + "=" + value.toString()
        (target as ArrayList<String>).add(entry)
    }

    /**
     * Synchronized on this instance, and it starts the connection with a 0 argument only when the
     * shared listener set is non-empty.
     */
    @Synchronized
    fun startIfListening() {
        if (!(target as LinkedHashSet<*>).isEmpty()) {
            (delegate as RealtimeConnection).beginListening(0L)
        }
    }

    /**
     * Pending values win over existing ones, because existing entries are copied only for keys the
     * pending map lacks. For example, existing {a=1, b=2} plus pending {b=3} gives {a=1, b=3}.
     * delegate is then cleared, so a second build with no new puts returns the same object.
     */
    fun build(): KeyedAttributes {
        if (delegate != null) {
            val pending = delegate as IdentityHashMap<AttributeKey, Any?>
            for (entry in ((target as KeyedAttributes).data as Map<*, *>).entries) {
                if (!pending.containsKey(entry.key)) {
                    pending.put(entry.key as AttributeKey, entry.value)
                }
            }
            target = KeyedAttributes(pending)
            delegate = null
        }
        return target as KeyedAttributes
    }

    /**
     * Builds a new KeyedAttributes from a copy rather than editing the current one, so objects
     * already returned by build keep the key. The key is also dropped from any pending changes.
     */
    fun discard(key: AttributeKey) {
        if (((target as KeyedAttributes).data as Map<*, *>).containsKey(key)) {
            val copy = IdentityHashMap((target as KeyedAttributes).data as Map<AttributeKey, Any?>)
            copy.remove(key)
            target = KeyedAttributes(copy)
        }
        val pending = delegate as IdentityHashMap<*, *>?
        if (pending != null) {
            pending.remove(key)
        }
    }

    /**
     * A null settings result still completes, with a finished null task. Otherwise the task
     * finishes when both the pending report send and the upload are done. The target string is
     * passed to upload only when the context is urgent, and null is passed otherwise.
     */
    override fun then(result: Any?): AsyncResult {
        val settings = result as AppSettings?
        val task: AsyncResult
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            task = TaskUtils.completed(null)
        } else {
            val context = delegate as ReportContext
            val pending = CrashReporter.sendReports(context.reporter as CrashReporter)
            val reporter = context.reporter as CrashReporter
            task = TaskUtils.whenAll(
                Arrays.asList(
                    pending,
                    reporter.uploader.upload(reporter.executors.common, if (context.urgent) target as String? else null)
                ) as List<*>
            )
        }
        return task
    }

    /**
     * The tapped consumer runs before the downstream listener. If the consumer throws, fatal
     * errors are rethrown at once; any other error is combined with the original into a
     * CompositeException, which is then delivered downstream.
     */
    override fun onError(e: Throwable) {
        var error = e
        try {
            ((delegate as ErrorTap).consumer as Callback).accept(e)
        } catch (e1: Throwable) {
            Fatal.rethrowIfFatal(e1)
            error = CompositeException(e, e1)
        }
        (target as SingleListener).onError(error)
    }

    /**
     * Passes success values through unchanged.
     */
    override fun onSuccess(value: Any?) {
        (target as SingleListener).onSuccess(value)
    }

    /**
     * Prints nothing when the store holds no loaders. For each entry it prints the key, the
     * record, the loader's state lines and the observer details. The mProcessingChange and waiting
     * fields are always printed as false.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        val store = delegate as LoaderStore
        if (store.loaders.size > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            val innerPrefix = prefix + "    "
            var i = 0
            // The loader count is re-read on each pass, and the loop ends through the return once
            // i reaches it.
            while (true) {
                val loaders = store.loaders
                if (i >= loaders.size) {
                    return
                }
                val info = loaders.values[i] as LoaderRecord
                writer.print(prefix)
                writer.print("  #")
                writer.print(store.loaders.keys[i])
                writer.print(": ")
                writer.println(info.toString())
                writer.print(innerPrefix)
                writer.print("mId=")
                writer.print(info.id)
                writer.print(" mArgs=")
                writer.println(info.args)
                writer.print(innerPrefix)
                writer.print("mLoader=")
                writer.println(info.loader)
                val loader = info.loader
                val loaderPrefix = innerPrefix + "  "
                writer.print(loaderPrefix)
                writer.print("mId=")
                writer.print(loader.id)
                writer.print(" mListener=")
                writer.println(loader.listener)
                // The started and content-changed line is printed only when at least one of the
                // two flags is set; the abandoned and reset line below follows the same rule.
                if (loader.started || loader.contentChanged) {
                    writer.print(loaderPrefix)
                    writer.print("mStarted=")
                    writer.print(loader.started)
                    writer.print(" mContentChanged=")
                    writer.print(loader.contentChanged)
                    writer.print(" mProcessingChange=")
                    writer.println(false)
                }
                if (loader.abandoned || loader.reset) {
                    writer.print(loaderPrefix)
                    writer.print("mAbandoned=")
                    writer.print(loader.abandoned)
                    writer.print(" mReset=")
                    writer.println(loader.reset)
                }
                if (loader.task != null) {
                    writer.print(loaderPrefix)
                    writer.print("mTask=")
                    writer.print(loader.task)
                    writer.print(" waiting=")
                    writer.println(false)
                }
                if (loader.cancellingTask != null) {
                    writer.print(loaderPrefix)
                    writer.print("mCancellingTask=")
                    writer.print(loader.cancellingTask)
                    writer.print(" waiting=")
                    writer.println(false)
                }
                val observer = info.observer
                if (observer != null) {
                    writer.print(innerPrefix)
                    writer.print("mCallbacks=")
                    writer.println(observer)
                    val observerPrefix = innerPrefix + "  "
                    writer.print(observerPrefix)
                    writer.print("mDeliveredData=")
                    writer.println(observer.delivered)
                }
                writer.print(innerPrefix)
                writer.print("mData=")
                var data: Any? = info.data
                // The "not set" marker is shown as null
                if (data === H_2.k) {
                    data = null
                }
                val builder = StringBuilder(64)
                if (data == null) {
                    builder.append("null")
                } else {
                    val cls = data.javaClass
                    builder.append(cls.simpleName)
                    builder.append("{")
                    // This is the identity hash of the data's class, not of the data instance.
                    builder.append(Integer.toHexString(System.identityHashCode(cls)))
                    builder.append("}")
                }
                writer.println(builder.toString())
                writer.print(innerPrefix)
                writer.print("mStarted=")
                // Reported as started whenever the record's activeCount is above zero.
                writer.println(info.activeCount > 0)
                i++
            }
        }
    }

    /**
     * Walks child indexes from fromIndex toward toIndex, excluding toIndex, in either direction.
     * The first child that matches the preferred flags is returned at once. A child that matches
     * only the acceptable flags is remembered, and a later one replaces it, so the last such match
     * in walk order is returned. Equal indexes return null without examining any child, and a
     * flags value of 0 skips that test.
     */
    fun findBoundedView(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = target as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = callback.childAt(index)
            val childStart = callback.childStart(child)
            val childEnd = callback.childEnd(child)
            // The same flags object is refilled for each child, so values from the previous child
            // never carry over.
            val boundFlags = delegate as BoundFlags
            boundFlags.parentStart = parentStart
            boundFlags.parentEnd = parentEnd
            boundFlags.childStart = childStart
            boundFlags.childEnd = childEnd
            if (preferredFlags != 0) {
                boundFlags.mask = preferredFlags
                if (boundFlags.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.mask = acceptableFlags
                if (boundFlags.matches()) {
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    /**
     * Returns the work_spec_id of every dependency row whose prerequisite is the given id. A null
     * id is bound as SQL NULL, and null column values stay null in the list. The cursor and the
     * query are released even if reading fails.
     */
    fun getDependentWorkIds(id: String?): ArrayList<String?> {
        val query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        val database = target as Database
        database.checkThread()
        val cursor = DbUtils.query(database, query, false)
        try {
            val list = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The latest state is recorded even while paused, so it is available afterwards; only the
     * forwarding to the listener in target is suppressed.
     */
    override fun onStateChanged(state: StateInfo) {
        val holder = delegate as StateHolder
        holder.lastState = state
        if (!holder.paused) {
            (target as StateListener).onStateChanged(state)
        }
    }

    /**
     * The query yields 1 when no prerequisite of this work has a workspec row with a state other
     * than 2. A result with no row counts as false.
     */
    fun hasCompletedAllPrerequisites(id: String?): Boolean {
        val query = SqlQuery.acquire(
            1,
            "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)"
        )
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        val database = target as Database
        database.checkThread()
        val cursor = DbUtils.query(database, query, false)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Kind 19 prints the listener's class name followed by the added entries, for example
     * "Name{a=1, b=2}". Kind 26 prints this instance's identity hash and the host's class name
     * with its identity hash. Other kinds use the default.
     */
    override fun toString(): String {
        when (kind) {
            19 -> {
                val builder = StringBuilder(100)
                builder.append(delegate!!.javaClass.simpleName)
                builder.append('{')
                val entries = target as ArrayList<*>
                val size = entries.size
                for (i in 0 until size) {
                    builder.append(entries[i] as String?)
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            26 -> {
                val builder = StringBuilder(128).append("LoaderManager{")
                    .append(Integer.toHexString(System.identityHashCode(this))).append(" in ")
                val cls = (target as z_2).javaClass
                return builder.append(cls.simpleName).append("{")
                    .append(Integer.toHexString(System.identityHashCode(cls))).append("}}").toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Uses the same shared flags object as findBoundedView and overwrites its mask, so the mask
     * from an earlier search is not kept.
     */
    fun isViewFullyVisible(view: View): Boolean {
        val callback = target as BoundsCallback
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val childStart = callback.childStart(view)
        val childEnd = callback.childEnd(view)
        val boundFlags = delegate as BoundFlags
        boundFlags.parentStart = parentStart
        boundFlags.parentEnd = parentEnd
        boundFlags.childStart = childStart
        boundFlags.childEnd = childEnd
        // Child bounds must lie within the parent bounds on both sides
        boundFlags.mask = 24579
        return boundFlags.matches()
    }

    /**
     * Runs on the worker and clears the registering flag first. When retries are disabled, the
     * queue moves on and the error is logged, with no retry. Otherwise the failure is classified
     * into one of three outcomes, and classification is optional: when it is off, or when the
     * message is null, outcome 2 is used.
     */
    fun onTriggerFailure(e: Throwable) {
        val registrar = delegate as TriggerUriManager
        registrar.checkOnWorker()
        registrar.registering = false
        val host = registrar.host as Objects2
        if (!host.config.isEnabled(null, Flags.RETRY_TRIGGER_FAILURES)) {
            registrar.processNext()
            registrar.logger().error.logWithCause("registerTriggerAsync failed with throwable", e)
            return
        }
        // 1 = retry soon, 2 = retry with backoff, 3 = drop the trigger
        val outcome: Int
        if (host.config.isEnabled(null, Flags.CLASSIFY_TRIGGER_FAILURES)) {
            val message = e.message
            registrar.backgroundRestricted = false
            if (message != null) {
                // Illegal-state errors, garbage-collection messages and
                // ServiceUnavailableException all count as retriable; if such a message mentions
                // "Background", the registrar is also marked as background-restricted.
                if (e is IllegalStateException || message.contains("garbage collected")
                    || e.javaClass.simpleName == "ServiceUnavailableException"
                ) {
                    if (message.contains("Background")) {
                        registrar.backgroundRestricted = true
                    }
                    outcome = 1
                } else if (e is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                    outcome = 3
                } else {
                    outcome = 2
                }
            } else {
                outcome = 2
            }
        } else {
            outcome = 2
        }
        val trigger = target as TriggerUri
        when (outcome) {
            1 -> {
                val logger = registrar.logger()
                val appId = InstallLogger.wrap(host.identity().appId())
                val error = InstallLogger.wrap(e.toString())
                logger.warn.logPair(appId, error, "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable")
                // Resets the backoff and requeues the trigger without scheduling a retry here.
                registrar.retryDelaySeconds = 1
                registrar.pendingTriggers().add(trigger)
            }
            2 -> {
                registrar.pendingTriggers().add(trigger)
                // The delay doubles after each scheduled retry: 1, 2, 4 and so on up to 32
                // seconds. After the retry at 32 seconds it becomes 64, so the next failure resets
                // it to 1, leaves the trigger queued and schedules nothing.
                if (registrar.retryDelaySeconds > 32) {
                    registrar.retryDelaySeconds = 1
                    val logger = registrar.logger()
                    val appId = InstallLogger.wrap(host.identity().appId())
                    val error = InstallLogger.wrap(e.toString())
                    logger.warn.logPair(appId, error, "registerTriggerAsync failed. May try later. App ID, throwable")
                    return
                }
                val logger = registrar.logger()
                val appId = InstallLogger.wrap(host.identity().appId())
                val delay = InstallLogger.wrap(registrar.retryDelaySeconds.toString())
                val error = InstallLogger.wrap(e.toString())
                logger.warn.logTriple("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay, error)
                val delaySeconds = registrar.retryDelaySeconds
                // The retry task is created once and reused for every later schedule.
                if (registrar.retryTask == null) {
                    registrar.retryTask = TriggerRetryTask(registrar, host, 0)
                }
                registrar.retryTask!!.schedule((delaySeconds * 1000).toLong())
                registrar.retryDelaySeconds = registrar.retryDelaySeconds shl 1
            }
            3 -> {
                val logger = registrar.logger()
                val appId = InstallLogger.wrap(host.identity().appId())
                logger.error.logPair(appId, e, "registerTriggerAsync failed. Dropping URI. App ID, Throwable")
                // Records the dropped trigger's timestamp under its index and persists the map. It
                // then resets the backoff and moves on to the next trigger.
                val dropped = registrar.preferences().loadDroppedTriggers()
                dropped.put(trigger.index, trigger.timestamp)
                registrar.preferences().saveDroppedTriggers(dropped)
                registrar.retryDelaySeconds = 1
                registrar.processNext()
            }
        }
    }

    companion object {
        /**
         * Opens or creates the lock file in the app's files directory and blocks until it holds an
         * exclusive lock. IOException, Error and OverlappingFileLockException are logged; whatever
         * was already opened is closed and null is returned. Any other throwable propagates. The
         * caller must call release on a non-null result.
         */
        @JvmStatic
        fun acquire(context: Context): DelegatingWrapper? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                lock = channel.lock()
                // The (target, kind, delegate) order puts the channel in target and the lock in
                // delegate, which is what release reads.
                return DelegatingWrapper(channel, 14, lock)
            } catch (e: Throwable) {
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                if (lock != null) {
                    try {
                        lock.release()
                    } catch (ignored: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (ignored: IOException) {
                    }
                }
                return null
            }
        }
    }
}
