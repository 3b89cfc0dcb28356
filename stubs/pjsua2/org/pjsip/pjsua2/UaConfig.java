// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** User agent settings; libInit logs the user agent. */
public class UaConfig {
    String userAgent = "";

    public void setUserAgent(String value) { userAgent = value; }
}
