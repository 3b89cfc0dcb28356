// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** SIP settings: credentials and outbound proxies (the first proxy picks the transport). */
public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() { return authCreds; }
    public StringVector getProxies() { return proxies; }
}
