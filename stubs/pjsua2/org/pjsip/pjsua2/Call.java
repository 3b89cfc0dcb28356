// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

/**
 * A call. makeCall reports CALLING to onCallState before it returns (as pjsua does); then, on the
 * worker thread, the far end rings (EARLY, 180), answers with SDP (onCallMediaState, one active
 * audio stream on a new conference port), CONNECTING and CONFIRMED (200). hangup before the answer
 * sends CANCEL (DISCONNECTED with 487 on the worker thread); after it, BYE (DISCONNECTED with 200
 * at once). After the DISCONNECTED callback the call id is released and getInfo throws.
 */
public class Call {
    private static final int[] NEXT = {pjsip_inv_state.PJSIP_INV_STATE_EARLY, -1,
            pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED};
    private final Account acc;
    private int id;
    int state = pjsip_inv_state.PJSIP_INV_STATE_NULL, lastStatusCode;
    boolean audio, cancelling, deleted;
    AudioMedia media;
    String remoteUri, codec;
    long confirmedNanos, endedNanos;
    final StringBuilder dtmfSent = new StringBuilder();

    public Call(Account acc, int call_id) {
        if (acc == null) throw new NullPointerException("pj::Account & reference is null");
        this.acc = acc;
        this.id = call_id;
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() throws Exception {
        synchronized (Endpoint.LOCK) {
            alive("getInfo()");
            CallMediaInfoVector v = new CallMediaInfoVector();
            if (audio) v.items.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, streaming()
                    ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE));
            return new CallInfo(state, lastStatusCode, v);
        }
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (prm == null) throw new NullPointerException("pj::CallOpParam const & reference is null");
            if (Endpoint.state != Endpoint.RUNNING || id != -1 || deleted) throw Endpoint.error("makeCall()", Endpoint.PJ_EINVALIDOP);
            if (!acc.valid()) throw Endpoint.error("makeCall()", Endpoint.PJ_EINVAL);
            String uri = Endpoint.sipUri(dst_uri);
            if (uri == null) throw Endpoint.error("makeCall()", Endpoint.PJSIP_EINVALIDURI);
            String next = acc.proxies.isEmpty() ? uri : acc.proxies.get(0);
            if (!Endpoint.transports.contains(Endpoint.transportFor(next)))
                throw Endpoint.error("makeCall()", Endpoint.PJSIP_EUNSUPTRANSPORT);
            int free = 0;
            while (free < Endpoint.calls.length && Endpoint.calls[free] != null) free++;
            if (free == Endpoint.calls.length) throw Endpoint.error("makeCall()", Endpoint.PJ_ETOOMANY);
            CallSetting opt = prm.getOpt();
            audio = opt.getAudioCount() > 0 || opt.getVideoCount() == 0;
            remoteUri = uri;
            id = free;
            Endpoint.calls[id] = this;
            Endpoint.log(3, "pjsua_call.c", "Making call with acc #" + acc.id + " to " + uri);
            for (int step = 0; step < NEXT.length; step++) {
                final int s = step;
                Endpoint.post(() -> advance(s));
            }
            setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
        }
    }

    /** One step of the far end's answer, on the worker thread; skipped once the call is ending. */
    private void advance(int step) {
        synchronized (Endpoint.LOCK) {
            if (!live() || cancelling || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
            if (NEXT[step] >= 0) {
                if (NEXT[step] == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) confirmedNanos = System.nanoTime();
                setState(NEXT[step], step == 0 ? 180 : 200);
            } else if (audio) {
                codec = Endpoint.bestCodec();
                int slot = 1;
                while (slotUsed(slot)) slot++;
                media = new AudioMedia(slot, this);
                Endpoint.log(4, "pjsua_media.c", "Call " + id + ": audio " + codec + " active on conference port " + slot);
                if (!deleted) onCallMediaState(new OnCallMediaStateParam());
            }
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (prm == null) throw new NullPointerException("pj::CallOpParam const & reference is null");
            alive("hangup()");
            if (cancelling || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
            if (state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                Endpoint.log(3, "pjsua_call.c", "Call " + id + " hanging up: sending BYE");
                disconnect();
            } else {
                cancelling = true;
                Endpoint.log(3, "pjsua_call.c", "Call " + id + " hanging up: sending CANCEL");
                Endpoint.post(() -> {
                    synchronized (Endpoint.LOCK) {
                        if (live()) disconnect();
                    }
                });
            }
        }
    }

    public void dialDtmf(String digits) throws Exception {
        synchronized (Endpoint.LOCK) {
            alive("dialDtmf()");
            if (digits == null) throw new NullPointerException("null string");
            if (!streaming()) throw Endpoint.error("dialDtmf()", Endpoint.PJ_EINVALIDOP);
            if (digits.isEmpty() || !digits.matches("[0-9*#A-Da-d]+")) throw Endpoint.error("dialDtmf()", Endpoint.PJ_EINVAL);
            dtmfSent.append(digits.toUpperCase());
            Endpoint.log(4, "pjsua_aud.c", "Call " + id + " dialing DTMF " + digits);
        }
    }

    /** The call's media at med_idx (an AudioMedia while the stream is active), else null. */
    public Media getMedia(long med_idx) {
        synchronized (Endpoint.LOCK) {
            return live() && med_idx == 0 && streaming() ? media : null;
        }
    }

    /**
     * Packet counts of the stream (see AudioMedia for what is counted); no loss, as nothing
     * crosses a network. Takes an int: the binding's unsigned parameter is a long, but the app
     * passes an Int, which Kotlin does not widen.
     */
    public StreamStat getStreamStat(int med_idx) throws Exception {
        synchronized (Endpoint.LOCK) {
            alive("getStreamStat()");
            if (med_idx != 0 || !audio) throw Endpoint.error("getStreamStat()", Endpoint.PJ_EINVAL);
            if (media == null) throw Endpoint.error("getStreamStat()", Endpoint.PJ_ENOTFOUND);
            Endpoint.settleMedia();
            return new StreamStat(new RtcpStat(new RtcpStreamStat(media.txFrames, 0), new RtcpStreamStat(media.rxFrames, 0)));
        }
    }

    /** A text report of the call and (with_media) its audio port, levels, counters and DTMF sent. */
    public String dump(boolean with_media, String indent) throws Exception {
        synchronized (Endpoint.LOCK) {
            alive("dump()");
            long secs = confirmedNanos == 0 ? 0 : ((endedNanos != 0 ? endedNanos : System.nanoTime()) - confirmedNanos) / 1_000_000_000L;
            StringBuilder b = new StringBuilder();
            b.append(indent).append('[').append(new CallInfo(state, lastStatusCode, null).getStateText()).append("] To: ")
                    .append(remoteUri).append(", last status ").append(lastStatusCode).append('\n')
                    .append(indent).append(String.format("  Call time: %02dh:%02dm:%02ds", secs / 3600, secs / 60 % 60, secs % 60));
            if (with_media && media != null) {
                Endpoint.settleMedia();
                AudioMedia dev = Endpoint.devMedia;
                b.append('\n').append(indent).append("  #0 audio ").append(codec).append(", sendrecv, conference port ")
                        .append(media.slot).append(acc.ipv6Use != 0 ? ", IPv6" : "").append(acc.iceEnabled ? ", ICE" : "")
                        .append('\n').append(indent).append(String.format("     level to call %.2f, level from call %.2f,"
                                + " microphone to call: %s, call to speaker: %s", media.toPortLevel, media.fromPortLevel,
                                dev != null && dev.sinks.contains(media) ? "yes" : "no",
                                dev != null && media.sinks.contains(dev) ? "yes" : "no"))
                        .append('\n').append(indent).append("     TX pkt ").append(media.txFrames).append(", RX pkt ")
                        .append(media.rxFrames).append(", loss 0");
                if (dtmfSent.length() > 0) b.append('\n').append(indent).append("     DTMF sent: ").append(dtmfSent);
            }
            return b.toString();
        }
    }

    /** Frees the object; an active call is ended without further callbacks, as ~Call does. */
    public void delete() {
        synchronized (Endpoint.LOCK) {
            if (deleted) return;
            deleted = true;
            if (live() && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                Endpoint.log(3, "pjsua_call.c", "Call " + id + " deleted while active: hanging up");
                disconnect();
            }
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    private static boolean slotUsed(int slot) {
        for (Call c : Endpoint.calls) if (c != null && c.media != null && c.media.slot == slot) return true;
        return false;
    }

    private boolean streaming() {
        return media != null && !media.removed;
    }

    private boolean live() {
        return id >= 0 && id < Endpoint.calls.length && Endpoint.calls[id] == this;
    }

    private void alive(String title) throws Exception {
        if (deleted || !live()) throw Endpoint.error(title, Endpoint.PJ_EINVAL);
    }

    private void setState(int newState, int code) {
        state = newState;
        lastStatusCode = code;
        Endpoint.log(3, "pjsua_call.c", "Call " + id + " state changed to " + new CallInfo(state, code, null).getStateText());
        if (!deleted) onCallState(new OnCallStateParam());
    }

    /**
     * Ends the call (under LOCK): stops the stream, reports DISCONNECTED (the final counters stay
     * readable through getStreamStat and dump inside that callback, as pjsua frees media after it),
     * then frees the port and the call id.
     */
    void disconnect() {
        Endpoint.settleMedia();
        endedNanos = System.nanoTime();
        int code = state >= pjsip_inv_state.PJSIP_INV_STATE_CONNECTING ? 200 : 487;
        if (media != null) media.removed = true;
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        if (media != null) {
            media.sinks.clear();
            if (Endpoint.devMedia != null) Endpoint.devMedia.sinks.remove(media);
            media = null;
        }
        if (live()) Endpoint.calls[id] = null;
        id = -1;
    }
}
