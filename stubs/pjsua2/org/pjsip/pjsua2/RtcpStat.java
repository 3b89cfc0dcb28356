// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** RTCP statistics of a stream: what was sent and what was received. */
public class RtcpStat {
    private final RtcpStreamStat txStat, rxStat;

    RtcpStat(RtcpStreamStat txStat, RtcpStreamStat rxStat) {
        this.txStat = txStat;
        this.rxStat = rxStat;
    }

    public RtcpStreamStat getTxStat() { return txStat; }
    public RtcpStreamStat getRxStat() { return rxStat; }
}
