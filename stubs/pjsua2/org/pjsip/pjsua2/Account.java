// Stand-in for pjproject's pjsua2 binding, for builds and tests where the native library can't run.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * A SIP account. create/modify copy the AccountConfig; with a registrar URI the account registers
 * once the library is started, and the answer comes to onRegState on the worker thread: 200 with
 * credentials, 401 without, 503 when no transport was created for the registrar (or first proxy).
 */
public class Account {
    static final long REG_TIMEOUT_SEC = 300;   // AccountRegConfig.timeoutSec default
    int id = -1;
    String idUri, registrar, signature;
    List<String> proxies = new ArrayList<>();
    int credCount, ipv6Use;
    boolean iceEnabled, regActive;
    int regStatus;

    public Account() {
    }

    public void create(AccountConfig cfg) throws Exception {
        create(cfg, false);
    }

    public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (cfg == null) throw new NullPointerException("pj::AccountConfig const & reference is null");
            if (Endpoint.state < Endpoint.INITIALIZED || id >= 0) throw Endpoint.error("create()", Endpoint.PJ_EINVALIDOP);
            int free = 0;
            while (free < Endpoint.accounts.length && Endpoint.accounts[free] != null) free++;
            if (free == Endpoint.accounts.length) throw Endpoint.error("create()", Endpoint.PJ_ETOOMANY);
            apply(cfg, "create()");
            id = free;
            Endpoint.accounts[id] = this;
            Endpoint.log(4, "pjsua_acc.c", "Account " + idUri + " added with id " + id + (makeDefault ? " (default)" : ""));
            if (registrar != null && Endpoint.state == Endpoint.RUNNING) register();
        }
    }

    /** Replaces the settings; re-registers when the registration-related ones changed. */
    public void modify(AccountConfig cfg) throws Exception {
        synchronized (Endpoint.LOCK) {
            if (cfg == null) throw new NullPointerException("pj::AccountConfig const & reference is null");
            if (!valid()) throw Endpoint.error("modify()", Endpoint.PJ_EINVAL);
            String before = signature;
            apply(cfg, "modify()");
            Endpoint.log(4, "pjsua_acc.c", "Account " + idUri + " modified");
            if (signature.equals(before)) return;
            if (registrar != null) {
                if (Endpoint.state == Endpoint.RUNNING) register();
            } else {
                regActive = false;
                regStatus = 0;
            }
        }
    }

    public AccountInfo getInfo() throws Exception {
        synchronized (Endpoint.LOCK) {
            if (!valid()) throw Endpoint.error("getInfo()", Endpoint.PJ_EINVAL);
            // Only the registration flag and status are filled here, unlike pjsua2's AccountInfo,
            // which also carries the URI, expiry, status text and online status.
            return new AccountInfo(regActive, regStatus);
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    boolean valid() {
        return id >= 0 && Endpoint.accounts[id] == this;
    }

    private void apply(AccountConfig cfg, String title) throws Exception {
        String uri = Endpoint.sipUri(cfg.getIdUri());
        String reg = cfg.getRegConfig().getRegistrarUri();
        reg = reg == null || reg.isEmpty() ? null : Endpoint.sipUri(reg);
        if (uri == null || (reg == null && !cfg.getRegConfig().getRegistrarUri().isEmpty()))
            throw Endpoint.error(title, Endpoint.PJSIP_EINVALIDURI);
        List<String> px = new ArrayList<>();
        for (String p : cfg.getSipConfig().getProxies().items) {
            if (Endpoint.sipUri(p) == null) throw Endpoint.error(title, Endpoint.PJSIP_EINVALIDURI);
            px.add(Endpoint.sipUri(p));
        }
        idUri = cfg.getIdUri();
        registrar = reg;
        proxies = px;
        credCount = cfg.getSipConfig().getAuthCreds().items.size();
        ipv6Use = cfg.getMediaConfig().getIpv6Use();
        iceEnabled = cfg.getNatConfig().getIceEnabled();
        StringBuilder sig = new StringBuilder(idUri + "|" + registrar + "|" + proxies);
        for (AuthCredInfo c : cfg.getSipConfig().getAuthCreds().items)
            sig.append('|').append(c.scheme).append(c.realm).append(c.username).append(c.dataType).append(c.data);
        signature = sig.toString();
    }

    /** Sends REGISTER (under LOCK): the answer arrives on the worker thread unless settings change first. */
    void register() {
        regActive = false;
        regStatus = 0;
        final String sent = signature;
        Endpoint.log(4, "pjsua_acc.c", "Account " + idUri + ": sending REGISTER to " + registrar);
        Endpoint.post(() -> {
            synchronized (Endpoint.LOCK) {
                if (!valid() || !sent.equals(signature)) return;
                String next = proxies.isEmpty() ? registrar : proxies.get(0);
                // Any credential gives 200 here, whatever its realm, user name or password, and no
                // REGISTER goes over the network; a real registrar checks the credentials and
                // sends its own answer.
                int code = !Endpoint.transports.contains(Endpoint.transportFor(next)) ? 503 : credCount == 0 ? 401 : 200;
                String reason = code == 200 ? "OK" : code == 401 ? "Unauthorized" : "Service Unavailable";
                // The expiration is always the fixed 300 seconds here, whereas in pjsua2 it comes
                // from the registrar's answer.
                long expiration = code == 200 ? REG_TIMEOUT_SEC : 0;
                regStatus = code;
                regActive = code == 200;
                Endpoint.log(code == 200 ? 3 : 2, "pjsua_acc.c", code == 200
                        ? idUri + ": registration success, status=200 (OK), will re-register in " + expiration + " seconds"
                        : idUri + ": registration failed, status=" + code + " (" + reason + ")");
                onRegState(new OnRegStateParam(code, reason, expiration));
            }
        });
    }
}
