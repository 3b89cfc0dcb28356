package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Logs through apiCallsRef.logError that setSpeedDial returned a null response. text is passed as
 * the second argument, between application and the fixed message.
 */
public final class SpeedDialNullResponseAction extends SuspendLambda implements Function2 {

    public final String text;
    public final SpeedDialViewModel viewModel;

    public SpeedDialNullResponseAction(SpeedDialViewModel speedDialViewModel, String str, Continuation continuation) {
        super(2, continuation);
        this.viewModel = speedDialViewModel;
        this.text = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SpeedDialNullResponseAction(this.viewModel, this.text, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SpeedDialNullResponseAction action = (SpeedDialNullResponseAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    /**
     * Writes no live data. The log entry is its only effect.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        SpeedDialViewModel speedDialViewModel = this.viewModel;
        speedDialViewModel.apiCallsRef.logError(speedDialViewModel.application, this.text, "Response is null for setSpeedDial method!");
        return Unit.INSTANCE;
    }
}
