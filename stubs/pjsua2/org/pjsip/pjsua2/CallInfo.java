// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** A snapshot of a call, as getInfo() returns it. */
public class CallInfo {
    private static final String[] NAMES = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNCTD"};
    private final int state, lastStatusCode;
    private final CallMediaInfoVector media;

    CallInfo(int state, int lastStatusCode, CallMediaInfoVector media) {
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.media = media;
    }

    /** A pjsip_inv_state value. */
    public int getState() { return state; }
    /** pjsip's name of the state ("CALLING" ... "CONFIRMED", "DISCONNCTD"). */
    public String getStateText() { return NAMES[state]; }
    /** The last SIP status of the INVITE session (180, 200, 487 ...). */
    public int getLastStatusCode() { return lastStatusCode; }
    public CallMediaInfoVector getMedia() { return media; }
}
