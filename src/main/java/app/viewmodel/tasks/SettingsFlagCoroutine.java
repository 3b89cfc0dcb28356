package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

/**
 * Same work as SettingsToggleCoroutine.
 */
public final class SettingsFlagCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	public final boolean $isChecked;
	public final SettingsViewModel this$0;

	public SettingsFlagCoroutine(SettingsViewModel settingsViewModel, boolean z, kotlin.coroutines.Continuation continuation) {
		super(2, continuation);
		this.this$0 = settingsViewModel;
		this.$isChecked = z;
	}

	@Override
	public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
		return new SettingsFlagCoroutine(this.this$0, this.$isChecked, continuation);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		kotlin.ResultKt.throwOnFailure(obj);
		// The negated primitive is autoboxed here, so false is published as true.
		this.this$0.toggleState.setValue(!this.$isChecked);
		// Loading is cleared only after the new value is published.
		this.this$0.loadingLiveData.setValue(Boolean.FALSE);
		return kotlin.Unit.INSTANCE;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		return ((SettingsFlagCoroutine) create((kotlinx.coroutines.CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
	}
}
