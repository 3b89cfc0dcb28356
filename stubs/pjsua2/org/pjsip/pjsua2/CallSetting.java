// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Call setting; all-zero counts mean "use pjsua's default" (one audio stream), as in pjsua2. */
public class CallSetting {
    private long audioCount, videoCount;

    CallSetting(boolean useDefaultValues) {
        audioCount = useDefaultValues ? 1 : 0;
    }

    public long getAudioCount() { return audioCount; }
    public void setAudioCount(long value) { audioCount = value; }
    public long getVideoCount() { return videoCount; }
    public void setVideoCount(long value) { videoCount = value; }
}
