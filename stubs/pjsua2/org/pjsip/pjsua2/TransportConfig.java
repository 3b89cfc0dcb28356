// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Transport settings for Endpoint.transportCreate (defaults only: any port, no socket is opened). */
public class TransportConfig {
}
