package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Despite the name, flag is posted to resultLiveData unchanged. Only loadingLiveData is always set
 * to FALSE.
 */
public final class SettingsSetFlagFalseAction extends SuspendLambda implements Function2<Object, Object, Object> {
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
        ResultKt.throwOnFailure(obj);
        // The result is written first and the loading flag is cleared after it. Keep this order
        // when adding steps.
        SettingsViewModel settingsViewModel = this.viewModel;
        settingsViewModel.resultLiveData.setValue(Boolean.valueOf(this.flag));
        settingsViewModel.loadingLiveData.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
