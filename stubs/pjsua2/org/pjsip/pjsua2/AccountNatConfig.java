// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** NAT settings of an account. */
public class AccountNatConfig {
    private boolean iceEnabled;

    public boolean getIceEnabled() { return iceEnabled; }
    public void setIceEnabled(boolean value) { iceEnabled = value; }
}
