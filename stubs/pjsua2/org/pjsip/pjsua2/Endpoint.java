// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The library. Its state is process-wide, as pjsua's is: the Endpoint methods, Account and Call all
 * share it and synchronize on {@link #LOCK} (pjsua's global mutex). Callbacks from the "network"
 * run on the single worker thread created by libInit.
 */
public class Endpoint {
    static final Object LOCK = new Object();
    static final int NULL = 0, CREATED = 1, INITIALIZED = 2, RUNNING = 3;
    static int state = NULL;

    // pj status codes used in the thrown errors.
    static final int PJ_EINVAL = 70004, PJ_ENOTFOUND = 70006, PJ_ETOOMANY = 70010, PJ_EINVALIDOP = 70013,
            PJSIP_EINVALIDURI = 171039, PJSIP_EUNSUPTRANSPORT = 171060;

    static ExecutorService worker;
    static Thread workerThread;
    static volatile LogWriter writer;
    static volatile long logLevel, decor;
    static boolean noVad;
    static final List<Integer> transports = new ArrayList<>();
    static final Map<String, Integer> codecs = new LinkedHashMap<>();
    static final Account[] accounts = new Account[8];   // PJSUA_MAX_ACC
    static final Call[] calls = new Call[4];             // PJSUA_MAX_CALLS default
    static AudioMedia devMedia;                          // sound device, conference slot 0

    private final AudDevManager audDevManager = new AudDevManager();

    public Endpoint() {
    }

    public void libCreate() throws Exception {
        synchronized (LOCK) {
            if (state != NULL) throw error("libCreate()", PJ_EINVALIDOP);
            codecs.clear();
            for (String c : new String[] {"speex/16000/1", "speex/8000/1", "iLBC/8000/1", "GSM/8000/1",
                    "PCMU/8000/1", "PCMA/8000/1", "G722/16000/1"})
                codecs.put(c, c.startsWith("speex/16000") ? 130 : c.startsWith("speex/8000") ? 129 : 128);
            state = CREATED;
        }
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        synchronized (LOCK) {
            if (prmEpConfig == null) throw new NullPointerException("pj::EpConfig const & reference is null");
            if (state != CREATED) throw error("libInit()", PJ_EINVALIDOP);
            LogConfig lc = prmEpConfig.getLogConfig();
            writer = lc.getWriter();
            logLevel = Math.min(lc.getLevel(), lc.getConsoleLevel());
            decor = lc.getDecor();
            noVad = prmEpConfig.getMedConfig().getNoVad();
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "pjsua_0");
                t.setDaemon(true);
                workerThread = t;
                return t;
            });
            devMedia = new AudioMedia(0, null);
            state = INITIALIZED;
            log(4, "pjsua_core.c", "pjsua initialized, user agent \"" + prmEpConfig.getUaConfig().userAgent
                    + "\", VAD " + (noVad ? "off" : "on") + ", EC tail " + prmEpConfig.getMedConfig().getEcTailLen() + " ms");
        }
    }

    /**
     * The stub reads nothing from cfg beyond the null check and opens no socket; the returned id
     * is only the index of the type in transports, whereas pjsua binds a real socket for the
     * transport.
     */
    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        synchronized (LOCK) {
            if (cfg == null) throw new NullPointerException("pj::TransportConfig const & reference is null");
            if (state < INITIALIZED) throw error("transportCreate()", PJ_EINVALIDOP);
            int base = type & ~128;
            if (base < 1 || base > 3 || (type & ~(128 | 3)) != 0) throw error("transportCreate()", PJSIP_EUNSUPTRANSPORT);
            transports.add(type);
            log(4, "pjsua_core.c", "SIP " + transportName(type) + " transport created (stand-in: no socket is opened)");
            return transports.size() - 1;
        }
    }

    public void codecSetPriority(String codec_id, short priority) throws Exception {
        synchronized (LOCK) {
            if (state < INITIALIZED) throw error("codecSetPriority()", PJ_EINVALIDOP);
            if (priority < 0 || priority > 255) throw error("codecSetPriority()", PJ_EINVAL);
            boolean found = false;
            for (Map.Entry<String, Integer> e : codecs.entrySet())
                if (e.getKey().toLowerCase().startsWith(codec_id.toLowerCase())) {
                    e.setValue((int) priority);
                    found = true;
                    log(4, "pjsua_media.c", "Codec " + e.getKey() + " priority set to " + priority);
                }
            if (!found) throw error("codecSetPriority()", PJ_ENOTFOUND);
        }
    }

    public void libStart() throws Exception {
        synchronized (LOCK) {
            if (state != INITIALIZED) throw error("libStart()", PJ_EINVALIDOP);
            state = RUNNING;
            log(3, "pjsua_core.c", "PJSUA state changed: INIT --> RUNNING");
            for (Account a : accounts) if (a != null && a.registrar != null) a.register();
        }
    }

    /**
     * The stub only logs here and keeps no record of registered threads, so calls from threads
     * that were never registered are accepted as well.
     */
    public void libRegisterThread(String name) throws Exception {
        synchronized (LOCK) {
            if (state == NULL) throw error("libRegisterThread()", PJ_EINVALIDOP);
            log(5, "os_core_unix.c", "Thread " + name + " registered");
        }
    }

    public void libDestroy() throws Exception {
        ExecutorService w;
        synchronized (LOCK) {
            if (state == NULL) return;
            log(4, "pjsua_core.c", "Shutting down, hanging up calls and removing accounts");
            for (Call c : calls) if (c != null) c.disconnect();
            java.util.Arrays.fill(accounts, null);
            transports.clear();
            devMedia = null;
            log(4, "pjsua_core.c", "PJSUA destroyed");
            writer = null;
            w = worker;
            worker = null;
            state = NULL;
        }
        if (w != null) {
            w.shutdownNow();
            if (Thread.currentThread() != workerThread) w.awaitTermination(2, TimeUnit.SECONDS);
        }
    }

    public void delete() {
        try {
            libDestroy();
        } catch (Exception ignored) {
            // ~Endpoint ignores a failing destroy as well
        }
    }

    public void utilLogWrite(int prmLevel, String prmSender, String prmMsg) {
        log(prmLevel, prmSender, prmMsg);
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    // ---- shared plumbing for the other classes of the stand-in ----

    static Exception error(String title, int code) {
        String d;
        switch (code) {
            case PJ_EINVAL: d = "Invalid argument (PJ_EINVAL)"; break;
            case PJ_ENOTFOUND: d = "Not found (PJ_ENOTFOUND)"; break;
            case PJ_ETOOMANY: d = "Too many objects of the specified type (PJ_ETOOMANY)"; break;
            case PJ_EINVALIDOP: d = "Invalid operation (PJ_EINVALIDOP)"; break;
            case PJSIP_EINVALIDURI: d = "Invalid URI (PJSIP_EINVALIDURI)"; break;
            default: d = "Unsupported transport (PJSIP_EUNSUPTRANSPORT)";
        }
        return new Exception("Title:       " + title + "\nCode:        " + code + "\nDescription: " + d
                + "\nLocation:    pjsua2 stand-in\n");
    }

    /** Runs r on the worker thread, as pjsua delivers network events; nothing once destroyed. */
    static void post(Runnable r) {
        ExecutorService w = worker;
        if (w == null) return;
        try {
            w.execute(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    t.printStackTrace();   // a failing callback must not stop the worker
                }
            });
        } catch (RejectedExecutionException ignored) {
            // library destroyed meanwhile
        }
    }

    /** Sends one entry to the configured LogWriter, if its level passes, decorated per LogConfig.decor. */
    static void log(int level, String sender, String msg) {
        LogWriter w = writer;
        if (w == null || level > logLevel) return;
        StringBuilder b = new StringBuilder();
        LocalTime t = LocalTime.now();
        // Only the flags of pj_log_decoration are honoured, and pjlib's other decoration bits are
        // ignored here. With the default decor 25328, the bits 8192 and 16384 (THREAD_SWC and
        // INDENT, per LogConfig's comment) have no effect, leaving time, milliseconds, sender,
        // newline and space.
        if ((decor & pj_log_decoration.PJ_LOG_HAS_TIME.swigValue()) != 0)
            b.append(String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond()));
        if ((decor & pj_log_decoration.PJ_LOG_HAS_MICRO_SEC.swigValue()) != 0)
            b.append(String.format(".%03d", t.getNano() / 1_000_000));
        if (b.length() > 0) b.append(' ');
        if ((decor & pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue()) != 0) b.append(String.format("%14s ", sender));
        if ((decor & pj_log_decoration.PJ_LOG_HAS_THREAD_ID.swigValue()) != 0)
            b.append(String.format("%-12s ", Thread.currentThread().getName()));
        if ((decor & pj_log_decoration.PJ_LOG_HAS_SPACE.swigValue()) != 0) b.append(' ');
        b.append(msg);
        if ((decor & pj_log_decoration.PJ_LOG_HAS_CR.swigValue()) != 0) b.append('\r');
        if ((decor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0) b.append('\n');
        w.write(new LogEntry(level, b.toString()));
    }

    static String transportName(int type) {
        return new String[] {"", "UDP", "TCP", "TLS"}[type & 3] + ((type & 128) != 0 ? "6" : "");
    }

    /** The sip:/sips: URI inside s (a bare URI or a name-addr "Name" <uri>), or null when s is none. */
    static String sipUri(String s) {
        // This is a loose check: any text after the scheme passes as long as the host part is
        // non-empty and has no leading ';' or ':' and no space. pjsip's parser checks the full URI
        // grammar.
        if (s == null) return null;
        s = s.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) return null;
            s = s.substring(lt + 1, gt).trim();
        }
        String low = s.toLowerCase();
        int start = low.startsWith("sip:") ? 4 : low.startsWith("sips:") ? 5 : -1;
        if (start < 0) return null;
        String host = s.substring(start).replaceFirst("^[^@]*@", "");
        return host.isEmpty() || host.startsWith(";") || host.startsWith(":") || host.contains(" ") ? null : s;
    }

    /** The transport type a request to the (valid) uri needs: sips:/;transport= pick it, [v6] host adds IPv6. */
    static int transportFor(String uri) {
        String low = uri.toLowerCase();
        int type = low.startsWith("sips:") || low.contains(";transport=tls") ? 3 : low.contains(";transport=tcp") ? 2 : 1;
        String host = low.substring(low.indexOf(':') + 1).replaceFirst("^[^@]*@", "");
        return host.startsWith("[") ? type | 128 : type;
    }

    /** Brings every active call stream's packet counters up to now (called before any media change). */
    static void settleMedia() {
        long now = System.nanoTime();
        for (Call c : calls) if (c != null && c.media != null) c.media.settle(now);
    }

    /** The enabled codec with the highest priority, as the far end would pick it. */
    static String bestCodec() {
        String best = null;
        int prio = 0;
        for (Map.Entry<String, Integer> e : codecs.entrySet())
            if (e.getValue() > prio) {
                prio = e.getValue();
                best = e.getKey();
            }
        return best;
    }
}
