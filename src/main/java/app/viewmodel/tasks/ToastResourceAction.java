/*
 * Runs as a coroutine body that captures a Context and a resource id. create copies both for each
 * new continuation, and invoke runs the copy once with Unit, so the toast is shown within the
 * invoke call.
 */
package app.viewmodel.tasks;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Shows the string resource resId as a long toast. Its body matches
 * SettingsToastResourceAction.
 */
public final class ToastResourceAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The context is held by this object and by every copy that create makes.
     */
    public final Context context;
    public final int resId;

    public ToastResourceAction(Context context, int resId, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.resId = resId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // resId is copied as is. Whether it names a string is only found out when getString runs.
        return new ToastResourceAction(this.context, this.resId, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // A non-CoroutineScope first argument throws ClassCastException before anything is shown.
        ToastResourceAction action = (ToastResourceAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Never throws through invoke, because the resume value there is Unit.
        ResultKt.throwOnFailure(result);
        // Needs a thread with a Looper, such as the main thread. getString throws
        // Resources.NotFoundException for an id with no string.
        Toast.makeText(this.context, this.context.getString(this.resId), Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
