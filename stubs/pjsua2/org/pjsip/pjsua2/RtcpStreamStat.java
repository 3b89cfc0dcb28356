// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Packet counters of one direction. */
public class RtcpStreamStat {
    private final long pkt, loss;

    RtcpStreamStat(long pkt, long loss) {
        this.pkt = pkt;
        this.loss = loss;
    }

    public long getPkt() { return pkt; }
    public long getLoss() { return loss; }
}
