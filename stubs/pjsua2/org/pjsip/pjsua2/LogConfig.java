// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/** Logging settings: entries up to min(level, consoleLevel) go to the writer, decorated per decor. */
public class LogConfig {
    private long level = 5, consoleLevel = 4;
    // pjsua's default: SENDER | TIME | MICRO_SEC | NEWLINE | SPACE | THREAD_SWC | INDENT
    private long decor = 25328;
    private LogWriter writer;

    public long getLevel() { return level; }
    public void setLevel(long value) { level = value; }
    public long getConsoleLevel() { return consoleLevel; }
    public void setConsoleLevel(long value) { consoleLevel = value; }
    public long getDecor() { return decor; }
    public void setDecor(long value) { decor = value; }
    public LogWriter getWriter() { return writer; }
    public void setWriter(LogWriter value) { writer = value; }
}
