package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

/**
 * Coroutine body that publishes the negation of the checked value to toggleState and then clears
 * loadingState.
 */
public final class SettingsToggleCoroutine extends u8.h_2 implements A8.p_2 {
    public final boolean $isChecked;
    public final SettingsViewModel this$0;

    public SettingsToggleCoroutine(SettingsViewModel settingsViewModel, boolean z, s8.f_2 continuation) {
        super(2, continuation);
        this.this$0 = settingsViewModel;
        this.$isChecked = z;
    }

    @Override
    public final s8.f_2 d(Object obj, s8.f_2 continuation) {
        // Builds a new instance for each call, so every run carries its own continuation.
        return new SettingsToggleCoroutine(this.this$0, this.$isChecked, continuation);
    }

    @Override
    public final Object f(Object obj) {
        u2.e_2.z(obj);
        // Publishes the inverse, e.g. true becomes false.
        this.this$0.toggleState.j(Boolean.valueOf(!this.$isChecked));
        // Cleared after the toggle value is set, in this order.
        this.this$0.loadingState.j(Boolean.FALSE);
        return o8.k_2.a;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SettingsToggleCoroutine) d((K8.x_2) coroutineScope, (s8.f_2) continuation)).f(o8.k_2.a);
    }
}
