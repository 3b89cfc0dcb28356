/*
 * Bundles many unrelated behaviours into one class, where the integer type picks what the untyped
 * value holds. Most methods cast value to the type they expect, so calling one that doesn't match
 * how the holder was built throws ClassCastException. The secondary constructors fix the type code
 * and build the matching state, such as a scope deque for type 3 or a PatternCache for 16 and 17.
 * Methods that share one kind of state work as groups: the InflatingBuffer readers advance
 * position, CRC and bytesConsumed together, the scope methods read one ArrayDeque, and the
 * ContentInfo setters fill a builder that toContentInfoCompat later builds.
 */
package app.scope

import accessibility.NodeInfo
import accessibility.NodeProvider
import accessibility.NodeProviderLegacy

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo

import app.analytics.ContextHelper
import app.analytics.QueryPurchasesAction

import billing.BillingStatus

import channels.ChannelSettings

import compat.ContentInfoApi

import component.ComponentHolder

import content.ContentInfoBuilder
import content.ContentInfoWrapper

import di.InstanceSource

import encoding.EncodeOptions
import encoding.FileEncoder

import enums.EnumSupport

import events.EventSink

import factories.ComponentFactory

import fetch.AssetFetcher
import fetch.ContentUriFetcher
import fetch.Fetcher

import headers.HeaderListBuilder

import holders.ConfigPair

import http.HttpConstants

import loader.AssetLoader
import loader.AssetSourceFactory
import loader.Loader
import loader.LoaderCache
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.UriLoader
import loader.UriSourceFactory

import media.MediaConfig

import modules.AppModule
import modules.ModuleProvider

import net.IdleConnectionPool
import net.NetworkClient
import net.ResponseListener

import phone.NumberDesc

import pool.ByteArrayPool

import providers.CachedProvider

import receivers.EventReceiver

import regex.PatternCache

import rpc.RequestContext
import rpc.RequestInfo

import scheduling.CleanupTask
import scheduling.TaskQueueRunner

import session.Session

import state.StateHolder

import text.TextUtil

import transport.Counters
import transport.InflatingBuffer
import transport.PinlessNumberSaver

import util.Checks

import values.ValueSource

import wrappers.BillingCallbackTask

import wrapping.DelegatingLoader

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

// Multi-purpose holder: [type] selects the behaviour, [value] holds the state used by that behaviour.
class TypedHolder(val type: Int, var value: Any?) : ResponseListener,
    ValueSource,
    LoaderFactory,
    AssetSourceFactory,
    FileEncoder,
    UriSourceFactory,
    ContentInfoBuilder,
    EventReceiver {

    /**
     * The flag is ignored, and value starts as null.
     */
    constructor(type: Int, flag: Boolean) : this(type, null)

    /**
     * The BillingStatus is not kept; the purchase list becomes value, with type 2.
     */
    constructor(result: BillingStatus, purchases: ArrayList<*>) : this(2, purchases)

    /**
     * Stores the first holder as value, with type 6, and rejects a null one through Checks; the
     * second holder is not kept.
     */
    constructor(credentials: TypedHolder?, other: TypedHolder?) : this(6, credentials) {
        Checks.checkNotNull(credentials, "creds1")
    }

    constructor(context: Context) : this(15, ContextHelper(context, 7))

    /**
     * Allocates the state each type code needs. Codes not listed here get an empty HashSet, which
     * getSnapshot expects. Type 22 nests a fresh type-19 holder whose value is a LoaderCache,
     * which createDecoder then delegates to. Type 29 passes this to the provider, so the provider
     * and the holder refer to each other.
     */
    constructor(type: Int) : this(type, null) {
        when (type) {
            3 -> this.value = ArrayDeque<Long>(16)
            10 -> this.value = PinlessNumberSaver.shared
            11 -> this.value = AtomicLong()
            16 -> this.value = PatternCache(21)
            17 -> this.value = PatternCache(22)
            19 -> this.value = LoaderCache(500L)
            22 -> this.value = TypedHolder(19)
            26 -> this.value = newConnectionPool()
            // Uses NodeProvider on API 26 and above and NodeProviderLegacy below that.
            29 -> this.value = if (Build.VERSION.SDK_INT >= 26) {
                NodeProvider(this)
            } else {
                NodeProviderLegacy(this)
            }
            else -> this.value = HashSet<Any>()
        }
    }

    /**
     * Flattens the header entries into an array, which toString for type 14 reads as alternating
     * names and values.
     */
    constructor(builder: HeaderListBuilder) : this(14, builder.entries.toTypedArray())

    /**
     * Type 27 keeps a platform ContentInfo builder that setExtras, setLinkUri and setFlags update
     * before toContentInfoCompat builds it.
     */
    constructor(data: ClipData, source: Int) : this(27, ContentInfoApi.createBuilder(data, source))

    /**
     * Needs value to be a PinlessNumberSaver, as set up by type 10. Each call makes fresh started,
     * succeeded and failed counters, so policies do not share counts.
     */
    fun createPolicy(): QueryPurchasesAction {
      val saver = value as PinlessNumberSaver
      val policy = QueryPurchasesAction()
      policy.started = Counters.create()
      policy.succeeded = Counters.create()
      policy.failed = Counters.create()
      policy.saver = saver
      return policy
    }

    /**
     * A null value raises IllegalStateException, while a non-null value of another type fails the
     * cast instead.
     */
    fun createComponents(): ComponentHolder {
        val applicationContextModule = value as AppModule?
          ?: throw IllegalStateException(AppModule::class.java.canonicalName + " must be set")
        val builder = ComponentHolder()
        // The index-0 and index-2 module providers are cached, while the index-1 provider is used
        // directly as the plain factory. These three must be assigned before the factories below
        // read them back.
        builder.primaryProvider = CachedProvider.of(ModuleProvider(applicationContextModule, 0))
        val secondaryProvider = CachedProvider.of(ModuleProvider(applicationContextModule, 2))
        builder.secondaryProvider = secondaryProvider
        val applicationModule = ModuleProvider(applicationContextModule, 1)
        builder.plainFactory = applicationModule
        // Four ComponentFactory instances share the same three sources and differ only in their
        // last argument, and each is wrapped in CachedProvider.
        var factory = ComponentFactory(builder.primaryProvider as InstanceSource, secondaryProvider, applicationModule, 2)
        builder.mode2Provider = CachedProvider.of(factory)
        factory = ComponentFactory(builder.primaryProvider as InstanceSource, builder.secondaryProvider as InstanceSource, builder.plainFactory as ModuleProvider, 3)
        builder.mode3Provider = CachedProvider.of(factory)
        factory = ComponentFactory(builder.primaryProvider as InstanceSource, builder.secondaryProvider as InstanceSource, builder.plainFactory as ModuleProvider, 0)
        builder.mode0Provider = CachedProvider.of(factory)
        factory = ComponentFactory(builder.primaryProvider as InstanceSource, builder.secondaryProvider as InstanceSource, builder.plainFactory as ModuleProvider, 1)
        builder.mode1Provider = CachedProvider.of(factory)
        return builder
    }


    /**
     * Builds the ContentInfo from the stored builder and wraps it.
     */
    override fun toContentInfoCompat(): ContentInfoWrapper {
        return ContentInfoWrapper(BillingCallbackTask((value as ContentInfo.Builder).build()))
    }

    /**
     * Expects a ConfigPair whose config is a MediaConfig and whose module is an AppModule.
     */
    override fun toSessionCompat(): Any {
        val pair = value as ConfigPair
        return Session(pair.config as MediaConfig, pair.module as AppModule)
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras(value as ContentInfo.Builder, extras)
    }

    /**
     * Only event id 2 is handled, and other ids are ignored. Bundle.getString gives null when
     * "events" is absent, and that null is passed on to the EventSink.
     */
    override fun onEventReceived(eventId: Int, extras: Bundle) {
        if (eventId == 2) {
            val events = extras.getString("events")
            (value as EventSink).onEvents(events)
        }
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentInfoApi.setLinkUri(value as ContentInfo.Builder, linkUri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags(value as ContentInfo.Builder, flags)
    }

    /**
     * Passes every response detail unchanged to the NetworkClient in value.
     */
    override fun logRecord(name: String?, status: Int, `throwable`: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        (value as NetworkClient).onResponse(name, status, `throwable`, body, headers)
    }

    /**
     * Copies the stream into the file through a 65536-byte buffer borrowed from the ByteArrayPool
     * in value. An IOException while opening, reading, writing or closing is logged when debug
     * logging is on for StreamEncoder, and the method returns false. Any other Throwable is
     * rethrown. On each path the output is closed quietly and the buffer goes back to the pool.
     * The input stream is left open.
     */
    override fun writeStreamToFile(data: Any, file: File, options: EncodeOptions): Boolean {
        val input = data as InputStream
        val byteArrayPool = value as ByteArrayPool
        val buffer = byteArrayPool.get(65536, ByteArray::class.java) as ByteArray
        var fos: OutputStream? = null
        try {
            try {
                fos = FileOutputStream(file)
                while (true) {
                    // read returns -1 only at end of stream; a zero-length read writes nothing and
                    // loops again.
                    val n = input.read(buffer)
                    if (n == -1) {
                        break
                    }
                    fos.write(buffer, 0, n)
                }
                fos.close()
            } catch (e: IOException) {
                if (Log.isLoggable("StreamEncoder", 3)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
                }
                try {
                    fos?.close()
                } catch (ignored: IOException) {
                }
                byteArrayPool.put(buffer)
                return false
            }
        } catch (e: Throwable) {
            try {
                fos?.close()
            } catch (ignored: IOException) {
            }
            byteArrayPool.put(buffer)
            throw e
        }
        try {
          fos?.close()
        } catch (ignored: IOException) {
        }
        byteArrayPool.put(buffer)
        return true
    }

    /**
     * Needs a current RequestContext, failing through Checks when there is none, and then hands
     * off to the TypedHolder in value, which repeats the check.
     */
    fun attachContext(info: RequestInfo) {
        val context = RequestContext.current()
        Checks.checkNotNull(context, "context")
        (value as TypedHolder).attachContext(info)
    }

    /**
     * Type 18 builds a loader over the AssetManager in value, and type 21 a URI loader. Both are
     * given this holder, which implements the source-factory interfaces. Every other type
     * delegates to the nested holder, as type 22 sets up.
     */
    override fun createDecoder(registry: LoaderRegistry): Loader {
        return when (type) {
            18 -> AssetLoader(value as AssetManager, 0, this)
            21 -> UriLoader(this)
            else -> DelegatingLoader(value as TypedHolder)
        }
    }


    /**
     * Expects value to be a ContentResolver.
     */
    override fun createUriSource(uri: Uri): Fetcher {
        return ContentUriFetcher(1, uri, value as ContentResolver)
    }

    /**
     * Does not use value; the fetcher is built from the arguments alone.
     */
    override fun createAssetSource(assetManager: AssetManager, path: String): Fetcher {
        return AssetFetcher(assetManager, path, 1)
    }

    /**
     * These accessibility callbacks report no node found and, below, no action handled.
     */
    fun findResource(resourceId: Int): NodeInfo? {
        return null
    }

    fun findResourceById(resourceId: Int): NodeInfo? {
        return null
    }


    fun onPerformAction(action: Int, flags: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * For type 14, writes each pair as "name: value" on its own line, and an odd trailing element
     * is dropped because size / 2 rounds down. For example, ["a","1","b","2","c"] gives "a: 1\nb:
     * 2\n". Other types fall back to Object.toString.
     */
    override fun toString(): String {
        when (type) {
            14 -> {
                val keyValuePairs = StringBuilder()
                val arr = value as Array<String>
                val length = arr.size / 2
                for (i in 0 until length) {
                    keyValuePairs.append(if (i * 2 >= 0 && i * 2 < arr.size) arr[i * 2] else null)
                        .append(": ")
                        .append(if (i * 2 + 1 >= 0 && i * 2 + 1 < arr.size) arr[i * 2 + 1] else null)
                        .append("\n")
                }
                return keyValuePairs.toString()
            }
            else -> {}
        }
        return super.toString()
    }

    /**
     * Ordinal 0 of the negotiation enum maps to 443 and ordinal 1 to 80; any other ordinal throws
     * AssertionError naming the scheme.
     */
    fun getPort(): Int {
        val scheme = (value as ChannelSettings).negotiation
        return when (EnumSupport.ordinalOf(scheme)) {
          0 -> 443
          1 -> 80
          else -> throw AssertionError(TextUtil.nameOf(scheme) + " not handled")
        }
    }

    /**
     * Adds the bytes still buffered to those readable from the input; for example, limit 10,
     * position 4 and 20 readable give 26.
     */
    fun available(): Int {
        val source = this.value as InflatingBuffer
        val buffered = source.limit - source.position
        return buffered + source.input.readableBytes
    }


    /**
     * True only when value is null; a non-null value that isn't a StateHolder fails the cast.
     */
    fun isUnset(): Boolean {
      return value as StateHolder? == null
    }

    /**
     * Locks the set only while wrapping it. The unmodifiable wrapper is a live view, so later
     * changes to the set show through it.
     */
    fun getSnapshot(): Set<*> {
        synchronized(value as HashSet<*>) { return Collections.unmodifiableSet(value as HashSet<*>) }
    }

    /**
     * Takes the next byte from the buffer while position is below limit, otherwise from the input.
     * Either way the value, 0 to 255 after masking, is fed to the CRC and bytesConsumed grows by
     * one.
     */
    fun readUnsignedByte(): Int {
        val self = value as InflatingBuffer
        val limit = self.limit
        var position = self.position
        val result: Int
        if (limit - position > 0) {
            result = self.buffer[position].toInt() and 0xff
            position++
            self.position = position
        } else {
            result = self.input.readUnsignedByte()
        }
        self.crc.update(result)
        self.bytesConsumed++
        return result
    }

    /**
     * Little-endian: the first byte read is the low byte, so bytes 0x34 then 0x12 give 0x1234.
     */
    fun readUnsignedShort(): Int {
        return readUnsignedByte() or (readUnsignedByte() shl 8)
    }


    /**
     * An empty pattern never matches. The compiled pattern comes from the cache keyed by its
     * string, and matches() requires the whole sequence, not just a prefix.
     */
    fun matchesPattern(sequence: CharSequence, desc: NumberDesc): Boolean {
        val patternStr = desc.pattern
        if (patternStr.isEmpty()) return false
        return (value as PatternCache).get(patternStr).matcher(sequence).run { lookingAt() && matches() }
    }

    /**
     * Passes when the head scope equals expected or is anything other than -1 and -2. Those two
     * throw and report their own value; for example, expected 5 with head 3 returns, and head -1
     * throws naming -1.
     */
    @Throws(IOException::class)
    fun expectScope(expected: Long) {
        var found = getPeekScope()
        if (found != expected) {
            if (found != -1L) {
                if (found != -2L) {
                    return
                }
                found = -2L
            }
            throw IOException("expected non-string scope or scope " + expected + " but found " + found)
        }
    }


    /**
     * An empty stack reports 0; otherwise the head of the deque is returned without removing it.
     */
    fun getPeekScope(): Long {
        val scopes = value as ArrayDeque<Long>
        return if (scopes.isEmpty()) {
            0L
        } else {
          scopes.peek()
        }
    }

    /**
     * Throws if any scope is still open, reporting the count and the head scope.
     */
    @Throws(IOException::class)
    fun checkScopeClosed() {
        val scopes = value as ArrayDeque<*>
        if (!scopes.isEmpty()) {
            throw IOException("data item not completed, stackSize: " + scopes.size + " scope: " + getPeekScope())
        }
    }

    companion object {
        /**
         * Volatile, so a write from one thread is seen by reads on others.
         */
        @Volatile
        @JvmField
        var sharedInstance: TypedHolder? = null

        // Skips [length] bytes, feeding them into the CRC of the buffer held by [holder].
        @JvmStatic
        fun skipWithCrc(holder: TypedHolder, length: Int) {
            // Takes bytes from the buffer first, then reads the rest from the input in chunks of
            // up to 512 so each chunk can be added to the CRC. For example, 300 buffered and
            // length 1000 take 300 from the buffer, then 512 and 188 from the input. bytesConsumed
            // grows by the full length.
            val reader = holder.value as InflatingBuffer
            val bytesRemaining = reader.limit - reader.position
            val crc = reader.crc
            var size: Int
            if (bytesRemaining > 0) {
                val count = Math.min(bytesRemaining, length)
                crc.update(reader.buffer, reader.position, count)
                reader.position += count
                size = length - count
            } else {
                size = length
            }
            if (size > 0) {
                val chunk = ByteArray(512)
                var done = 0
                while (done < size) {
                    val count = Math.min(size - done, 512)
                    reader.input.readBytes(chunk, 0, count)
                    crc.update(chunk, 0, count)
                    done += count
                }
            }
            reader.bytesConsumed += length
        }

        /**
         * Sets maxIdle to 5 and a keep-alive of five minutes expressed in nanoseconds. The cleanup
         * task gets a new queue from the shared runner and is named after the client name plus "
         * ConnectionPool".
         */
        private fun newConnectionPool(): IdleConnectionPool {
            val timeUnit = TimeUnit.MINUTES
            val runner = TaskQueueRunner.shared
            val pool = IdleConnectionPool()
            pool.maxIdle = 5
            pool.keepAliveNanos = timeUnit.toNanos(5L)
            pool.taskQueue = runner.newQueue()
            val name = TextUtil.concat(StringBuilder(), HttpConstants.clientName, " ConnectionPool")
            pool.cleanupTask = CleanupTask(pool, name)
            pool.connections = ConcurrentLinkedQueue()
            return pool
        }
    }
}
