/*
 * A one-step coroutine body that hands a fixed string to a MainActivityViewModel's stringLiveData.
 * create copies model and value into a new instance bound to the given continuation. invoke runs
 * that copy's body once with Unit as the resume value, so this instance is never run directly.
 */
package app.viewmodel.tasks;

import com.melnerio.ui.viewmodels.MainActivityViewModel;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import u2.e_2;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class MainActivitySetStringAction extends SuspendLambda implements Function2 {
    public final MainActivityViewModel model;
    public final String value;

    public MainActivitySetStringAction(MainActivityViewModel model, String value, Continuation continuation) {
        // Arity 2 matches Function2: a coroutine scope plus the continuation.
        super(2, continuation);
        this.model = model;
        this.value = value;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MainActivitySetStringAction(this.model, this.value, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast but not kept, since create ignores its first argument. Anything that
        // is not a CoroutineScope or a Continuation throws ClassCastException here.
        MainActivitySetStringAction action = (MainActivitySetStringAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // invoke drops the body's return value and always returns Unit. The body has no suspension
        // point, so it finishes within this call.
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // e_2.z gets the resume value before the model is touched. On the invoke path that value
        // is always Unit.
        e_2.z(result);
        this.model.stringLiveData.j(this.value);
        return Unit.INSTANCE;
    }
}
