/*
 * A coroutine body that reports a successful one-time-password request. It puts Pair(TRUE,
 * message) into SendOneTimePasswordViewModel.passwordLiveData. create copies the captured view
 * model and result for a new continuation, and invoke runs the copy once with Unit. It mirrors
 * OneTimePasswordFailureAction apart from the Boolean.
 */
package app.viewmodel.tasks;

import com.melnerio.model.ResultGenerateOneTimePassword;
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class OneTimePasswordSuccessAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ResultGenerateOneTimePassword password;
    public final SendOneTimePasswordViewModel viewModel;

    public OneTimePasswordSuccessAction(SendOneTimePasswordViewModel sendOneTimePasswordViewModel, ResultGenerateOneTimePassword resultGenerateOneTimePassword, Continuation continuation) {
        super(2, continuation);
        this.viewModel = sendOneTimePasswordViewModel;
        this.password = resultGenerateOneTimePassword;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new OneTimePasswordSuccessAction(this.viewModel, this.password, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Only the continuation matters. The scope is cast but not stored by create.
        OneTimePasswordSuccessAction action = (OneTimePasswordSuccessAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Never throws through invoke, because the resume value there is Unit.
        ResultKt.throwOnFailure(result);
        // TRUE first marks success, for example Pair(true, "Code sent"). getMessage() throws
        // NullPointerException if the captured result is null.
        this.viewModel.passwordLiveData.setValue(new Pair(Boolean.TRUE, this.password.getMessage()));
        return Unit.INSTANCE;
    }
}
