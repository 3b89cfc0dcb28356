/*
 * Resume state for SpeedDialViewModel.getAccessNumberForSpeedDial. Each resume keeps the incoming
 * result, flags label and re-enters that function with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialLoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SpeedDialViewModel model;

    public SpeedDialLoadContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // The three leading arguments are null. The return value, suspended or not, goes back to
        // ContinuationImpl.
        return this.model.getAccessNumberForSpeedDial(null, null, null, this);
    }
}
