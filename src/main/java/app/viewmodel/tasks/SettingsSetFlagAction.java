package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Passes flag, boxed with Boolean.valueOf, to switchLiveData. Unlike SettingsSetFlagFalseAction,
 * it leaves loadingLiveData alone.
 */
public final class SettingsSetFlagAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean flag;

    public final SettingsViewModel viewModel;

    public SettingsSetFlagAction(SettingsViewModel settingsViewModel, boolean z, Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsViewModel;
        this.flag = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SettingsSetFlagAction(this.viewModel, this.flag, continuation);
    }

    /**
     * Each call makes a fresh copy and runs it at once, returning Unit.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        SettingsSetFlagAction action = (SettingsSetFlagAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        this.viewModel.dialPadSoundLiveData.setValue(Boolean.valueOf(this.flag));
        return Unit.INSTANCE;
    }
}
