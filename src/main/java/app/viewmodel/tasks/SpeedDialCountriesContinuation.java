/*
 * Resume state for SpeedDialViewModel.findMatchingCountry. Each resume records the result, flags
 * label and calls that function again with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.model.OfflineCallingCountry;
import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialCountriesContinuation extends ContinuationImpl {
    /**
     * Never assigned here. The countries array is left for the suspend function that receives this
     * continuation.
     */
    public OfflineCallingCountry[] countries;
    public Object result;
    public int label;
    public final SpeedDialViewModel viewModel;

    public SpeedDialCountriesContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. A suspended marker from the call keeps the caller's
        // continuation waiting.
        return this.viewModel.findMatchingCountry(null, this);
    }
}
