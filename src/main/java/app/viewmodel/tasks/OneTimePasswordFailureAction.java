/*
 * A coroutine body that reports a failed one-time-password request. It puts Pair(FALSE, message)
 * into SendOneTimePasswordViewModel.passwordLiveData. The constructor captures the view model and
 * the ResultGenerateOneTimePassword. create copies both for a new continuation, and invoke runs
 * the copy once with Unit. OneTimePasswordSuccessAction uses the same shape with TRUE.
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

public final class OneTimePasswordFailureAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ResultGenerateOneTimePassword password;
    public final SendOneTimePasswordViewModel viewModel;

    public OneTimePasswordFailureAction(SendOneTimePasswordViewModel sendOneTimePasswordViewModel, ResultGenerateOneTimePassword resultGenerateOneTimePassword, Continuation continuation) {
        super(2, continuation);
        this.viewModel = sendOneTimePasswordViewModel;
        this.password = resultGenerateOneTimePassword;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new OneTimePasswordFailureAction(this.viewModel, this.password, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is only cast. The body reads nothing but the captured fields.
        OneTimePasswordFailureAction action = (OneTimePasswordFailureAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Never throws through invoke, because the resume value there is Unit.
        ResultKt.throwOnFailure(result);
        // The first element FALSE marks failure. The second is the server message, for example
        // Pair(false, "Invalid number"). A null password throws NullPointerException at
        // getMessage().
        this.viewModel.passwordLiveData.setValue(new Pair(Boolean.FALSE, this.password.getMessage()));
        return Unit.INSTANCE;
    }
}
