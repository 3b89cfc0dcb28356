// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** One media line of a call: a pjmedia_type and a pjsua_call_media_status. */
public class CallMediaInfo {
    private final int type, status;

    CallMediaInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() { return type; }
    public int getStatus() { return status; }
}
