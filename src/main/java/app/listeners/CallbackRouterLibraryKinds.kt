/*
 * Hands each callback interface to the target given at construction, cast to the type that
 * interface needs; only onFutureDone looks at kind. loadRuleFiles reads a weights file into named
 * tensors, renames them through Model.mapping, builds a Model, and then loads or downloads each
 * task's rule file with a RuleDownloadCallback. Each stage leaves its result null on failure, and
 * a null result skips every later stage. A bad or truncated file therefore yields no model and
 * loads no rules.
 */
package app.listeners

import app.analytics.SplashBinding
import app.billing.ConnectivityChecker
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
import lambdas.RuleDownloadCallback
import ml.Model
import ml.ModelTask
import ml.ModelUtils
import ml.Tensor
import operations.Operation
import org.json.JSONObject
import screens.SearchScreen
import tasks.ReviewTask
import tasks.TaskContinuation

/** Library members of CallbackRouter (facebook-core ModelManager rule files, Firebase continuations); nothing constructs them. Kept out of the build. */
internal class CallbackRouterLibraryKinds(@JvmField val kind: Int, @JvmField val target: Any) :
    DeferredCallback,
    CompletionListener,
    DownloadCallback,
    SearchScreen,
    TaskContinuation {
    override fun loadRuleFiles(file: File) {
        val list = target as List<ModelTask>
        // Stays null unless every tensor listed in the header is read in full.
        var weights: HashMap<String, Tensor>? = null
        if (!CrashHandler.isCrashing(ModelUtils::class.java)) {
            try {
                val fileInputStream: InputStream = FileInputStream(file)
                // The stream's available() count is used as the file size, and the whole file is
                // read into one array.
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
                    // The floats start right after the JSON. For example, a 20-byte JSON puts the
                    // first tensor at offset 24.
                    var offset = jsonLength + 4
                    if (available >= offset) {
                        val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                        val names = json.names()
                        val length = names.length()
                        val keys = arrayOfNulls<String>(length)
                        for (index in 0 until length) {
                            keys[index] = names.getString(index)
                        }
                        // The tensors are read in sorted name order, not JSON order, so the float
                        // blocks must appear in the file in that order.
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
                                // count is the product of the dimensions. For example, shape [2,
                                // 3] gives 6 floats, which is 24 bytes.
                                var count = 1
                                for (dim in 0 until dimensions) {
                                    shape[dim] = dims.getInt(dim)
                                    count *= shape[dim]
                                }
                                val byteCount = count * 4
                                val end = offset + byteCount
                                // A tensor that runs past the end of the file drops the whole map,
                                // not just that tensor.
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
                // Throwables that are not Exceptions go to CrashHandler, and weights stays null.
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
                // Names found in the mapping are replaced and all other names are kept. A mapped
                // entry whose value is null abandons the whole renaming.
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
            // If the constructor throws, model stays null and no rule file is touched.
            model = try {
                Model(renamed)
            } catch (unused: Exception) {
                null
            }
        }
        if (model != null) {
            for (task in list) {
                // Each rule file is named from the task's name and version, for example name "x"
                // and version 2 give "x_2_rule".
                val s: String = "" + task.name + '_' + task.version + "_rule"
                val callback = RuleDownloadCallback(task, 24, model)
                val ruleFile = File(ModelUtils.getDir(), s)
                val ruleUri = task.ruleUri
                // A download runs only when the task has a URI and the file is not already there.
                // Otherwise the callback loads ruleFile directly, whether or not it exists.
                if (ruleUri != null && !ruleFile.exists()) {
                    ScreenFragment(ruleUri, ruleFile, callback).execute()
                } else {
                    callback.loadRuleFiles(ruleFile)
                }
            }
        }
    }

    override fun onFutureDone(future: ValueProvider) {
        // Kind 0 targets a SplashBinding and every other kind targets a ConnectivityChecker. Both
        // clear their instanceRef only when the future holds null.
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
     * The argument is ignored, and the task is built from the target assignment alone.
     */
    override fun transform(e: Any): ReviewTask {
        return AssignmentTasks.toTask(target as ArmAssignment)
    }
}
