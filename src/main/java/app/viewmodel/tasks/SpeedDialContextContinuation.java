/*
 * Resume state for SpeedDialViewModel.getResidentialCountry. Each resume stores the result, flags
 * label and re-enters that function with this object.
 */
package app.viewmodel.tasks;

import android.content.Context;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SpeedDialContextContinuation extends ContinuationImpl {
    /**
     * cachedViewModel and context are not assigned in this class. Only the suspend function given
     * this object can set or read them.
     */
    public SpeedDialViewModel cachedViewModel;
    public Context context;
    public Object result;
    public final SpeedDialViewModel viewModel;
    public int label;

    public SpeedDialContextContinuation(SpeedDialViewModel model, Continuation continuation) {
        super(continuation);
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. The return value, suspended or not, goes straight
        // back to ContinuationImpl.
        return this.viewModel.getResidentialCountry(null, this);
    }
}
