// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Registration result given to Account.onRegState. */
public class OnRegStateParam {
    private final int code;
    private final String reason;
    private final long expiration;

    OnRegStateParam(int code, String reason, long expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public int getCode() { return code; }
    public String getReason() { return reason; }
    public long getExpiration() { return expiration; }
}
