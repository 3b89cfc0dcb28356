/*
 * Runs the branch picked by the kind number given at construction, casting arg and target to the
 * types that branch expects. Kinds 0, 7 and 8 return a value, and kinds 1 to 5 return Unit. Kind 7
 * also returns null for a missing or unencodable key, and any other kind falls through to null.
 */
package app.lambdas

import androidx.lifecycle.L_2
import i0.E_2
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import org.json.JSONObject

/** Library kinds 0–5, 7 and 8 of CallbackLambda; nothing constructs them. Kept out of the build. */
internal class CallbackLambdaLibraryKinds(val kind: Int, val target: Any?) {
    fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val range = arg as F8.f_2
                return I8.g_2.a0(target as CharSequence, range)
            }
            1 -> {
                val unit = Unit
                (target as K8.f_2<Unit>).p(unit)
                return unit
            }
            2 -> {
                (target as S8.i_2<*>).b()
                return Unit
            }
            3 -> {
                val throwable = arg as Throwable?
                val source = target as X0.l_2<Unit>
                // A null throwable means normal completion, and require then throws
                // IllegalArgumentException unless the future is already done. A cancellation
                // cancels it with interruption. Any other error hands over its cause, or the error
                // itself when the cause is null.
                if (throwable == null) {
                    require(source.q.isDone)
                } else if (throwable is CancellationException) {
                    source.q.cancel(true)
                } else {
                    source.q.k(throwable.cause ?: throwable)
                }
                return Unit
            }
            4 -> {
                val it = arg
                (target as L_2<Any?>).j(it)
                return Unit
            }
            5 -> {
                val throwable = arg as Throwable?
                if (throwable != null) {
                    (target as E_2).w.e(i0.i_2(throwable))
                }
                // The path is removed under the shared lock E_2.A whether or not an error was
                // reported, so other holders of that lock never see the map mid-change.
                synchronized(E_2.A) {
                    E_2.z.remove((target as E_2).b().absolutePath)
                }
                return Unit
            }
            7 -> {
                val key = arg as String
                // opt gives null for a missing key, so missing keys and keys whose encoding throws
                // both map to null. For example, key "a b" with value 1 gives "a+b=1".
                return (target as JSONObject).opt(key)?.let { value ->
                    try {
                        "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}"
                    } catch (e: Exception) {
                        // keys that cannot be encoded are left out
                        null
                    }
                }
            }
            8 -> {
                // The identity check keeps a collection that contains itself from printing itself
                // again. A null arg prints as "null".
                return if (arg === target) "(this Collection)" else arg.toString()
            }
        }
        return null
    }
}
