// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Media types (the stand-in's calls carry audio only). */
public final class pjmedia_type {
    public final static int PJMEDIA_TYPE_AUDIO = 1;
}
