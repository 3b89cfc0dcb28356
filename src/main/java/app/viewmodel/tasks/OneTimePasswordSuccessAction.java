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
 * Posts a Pair whose first item TRUE marks success and whose second item is the password from the
 * result. OneTimePasswordFailureAction posts the same shape with FALSE.
 */
public final class OneTimePasswordSuccessAction extends SuspendLambda implements Function2 {
    public final ResultGenerateOneTimePassword password;
    public final SendOneTimePasswordViewModel viewModel;

    public OneTimePasswordSuccessAction(SendOneTimePasswordViewModel sendOneTimePasswordViewModel, ResultGenerateOneTimePassword resultGenerateOneTimePassword, Continuation continuation) {
        super(2, continuation);
        this.viewModel = sendOneTimePasswordViewModel;
        this.password = resultGenerateOneTimePassword;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new OneTimePasswordSuccessAction(this.viewModel, this.password, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OneTimePasswordSuccessAction action = (OneTimePasswordSuccessAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        // A null password result throws NullPointerException at getPassword before anything is
        // posted.
        this.viewModel.passwordLiveData.j(new Pair(Boolean.TRUE, this.password.getPassword()));
        return Unit.INSTANCE;
    }
}
