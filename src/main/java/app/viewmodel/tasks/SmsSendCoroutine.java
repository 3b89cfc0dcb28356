/*
 * Holds the suspension state of the view model's getContactName: the resume result, the label and
 * saved locals. On resume it re-enters getContactName with null arguments and itself as the
 * continuation, so the function continues from the saved state instead of starting over.
 */
package app.viewmodel.tasks;

import android.content.Context;

import com.melnerio.ui.viewmodels.SmsViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SmsSendCoroutine extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Context L$2;
    public Object result;
    public int label;
    public final SmsViewModel viewModel;

    public SmsSendCoroutine(SmsViewModel smsViewModel, Continuation continuation) {
        super(continuation);
        this.viewModel = smsViewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as a resumption; by the Kotlin coroutine convention the
        // callee clears it and continues from the stored label.
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.getContactName(null, null, this);
    }
}
