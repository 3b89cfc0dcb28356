package app.sip;

import app.viewmodel.tasks.SendSmsTask;
import com.melnerio.ui.NewSms;
import com.melnerio.ui.viewmodels.SmsViewModel;

public final class SendSmsContinuation extends u8.h_2 implements A8.p_2 {
    public final NewSms sms;
    public final String number;
    public final String text;

    public SendSmsContinuation(NewSms sms, String number, String text, s8.f_2 continuation) {
        this.sms = sms;
        this.number = number;
        this.text = text;
        super(2, continuation);
    }

    @Override
    public final s8.f_2 d(Object o, s8.f_2 continuation) {
        return new SendSmsContinuation(sms, number, text, continuation);
    }

    @Override
    public final Object f(Object o) {
        u2.e_2.z(o);
        int i = NewSms.defaultMode;
        // The view model is read when f runs, not when this object is built.
        SmsViewModel value = (SmsViewModel) sms.smsViewModel.getValue();
        // The task goes to K8.A_2.r and f returns the unit value straight after.
        K8.A_2.r(K8.A_2.b(K8.I_2.b), null, new SendSmsTask(value, number, sms, text, null), 3);
        return o8.k_2.a;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        final s8.f_2 continuation = (s8.f_2) o1;
        // The result of f is ignored; invoke always returns the unit value.
        SendSmsContinuation sendSmsContinuation = (SendSmsContinuation) d((K8.x_2) o, continuation);
        o8.k_2 unit2 = o8.k_2.a;
        sendSmsContinuation.f(unit2);
        return unit2;
    }
}
