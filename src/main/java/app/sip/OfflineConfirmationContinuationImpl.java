/*
 * Continuation state for OfflineCallingConfirmation.fetchAccessNumber. On resumption it stores the
 * result and flags labelState, then calls fetchAccessNumber again with null arguments and itself
 * as the continuation.
 */
package app.sip;

import com.melnerio.ui.OfflineCallingConfirmation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OfflineConfirmationContinuationImpl extends ContinuationImpl {
    public final OfflineCallingConfirmation confirmation;
    public OfflineCallingConfirmation confirmationRef;

    public OfflineConfirmationContinuationImpl(OfflineCallingConfirmation confirmation, Continuation continuation) {
        super(continuation);
        this.confirmation = confirmation;
    }
    public int labelState;
    public Object result;

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        // 0x80000000 is the sign bit, so labelState turns negative while its lower bits keep their
        // value.
        this.labelState |= 0x80000000;
        return OfflineCallingConfirmation.fetchAccessNumber(confirmation, null, null, this);
    }
}
