/*
 * Coroutine body that looks up the SMS thread for a phone number through the view model of a
 * SpeedDialMore screen. invoke builds a copy through create with the given completion and runs
 * invokeSuspend on it, which returns the repository's SmsThread.
 */
package app.sip;

import com.melnerio.model.SmsThread;
import com.melnerio.ui.SpeedDialMore;
import com.melnerio.ui.viewmodels.SpeedDialViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadSmsThreadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SpeedDialMore more;
    public final String phoneNumber;

    public LoadSmsThreadContinuation(SpeedDialMore more, String phoneNumber, Continuation continuation) {
        super(2, continuation);
        this.more = more;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // The first argument is ignored; only the screen, the number and the new completion go
        // into the copy.
        return new LoadSmsThreadContinuation(more, phoneNumber, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        // Rethrows the exception carried in o if the previous step failed; invoke passes the unit
        // value.
        ResultKt.throwOnFailure(o);
        SpeedDialViewModel model = more.getViewModel();
        SmsThread thread;
        // A null number skips the repository, so the body's result is null.
        if (phoneNumber != null) {
            thread = model.getRepository().getSmsThread(phoneNumber);
        } else {
            thread = null;
        }
        return thread;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        final Continuation continuation = (Continuation) completion;
        // invokeSuspend runs on a fresh copy from create, so this instance's fields are reused
        // across calls.
        return ((LoadSmsThreadContinuation) create((CoroutineScope) scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
