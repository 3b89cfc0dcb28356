// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** One log line: msg is the decorated text, level its pjlib level (1 error .. 6 trace). */
public class LogEntry {
    private final int level;
    private final String msg;

    LogEntry(int level, String msg) {
        this.level = level;
        this.msg = msg;
    }

    public int getLevel() { return level; }
    public String getMsg() { return msg; }
}
