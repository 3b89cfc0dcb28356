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
 * Shows the string resource resId as a long toast; 1 is Toast.LENGTH_LONG. getString throws
 * Resources.NotFoundException when resId names no string.
 */
public final class SettingsToastResourceAction extends SuspendLambda implements Function2 {
    public final Context context;
    public final int resId;

    public SettingsToastResourceAction(Context context, int i, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.resId = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SettingsToastResourceAction(this.context, this.resId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SettingsToastResourceAction action = (SettingsToastResourceAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        e_2.z(obj);
        // The toast is created here, so this body needs a thread that has a Looper.
        Toast.makeText(this.context, this.context.getString(this.resId), 1).show();
        return Unit.INSTANCE;
    }
}
