package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.MainActivityViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import u2.e_2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that hands one fixed string to the model's stringLiveData. It has no suspension
 * point, so a single invokeSuspend call finishes it.
 */
public final class MainActivitySetStringAction extends SuspendLambda implements Function2 {
    public final MainActivityViewModel model;
    public final String value;

    public MainActivitySetStringAction(MainActivityViewModel model, String str, Continuation continuation) {
        super(2, continuation);
        this.model = model;
        this.value = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MainActivitySetStringAction(this.model, this.value, continuation);
    }

    /**
     * Each call builds a fresh copy through create and runs it at once. It always returns Unit,
     * whatever invokeSuspend yields.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        MainActivitySetStringAction action = (MainActivitySetStringAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        this.model.stringLiveData.j(this.value);
        return Unit.INSTANCE;
    }
}
