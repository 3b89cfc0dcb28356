/*
 * A coroutine body that passes two captured strings, as a Pair, to
 * WelcomeViewModel.purchaseTokensLiveData through its method j. create copies the view model and
 * both strings for a new continuation, and invoke runs the copy once with Unit.
 * WelcomeSetStringAction does the same with a null second element.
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

public final class WelcomeSetPairAction extends SuspendLambda implements Function2 {
    public final String first;
    public final String second;

    public final WelcomeViewModel viewModel;

    public WelcomeSetPairAction(WelcomeViewModel welcomeViewModel, String first, String second, Continuation continuation) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, continuation);
        this.viewModel = welcomeViewModel;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new WelcomeSetPairAction(this.viewModel, this.first, this.second, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast but not kept. Only the captured fields reach the body.
        WelcomeSetPairAction action = (WelcomeSetPairAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // e_2.z receives the resume value before the view model is touched. Through invoke that
        // value is Unit.
        e_2.z(result);
        // Order is kept, so first and second become the pair's first and second elements, for
        // example Pair("a", "b").
        this.viewModel.purchaseTokensLiveData.j(new Pair(this.first, this.second));
        return Unit.INSTANCE;
    }
}
