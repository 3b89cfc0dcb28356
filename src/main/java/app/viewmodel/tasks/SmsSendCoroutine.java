package app.viewmodel.tasks;

import android.content.Context;

import com.melnerio.ui.viewmodels.SmsViewModel;

public final class SmsSendCoroutine extends u8.c_2 {
    public Object L$0;
    public Object L$1;
    public Context L$2;
    public Object result;
    public int label;
    public final SmsViewModel this$0;

    public SmsSendCoroutine(SmsViewModel smsViewModel, s8.f_2 continuation) {
        super(continuation);
        this.this$0 = smsViewModel;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // Sets the top bit of label, e.g. 0 becomes Integer.MIN_VALUE, then re-enters
        // getContactName with this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getContactName(null, null, this);
    }
}
