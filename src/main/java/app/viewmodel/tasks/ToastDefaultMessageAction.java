package app.viewmodel.tasks;

import android.content.Context;
import android.widget.Toast;

import A8.Function2;
import K8.CoroutineScope;
import o8.Unit;
import s8.Continuation;
import u2.e_2;
import u8.SuspendLambda;

/**
 * Shows the same fixed string resource as ToastMessageAction as a long toast; 1 is
 * Toast.LENGTH_LONG.
 */
public final class ToastDefaultMessageAction extends SuspendLambda implements Function2 {
    public final Context context;

    public ToastDefaultMessageAction(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ToastDefaultMessageAction(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ToastDefaultMessageAction action = (ToastDefaultMessageAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        Context context = this.context;
        // The toast is created here, so this body must run on a thread that has a Looper.
        Toast.makeText(context, context.getString(2131820844), 1).show();
        return Unit.INSTANCE;
    }
}
