package app.sip;

import app.viewmodel.tasks.LoadPinlessContacts;
import com.melnerio.ui.OfflineCalling;
import com.melnerio.ui.viewmodels.OfflineCallingViewModel;

public final class OfflineCallingContinuation extends u8.h_2 implements A8.p_2 {
    public final OfflineCalling calling;

    public OfflineCallingContinuation(OfflineCalling calling, s8.f_2 continuation) {
        this.calling = calling;
        super(2, continuation);
    }

    @Override
    public final s8.f_2 d(Object o, s8.f_2 continuation) {
        return new OfflineCallingContinuation(calling, continuation);
    }

    @Override
    public final Object f(Object o) {
        u2.e_2.z(o);
        int i = OfflineCalling.NO_FLAGS;
        // The view model is read when f runs, not when this object is built.
        OfflineCallingViewModel value = (OfflineCallingViewModel) calling.offlineCallingViewModel.getValue();
        // LoadPinlessContacts gets both the screen and its view model as read here.
        K8.A_2.r(K8.A_2.b(K8.I_2.b), null, new LoadPinlessContacts(calling, value, null), 3);
        return o8.k_2.a;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        final s8.f_2 continuation = (s8.f_2) o1;
        // The result of f is ignored; invoke always returns the unit value.
        OfflineCallingContinuation offlineCallingContinuation = (OfflineCallingContinuation) d((K8.x_2) o, continuation);
        o8.k_2 unit2 = o8.k_2.a;
        offlineCallingContinuation.f(unit2);
        return unit2;
    }
}
