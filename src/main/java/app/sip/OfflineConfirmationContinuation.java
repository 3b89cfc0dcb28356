/*
 * Coroutine body for an OfflineCallingConfirmation screen. It logs the screen's number and the
 * size of its contact list, then launches OfflineConfirmationUiContinuation in a new scope. invoke
 * builds a copy through create and runs invokeSuspend on it. The launch returns a Job that is
 * dropped, so this body does not wait for the UI work. The new scope is not tied to the caller's,
 * so cancelling the caller leaves the UI coroutine running.
 */
package app.sip;

import android.util.Log;

import com.melnerio.ui.OfflineCallingConfirmation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class OfflineConfirmationContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OfflineCallingConfirmation confirmation;

    public OfflineConfirmationContinuation(OfflineCallingConfirmation confirmation, Continuation continuation) {
        super(2, continuation);
        this.confirmation = confirmation;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // The first argument is ignored; the copy keeps the screen and binds the new completion.
        return new OfflineConfirmationContinuation(confirmation, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        // Rethrows the exception carried in o if the previous step failed; invoke passes the unit
        // value.
        ResultKt.throwOnFailure(o);
        Log.d("OfflineCallingConfirmat", "onCreate: Number is " + confirmation.number);
        // If the screen's contactList is null, size throws NullPointerException and the UI
        // coroutine is never launched.
        Log.d("OfflineCallingConfirmat", "onCreate: SpeedDial list size is " + confirmation.contactList.size());
        // Uses the main dispatcher, unlike the IO dispatcher in the other continuations, before
        // passing on to OfflineConfirmationUiContinuation.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new OfflineConfirmationUiContinuation(confirmation, null));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        final Continuation continuation = (Continuation) completion;
        // The result of invokeSuspend is ignored; invoke always returns the unit value.
        OfflineConfirmationContinuation offlineConfirmationContinuation = (OfflineConfirmationContinuation) create((CoroutineScope) scope, continuation);
        Unit unit = Unit.INSTANCE;
        offlineConfirmationContinuation.invokeSuspend(unit);
        return unit;
    }
}
