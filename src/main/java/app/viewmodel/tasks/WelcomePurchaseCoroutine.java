/*
 * Holds the suspension state of the view model's createGoogleOrder: the resume result, the label
 * and saved view model and purchase token locals. On resume it re-enters createGoogleOrder with a
 * null argument and itself as the continuation, so the function continues from the saved state.
 */
package app.viewmodel.tasks;

import com.melnerio.model.PurchaseTokenObject;
import com.melnerio.ui.viewmodels.WelcomeViewModel;

public final class WelcomePurchaseCoroutine extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public WelcomeViewModel L$0;
    public PurchaseTokenObject L$1;
    public Object result;
    public int label;
    public final WelcomeViewModel viewModel;

    public WelcomePurchaseCoroutine(WelcomeViewModel welcomeViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = welcomeViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as a resumption; by the Kotlin coroutine convention the
        // callee clears it and continues from the stored label.
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.createGoogleOrder(null, this);
    }
}
