/*
 * A coroutine body for SettingsViewModel that publishes a captured boolean as the operation's
 * result and then clears the loading state. create copies the view model and flag, and invoke runs
 * the copy once with Unit. It pairs with SettingsSetTrueAction, which sets loading to true.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SettingsSetFlagFalseAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Despite the class name, any value may be stored. It is what resultLiveData receives.
     */
    public final boolean flag;

    public final SettingsViewModel viewModel;

    public SettingsSetFlagFalseAction(SettingsViewModel settingsViewModel, boolean flag, Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsViewModel;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SettingsSetFlagFalseAction(this.viewModel, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast and not kept. Only the captured fields drive the body.
        SettingsSetFlagFalseAction action = (SettingsSetFlagFalseAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Never throws on the invoke path, because the resume value there is Unit.
        ResultKt.throwOnFailure(result);
        SettingsViewModel settingsViewModel = this.viewModel;
        // The result is published first. With flag true, resultLiveData gets TRUE and then
        // loadingLiveData gets FALSE.
        settingsViewModel.resultLiveData.setValue(Boolean.valueOf(this.flag));
        // Runs after the result update. If the earlier call throws, loading stays as it was.
        settingsViewModel.loadingLiveData.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
