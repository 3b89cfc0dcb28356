/*
 * Resume state for SpeedDialViewModel.resolveSpeedDialNumber. Each resume saves the incoming
 * result, flags label and re-enters that function with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialSaveContinuation extends ContinuationImpl {
    /**
     * cachedViewModel and text are not assigned in this class. The suspend function given this
     * object is the only place that can fill them.
     */
    public SpeedDialViewModel cachedViewModel;
    public Object result;
    public String text;
    public final SpeedDialViewModel viewModel;
    public int label;

    public SpeedDialSaveContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. The return value goes back to ContinuationImpl
        // unchanged.
        return this.viewModel.resolveSpeedDialNumber(null, this);
    }
}
