// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** INVITE session states, as CallInfo.getState() reports them. */
public final class pjsip_inv_state {
    public final static int PJSIP_INV_STATE_NULL = 0;
    public final static int PJSIP_INV_STATE_CALLING = 1;
    public final static int PJSIP_INV_STATE_INCOMING = 2;
    public final static int PJSIP_INV_STATE_EARLY = 3;
    public final static int PJSIP_INV_STATE_CONNECTING = 4;
    public final static int PJSIP_INV_STATE_CONFIRMED = 5;
    public final static int PJSIP_INV_STATE_DISCONNECTED = 6;
}
