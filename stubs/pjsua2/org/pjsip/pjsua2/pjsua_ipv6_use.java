// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** IPv6 use of an account's media (the default, 0, is disabled). */
public final class pjsua_ipv6_use {
    public final static int PJSUA_IPV6_ENABLED = 1;
}
