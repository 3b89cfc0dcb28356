/*
 * Coroutine body that sends an SMS from a NewSms screen. invoke builds a copy through create and
 * runs invokeSuspend on it. invokeSuspend rethrows a failed prior result, then launches
 * sendSmsTask in a new scope over the IO dispatcher. Because that scope is separate, cancelling
 * the caller does not stop the send, and the returned Job is dropped.
 */
package app.sip;

import app.viewmodel.tasks.SendSmsTaskKt;
import com.melnerio.ui.NewSms;
import com.melnerio.ui.viewmodels.SmsViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SendSmsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NewSms sms;
    public final String number;
    public final String text;

    public SendSmsContinuation(NewSms sms, String number, String text, Continuation continuation) {
        super(2, continuation);
        this.sms = sms;
        this.number = number;
        this.text = text;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // The scope argument is not kept; the copy carries the screen, number, text and new
        // completion.
        return new SendSmsContinuation(sms, number, text, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        ResultKt.throwOnFailure(o);
        // The view model is read when invokeSuspend runs, not when this object is built.
        SmsViewModel viewModel = sms.getSmsViewModel();
        // The task is launched, and invokeSuspend returns the unit value straight after.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendSmsTaskKt.sendSmsTask(viewModel, number, sms, text, cont));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        final Continuation continuation = (Continuation) completion;
        // The result of invokeSuspend is ignored; invoke always returns the unit value.
        SendSmsContinuation sendSmsContinuation = (SendSmsContinuation) create((CoroutineScope) scope, continuation);
        Unit unit = Unit.INSTANCE;
        sendSmsContinuation.invokeSuspend(unit);
        return unit;
    }
}
