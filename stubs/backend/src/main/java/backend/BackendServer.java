// A stand-in for the app's own server (the "mobile_api" that InterfaceAPI calls), which cannot be had:
// it answers every method InterfaceAPI declares, on a loopback port, from state kept in memory.
// Run on its own: see README.md ("Stand-ins"). Only the JDK's HTTP server and Gson.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests go to /{api}/{method}, api being mobile_api or mobile_api_sandbox. A POST carries a JSON
 * RequestGeneral {method, params} (params positional, or an object) or form fields; a GET carries
 * query parameters. An unknown session token gets status "session_expired"; where the answer has no
 * status field (lists, Boolean, SIP credentials) it gets HTTP 500 instead.
 */
public class BackendServer {

    static class Account {
        String email, password, phone, name, customerId, pendingOrder = "";
        // The social login (type and token) a social sign-up gave the account, if any.
        String socialType, socialToken;
        boolean hasPin;
        final String sipUser, sipPassword;
        final Map<String, JsonObject> speedDials = new LinkedHashMap<>();
        final List<String> pinless = new ArrayList<>();
        final List<String> orders = new ArrayList<>();

        Account(String email, String password, String phone, String name, boolean hasPin, String customerId) {
            this.email = email;
            this.password = password;
            this.phone = phone;
            this.name = name;
            this.hasPin = hasPin;
            this.customerId = customerId;
            this.sipUser = "sip" + customerId;
            this.sipPassword = "pw" + customerId;
        }
    }

    // Products that createGoogleOrder sells: id, name, amount.
    static final String[][] PRODUCTS = {{"credit_5", "5 credit", "5.00"}, {"credit_10", "10 credit", "10.00"}};
    // Rates by calling prefix: prefix, ISO code, country, access number, rate a minute.
    static final String[][] RATES = {
            {"44", "GB", "United Kingdom", "442030000000", "0.02"},
            {"33", "FR", "France", "33170000000", "0.03"},
            {"40", "RO", "Romania", "40310000000", "0.04"},
            {"1", "US", "United States", "12125550000", "0.01"}};

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<Long, String[]> sms = new HashMap<>();          // id -> session token, destination, status
    final Map<String, JsonObject> orders = new HashMap<>();    // order id -> order
    final Map<String, String> notificationTokens = new HashMap<>(); // token -> session token
    final Map<String, String> oneTimePasswords = new HashMap<>();
    final List<String> notificationEvents = new ArrayList<>();
    final List<String> debugLogs = new ArrayList<>();
    final AtomicLong ids = new AtomicLong(1000);
    /** Whether an account without a PIN is offered the buy buttons on Welcome; a test can turn them off. */
    public volatile boolean welcomeButtons = true;
    private HttpServer server;

    public BackendServer() {
        accounts.add(new Account("user@example.com", "secret", "15550100", "Main line", true, "101"));
        accounts.add(new Account("nopin@example.com", "secret", "15550101", "New customer", false, "102"));
        accounts.add(new Account("home@example.com", "secret", "15550199", "Home", true, "103"));
        accounts.add(new Account("office@example.com", "secret", "15550199", "Office", true, "104"));
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + backend.baseUrl());
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int code = 200;
        Object answer;
        if (path.length != 3 || !(path[1].equals("mobile_api") || path[1].equals("mobile_api_sandbox"))) {
            code = 404;
            answer = status("failed", "Unknown path");
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestURI().getRawQuery(), body);
            synchronized (this) {
                try {
                    answer = call(path[2], request);
                } catch (SessionExpired e) {
                    code = 500;
                    answer = status("session_expired", "Session expired");
                }
            }
            if (answer == null) {
                code = 404;
                answer = status("failed", "Unknown method " + path[2]);
            }
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The method's answer, or null for an unknown method. */
    Object call(String method, Request r) {
        switch (method) {
            // The list: username, password, auth type, the social account (an object), create account.
            case "authenticate": return authenticate(r.param(0, "username"), r.param(1, "password"), r.param(3, "account_info"));
            // CreateAccount's list: store id, email, password, first name, last name, currency id, newsletter, "1",
            // social type, provider, token.
            case "createAccount": return createAccount(r.param(1, "email"), r.param(2, "password"), r.param(8, "type"), r.param(10, "token"));
            case "resetPassword": {
                boolean known = accounts.stream().anyMatch(a -> a.email.equalsIgnoreCase(r.param(-1, "email")));
                return status(known ? "successful" : "failed", known ? "A link to reset your password was sent to "
                        + r.param(-1, "email") : "No account uses this email address.");
            }
            case "generateOneTimePassword": {
                String number = r.param(0, "number");
                if (number == null || !number.matches("\\+?[0-9]{6,15}"))
                    return status("failed", "Invalid phone number");
                oneTimePasswords.put(number, String.valueOf(100000 + ids.incrementAndGet() % 900000));
                return status("successful", "A code was sent to " + number);
            }
            case "getProvisioning": {
                Account a = strict(r.param(-1, "session_token"));
                JsonObject sip = new JsonObject();
                sip.addProperty("domain", "sip.localhost");
                sip.addProperty("proxy", "sip.localhost");
                sip.addProperty("transport", "udp");
                sip.addProperty("username", a.sipUser);
                sip.addProperty("password", a.sipPassword);
                sip.addProperty("debug_level", 1);
                return sip;
            }
            case "getSpeedDials": return speedDials(strict(r.param(0, "session_token")));
            case "setSpeedDial": {
                Account a = strict(r.param(0, "session_token"));
                String position = r.param(1, "position"), number = r.param(2, "number");
                if (number == null || number.isEmpty()) {
                    a.speedDials.remove(position);
                } else {
                    JsonObject dial = new JsonObject();
                    dial.addProperty("position", position);
                    dial.addProperty("number", number);
                    dial.addProperty("name", r.param(3, "name"));
                    a.speedDials.put(position, dial);
                }
                return Boolean.TRUE;
            }
            case "getRatesForNumbers": {
                strict(r.param(0, "session_token"));
                JsonArray list = new JsonArray();
                for (JsonElement number : r.params().get(1).getAsJsonArray()) {
                    String[] rate = rateFor(number.getAsString());
                    if (rate != null) list.add(rate(rate));
                }
                JsonObject result = new JsonObject();
                result.add("numbers_rates_list", list);
                return result;
            }
            case "sendSms": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                String destination = r.param(1, "destination");
                if (destination == null || !destination.matches("\\+?[0-9]{6,15}"))
                    return status("failed", "Invalid destination number");
                long id = ids.incrementAndGet();
                sms.put(id, new String[]{r.param(0, "session_token"), destination, "delivered"});
                JsonObject result = status("successful", "");
                result.addProperty("id", id);
                return result;
            }
            case "checkSmsStatus": {
                String token = r.param(0, "session_token");
                strict(token);
                JsonArray list = new JsonArray();
                for (JsonElement id : r.params().get(1).getAsJsonArray()) {
                    String[] sent = sms.get(id.getAsLong());
                    boolean mine = sent != null && sent[0].equals(token);
                    JsonObject result = status(mine ? sent[2] : "failed", mine ? "" : "Unknown message");
                    result.addProperty("id", id.getAsLong());
                    list.add(result);
                }
                return list;
            }
            case "addPinlessNumber": {
                Account a = session(r.param(0, "sessionToken"));
                if (a == null) return status("session_expired", "Session expired");
                String number = r.param(1, "number");
                if (a.pinless.contains(number)) {
                    JsonObject result = pinless(a, "failed", "This number is already added.");
                    result.addProperty("error", "already_added");
                    return result;
                }
                a.pinless.add(number);
                return pinless(a, "successful", "");
            }
            case "deletePinlessNumber": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                a.pinless.remove(r.param(1, "number"));
                return pinless(a, "successful", "");
            }
            case "getPinlessNumbers": {
                Account a = session(r.param(-1, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                JsonObject result = status("successful", "");
                result.add("numbers", gson.toJsonTree(a.pinless));
                return result;
            }
            case "setAccessNumberForward": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                String number = r.param(1, "number");
                if (number == null || rateFor(number) == null)
                    return status("failed", "Calls to this number cannot go through an access number.");
                JsonObject result = status("successful", "");
                result.addProperty("id", String.valueOf(ids.incrementAndGet()));
                result.addProperty("validityHours", 24);
                return result;
            }
            case "getOfflineCallingCountries": {
                strict(r.param(-1, "session_token"));
                JsonArray countries = new JsonArray();
                for (String[] rate : RATES) {
                    JsonObject country = new JsonObject();
                    country.addProperty("countryName", rate[2]);
                    country.addProperty("countryCode", rate[1]);
                    country.addProperty("accessNumber", rate[3]);
                    countries.add(country);
                }
                JsonObject result = new JsonObject();
                result.add("countries", countries);
                return result;
            }
            case "getCurrencies": {
                JsonArray list = new JsonArray();
                String[] codes = {"USD", "EUR", "GBP"};
                for (int i = 0; i < codes.length; i++) {
                    JsonObject currency = new JsonObject();
                    currency.addProperty("id", i + 1);
                    currency.addProperty("name", codes[i]);
                    currency.addProperty("code", codes[i]);
                    currency.addProperty("isDefault", i == 0);
                    list.add(currency);
                }
                return list;
            }
            case "getAllCountryCodes": {
                JsonArray list = new JsonArray();
                for (String[] rate : RATES) {
                    JsonObject country = new JsonObject();
                    country.addProperty("isoCode", rate[1]);
                    country.addProperty("name", rate[2].toUpperCase());
                    country.addProperty("localName", rate[2]);
                    country.addProperty("prefix", rate[0]);
                    list.add(country);
                }
                JsonObject result = new JsonObject();
                result.add("country_codes_list", list);
                return result;
            }
            case "getMorePages": {
                strict(r.param(-1, "session_token"));
                JsonArray pages = new JsonArray();
                pages.add(page(1, "Buy Calling Credit", "app", "", 0));
                pages.add(page(1, "Rates", "browser", "http://localhost/rates", 0));
                pages.add(page(1, "News", "browser", "http://localhost/news", 1));
                pages.add(page(2, "Rate the app", "reviewPopUp", "http://localhost/review", 0));
                return pages;
            }
            case "getCustomerSubscriptions": {
                Account a = strict(r.param(-1, "session_token"));
                JsonArray list = new JsonArray();
                if (a.hasPin) {
                    JsonObject subscription = new JsonObject();
                    subscription.addProperty("name", "Pay as you go");
                    subscription.addProperty("status", "active");
                    list.add(subscription);
                }
                JsonObject result = new JsonObject();
                result.add("subscriptions", list);
                return result;
            }
            case "getCustomMessages": {
                strict(r.param(-1, "session_token"));
                JsonObject message = new JsonObject();
                message.addProperty("id", "welcome");
                message.addProperty("text", "Welcome to the stand-in server.");
                message.add("buttons", gson.toJsonTree(List.of(Map.of("label", "OK", "action", "cancel"))));
                JsonObject result = new JsonObject();
                result.add("messages", gson.toJsonTree(List.of(message)));
                return result;
            }
            case "getSubscriptionsAndOrders": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                JsonObject result = new JsonObject();
                result.addProperty("type", a.hasPin ? "has_pin" : a.pendingOrder.isEmpty() ? "no_pin" : "pending_order");
                result.addProperty("pendingOrder", a.pendingOrder);
                result.add("buttons", buttons());
                return result;
            }
            case "createGoogleOrder": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                String[] product = product(r.param(1, "product_id"));
                String purchaseToken = r.param(2, "purchase_token");
                if (product == null || purchaseToken == null || purchaseToken.isEmpty())
                    return status("failed", "Unknown product or purchase");
                for (JsonObject order : orders.values()) {
                    if (order.get("purchaseToken").getAsString().equals(purchaseToken))
                        return status("failed", "This purchase was already ordered.");
                }
                String orderId = "O" + ids.incrementAndGet();
                // The app's order screen ends polling on "successful" or "failed"; any other status reads as pending.
                JsonObject order = status("successful", "Your order is complete.");
                order.addProperty("amount", product[2]);
                order.addProperty("productName", product[1]);
                order.addProperty("pin", a.customerId + "0000");
                order.addProperty("purchaseToken", purchaseToken);
                order.addProperty("customer", a.customerId);
                orders.put(orderId, order);
                a.hasPin = true;
                a.pendingOrder = "";
                JsonObject result = status("successful", "");
                result.addProperty("orderId", orderId);
                return result;
            }
            case "getOrderStatus": {
                Account a = session(r.param(0, "session_token"));
                if (a == null) return status("session_expired", "Session expired");
                JsonObject order = orders.get(r.param(1, "order_id"));
                if (order == null || !order.get("customer").getAsString().equals(a.customerId))
                    return status("failed", "Unknown order");
                JsonObject result = order.deepCopy();
                result.remove("purchaseToken");
                result.remove("customer");
                return result;
            }
            case "saveNotificationToken": {
                String token = r.param(1, "notification_token");
                if (token == null || token.isEmpty()) return status("failed", "No notification token");
                notificationTokens.put(token, r.param(2, "session_token"));
                return status("successful", "");
            }
            case "refreshNotificationToken": {
                String newToken = r.param(1, "new_token"), oldToken = r.param(2, "old_token");
                if (!notificationTokens.containsKey(oldToken)) return status("failed", "Unknown notification token");
                notificationTokens.remove(oldToken);
                notificationTokens.put(newToken, r.param(3, "session_token"));
                return status("successful", "");
            }
            case "unsubscribeNotificationToken": {
                if (notificationTokens.remove(r.param(1, "notification_token")) == null)
                    return status("failed", "Unknown notification token");
                return status("successful", "");
            }
            case "logNotificationEvent": {
                if (!notificationTokens.containsKey(r.param(2, "notification_token")))
                    return status("failed", "Unknown notification token");
                notificationEvents.add(r.params().get(0).toString());
                return status("successful", "");
            }
            case "saveDebugLog":
                debugLogs.add(r.param(0, "message"));
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    JsonObject authenticate(String username, String password, String accountInfo) {
        JsonObject social = accountInfo == null ? new JsonObject() : JsonParser.parseString(accountInfo).getAsJsonObject();
        String token = social.has("token") ? social.get("token").getAsString() : "";
        // A social login (no username, the social token): the account a social sign-up made with that token.
        if ((username == null || username.isEmpty()) && !token.isEmpty()) {
            String type = social.has("type") ? social.get("type").getAsString() : "";
            for (Account a : accounts) {
                if (token.equals(a.socialToken) && type.equals(a.socialType)) return login(a);
            }
            JsonObject result = new JsonObject();
            result.addProperty("status", "no_account");
            result.addProperty("error_message", "No account uses this login yet.");
            return result;
        }
        List<Account> found = new ArrayList<>();
        for (Account a : accounts) {
            // A line chosen on MultipleLinesScreen comes back as its key in number_aliases, the customer id.
            if (a.email.equalsIgnoreCase(username) || a.phone.equals(username) || a.customerId.equals(username)) found.add(a);
        }
        if (found.size() > 1) {
            JsonObject aliases = new JsonObject();
            for (Account a : found) aliases.addProperty(a.customerId, a.name);
            JsonObject result = new JsonObject();
            result.addProperty("status", "multiple_numbers");
            result.add("number_aliases", aliases);
            return result;
        }
        if (found.isEmpty() || !found.get(0).password.equals(password)) {
            JsonObject result = new JsonObject();
            result.addProperty("status", "failed");
            result.addProperty("error_message", "Wrong username or password");
            return result;
        }
        return login(found.get(0));
    }

    JsonObject createAccount(String email, String password, String socialType, String socialToken) {
        if (email == null || !email.contains("@") || password == null || password.isEmpty()
                || accounts.stream().anyMatch(a -> a.email.equalsIgnoreCase(email))) {
            JsonObject result = new JsonObject();
            result.addProperty("status", "failed");
            result.addProperty("error_message", "This email address cannot be used.");
            return result;
        }
        Account account = new Account(email, password, "", email, false, String.valueOf(ids.incrementAndGet()));
        account.socialType = socialType;
        account.socialToken = socialToken;
        accounts.add(account);
        return login(account);
    }

    JsonObject login(Account a) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a);
        JsonObject result = new JsonObject();
        result.addProperty("session_token", token);
        result.addProperty("store_name", "default");
        result.addProperty("customer_id", a.customerId);
        if (!a.hasPin) {
            result.addProperty("status", "no_pin");
            result.addProperty("pending_order", a.pendingOrder.isEmpty() ? null : a.pendingOrder);
            result.add("buttons", buttons());
            return result;
        }
        result.addProperty("status", "successful");
        result.addProperty("store_id", "0");
        JsonObject sip = (JsonObject) call("getProvisioning", new Request("session_token=" + token, ""));
        result.add("sip_crendetials", sip);
        result.add("speed_dial", speedDials(a));
        return result;
    }

    /** Every slot "1".."9"; a free one has the number "" (the app shows it as a slot to set). */
    JsonArray speedDials(Account a) {
        JsonArray list = new JsonArray();
        for (int position = 1; position <= 9; position++) {
            JsonObject dial = a.speedDials.get(String.valueOf(position));
            if (dial == null) {
                JsonObject free = new JsonObject();
                free.addProperty("position", String.valueOf(position));
                free.addProperty("number", "");
                free.addProperty("name", "");
                free.addProperty("flag", "");
                list.add(free);
                continue;
            }
            JsonObject copy = dial.deepCopy();
            String[] rate = rateFor(dial.get("number").getAsString());
            // The app shows the flag drawable named here ("x_" and the ISO code) in each speed-dial row.
            copy.addProperty("flag", rate != null ? "x_" + rate[1].toLowerCase(java.util.Locale.ROOT) : "");
            if (rate != null) {
                copy.addProperty("countryCode", rate[1]);
                copy.addProperty("accessNumber", rate[3]);
                copy.addProperty("callRate", rate[4]);
                copy.addProperty("smsRate", rate[4]);
            }
            list.add(copy);
        }
        return list;
    }

    JsonArray buttons() {
        JsonArray list = new JsonArray();
        if (!welcomeButtons) return list;
        for (String[] product : PRODUCTS) {
            JsonObject button = new JsonObject();
            button.addProperty("name", product[0]);
            button.addProperty("label", "Buy " + product[1]);
            button.addProperty("action", "open_url_webview");
            button.addProperty("url", "http://localhost/buy/" + product[0]);
            list.add(button);
        }
        return list;
    }

    JsonObject pinless(Account a, String status, String message) {
        JsonObject result = status(status, message);
        result.add("pinlessNumbers", gson.toJsonTree(a.pinless));
        return result;
    }

    JsonObject rate(String[] rate) {
        JsonObject result = new JsonObject();
        result.addProperty("countryCode", rate[1]);
        result.addProperty("accessNumber", rate[3]);
        result.addProperty("rate", rate[4]);
        return result;
    }

    JsonObject page(int position, String name, String type, String url, int badge) {
        JsonObject page = new JsonObject();
        page.addProperty("position", position);
        page.addProperty("name", name);
        page.addProperty("type", type);
        page.addProperty("url", url);
        page.addProperty("badgeCount", badge);
        return page;
    }

    static String[] rateFor(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        for (String[] rate : RATES) {
            if (digits.startsWith(rate[0]) && digits.length() > 6) return rate;
        }
        return null;
    }

    static String[] product(String id) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(id)) return product;
        }
        return null;
    }

    static JsonObject status(String status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        return result;
    }

    Account session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** For answers without a status field: an unknown session ends the request with HTTP 500. */
    Account strict(String token) {
        Account a = session(token);
        if (a == null) throw new SessionExpired();
        return a;
    }

    static class SessionExpired extends RuntimeException {
    }

    /** A request's parameters: the RequestGeneral's params by position, else the query or form fields by name. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        JsonElement params;

        Request(String query, String body) {
            parseFields(query);
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                params = JsonParser.parseString(trimmed).getAsJsonObject().get("params");
            } else {
                parseFields(trimmed);
            }
        }

        void parseFields(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        JsonArray params() {
            return params != null && params.isJsonArray() ? params.getAsJsonArray() : new JsonArray();
        }

        /** The positional parameter at index, or the named field (object params, query or form). */
        String param(int index, String name) {
            JsonElement value = null;
            if (params != null && params.isJsonArray() && index >= 0 && index < params.getAsJsonArray().size()) {
                value = params.getAsJsonArray().get(index);
            } else if (params != null && params.isJsonObject()) {
                value = params.getAsJsonObject().get(toCamel(name));
            } else if (fields.containsKey(name)) {
                return fields.get(name);
            }
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        static String toCamel(String name) {
            int i = name.indexOf('_');
            return i < 0 ? name : name.substring(0, i) + Character.toUpperCase(name.charAt(i + 1)) + toCamel(name.substring(i + 2));
        }
    }
}
