// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Account state: regStatus is the last REGISTER answer (0 while none), regIsActive a live 2xx registration. */
public class AccountInfo {
    private final boolean regIsActive;
    private final int regStatus;

    AccountInfo(boolean regIsActive, int regStatus) {
        this.regIsActive = regIsActive;
        this.regStatus = regStatus;
    }

    public boolean getRegIsActive() { return regIsActive; }
    public int getRegStatus() { return regStatus; }
}
