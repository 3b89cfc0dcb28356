/*
 * Runs as a coroutine body that captures a Context and a resource id. create copies both for a new
 * continuation, and invoke runs the copy once with Unit, so the toast is shown within the invoke
 * call.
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
 * Shows the string resource resId as a long toast. getString throws
 * Resources.NotFoundException when resId names no string.
 */
public final class SettingsToastResourceAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The context is held for the life of this object and of every copy made by create.
     */
    public final Context context;
    public final int resId;

    public SettingsToastResourceAction(Context context, int resId, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.resId = resId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // resId is copied unchanged. Any checking happens only when getString runs.
        return new SettingsToastResourceAction(this.context, this.resId, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope is cast and dropped. A non-CoroutineScope argument throws ClassCastException.
        SettingsToastResourceAction action = (SettingsToastResourceAction) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Never throws through invoke, because the resume value there is Unit.
        ResultKt.throwOnFailure(result);
        // Toast.makeText needs a thread with a Looper, so this body has to run on such a thread,
        // like the main one.
        Toast.makeText(this.context, this.context.getString(this.resId), Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
