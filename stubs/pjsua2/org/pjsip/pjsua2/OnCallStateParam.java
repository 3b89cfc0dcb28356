// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Given to Call.onCallState; the new state is read through Call.getInfo(). */
public class OnCallStateParam {
}
