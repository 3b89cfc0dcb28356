// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Endpoint configuration, read by libInit. */
public class EpConfig {
    private final UaConfig uaConfig = new UaConfig();
    private final LogConfig logConfig = new LogConfig();
    private final MediaConfig medConfig = new MediaConfig();

    public UaConfig getUaConfig() { return uaConfig; }
    public LogConfig getLogConfig() { return logConfig; }
    public MediaConfig getMedConfig() { return medConfig; }
}
