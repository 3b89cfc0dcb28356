package app.sip

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a function to an [Observer]; two wrappers are equal when they wrap the same function.
 */
class ObserverFunctionWrapper(@JvmField val kind: Int, @JvmField val function: (Any?) -> Unit) :
  Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> =
        function

    /**
     * The kind field is ignored here. Any FunctionAdapter observer wrapping the same function is
     * equal, matching hashCode.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
            other is FunctionAdapter &&
            function == other.getFunctionDelegate()

    override fun hashCode(): Int =
        function.hashCode()
}
