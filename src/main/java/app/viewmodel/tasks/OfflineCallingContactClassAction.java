/*
 * A coroutine body that passes one ContactClass to a view model's getSpeedDialLiveData(). The
 * constructor captures the view model and the contact. create makes a copy of both for a new
 * continuation, and invoke runs that copy's body once with Unit. Nothing suspends, so the value is
 * set within the invoke call.
 */
package app.viewmodel.tasks;

import com.melnerio.model.ContactClass;
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OfflineCallingContactClassAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContactClass contact;
    public final OfflineCallingConfirmationViewModel viewModel;

    public OfflineCallingContactClassAction(OfflineCallingConfirmationViewModel offlineCallingConfirmationViewModel, ContactClass contactClass, Continuation continuation) {
        // Arity 2: the scope and the continuation that Function2.invoke receives.
        super(2, continuation);
        this.viewModel = offlineCallingConfirmationViewModel;
        this.contact = contactClass;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new OfflineCallingContactClassAction(this.viewModel, this.contact, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast and then dropped, because create uses only the captured viewModel and
        // contact.
        OfflineCallingContactClassAction action = (OfflineCallingContactClassAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows only when result is a failed Result. Through invoke the value is
        // Unit, so it does not throw there.
        ResultKt.throwOnFailure(result);
        // The same ContactClass reference captured at construction is passed on. A null contact is
        // passed on as null, since nothing here checks it.
        this.viewModel.getSpeedDialLiveData().setValue(this.contact);
        return Unit.INSTANCE;
    }
}
