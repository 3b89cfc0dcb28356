/*
 * Resume state for WelcomeViewModel.getPurchaseTokenById. Each resume records the result, flags
 * label and calls that function again with this object.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.WelcomeViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WelcomeContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final WelcomeViewModel viewModel;

    public WelcomeContinuation(WelcomeViewModel welcomeViewModel, Continuation continuation) {
        super(continuation);
        this.viewModel = welcomeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // Passes null for the other argument. A suspended marker from the call leaves the caller's
        // continuation waiting.
        return this.viewModel.getPurchaseTokenById(null, this);
    }
}
