package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

/**
 * Same work as SettingsToggleCoroutine.
 */
public final class SettingsFlagCoroutine extends u8.h_2 implements A8.p_2 {
	public final boolean $isChecked;
	public final SettingsViewModel this$0;

	public SettingsFlagCoroutine(SettingsViewModel settingsViewModel, boolean z, s8.f_2 continuation) {
		super(2, continuation);
		this.this$0 = settingsViewModel;
		this.$isChecked = z;
	}

	@Override
	public final s8.f_2 d(Object obj, s8.f_2 continuation) {
		return new SettingsFlagCoroutine(this.this$0, this.$isChecked, continuation);
	}

	@Override
	public final Object f(Object obj) {
		u2.e_2.z(obj);
		// The negated primitive is autoboxed here, so false is published as true.
		this.this$0.toggleState.j(!this.$isChecked);
		// Loading is cleared only after the new value is published.
		this.this$0.loadingState.j(Boolean.FALSE);
		return o8.k_2.a;
	}

	@Override
	public final Object invoke(Object coroutineScope, Object continuation) {
		return ((SettingsFlagCoroutine) d((K8.x_2) coroutineScope, (s8.f_2) continuation)).f(o8.k_2.a);
	}
}
