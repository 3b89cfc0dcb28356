// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Statistics of one call stream. */
public class StreamStat {
    private final RtcpStat rtcp;

    StreamStat(RtcpStat rtcp) { this.rtcp = rtcp; }

    public RtcpStat getRtcp() { return rtcp; }
}
