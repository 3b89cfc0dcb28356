package app.sip;

import com.melnerio.model.SmsThread;
import com.melnerio.ui.SpeedDialMore;
import com.melnerio.ui.viewmodels.SpeedDialViewModel;

/**
 * Looks up the SMS thread for phoneNumber through the SpeedDialMore view model.
 */
public final class LoadSmsThreadContinuation extends u8.h_2 implements A8.p_2 {
    public final SpeedDialMore more;
    public final String phoneNumber;

    public LoadSmsThreadContinuation(SpeedDialMore more, String phoneNumber, s8.f_2 continuation) {
        this.more = more;
        this.phoneNumber = phoneNumber;
        super(2, continuation);
    }

    @Override
    public final s8.f_2 d(Object o, s8.f_2 continuation) {
        return new LoadSmsThreadContinuation(more, phoneNumber, continuation);
    }

    @Override
    public final Object f(Object o) {
        u2.e_2.z(o);
        int i = SpeedDialMore.DEFAULT_VALUE;
        SpeedDialViewModel model = more.getViewModel();
        SmsThread thread;
        // A null phoneNumber skips the repository and yields null.
        if (phoneNumber != null) {
            thread = model.repository.getSmsThread(phoneNumber);
        } else {
            thread = null;
        }
        return thread;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        final s8.f_2 continuation = (s8.f_2) o1;
        // f runs on a fresh copy from d, so this instance's fields are reused across calls.
        return ((LoadSmsThreadContinuation) d((K8.x_2) o, continuation)).f(o8.k_2.a);
    }
}
