// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

/**
 * A port of the audio conference bridge: the sound device (slot 0, both capture and playback) or
 * a call's audio stream. As in pjsua2, adjustRxLevel scales the signal the bridge sends to this
 * port (for a call: what the far end hears, so 0 mutes the microphone to it) and adjustTxLevel the
 * signal this port sends into the bridge (for a call: what is heard from the far end).
 *
 * <p>A call port counts 20 ms frames while its media is active: every frame is received from the
 * far end; a frame is sent unless it is silent with VAD on (MediaConfig.noVad false). A frame is
 * silent when the capture device does not transmit to this port, or either level on that path is 0.
 */
public class AudioMedia extends Media {
    static final long FRAME_NANOS = 20_000_000L;
    final int slot;
    final Call call;                       // null for the sound device
    final Set<AudioMedia> sinks = new HashSet<>();
    float toPortLevel = 1f, fromPortLevel = 1f;
    boolean removed;
    long txFrames, rxFrames, markNanos = System.nanoTime();

    AudioMedia(int slot, Call call) {
        this.slot = slot;
        this.call = call;
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void adjustRxLevel(float level) throws Exception {
        synchronized (Endpoint.LOCK) {
            check(level, "adjustRxLevel()");
            toPortLevel = level;
            Endpoint.log(4, "pjsua_aud.c", "Port " + slot + ": level of the signal to the port set to " + level);
        }
    }

    public void adjustTxLevel(float level) throws Exception {
        synchronized (Endpoint.LOCK) {
            check(level, "adjustTxLevel()");
            fromPortLevel = level;
            Endpoint.log(4, "pjsua_aud.c", "Port " + slot + ": level of the signal from the port set to " + level);
        }
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (sink == null) throw new NullPointerException("pj::AudioMedia const & reference is null");
            if (!live() || !sink.live()) throw Endpoint.error("startTransmit()", Endpoint.PJ_EINVAL);
            Endpoint.settleMedia();
            sinks.add(sink);
            Endpoint.log(4, "pjsua_aud.c", "Port " + slot + " transmitting to port " + sink.slot);
        }
    }

    private void check(float level, String title) throws Exception {
        if (level < 0 || !live()) throw Endpoint.error(title, Endpoint.PJ_EINVAL);
        Endpoint.settleMedia();
    }

    private boolean live() {
        return !removed && (call != null || this == Endpoint.devMedia);
    }

    /** True when the frame this call port gets from the bridge carries sound. */
    boolean hasSignal() {
        AudioMedia dev = Endpoint.devMedia;
        return dev != null && dev.sinks.contains(this) && toPortLevel > 0 && dev.fromPortLevel > 0;
    }

    /** Adds the whole frames since the last mark to the counters (call ports, under LOCK). */
    void settle(long now) {
        long n = (now - markNanos) / FRAME_NANOS;
        if (n <= 0) return;
        markNanos += n * FRAME_NANOS;
        if (removed || call == null) return;
        rxFrames += n;
        if (Endpoint.noVad || hasSignal()) txFrames += n;
    }
}
