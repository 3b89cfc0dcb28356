/*
 * Resume state for the static OfflineCallingConfirmationViewModel.findSpeedDialName. Each resume
 * saves the result, flags label and re-enters that function with this object.
 */
package app.viewmodel.tasks;

import android.content.Context;

import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OfflineCallingConfirmationContinuation extends ContinuationImpl {
    /**
     * cachedModel, context and text are never set in this class. Only the suspend function that
     * receives this object can fill them.
     */
    public OfflineCallingConfirmationViewModel cachedModel;
    public Context context;
    public Object result;
    public int label;
    public final OfflineCallingConfirmationViewModel model;
    public String text;

    public OfflineCallingConfirmationContinuation(OfflineCallingConfirmationViewModel model, Continuation continuation) {
        super(continuation);
        this.model = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // The view model goes in as an explicit first argument because the target is static. The
        // two middle arguments are null.
        return OfflineCallingConfirmationViewModel.findSpeedDialName(this.model, null, null, this);
    }
}
