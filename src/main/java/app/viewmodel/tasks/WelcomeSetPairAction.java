package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.WelcomeViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import u2.e_2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Posts Pair(first, second) to purchaseTokensLiveData in argument order. For example, first "a"
 * and second "b" give Pair("a", "b"). WelcomeSetStringAction fills only the first slot.
 */
public final class WelcomeSetPairAction extends SuspendLambda implements Function2 {
    public final String first;
    public final String second;

    public final WelcomeViewModel viewModel;

    public WelcomeSetPairAction(WelcomeViewModel welcomeViewModel, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.viewModel = welcomeViewModel;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WelcomeSetPairAction(this.viewModel, this.first, this.second, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WelcomeSetPairAction action = (WelcomeSetPairAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        this.viewModel.purchaseTokensLiveData.j(new Pair(this.first, this.second));
        return Unit.INSTANCE;
    }
}
