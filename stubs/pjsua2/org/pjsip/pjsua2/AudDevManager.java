// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Sound device access. Capture and playback are one conference port (slot 0), as in pjsua2. */
public class AudDevManager {
    public AudioMedia getCaptureDevMedia() throws Exception { return dev("getCaptureDevMedia()"); }
    public AudioMedia getPlaybackDevMedia() throws Exception { return dev("getPlaybackDevMedia()"); }

    private static AudioMedia dev(String title) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (Endpoint.devMedia == null) throw Endpoint.error(title, Endpoint.PJ_EINVALIDOP);
            return Endpoint.devMedia;
        }
    }
}
