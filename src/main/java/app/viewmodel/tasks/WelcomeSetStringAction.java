/*
 * A coroutine body that passes one captured string, paired with null, to
 * WelcomeViewModel.purchaseTokensLiveData through its method j. create copies the view model and
 * text for a new continuation. invoke runs the copy once with Unit, and nothing suspends.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.WelcomeViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import u2.e_2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class WelcomeSetStringAction extends SuspendLambda implements Function2 {

    public final String text;

    public final WelcomeViewModel viewModel;

    public WelcomeSetStringAction(WelcomeViewModel welcomeViewModel, String text, Continuation continuation) {
        // Arity 2: the scope and continuation that invoke receives.
        super(2, continuation);
        this.viewModel = welcomeViewModel;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new WelcomeSetStringAction(this.viewModel, this.text, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // A first argument that is not a CoroutineScope throws ClassCastException.
        WelcomeSetStringAction action = (WelcomeSetStringAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // e_2.z is called with the resume value first, and through invoke that value is Unit.
        e_2.z(result);
        // The second element is always null here, so text "x" gives Pair("x", null).
        this.viewModel.purchaseTokensLiveData.j(new Pair(this.text, null));
        return Unit.INSTANCE;
    }
}
