/*
 * A coroutine body that records a null response from the speed-dial setting call. It hands the
 * view model's application, a captured text and a fixed message to apiCallsRef.logError. create
 * copies the view model and text for a new continuation, and invoke runs the copy once with Unit.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SpeedDialNullResponseAction extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Passed as the second argument to logError. A null text is passed on without a check.
     */
    public final String text;
    public final SpeedDialViewModel viewModel;

    public SpeedDialNullResponseAction(SpeedDialViewModel speedDialViewModel, String text, Continuation continuation) {
        super(2, continuation);
        this.viewModel = speedDialViewModel;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SpeedDialNullResponseAction(this.viewModel, this.text, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast and not kept. The body uses only the captured fields.
        SpeedDialNullResponseAction action = (SpeedDialNullResponseAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Through invoke the resume value is Unit, so this does not throw.
        ResultKt.throwOnFailure(result);
        SpeedDialViewModel speedDialViewModel = this.viewModel;
        // The message is fixed, so every entry from this action carries "Response is null for
        // setSpeedDial method!".
        speedDialViewModel.apiCallsRef.logError(speedDialViewModel.application, this.text, "Response is null for setSpeedDial method!");
        return Unit.INSTANCE;
    }
}
