// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Given to Call.onCallMediaState; the media are read through Call.getInfo() and Call.getMedia(). */
public class OnCallMediaStateParam {
}
