/*
 * Carries one boolean into a SettingsViewModel from inside a coroutine. The constructor captures
 * the view model and the flag, create copies both for a new continuation, and invoke runs that
 * copy's body once with Unit. The body never suspends, so the value is set before invoke returns.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SettingsViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Passes flag, boxed with Boolean.valueOf, to dialPadSoundLiveData. Unlike SettingsSetFlagFalseAction,
 * it leaves loadingLiveData alone.
 */
public final class SettingsSetFlagAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured once and copied unchanged into each instance that create builds.
     */
    public final boolean flag;

    public final SettingsViewModel viewModel;

    public SettingsSetFlagAction(SettingsViewModel settingsViewModel, boolean flag, Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsViewModel;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The first argument to create is ignored, so the scope plays no part in the result.
        return new SettingsSetFlagAction(this.viewModel, this.flag, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The cast fails with ClassCastException for any first argument that is not a
        // CoroutineScope.
        SettingsSetFlagAction action = (SettingsSetFlagAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Through invoke the resume value is Unit, so this does not throw.
        ResultKt.throwOnFailure(result);
        this.viewModel.dialPadSoundLiveData.setValue(Boolean.valueOf(this.flag));
        return Unit.INSTANCE;
    }
}
