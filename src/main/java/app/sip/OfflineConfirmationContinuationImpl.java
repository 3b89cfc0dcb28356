package app.sip;

import com.melnerio.ui.OfflineCallingConfirmation;

public final class OfflineConfirmationContinuationImpl extends u8.c_2 {
    public final OfflineCallingConfirmation confirmation;
    public OfflineCallingConfirmation confirmationRef;

    public OfflineConfirmationContinuationImpl(OfflineCallingConfirmation confirmation, s8.f_2 continuation) {
        this.confirmation = confirmation;
        super(continuation);
    }
    public int labelState;
    public Object result;

    @Override
    public final Object f(Object o) {
        this.result = o;
        // Sets only the top bit of labelState, keeping the lower bits, before passing this object
        // back to fetchAccessNumber.
        this.labelState |= 0x80000000;
        return OfflineCallingConfirmation.fetchAccessNumber(confirmation, null, null, this);
    }
}
