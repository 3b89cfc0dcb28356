package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.MainActivityViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityRefreshContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivityViewModel viewModel;
    public MainActivityViewModel model;

    public MainActivityRefreshContinuation(MainActivityViewModel model, Continuation continuation) {
        super(continuation);
        // The view model is stored in viewModel, the final field that invokeSuspend calls refresh
        // on.
        this.viewModel = model;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the suspend function to reuse this continuation.
        this.label |= Integer.MIN_VALUE;
        // refresh's return value goes straight back to ContinuationImpl, so a suspended marker
        // keeps the caller waiting.
        return this.viewModel.refresh(null, this);
    }
}
