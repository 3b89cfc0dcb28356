package app.viewmodel.tasks;

import com.melnerio.model.ResultGenerateOneTimePassword;
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel;

import A8.Function2;
import K8.CoroutineScope;
import o8.Pair;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Failure counterpart of OneTimePasswordSuccessAction. The Pair's first item is FALSE, yet the
 * second item still carries the result's password.
 */
public final class OneTimePasswordFailureAction extends SuspendLambda implements Function2 {
    public final ResultGenerateOneTimePassword password;
    public final SendOneTimePasswordViewModel viewModel;

    public OneTimePasswordFailureAction(SendOneTimePasswordViewModel sendOneTimePasswordViewModel, ResultGenerateOneTimePassword resultGenerateOneTimePassword, Continuation continuation) {
        super(2, continuation);
        this.viewModel = sendOneTimePasswordViewModel;
        this.password = resultGenerateOneTimePassword;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OneTimePasswordFailureAction(this.viewModel, this.password, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OneTimePasswordFailureAction action = (OneTimePasswordFailureAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        // A null password result throws NullPointerException at getPassword, so nothing reaches
        // passwordLiveData.
        this.viewModel.passwordLiveData.j(new Pair(Boolean.FALSE, this.password.getPassword()));
        return Unit.INSTANCE;
    }
}
