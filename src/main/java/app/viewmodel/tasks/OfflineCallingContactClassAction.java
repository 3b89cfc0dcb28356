package app.viewmodel.tasks;

import com.melnerio.model.ContactClass;
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Coroutine body that passes one ContactClass to the view model's speedDialLiveData. It never
 * suspends, so one invokeSuspend call finishes it.
 */
public final class OfflineCallingContactClassAction extends SuspendLambda implements Function2 {
    public final ContactClass contact;
    public final OfflineCallingConfirmationViewModel viewModel;

    public OfflineCallingContactClassAction(OfflineCallingConfirmationViewModel offlineCallingConfirmationViewModel, ContactClass contactClass, Continuation continuation) {
        super(2, continuation);
        this.viewModel = offlineCallingConfirmationViewModel;
        this.contact = contactClass;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OfflineCallingContactClassAction(this.viewModel, this.contact, continuation);
    }

    /**
     * Each call makes a fresh instance through create. The captured view model and contact are
     * reused, but no run state is shared between calls.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        OfflineCallingContactClassAction action = (OfflineCallingContactClassAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        this.viewModel.speedDialLiveData.j(this.contact);
        return Unit.INSTANCE;
    }
}
