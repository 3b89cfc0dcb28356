/*
 * Runs as a coroutine body that captures only a Context. create builds a copy for a new
 * continuation, and invoke runs that copy once with Unit, showing the toast without suspending.
 */
package app.viewmodel.tasks;

import android.content.Context;
import android.widget.Toast;

import com.melnerio.R;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Shows a fixed string resource as a long toast. Its body is the same as
 * ToastDefaultMessageAction.
 */
public final class ToastMessageAction extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Shared by this object and by each copy that create builds.
     */
    public final Context context;

    public ToastMessageAction(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The first argument to create is ignored, so only the context carries over.
        return new ToastMessageAction(this.context, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast and dropped. A wrong type throws ClassCastException.
        ToastMessageAction action = (ToastMessageAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Through invoke the resume value is Unit, so this does not throw.
        ResultKt.throwOnFailure(result);
        Context context = this.context;
        // Toast.makeText needs a thread with a Looper, so the body has to run on one, like the
        // main thread.
        Toast.makeText(context, context.getString(R.string.internal_error), Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
