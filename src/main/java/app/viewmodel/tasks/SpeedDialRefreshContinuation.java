/*
 * Resume state for SpeedDialViewModel.getResidentialCountryCode. Each resume stores the result,
 * flags label and calls that function again with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialRefreshContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SpeedDialViewModel viewModel;

    public SpeedDialRefreshContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. A suspended marker from the call keeps the caller
        // waiting.
        return this.viewModel.getResidentialCountryCode(null, this);
    }
}
