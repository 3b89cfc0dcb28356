/*
 * A coroutine body that sets SettingsViewModel.loadingLiveData to TRUE. SettingsSetFlagFalseAction
 * sets it back to FALSE. The constructor captures only the view model. create copies it for a new
 * continuation, and invoke runs the copy once with Unit without suspending.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SettingsSetTrueAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettingsViewModel viewModel;

    public SettingsSetTrueAction(SettingsViewModel settingsViewModel, Continuation continuation) {
        // Arity 2: the scope and the continuation passed to invoke.
        super(2, continuation);
        this.viewModel = settingsViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SettingsSetTrueAction(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast for type only. It is not stored by create.
        SettingsSetTrueAction action = (SettingsSetTrueAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resume value is Unit through invoke, so this never throws there.
        ResultKt.throwOnFailure(result);
        this.viewModel.loadingLiveData.setValue(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
