// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Log decoration flags (a SWIG proper enum, as the app calls swigValue()). */
public enum pj_log_decoration {
    PJ_LOG_HAS_TIME(16),
    PJ_LOG_HAS_MICRO_SEC(32),
    PJ_LOG_HAS_SENDER(64),
    PJ_LOG_HAS_NEWLINE(128),
    PJ_LOG_HAS_CR(256),
    PJ_LOG_HAS_SPACE(512),
    PJ_LOG_HAS_THREAD_ID(4096);

    private final int swigValue;

    pj_log_decoration(int swigValue) { this.swigValue = swigValue; }

    public final int swigValue() { return swigValue; }
}
