/*
 * A one-argument callback whose kind decides what it does with owner, payload and the argument,
 * and every kind returns Unit. Kind 0 completes a CompletionState's future, and kind 1 routes an
 * activity result. Kinds 2 and 3 cancel pending work, and kind 4 applies a wrapped Action and
 * hands its result on.
 */
package app.callbacks

import android.app.Activity
import android.os.CancellationSignal
import androidx.lifecycle.L_2
import app.async.CancelHandle
import app.async.PendingResult
import app.base.HostActivity
import app.clicks.ResultFragment
import app.codes.MessageFormatter
import app.dispatch.ViewWrapper
import app.futures.CompletionState
import app.results.LaunchResult
import java.util.concurrent.CancellationException
import app.actions.Action
import kotlin.jvm.internal.Lambda

/** Library kinds 0-4 moved out of ResultCallback; kept out of the build. */
internal class ResultCallbackLibraryKinds(
    val owner: Any?,
    val kind: Int,
    val payload: Any?
) : Lambda<Any?>(1), Action {

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // arg is the failure cause, or null on success.
            0 -> {
                val cause = arg as Throwable?
                val completer = owner as CompletionState
                if (cause != null) {
                    // A cancellation cancels the future, any other cause fails it, and a null
                    // cause sets it to the payload's completed value.
                    if (cause is CancellationException) {
                        completer.attemptedSetting = true
                        val future = completer.future
                        // attemptedSetting is set in every branch. tag, future and
                        // cancellationFuture are cleared only when the delegate accepts the
                        // outcome.
                        if (future != null && future.delegate.cancel(true)) {
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    } else {
                        completer.attemptedSetting = true
                        val future = completer.future
                        if (future != null && future.delegate.setException(cause)) {
                            completer.tag = null
                            completer.future = null
                            completer.cancellationFuture = null
                        }
                    }
                } else {
                    val inputFuture = payload as PendingResult
                    val g = inputFuture.completedValue()
                    completer.attemptedSetting = true
                    val future = completer.future
                    if (future != null && future.delegate.set(g)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                }
                return Unit
            }

            1 -> {
                val result = arg as LaunchResult

                // On RESULT_OK the result goes to the target with the request code from
                // MessageFormatter.requestCode(1); any other code finishes the host activity.
                if (result.resultCode == Activity.RESULT_OK) {

                    (owner as ResultFragment).requireResultTarget().deliverResult(
                        MessageFormatter.requestCode(1),
                        result.resultCode, result.data
                    )

                } else {
                    val requireActivity = payload as HostActivity
                    requireActivity.finish()
                }
                return Unit
            }

            // The cause is ignored. The signal is cancelled if present, then the payload handle is
            // cancelled with a null cause.
            2 -> {
                val cause = arg as Throwable?
                val signal = owner as CancellationSignal?
                if (signal != null) {
                    signal.cancel()
                }
                val cont = payload as CancelHandle
                cont.cancel(null)
                return Unit
            }

            3 -> {
                val cause = arg as Throwable?
                val handler = (owner as ViewWrapper).handler
                val runnable = payload as Runnable
                // Removes any pending post of the payload runnable from the wrapper's handler.
                handler.removeCallbacks(runnable)
                return Unit
            }

            4 -> {
                val wrapper = payload as Action
                val value = wrapper.invoke(arg)
                val response = owner as L_2<Any?>
                // The wrapped action's result is passed to owner's j.
                response.j(value)
                return Unit
            }
            else -> return Unit
        }
    }
}
