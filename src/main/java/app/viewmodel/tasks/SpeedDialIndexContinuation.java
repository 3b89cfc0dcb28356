/*
 * Resume state for SpeedDialViewModel.getNumberForSpeedDial. Each resume saves the result, flags
 * label and calls that function again with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialIndexContinuation extends ContinuationImpl {
    /**
     * Not set in this class. Only the suspend function given this object writes or reads it.
     */
    public int index;
    public Object result;
    public final SpeedDialViewModel viewModel;
    public int label;

    public SpeedDialIndexContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null and 0 for the two leading arguments, with this continuation last.
        return this.viewModel.getNumberForSpeedDial(null, 0, this);
    }
}
