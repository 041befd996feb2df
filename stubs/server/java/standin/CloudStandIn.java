package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the cloud server, for tests and the start program only. It is a plain stand-in
 * that commands in-memory panels, not a rebuild of the real server: users, panels, areas, devices
 * and events live in {@link CloudState}, and every reply is computed from the request and that
 * state.
 *
 * HTTPS on 127.0.0.1:443. The app's host names reach it through the JVM option
 * -Djdk.net.hosts.file=stubs/server/hosts; its certificate is the key entry of
 * stubs/server/standin.p12 (password "standin"), which is also the JVM's trust store
 * (-Djavax.net.ssl.trustStore...). The keystore was made with:
 * keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=standin
 *   -ext SAN=dns:api.panelhost.example,dns:beta.panelhost.example,dns:qa.panelhost.example,dns:www.vendor.example,ip:127.0.0.1
 *   -storetype PKCS12 -keystore stubs/server/standin.p12 -storepass standin
 *
 * Seed account (see CloudState.seed): master user "master@home.example", password "Master123!".
 *
 * Requests: POST to https://host/eas/api/v2/name with a JSON object body; form-encoded bodies and
 * query strings are read too. Replies: JSON objects shaped like the app's rest.entity classes.
 * Endpoints are the table {@link #endpoints}: path -> handler(params, state) -> reply map.
 * Unknown paths get HTTP 404.
 *
 * Tests: {@link #get()} starts the server once per JVM; {@code CloudStandIn.get().state} is the
 * state; {@link #reset()} puts the seed back. AppTestRunner keeps this class out of Robolectric's
 * sandbox class loaders, so all sandboxes share the one instance.
 */
public class CloudStandIn {

    public static final String API = "/eas/api/";

    // Error codes; the app names 1101, 1108, 1109 (rest.entity.ErrorCode).
    public static final int ERR_PASSWORD_INCORRECT = 1101;
    /** Missing, unknown or logged-out access token (code chosen here). */
    public static final int ERR_TOKEN_INVALID = 1102;
    /** Invalid parameters (the same code as the token's). */
    public static final int ERR_INVALID = 1102;
    public static final int ERR_USER_NOT_EXIST = 1108;
    public static final int ERR_TERMINAL_NOT_REGISTERED = 1109;

    /** One endpoint: computes the reply from the request's parameters and the state. */
    public interface Handler {
        Map<String, Object> handle(Map<String, Object> params, CloudState state);
    }

    private static CloudStandIn sInstance;

    /** Path (e.g. "/eas/api/v2/login") -> handler. */
    public final Map<String, Handler> endpoints = new LinkedHashMap<>();

    public volatile CloudState state = CloudState.seed();

    private HttpsServer server;

    /** The request served on this thread (path, headers) and its raw body (e.g. an uploaded file). */
    static final ThreadLocal<HttpExchange> EXCHANGE = new ThreadLocal<>();
    static final ThreadLocal<String> PATH = new ThreadLocal<>();
    static final ThreadLocal<byte[]> BODY = new ThreadLocal<>();
    /** Reply keys of a file reply (see {@link #file}) and of a bare HTTP status (see {@link #status}); a null reply is 404. */
    static final String FILE_BYTES = "#bytes";
    static final String FILE_TYPE = "#type";
    static final String STATUS = "#status";

    /** Starts the stand-in on first use; later calls return the running one. */
    public static synchronized CloudStandIn get() {
        if (sInstance == null) {
            CloudStandIn standIn = new CloudStandIn();
            standIn.start();
            sInstance = standIn;
        }
        return sInstance;
    }

    /** Puts the seed state back. */
    public static void reset() {
        get().state = CloudState.seed();
    }

    private CloudStandIn() {
        api("v2/login", CloudStandIn::login);
        api("v2/logout", CloudStandIn::logout);
        api("v2/reportTerminal", CloudStandIn::reportTerminal);
        api("v2/setNotificationToken", CloudStandIn::setNotificationToken);
        api("v2/getLogLevel", CloudStandIn::getLogLevel);
        api("v2/ping", CloudStandIn::ping);
        UserEndpoints.register(this);
        BackgroundEndpoints.register(this);
        ControlEndpoints.register(this);
        SettingsEndpoints.register(this);
        SecurityEndpoints.register(this);
        AccountEndpoints.register(this);
        DeviceEventEndpoints.register(this);
    }

    void api(String name, Handler handler) {
        endpoints.put(API + name, handler);
    }

    /** The address the hosts file (-Djdk.net.hosts.file) gives the app's names: 127.0.0.1 by default. */
    static String bindAddress() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(hosts))) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    return line.trim().split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

    private void start() {
        // Robolectric puts Conscrypt first among the security providers; the JDK's TLS classes
        // fail to initialise with it (EC parameters), so they are set up here without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            String file = System.getProperty("javax.net.ssl.trustStore", "stubs/server/standin.p12");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();

            server = HttpsServer.create(new InetSocketAddress(bindAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloud-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::serve);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = endpoints.get(path);
            if (handler == null) {
                // A route ending in "/" serves every file under it (e.g. "/getIcon/grey/").
                handler = endpoints.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, Object> params = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(exchange.getRequestBody());
            EXCHANGE.set(exchange);
            PATH.set(path);
            BODY.set(raw);
            String body = new String(raw, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    params.putAll(Json.parseObject(body));
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
            } else {
                try {
                    readForm(body, params);
                } catch (IllegalArgumentException e) {
                    // not a form (a raw upload): the handler reads BODY
                }
            }
            CloudState current = state;
            if (current.offline && !path.startsWith("/action/")) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            Map<String, Object> reply;
            // Handlers run one at a time; a waiting one (long poll) can release with current.wait().
            synchronized (current) {
                current.calls.add(path.substring(path.startsWith(API) ? API.length() : 1));
                reply = handler.handle(params, current);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (reply.get(STATUS) instanceof Integer) {
                exchange.sendResponseHeaders((Integer) reply.get(STATUS), -1);
                return;
            }
            boolean isFile = reply.get(FILE_BYTES) instanceof byte[];
            byte[] bytes = isFile ? (byte[]) reply.get(FILE_BYTES) : Json.write(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", isFile ? (String) reply.get(FILE_TYPE) : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void readForm(String text, Map<String, Object> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- reply helpers ----

    public static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        return reply;
    }

    /** A file reply: the bytes as they are, with their content type. */
    public static Map<String, Object> file(byte[] bytes, String type) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(FILE_BYTES, bytes);
        reply.put(FILE_TYPE, type);
        return reply;
    }

    /** A reply of only an HTTP status, e.g. 404 or 401. */
    public static Map<String, Object> status(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(STATUS, code);
        return reply;
    }

    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        return reply;
    }

    /** A parameter as text; JSON numbers and booleans as written, missing as null. */
    public static String str(Map<String, Object> params, String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    /** The session of the request's accessToken, or null. */
    public static CloudState.Session session(Map<String, Object> params, CloudState state) {
        String token = str(params, "accessToken");
        return token == null ? null : state.sessions.get(token);
    }

    /** The caller of the request's accessToken; null when it is not a live session. */
    static CloudState.User caller(Map<String, Object> params, CloudState state) {
        CloudState.Session session = session(params, state);
        return session == null ? null : state.user(session.userId);
    }

    static Map<String, Object> tokenInvalid() {
        return error(ERR_TOKEN_INVALID, "access token invalid");
    }

    /** The caller of a request and the panel it concerns; error is the reply when either is missing. */
    static class Call {
        CloudState.User user;
        CloudState.Panel panel;
        Map<String, Object> error;

        /** The caller's membership of the panel. */
        CloudState.PanelUser onPanel() {
            return panel.user(user.userId);
        }
    }

    /**
     * Fills the call with the caller ("access token invalid" without a live session) and their
     * current panel (CloudState.currentPanel; the reply noPanel when they have none).
     */
    static <C extends Call> C call(C call, Map<String, Object> params, CloudState state, Map<String, Object> noPanel) {
        call.user = caller(params, state);
        if (call.user == null) {
            call.error = tokenInvalid();
        } else {
            call.panel = state.currentPanel(call.user);
            call.error = call.panel == null ? noPanel : null;
        }
        return call;
    }

    /** Like call, but only the selected panel counts, and without it the token is refused. */
    static Call callOnSelectedPanel(Map<String, Object> params, CloudState state) {
        Call call = new Call();
        call.user = caller(params, state);
        call.panel = call.user == null ? null : state.panel(call.user.selectedPanelId);
        if (call.panel == null || call.onPanel() == null) {
            call.error = tokenInvalid();
        }
        return call;
    }

    /** Why pin can't be the user's new disarm PIN on the panel (not 4 digits, or another user's), else null. */
    static Map<String, Object> pinRefusal(CloudState.Panel panel, String pin, int userId) {
        if (pin == null || !pin.matches("[0-9]{4}")) {
            return error(ERR_INVALID, "invalid pin code");
        }
        for (CloudState.PanelUser other : panel.users) {
            if (other.userId != userId && pin.equals(other.pin)) {
                return error(ERR_INVALID, "pin code already in use");
            }
        }
        return null;
    }

    /**
     * The panel's areas among areaNos, each {areaNo, areaName, key: the items that area gives},
     * as the device and event lists reply them.
     */
    static List<Object> byArea(CloudState.Panel panel, List<Integer> areaNos, String key,
                               java.util.function.Function<CloudState.Area, List<Object>> items) {
        List<Object> areas = new ArrayList<>();
        for (CloudState.Area area : panel.areas) {
            if (areaNos.contains(area.areaNo)) {
                Map<String, Object> entry = ok();
                entry.put("areaNo", area.areaNo);
                entry.put("areaName", area.areaName);
                entry.put(key, items.apply(area));
                areas.add(entry);
            }
        }
        return areas;
    }

    // ---- endpoints ----

    static Map<String, Object> login(Map<String, Object> params, CloudState state) {
        String terminalId = str(params, "terminalId");
        if (terminalId == null || !state.terminals.containsKey(terminalId)) {
            return error(ERR_TERMINAL_NOT_REGISTERED, "terminal not registered");
        }
        CloudState.User user = state.userByName(str(params, "username"));
        if (user == null) {
            return error(ERR_USER_NOT_EXIST, "user does not exist");
        }
        if (!user.password.equals(str(params, "password"))) {
            return error(ERR_PASSWORD_INCORRECT, "password incorrect");
        }
        CloudState.Session session = new CloudState.Session();
        session.accessToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.userId = user.userId;
        session.terminalId = terminalId;
        state.sessions.put(session.accessToken, session);
        state.terminals.get(terminalId).userId = user.userId;

        Map<String, Object> reply = ok();
        reply.put("accessToken", session.accessToken);
        reply.put("refreshToken", session.refreshToken);
        reply.put("userRole", user.userRole);
        reply.put("panelCount", state.panelsOf(user.userId).size());
        return reply;
    }

    static Map<String, Object> logout(Map<String, Object> params, CloudState state) {
        CloudState.Session session = session(params, state);
        if (session == null) {
            return tokenInvalid();
        }
        state.sessions.remove(session.accessToken);
        CloudState.Terminal terminal = state.terminals.get(session.terminalId);
        if (terminal != null && terminal.userId == session.userId) {
            terminal.userId = 0;
        }
        return ok();
    }

    static Map<String, Object> reportTerminal(Map<String, Object> params, CloudState state) {
        String terminalId = str(params, "terminalId");
        if (terminalId == null || terminalId.isEmpty()) {
            return error(ERR_TERMINAL_NOT_REGISTERED, "terminalId missing");
        }
        CloudState.Terminal terminal = state.terminals.get(terminalId);
        if (terminal == null) {
            terminal = new CloudState.Terminal();
            terminal.terminalId = terminalId;
            terminal.logLevel.putAll(state.logLevel);
            state.terminals.put(terminalId, terminal);
        }
        // Whatever else the app reports about the device is kept as sent.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!entry.getKey().equals("terminalId")) {
                terminal.info.put(entry.getKey(), entry.getValue());
            }
        }
        return ok();
    }

    static Map<String, Object> setNotificationToken(Map<String, Object> params, CloudState state) {
        CloudState.Terminal terminal = state.terminals.get(str(params, "terminalId"));
        if (terminal == null) {
            return error(ERR_TERMINAL_NOT_REGISTERED, "terminal not registered");
        }
        terminal.notificationToken = str(params, "notificationToken");
        return ok();
    }

    static Map<String, Object> getLogLevel(Map<String, Object> params, CloudState state) {
        CloudState.Terminal terminal = state.terminals.get(str(params, "terminalId"));
        Map<String, Object> reply = ok();
        // A terminal not reported yet gets the server-wide levels.
        reply.put("logLevel", new LinkedHashMap<>(terminal == null ? state.logLevel : terminal.logLevel));
        return reply;
    }

    static Map<String, Object> ping(Map<String, Object> params, CloudState state) {
        Map<String, Object> reply = ok();
        reply.put("serverTime", System.currentTimeMillis());
        return reply;
    }

    /** Minimal JSON reader/writer for the request and reply maps. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        public static Map<String, Object> parseObject(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (!(value instanceof Map) || json.i != text.length()) {
                throw new IllegalArgumentException("not a JSON object: " + text);
            }
            return (Map<String, Object>) value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                    if (s.charAt(i++) == '}') {
                        return map;
                    }
                }
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    if (s.charAt(i++) == ']') {
                        return list;
                    }
                }
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start + ": " + s);
            }
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.valueOf(number);
            }
            return Long.valueOf(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1) + ": " + s);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        public static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    writeString(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof Iterable) {
                sb.append('[');
                boolean first = true;
                for (Object item : (Iterable<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                writeString(value.toString(), sb);
            }
        }

        private static void writeString(String text, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
