// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Media settings of an account (ipv6Use: a pjsua_ipv6_use value, default disabled = 0). */
public class AccountMediaConfig {
    private int ipv6Use;

    public int getIpv6Use() { return ipv6Use; }
    public void setIpv6Use(int value) { ipv6Use = value; }
}
