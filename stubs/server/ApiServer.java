/*
 * Stand-in for the app's own API server (can't be had here): a small working replacement on the
 * JDK HttpServer and Gson, bound to 127.0.0.1. It keeps in memory the users (login, salted
 * password hash, locale, the subscription a test's own call set), their devices (told apart by the
 * meta uid sent with the credentials), the sessions (access and refresh tokens), the partnerships,
 * each user's sync data block with its change records and id counters, the payments begun, the
 * reset links sent and the error logs received. Nothing is written to disk.
 *
 * Subscriptions answer unpaid (state disabled) unless setSubscription is called; no endpoint can
 * make one active, the payment pages take no payment and payment checks always answer
 * isValid=false.
 *
 * Sync protocol (SyncApi; rows as in provider/query/SyncDataModel; "syncTime" in the sync-data
 * replies is epoch milliseconds, the value to send back as last_sync_time):
 * - POST /v1/sync-data: require_ids_pool {"accounts":3,...} answers idsPool
 *   {"accounts":{"firstId":n,"count":3},...} (the argument of SyncDataModel.assignSyncIds);
 *   a non-empty change_data_block {"accounts":[rows],...} is appended to the block named by
 *   data_block_id (409 when another block is current; a first change creates the block).
 *   Reply {"dataBlockId","syncTime","idsPool"}.
 * - PUT /v1/sync-data: form data holds the device's whole data; it becomes a new data block
 *   (a new dataBlockId), replacing the server's data. Reply {"dataBlockId","syncTime"}.
 * - GET /v1/sync-data: the rows changed by other devices after last_sync_time, or every row
 *   ("initial": true) when data_block_id is not the current block or last_sync_time is empty.
 *   Reply {"dataBlockId","syncTime","initial","data"}; 404 before any upload; 424 when the block
 *   was written with a higher schema_version than the caller's.
 * An enabled partner shares the owner's data block, devices and main device.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Model.*;

public final class ApiServer {

    /** The date pattern of the app's Gson (di/ApplicationModule.provideDateFormat), in GMT. */
    private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");
    private static final Pattern PAYMENT_PATH = Pattern.compile("/v2/payments/([^/]+)\\.json");
    private static final Pattern PARTNER_PATH = Pattern.compile("/v2/partners/(\\d+)\\.json");
    /**
     * The server's product list: code, locale, title. Each code names one option (the app stores
     * them keyed by code). Codes 12 and 22 are ones the app hides.
     */
    private static final String[][] CATALOGUE = {
            {"1", "en", "1 month - 99.00 RUB"}, {"3", "ru", "1 месяц - 99.00 RUB"},
            {"2", "en", "1 year - 550.00 RUB"}, {"4", "ru", "1 год - 550.00 RUB"},
            {"12", "en", "1 year - 990.00 RUB"}, {"22", "ru", "1 год - 990.00 RUB"},
    };

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByLogin = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    private final Map<Long, Partnership> partnerships = new LinkedHashMap<>();
    private final Map<String, List<String>> resetLinks = new HashMap<>();
    private final List<Map<String, String>> errorLogs = new ArrayList<>();
    private long nextId = 1;
    private long lastChangeTime;
    private boolean updateRequired;

    private ApiServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    // lifecycle ---------------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "api-server");
                thread.setDaemon(true);
                return thread;
            });
            ApiServer server = new ApiServer(http, executor);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // test-facing calls -------------------------------------------------------------------------

    /** Registers a user as POST /v1/users would, without a device; returns the user id. */
    public synchronized long createUser(String login, String password) {
        if (usersByLogin.containsKey(key(login))) {
            throw new IllegalArgumentException("login taken: " + login);
        }
        return newUser(login, password, null).id;
    }

    /**
     * Sets a user's own subscription: state disabled, enabled, paused or pending; role admin or
     * partner; paidTill may be null. The only way a subscription becomes active.
     */
    public synchronized void setSubscription(String login, String state, String role, Date paidTill) {
        User user = existingUser(login);
        String lowerState = String.valueOf(state).toLowerCase(Locale.ROOT);
        String lowerRole = String.valueOf(role).toLowerCase(Locale.ROOT);
        if (!List.of("disabled", "enabled", "paused", "pending").contains(lowerState)
                || !List.of("admin", "partner").contains(lowerRole)) {
            throw new IllegalArgumentException("unknown state or role: " + state + ", " + role);
        }
        user.subscriptionState = lowerState;
        user.role = lowerRole;
        user.paidTill = paidTill == null ? null : new Date(paidTill.getTime());
    }

    /** While on, every request is answered 424 (the app's "update required"). */
    public synchronized void requireUpdate(boolean required) {
        updateRequired = required;
    }

    /** Makes every access token issued so far answer 401, so the app has to refresh it. */
    public synchronized void expireAccessTokens() {
        sessionsByAccess.values().forEach(session -> session.expired = true);
    }

    /** The reset links sent to an address, oldest first. */
    public synchronized List<String> resetLinks(String email) {
        return new ArrayList<>(resetLinks.getOrDefault(key(email), List.of()));
    }

    /** The error logs received, each as its form fields. */
    public synchronized List<Map<String, String>> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    /** The push tokens of a user's devices that registered one. */
    public synchronized List<String> pushTokens(String login) {
        long userId = existingUser(login).id;
        return devices.values().stream().filter(d -> d.userId == userId && d.push != null && !d.push.isEmpty())
                .map(d -> d.push).toList();
    }

    /** The rows of the user's current data block as JSON (as a GET /v1/sync-data with "initial"), or null. */
    public synchronized String syncData(String login) {
        DataBlock block = dataOwner(existingUser(login)).block;
        return block == null ? null : GSON.toJson(block.merge(change -> true));
    }

    // HTTP plumbing -----------------------------------------------------------------------------

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Reply(int status, String body, String contentType) {
        static Reply json(JsonElement element) {
            return new Reply(200, GSON.toJson(element), "application/json; charset=utf-8");
        }

        static Reply empty() {
            return new Reply(200, "", "text/plain");
        }
    }

    private static final class Request {
        final String method, path, body, authorization;
        final Map<String, String> query, form;
        User user;
        Device device;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parseForm(body) : Map.of();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        String form(String name) {
            return form.get(name);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private void handle(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                Request request = new Request(exchange);
                synchronized (this) {
                    reply = route(request);
                }
            } catch (HttpError e) {
                reply = new Reply(e.status, GSON.toJson(Map.of("error", e.getMessage())), "application/json");
            } catch (RuntimeException e) {
                reply = new Reply(500, GSON.toJson(Map.of("error", String.valueOf(e))), "application/json");
            }
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request r) {
        refuse(updateRequired, 424, "update required");
        String call = r.method + " " + r.path;
        switch (call) {
            case "POST /v1/users": return register(r);
            case "POST /v1/tokens": return createToken(r);
            case "PUT /v1/tokens": return refreshToken(r);
            case "POST /v1/users/send-reset-password-link": return sendResetLink(r);
            case "GET /v2/payments.json": return paymentOptions();
            default: break;
        }
        if (r.method.equals("GET") && r.path.startsWith("/pay/")) {
            return paymentPage();
        }
        authenticate(r);
        switch (call) {
            case "PUT /v1/devices": return registerPush(r);
            case "POST /v1/devices": return chooseMainDevice(r);
            case "GET /v1/devices": return listDevices(r);
            case "GET /v1/sync-state": return syncState(r);
            case "GET /v1/sync-data": return fetchSyncData(r);
            case "PUT /v1/sync-data": return uploadSyncData(r);
            case "POST /v1/sync-data": return updateSyncData(r);
            case "POST /v1/error-logs": return storeErrorLog(r);
            case "GET /v2/subscription.json": return Reply.json(subscriptionJson(r.user));
            case "PUT /v2/subscription.json": return answerPartnership(r);
            case "POST /v1/payment": return createPayment(r);
            case "GET /v2/partners.json": return listPartners(r);
            case "POST /v2/partners.json": return createPartner(r);
            default: break;
        }
        if (r.method.equals("PUT") && PAYMENT_PATH.matcher(r.path).matches()) {
            return verifyPayment(r);
        }
        Matcher partner = PARTNER_PATH.matcher(r.path);
        if (partner.matches() && (r.method.equals("PUT") || r.method.equals("DELETE"))) {
            Partnership p = partnerships.get(Long.parseLong(partner.group(1)));
            refuse(p == null || p.ownerId != r.user.id, 404, "no such partner");
            return r.method.equals("PUT") ? updatePartner(r, p) : deletePartner(r, p);
        }
        throw new HttpError(404, "not found: " + call);
    }

    private void authenticate(Request r) {
        String header = r.authorization;
        Session session = header != null && header.startsWith("Bearer ")
                ? sessionsByAccess.get(header.substring("Bearer ".length()).trim()) : null;
        refuse(session == null || session.expired, 401, "invalid or missing token");
        r.user = usersById.get(session.userId);
        r.device = devices.get(session.deviceId);
        r.device.lastAccess = new Date();
    }

    // users and tokens --------------------------------------------------------------------------

    private Reply register(Request r) {
        String login = r.form("login");
        String password = r.form("password");
        refuse(!validEmail(login) || password == null || password.isEmpty(), 400, "bad login or password");
        refuse(usersByLogin.containsKey(key(login)), 422, "login taken");
        User user = newUser(login, password, r.form("locale"));
        return Reply.json(newSession(user, device(user, r.form)));
    }

    private Reply createToken(Request r) {
        String login = r.form("login");
        String password = r.form("password");
        refuse(!validEmail(login) || password == null, 400, "bad login or password");
        User user = usersByLogin.get(key(login));
        refuse(user == null, 404, "unknown login");
        refuse(!MessageDigest.isEqual(user.passwordHash, hash(user.salt, password)), 401, "wrong password");
        return Reply.json(newSession(user, device(user, r.form)));
    }

    /** The app sends its current token as the whole Authorization value; "Bearer " is allowed. */
    private Reply refreshToken(Request r) {
        String refresh = r.form("refresh");
        Session session = refresh == null ? null : sessionsByRefresh.get(refresh);
        String current = r.authorization == null ? null : r.authorization.replaceFirst("^Bearer ", "").trim();
        refuse(session == null || current != null && !current.equals(session.access), 401, "invalid refresh token");
        sessionsByAccess.remove(session.access);
        sessionsByRefresh.remove(session.refresh);
        devices.get(session.deviceId).lastAccess = new Date();
        return Reply.json(issueTokens(session));
    }

    private Reply sendResetLink(Request r) {
        String email = r.form("email");
        refuse(!validEmail(email), 400, "email is invalid");
        refuse(!usersByLogin.containsKey(key(email)), 404, "unknown email");
        resetLinks.computeIfAbsent(key(email), k -> new ArrayList<>())
                .add(baseUrl() + "/reset-password?token=" + token());
        return Reply.empty();
    }

    private User newUser(String login, String password, String locale) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        User user = new User(nextId++, login.trim(), salt);
        user.passwordHash = hash(salt, password);
        user.locale = locale;
        usersByLogin.put(key(login), user);
        usersById.put(user.id, user);
        return user;
    }

    /** Finds or adds the user's device named by the meta uid, and updates its meta. */
    private Device device(User user, Map<String, String> meta) {
        String uid = meta.getOrDefault("uid", "");
        Device device = devices.values().stream()
                .filter(d -> d.userId == user.id && d.uid.equals(uid)).findFirst().orElse(null);
        if (device == null) {
            device = new Device(nextId++, user.id, uid);
            devices.put(device.id, device);
        }
        device.model = meta.getOrDefault("model", device.model);
        device.os = meta.getOrDefault("os", device.os);
        String push = meta.get("push");
        device.push = push == null || push.isEmpty() ? device.push : push;
        device.lastAccess = new Date();
        return device;
    }

    /** A new sign-in of a device ends the device's earlier sessions. */
    private JsonObject newSession(User user, Device device) {
        sessionsByAccess.values().removeIf(s -> s.deviceId == device.id);
        sessionsByRefresh.values().removeIf(s -> s.deviceId == device.id);
        return issueTokens(new Session(user.id, device.id));
    }

    /** Gives the session new tokens; the AuthResponse "uid" is the access token. */
    private JsonObject issueTokens(Session session) {
        session.access = token();
        session.refresh = token();
        session.expired = false;
        sessionsByAccess.put(session.access, session);
        sessionsByRefresh.put(session.refresh, session);
        return object("refresh", session.refresh, "uid", session.access, "userId", session.userId);
    }

    // devices, sync and error logs --------------------------------------------------------------

    private Reply registerPush(Request r) {
        String push = r.form("push");
        refuse(push == null, 400, "push is required");
        r.device.push = push;
        return Reply.empty();
    }

    private Reply chooseMainDevice(Request r) {
        long id = number(r.form("device_id"));
        refuse(id <= 0, 400, "device_id is required");
        User owner = dataOwner(r.user);
        refuse(groupDevices(owner).stream().noneMatch(d -> d.id == id), 404, "no such device");
        owner.mainDeviceId = id;
        return Reply.empty();
    }

    private Reply listDevices(Request r) {
        JsonArray list = new JsonArray();
        for (Device device : groupDevices(dataOwner(r.user))) {
            list.add(object("id", device.id, "user_name", usersById.get(device.userId).login, "model", device.model,
                    "last_access_time", date(device.lastAccess), "current_device", device.id == r.device.id));
        }
        return Reply.json(list);
    }

    private Reply syncState(Request r) {
        User owner = syncOwner(r);
        Device main = owner.mainDeviceId == null ? null : devices.get(owner.mainDeviceId);
        return Reply.json(object("dataBlockId", owner.block == null ? null : owner.block.id,
                "syncTime", owner.block == null ? null : date(owner.block.syncTime()),
                "deviceCount", groupDevices(owner).size(),
                "mainDeviceUid", main == null ? null : main.uid, "mainDeviceName", main == null ? null : main.model));
    }

    private Reply fetchSyncData(Request r) {
        DataBlock block = syncOwner(r).block;
        refuse(block == null, 404, "no data uploaded yet");
        refuse(number(r.query.get("schema_version")) < block.schemaVersion, 424, "data written by a newer schema");
        long since = number(r.query.get("last_sync_time"));
        boolean initial = !block.id.equals(r.query.get("data_block_id")) || since <= 0;
        long deviceId = r.device.id;
        JsonObject json = blockJson(block);
        json.addProperty("initial", initial);
        json.add("data", block.merge(c -> initial || c.time() > since && c.deviceId() != deviceId));
        return Reply.json(json);
    }

    private Reply uploadSyncData(Request r) {
        User owner = syncOwner(r);
        JsonObject data = jsonObject(r.form("data"), "data");
        owner.block = new DataBlock("b" + token().substring(0, 16), (int) number(r.form("schema_version")));
        addChange(owner, r, data);
        return Reply.json(blockJson(owner.block));
    }

    private Reply updateSyncData(Request r) {
        User owner = syncOwner(r);
        String pool = r.form("require_ids_pool");
        String changes = r.form("change_data_block");
        JsonObject change = changes == null || changes.isBlank()
                ? new JsonObject() : jsonObject(changes, "change_data_block");
        if (change.size() > 0) {
            if (owner.block == null) {
                owner.block = new DataBlock("b" + token().substring(0, 16), 0);
            } else {
                refuse(!owner.block.id.equals(r.form("data_block_id")), 409, "another data block is current");
            }
            addChange(owner, r, change);
        }
        JsonObject ids = new JsonObject();
        if (pool != null && !pool.isBlank()) {
            for (Map.Entry<String, JsonElement> entry : jsonObject(pool, "require_ids_pool").entrySet()) {
                long count = entry.getValue().isJsonPrimitive() ? number(entry.getValue().getAsString()) : 0;
                if (count > 0) {
                    long first = owner.nextIds.getOrDefault(entry.getKey(), 1L);
                    owner.nextIds.put(entry.getKey(), first + count);
                    ids.add(entry.getKey(), object("firstId", first, "count", count));
                }
            }
        }
        JsonObject json = owner.block == null ? new JsonObject() : blockJson(owner.block);
        json.add("idsPool", ids);
        return Reply.json(json);
    }

    private void addChange(User owner, Request r, JsonObject data) {
        lastChangeTime = Math.max(System.currentTimeMillis(), lastChangeTime + 1);
        owner.block.changes.add(new Change(lastChangeTime, r.device.id, r.query.get("short_uuid"), data));
        // ids in the data are taken, so later pools start above them
        Model.forEachRow(data, (table, id, row) -> owner.nextIds.merge(table, id + 1, Math::max));
    }

    private static JsonObject blockJson(DataBlock block) {
        Date syncTime = block.syncTime();
        return object("dataBlockId", block.id, "syncTime", syncTime == null ? null : syncTime.getTime());
    }

    /** Sync needs an active subscription (own or shared); the data is the data owner's. */
    private User syncOwner(Request r) {
        refuse(!active(r.user), 403, "sync needs an active subscription");
        return dataOwner(r.user);
    }

    private Reply storeErrorLog(Request r) {
        errorLogs.add(new LinkedHashMap<>(r.form));
        return Reply.empty();
    }

    // subscription and partners -----------------------------------------------------------------

    /** The pending or enabled partnership in which the user is the partner, or null. */
    private Partnership partnershipOf(User user) {
        return partnerships.values().stream()
                .filter(p -> p.partnerId == user.id && !p.state.equals("rejected")).findFirst().orElse(null);
    }

    /** Whose data, devices and main device the user works with: an enabled partner's owner, or the user. */
    private User dataOwner(User user) {
        Partnership p = partnershipOf(user);
        return p != null && p.state.equals("enabled") ? usersById.get(p.ownerId) : user;
    }

    private List<Device> groupDevices(User owner) {
        Set<Long> members = new HashSet<>(Set.of(owner.id));
        partnerships.values().stream().filter(p -> p.ownerId == owner.id && p.state.equals("enabled"))
                .forEach(p -> members.add(p.partnerId));
        return devices.values().stream().filter(d -> members.contains(d.userId)).toList();
    }

    /** The user's subscription as the app reads it; a partnership shows the owner's state and paid_till. */
    private JsonObject subscriptionJson(User user) {
        Partnership p = partnershipOf(user);
        User owner = p == null ? user : usersById.get(p.ownerId);
        String state = p == null ? user.subscriptionState
                : p.state.equals("pending") ? "pending" : owner.subscriptionState;
        return object("uid", String.valueOf(owner.id), "state", state, "role", p == null ? user.role : "partner",
                "owner_login", owner.login, "paid_till", date(owner.paidTill));
    }

    /** Enabled and paid till now or later; a partner holds the owner's paid_till. */
    private boolean active(User user) {
        Partnership p = partnershipOf(user);
        User holder = p == null ? user : usersById.get(p.ownerId);
        return subscriptionJson(user).get("state").getAsString().equals("enabled")
                && holder.paidTill != null && holder.paidTill.getTime() >= System.currentTimeMillis();
    }

    private void requireActiveAdmin(Request r) {
        boolean admin = subscriptionJson(r.user).get("role").getAsString().equals("admin");
        refuse(!active(r.user) || !admin, 403, "only an admin with an active subscription may change partners");
    }

    /** Only an offered partnership may change: to enabled (accept) or disabled/rejected (reject). */
    private Reply answerPartnership(Request r) {
        String state = string(jsonObject(r.body, "subscription"), "state");
        Partnership p = partnershipOf(r.user);
        refuse(p == null || !p.state.equals("pending"), 403, "no partnership is waiting for an answer");
        switch (state == null ? "" : state) {
            case "enabled": p.state = "enabled"; break;
            case "disabled": case "rejected": p.state = "rejected"; break;
            default: throw new HttpError(403, "a partnership can only be accepted or rejected");
        }
        return Reply.json(subscriptionJson(r.user));
    }

    private Reply listPartners(Request r) {
        JsonArray list = new JsonArray();
        partnerships.values().stream().filter(p -> p.ownerId == r.user.id).forEach(p -> list.add(partnerJson(p)));
        return Reply.json(list);
    }

    private Reply createPartner(Request r) {
        requireActiveAdmin(r);
        JsonObject body = jsonObject(r.body, "partner");
        User partner = partnerCandidate(r.user, body);
        // a rejected earlier offer to the same user is replaced by the new one
        partnerships.values().removeIf(p -> p.ownerId == r.user.id && p.partnerId == partner.id);
        String name = Objects.requireNonNullElse(string(body, "name"), "");
        Partnership p = new Partnership(nextId++, r.user.id, partner.id, name);
        partnerships.put(p.id, p);
        return Reply.json(partnerJson(p));
    }

    private Reply updatePartner(Request r, Partnership p) {
        requireActiveAdmin(r);
        JsonObject body = jsonObject(r.body, "partner");
        String login = string(body, "login");
        if (login != null && !key(login).equals(key(usersById.get(p.partnerId).login))) {
            p.partnerId = partnerCandidate(r.user, body).id;
            p.state = "pending";
        }
        p.name = Objects.requireNonNullElse(string(body, "name"), p.name);
        return Reply.json(partnerJson(p));
    }

    private Reply deletePartner(Request r, Partnership p) {
        requireActiveAdmin(r);
        partnerships.remove(p.id);
        return Reply.empty();
    }

    /** 400 for a bad login, 404 for an unknown one, 422 for a user who can't be a partner. */
    private User partnerCandidate(User owner, JsonObject body) {
        String login = string(body, "login");
        refuse(!validEmail(login), 400, "login must be an email");
        User partner = usersByLogin.get(key(login));
        refuse(partner == null, 404, "unknown login");
        boolean ownsPartners = partnerships.values().stream()
                .anyMatch(p -> p.ownerId == partner.id && !p.state.equals("rejected"));
        refuse(partner.id == owner.id || partnershipOf(partner) != null || ownsPartners, 422, "can't be a partner");
        return partner;
    }

    private JsonObject partnerJson(Partnership p) {
        return object("id", p.id, "userId", p.partnerId, "login", usersById.get(p.partnerId).login,
                "name", p.name, "state", p.state);
    }

    // payments ----------------------------------------------------------------------------------

    private Reply paymentOptions() {
        JsonArray list = new JsonArray();
        for (String[] option : CATALOGUE) {
            list.add(object("code", option[0], "locale", option[1], "title", option[2]));
        }
        return Reply.json(list);
    }

    /** The hash is what PaymentRequest.isValid checks: md5 of the caller device's os:uid:paymentUrl:model. */
    private Reply createPayment(Request r) {
        String code = r.form("code");
        refuse(Arrays.stream(CATALOGUE).noneMatch(option -> option[0].equals(code)), 400, "unknown payment option");
        String id = token().substring(0, 16);
        String secret = token().substring(0, 16);
        String url = baseUrl() + "/pay/" + id + "?id=" + id + "&secret=" + secret;
        String hash = md5(r.device.os + ":" + r.device.uid + ":" + url + ":" + r.device.model);
        return Reply.json(object("paymentUrl", url, "id", id, "secret", secret, "hash", hash));
    }

    /** The page a payment URL opens: it takes no payment and changes nothing. */
    private static Reply paymentPage() {
        return new Reply(200, "<html><body><p>This stand-in server takes no payments;"
                + " nothing has been paid.</p></body></html>", "text/html; charset=utf-8");
    }

    /** Purchases are never confirmed here: the request comes back with isValid false. */
    private Reply verifyPayment(Request r) {
        JsonObject json = jsonObject(r.body, "purchase");
        json.addProperty("isValid", false);
        return Reply.json(json);
    }

    // helpers -----------------------------------------------------------------------------------

    /** A JSON object of name, value pairs; null values are left out of the reply. */
    private static JsonObject object(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return json;
    }

    private static void refuse(boolean when, int status, String why) {
        if (when) {
            throw new HttpError(status, why);
        }
    }

    private User existingUser(String login) {
        return Optional.ofNullable(usersByLogin.get(key(login)))
                .orElseThrow(() -> new IllegalArgumentException("no such user: " + login));
    }

    private static String key(String login) {
        return login == null ? "" : login.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean validEmail(String login) {
        return login != null && EMAIL.matcher(login.trim()).matches();
    }

    private static JsonObject jsonObject(String text, String what) {
        JsonElement element;
        try {
            element = JsonParser.parseString(text == null ? "" : text);
        } catch (RuntimeException e) {
            element = null;
        }
        refuse(element == null || !element.isJsonObject(), 400, what + " must be a JSON object");
        return element.getAsJsonObject();
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String date(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private String token() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static byte[] hash(byte[] salt, String password) {
        return digest("SHA-256", salt, password);
    }

    /** As util/StringUtils.md5: lower-case hex. */
    private static String md5(String text) {
        return HexFormat.of().formatHex(digest("MD5", new byte[0], text));
    }

    private static byte[] digest(String algorithm, byte[] salt, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(salt);
            return digest.digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
