// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Receives the library's log entries once set in LogConfig and passed to libInit; override write. */
public class LogWriter {
    public void write(LogEntry entry) {
    }
}
