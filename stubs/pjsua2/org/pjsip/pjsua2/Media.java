// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Base of the media objects; Call.getMedia returns the call's AudioMedia through it. */
public class Media {
    Media() {
    }
}
