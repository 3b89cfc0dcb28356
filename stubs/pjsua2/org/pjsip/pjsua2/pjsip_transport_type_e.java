// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** SIP transport types (the 6 variants are the base type | PJSIP_TRANSPORT_IPV6 = 128). */
public final class pjsip_transport_type_e {
    public final static int PJSIP_TRANSPORT_UDP = 1;
    public final static int PJSIP_TRANSPORT_TCP = 2;
    public final static int PJSIP_TRANSPORT_TLS = 3;
    public final static int PJSIP_TRANSPORT_UDP6 = 129;
    public final static int PJSIP_TRANSPORT_TCP6 = 130;
    public final static int PJSIP_TRANSPORT_TLS6 = 131;
}
