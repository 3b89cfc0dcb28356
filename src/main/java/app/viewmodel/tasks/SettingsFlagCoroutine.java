/*
 * Runs on a SettingsViewModel: it stores the negation of the captured isChecked flag in
 * toggleState and then sets loadingLiveData to false. create copies the view model and flag onto a
 * new continuation, and invoke runs that copy's invokeSuspend at once. The body never suspends and
 * returns Unit.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

public final class SettingsFlagCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	public final boolean isChecked;
	public final SettingsViewModel viewModel;

	public SettingsFlagCoroutine(SettingsViewModel settingsViewModel, boolean isChecked, kotlin.coroutines.Continuation continuation) {
		super(2, continuation);
		this.viewModel = settingsViewModel;
		this.isChecked = isChecked;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
		return new SettingsFlagCoroutine(this.viewModel, this.isChecked, continuation);
	}

	@Override
	public final Object invokeSuspend(Object result) {
		// A failed resume result is rethrown before either LiveData changes.
		kotlin.ResultKt.throwOnFailure(result);
		// The boolean is autoboxed; for example, isChecked true publishes false.
		this.viewModel.toggleState.setValue(!this.isChecked);
		// Loading is cleared only after the new toggle value has been set.
		this.viewModel.loadingLiveData.setValue(Boolean.FALSE);
		return kotlin.Unit.INSTANCE;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		return ((SettingsFlagCoroutine) create((kotlinx.coroutines.CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
	}
}
