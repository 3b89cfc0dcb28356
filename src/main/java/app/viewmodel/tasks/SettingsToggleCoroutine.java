/*
 * Captures a SettingsViewModel and a checked flag. create rebinds both to a new continuation, and
 * invoke runs that copy's body at once, returning Unit. The body never suspends, so both LiveData
 * updates happen on the thread that calls invoke.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

/**
 * Coroutine body that publishes the negation of the checked value to toggleState and then clears
 * loadingLiveData.
 */
public final class SettingsToggleCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Fixed at construction and carried unchanged into each copy that create makes.
     */
    public final boolean isChecked;
    public final SettingsViewModel viewModel;

    public SettingsToggleCoroutine(SettingsViewModel settingsViewModel, boolean isChecked, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsViewModel;
        this.isChecked = isChecked;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new SettingsToggleCoroutine(this.viewModel, this.isChecked, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here, before either value is published.
        kotlin.ResultKt.throwOnFailure(result);
        // For example, isChecked false publishes Boolean.TRUE.
        this.viewModel.toggleState.setValue(Boolean.valueOf(!this.isChecked));
        // Cleared last, so observers see the new toggle value before loading ends.
        this.viewModel.loadingLiveData.setValue(Boolean.FALSE);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SettingsToggleCoroutine) create((kotlinx.coroutines.CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
