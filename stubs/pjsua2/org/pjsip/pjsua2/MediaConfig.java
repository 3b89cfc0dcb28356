// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Media settings. noVad decides whether silent frames are still sent as RTP (see Call.getStreamStat). */
public class MediaConfig {
    private boolean noVad;
    private long ecOptions, ecTailLen = 200;

    public boolean getNoVad() { return noVad; }
    public void setNoVad(boolean value) { noVad = value; }
    public long getEcOptions() { return ecOptions; }
    public void setEcOptions(long value) { ecOptions = value; }
    public long getEcTailLen() { return ecTailLen; }
    public void setEcTailLen(long value) { ecTailLen = value; }
}
