// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Registration settings; an empty registrarUri means the account does not register. */
public class AccountRegConfig {
    private String registrarUri = "";

    public String getRegistrarUri() { return registrarUri; }
    public void setRegistrarUri(String value) { registrarUri = value; }
}
