// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Account settings; Account.create and modify copy them, so later edits need modify. */
public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();

    public String getIdUri() { return idUri; }
    public void setIdUri(String value) { idUri = value; }
    public AccountRegConfig getRegConfig() { return regConfig; }
    public AccountSipConfig getSipConfig() { return sipConfig; }
    public AccountNatConfig getNatConfig() { return natConfig; }
    public AccountMediaConfig getMediaConfig() { return mediaConfig; }

    /** Copies the values in, as the SWIG setter of a struct member does. */
    public void setMediaConfig(AccountMediaConfig value) { mediaConfig.setIpv6Use(value.getIpv6Use()); }
}
