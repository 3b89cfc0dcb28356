// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Parameters of makeCall and hangup. */
public class CallOpParam {
    private final CallSetting opt;

    public CallOpParam(boolean useDefaultCallSetting) {
        opt = new CallSetting(useDefaultCallSetting);
    }

    public CallSetting getOpt() { return opt; }
}
