// Stand-in for the app's REST backend, used by runs and tests on this machine only.
// Plain JDK HttpServer + Gson; the in-memory state is seeded from stubs/server/data.json.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---------------------------------------------------------------- route table
    // Add endpoints here: route(METHOD, "path/{var}/{rest...}", handler). Handlers run one at a
    // time under the server's lock, so they may read and change the state freely.
    private static final List<Route> ROUTES = new ArrayList<>();
    static {
        route("POST", "api/file/{bucket}", StubServer::upload);
        route("GET", "files/{key...}", StubServer::download);
        GzEndpoints.register();
        HomeEndpoints.register();
        PayEndpoints.register();
        MainScreensEndpoints.register();
        UserEndpoints.register();
        IpcamEndpoints.register();
        ZwEndpoints.register();
        VerifaceEndpoints.register();
        ImEndpoints.register();
    }

    public interface Handler { Reply handle(Req r) throws Exception; }

    private record Route(String method, String[] parts, Handler handler) {}

    public static void route(String method, String template, Handler handler) {
        synchronized (ROUTES) { ROUTES.add(new Route(method, split(template), handler)); }
    }

    // ---------------------------------------------------------------- endpoints

    /** POST api/file/{bucket}: multipart upload, answers [{key, url}] per file part (the app's file client sends no token). */
    static Reply upload(Req r) {
        String bucket = r.var("bucket");
        if (!bucket.matches("[A-Za-z0-9._-]+")) throw new Fail("PARAM_ERROR", "bad bucket name");
        List<JsonObject> out = new ArrayList<>();
        for (Part p : Multipart.parse(r.ex.getRequestHeaders().get("Content-Type"), r.body)) {
            if (p.filename() == null) continue;
            String name = p.filename().replaceAll(".*[/\\\\]", "");
            if (name.isEmpty()) name = "file";
            String key = bucket + "/" + UUID.randomUUID() + "-" + name;
            r.srv.files.put(key, p.data());
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("url", r.baseUrl() + "files/" + encodePath(key));
            out.add(o);
        }
        if (out.isEmpty()) throw new Fail("PARAM_ERROR", "请求中没有文件");
        return ok(out);
    }

    /** GET files/{key...}: uploaded bytes, else a file under stubs/server/files/; 404 otherwise. */
    static Reply download(Req r) throws IOException {
        String key = r.var("key");
        byte[] data = r.srv.files.get(key);
        if (data == null) {
            Path f = r.srv.filesDir.resolve(key).normalize();
            if (f.startsWith(r.srv.filesDir) && Files.isRegularFile(f)) data = Files.readAllBytes(f);
        }
        if (data == null) return fail("NOT_FOUND", "no such file").status(404);
        return new Reply(200, "application/octet-stream", data, "file");
    }

    // ---------------------------------------------------------------- server lifecycle

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject state;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Path filesDir;

    private StubServer(int port, Path dataFile) throws IOException {
        if (!Files.isRegularFile(dataFile))
            throw new IOException("stub data file not found " + dataFile.toAbsolutePath());
        state = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch).getAttributes().put("stub", this);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file from -Dstub.data or stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    public static StubServer start(int port, Path dataFile) throws IOException { return new StubServer(port, dataFile); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/" — ends with '/', usable as a Retrofit base URL. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.baseUrl());
    }

    public static void log(String line) { System.out.println("[stub] " + line); }

    private void dispatch(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = String.join("/", split(ex.getRequestURI().getPath()));
        Reply reply;
        try {
            Map<String, String> vars = new HashMap<>();
            Route route = match(method, path, vars);
            if (route == null) {
                reply = fail("NOT_FOUND", "no endpoint " + method + " /" + path).status(404);
            } else {
                Req req = new Req(this, ex, vars, ex.getRequestBody().readAllBytes());
                synchronized (this) { reply = route.handler().handle(req); }
            }
        } catch (Fail f) {
            reply = fail(f.code, f.getMessage());
        } catch (JsonParseException e) {
            reply = fail("PARAM_ERROR", "malformed JSON body");
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("SYSTEM_ERROR", "internal error " + e.getClass().getSimpleName());
        }
        log(method + " /" + path + " -> " + reply.status + " " + reply.code);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
        } catch (IOException e) {
            log("write failed " + e);
        }
    }

    private static Route match(String method, String path, Map<String, String> vars) {
        String[] segs = split(path);
        synchronized (ROUTES) {
            for (Route r : ROUTES) {
                if (!r.method().equalsIgnoreCase(method)) continue;
                vars.clear();
                if (matches(r.parts(), segs, vars)) return r;
            }
        }
        return null;
    }

    private static boolean matches(String[] tpl, String[] segs, Map<String, String> vars) {
        for (int i = 0; i < tpl.length; i++) {
            String t = tpl[i];
            if (t.startsWith("{") && t.endsWith("...}")) {
                if (i >= segs.length) return false;
                vars.put(t.substring(1, t.length() - 4), String.join("/", Arrays.copyOfRange(segs, i, segs.length)));
                return true;
            }
            if (i >= segs.length) return false;
            if (t.startsWith("{") && t.endsWith("}")) vars.put(t.substring(1, t.length() - 1), segs[i]);
            else if (!t.equals(segs[i])) return false;
        }
        return tpl.length == segs.length;
    }

    private static String[] split(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    static String encodePath(String key) {
        StringJoiner j = new StringJoiner("/");
        for (String s : key.split("/")) j.add(URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"));
        return j.toString();
    }

    // ---------------------------------------------------------------- replies

    /** An answer: HTTP status, content type, bytes; code is only for the log line. */
    public static final class Reply {
        int status; final String type, code; final byte[] body;
        public Reply(int status, String type, byte[] body, String code) {
            this.status = status; this.type = type; this.body = body; this.code = code;
        }
        public Reply status(int s) { status = s; return this; }
    }

    /** Thrown from a handler (or helper) to answer the failure envelope {code, msg}. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;
        public Fail(String code, String msg) { super(msg); this.code = code; }
    }

    public static Reply ok(Object data) { return envelope("SUCCESS", "ok", data); }

    /** The client splits "CODE:msg" on ':', so a ':' in msg becomes a full-width '：'. */
    public static Reply fail(String code, String msg) { return envelope(code, msg.replace(':', '：'), null); }

    private static Reply envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement e ? e : GSON.toJsonTree(data));
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), code);
    }

    // ---------------------------------------------------------------- request view

    public static final class Req {
        public final StubServer srv;
        public final HttpExchange ex;
        public final Map<String, String> vars;
        public final byte[] body;

        Req(StubServer srv, HttpExchange ex, Map<String, String> vars, byte[] body) {
            this.srv = srv; this.ex = ex; this.vars = vars; this.body = body;
        }

        /** A path template variable, e.g. var("bucket") for api/file/{bucket}. */
        public String var(String name) { return vars.get(name); }

        public String query(String name) { return StubServer.query(ex).get(name); }

        public String query(String name, String dflt) { return StubServer.query(ex).getOrDefault(name, dflt); }

        public String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** The body as a JsonObject (empty object for an empty body); bad JSON answers PARAM_ERROR. */
        public JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        public <T> T json(Class<T> type) { return GSON.fromJson(new String(body, StandardCharsets.UTF_8), type); }

        /** "http://HOST/" as the client addressed this server (from the Host header). */
        public String baseUrl() {
            String host = header("Host");
            return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + srv.port() : host) + "/";
        }

        public String userId() { return userOf(ex); }

        public String requireLogin() { return StubServer.requireLogin(ex); }
    }

    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** An application/x-www-form-urlencoded text (a query string or a form body); null gives no values. */
    public static Map<String, String> form(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- sessions and state

    /** The user id (as text) behind the request's token header, or null when absent/unknown/expired. */
    public static String userOf(HttpExchange ex) {
        try { return requireLogin(ex); } catch (Fail f) { return null; }
    }

    /** The user id behind the token header; else throws Fail TOKEN_REQUIRED / TOKEN_INVALID / TOKEN_EXPIRED. */
    public static String requireLogin(HttpExchange ex) {
        StubServer srv = (StubServer) ex.getHttpContext().getAttributes().get("stub");
        String token = null;
        for (String t : ex.getRequestHeaders().getOrDefault("token", List.of()))
            if (!t.isBlank()) { token = t.trim(); break; }
        if (token == null) throw new Fail("TOKEN_REQUIRED", "please log in first");
        synchronized (srv) {
            JsonObject s = srv.find("sessions", "token", token);
            if (s == null) throw new Fail("TOKEN_INVALID", "the login token is not valid");
            if (s.has("expiresAt") && s.get("expiresAt").getAsLong() < System.currentTimeMillis())
                throw new Fail("TOKEN_EXPIRED", "the login has expired");
            return s.get("userId").getAsString();
        }
    }

    /** Issues a new session token for the user; later login endpoints answer it. */
    public synchronized String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("token", token);
        if (userId.matches("\\d+")) s.addProperty("userId", Long.parseLong(userId)); else s.addProperty("userId", userId);
        table("sessions").add(s);
        return token;
    }

    /** The user record with that id, or null. */
    public synchronized JsonObject user(String userId) { return find("users", "id", userId); }

    /** A collection of data.json (created empty when missing). */
    public synchronized JsonArray table(String name) {
        if (!state.has(name) || !state.get(name).isJsonArray()) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** The first record of a collection whose field, as text, equals value; or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            if (!e.isJsonObject()) continue;
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && f.isJsonPrimitive() && f.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** One more than the largest numeric "id" in the collection. */
    public synchronized long nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table))
            if (e.isJsonObject() && e.getAsJsonObject().has("id")) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        return max + 1;
    }

    // ---------------------------------------------------------------- multipart/form-data

    public record Part(String name, String filename, String contentType, byte[] data) {}

    static final class Multipart {
        private static final Pattern PARAM = Pattern.compile("([\\w*-]+)\\s*=\\s*(\"([^\"]*)\"|[^;]*)");

        /** Parts of a multipart body; the boundary comes from a Content-Type value, else the body's first line. */
        static List<Part> parse(List<String> contentTypes, byte[] body) {
            String boundary = null;
            for (String ct : contentTypes == null ? List.<String>of() : contentTypes) {
                String b = param(ct, "boundary");
                if (b != null) boundary = b;
            }
            if (boundary == null && body.length > 2 && body[0] == '-' && body[1] == '-') {
                int eol = indexOf(body, "\r\n".getBytes(), 0);
                if (eol > 2) boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
            }
            if (boundary == null) throw new Fail("PARAM_ERROR", "expected a multipart/form-data body");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delim, 0);
            if (pos < 0) throw new Fail("PARAM_ERROR", "multipart boundary not found");
            pos += delim.length;
            while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(), pos);
                if (headEnd < 0) throw new Fail("PARAM_ERROR", "truncated multipart body");
                String name = null, filename = null, type = null;
                for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String h = line.substring(0, c).trim(), v = line.substring(c + 1).trim();
                    if (h.equalsIgnoreCase("Content-Disposition")) { name = param(v, "name"); filename = param(v, "filename"); }
                    else if (h.equalsIgnoreCase("Content-Type")) type = v;
                }
                int end = indexOf(body, next, headEnd + 4);
                if (end < 0) throw new Fail("PARAM_ERROR", "truncated multipart body");
                parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, headEnd + 4, end)));
                pos = end + next.length;
            }
            return parts;
        }

        private static String param(String header, String key) {
            Matcher m = PARAM.matcher(header);
            while (m.find())
                if (m.group(1).equalsIgnoreCase(key)) return m.group(3) != null ? m.group(3) : m.group(2).trim();
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
