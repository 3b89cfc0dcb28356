package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Despite the name, flag is posted to resultLiveData unchanged. Only loadingLiveData is always set
 * to FALSE.
 */
public final class SettingsSetFlagFalseAction extends SuspendLambda implements Function2 {
    public final boolean flag;

    public final SettingsViewModel viewModel;

    public SettingsSetFlagFalseAction(SettingsViewModel settingsViewModel, boolean z, Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsViewModel;
        this.flag = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SettingsSetFlagFalseAction(this.viewModel, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SettingsSetFlagFalseAction action = (SettingsSetFlagFalseAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        // The result is written first and the loading flag is cleared after it. Keep this order
        // when adding steps.
        SettingsViewModel settingsViewModel = this.viewModel;
        settingsViewModel.resultLiveData.j(Boolean.valueOf(this.flag));
        settingsViewModel.loadingLiveData.j(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
