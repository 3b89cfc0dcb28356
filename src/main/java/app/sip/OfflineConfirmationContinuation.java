package app.sip;

import com.melnerio.ui.OfflineCallingConfirmation;

public final class OfflineConfirmationContinuation extends u8.h_2 implements A8.p_2 {
    public final OfflineCallingConfirmation confirmation;

    public OfflineConfirmationContinuation(OfflineCallingConfirmation confirmation, s8.f_2 continuation) {
        this.confirmation = confirmation;
        super(2, continuation);
    }

    @Override
    public final s8.f_2 d(Object o, s8.f_2 continuation) {
        return new OfflineConfirmationContinuation(confirmation, continuation);
    }

    @Override
    public final Object f(Object o) {
        u2.e_2.z(o);
        // Logs under tag "OfflineCallingConfirmat"; contactList must not be null, or size()
        // throws.
        com.google.android.material.datepicker.f_2.u("onCreate: Number is ", confirmation.number,
                "OfflineCallingConfirmat");
        com.google.android.material.datepicker.f_2.s(confirmation.contactList.size(),
                "onCreate: SpeedDial list size is ", "OfflineCallingConfirmat");
        R8.e_2 dispatcher = K8.I_2.a;
        // Uses P8.n_2.a, unlike K8.I_2.b in the other continuations, before passing on to
        // OfflineConfirmationUiContinuation.
        K8.A_2.r(K8.A_2.b(P8.n_2.a), null, new OfflineConfirmationUiContinuation(confirmation, null), 3);
        return o8.k_2.a;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        final s8.f_2 continuation = (s8.f_2) o1;
        // The result of f is ignored; invoke always returns the unit value.
        OfflineConfirmationContinuation offlineConfirmationContinuation = (OfflineConfirmationContinuation) d((K8.x_2) o, continuation);
        o8.k_2 unit2 = o8.k_2.a;
        offlineConfirmationContinuation.f(unit2);
        return unit2;
    }
}
