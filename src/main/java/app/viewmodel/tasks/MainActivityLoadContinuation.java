/*
 * Resume state for MainActivityViewModel.load. On each resume it records the incoming result,
 * flags label and calls load again with this same object, so load can carry on from the state kept
 * in label and result.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.MainActivityViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityLoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivityViewModel model;

    public MainActivityLoadContinuation(MainActivityViewModel model, Continuation continuation) {
        super(continuation);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. Whatever load returns, including the suspended
        // marker, goes back to ContinuationImpl, which completes the caller's continuation only
        // with a non-suspended value.
        return this.model.load(null, this);
    }
}
