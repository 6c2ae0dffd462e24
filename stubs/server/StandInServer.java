/*
 * Stand-in for the app's servers (API, account, content, collect and chat back ends), which can't be
 * had here. A small HTTP server on 127.0.0.1 at a free port: routes by method and path, answers from
 * seed data files beside this file (on the class path under server/) and keeps what the app posts, so
 * that later reads see it. Each part registers its endpoints in a Routes class of its
 * own (listed in ROUTES below). start() sets the system property "app.server.url", from which the app's
 * config classes take their base URLs.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final String URL_PROPERTY = "app.server.url";

    /** The parts' route tables; each one's register(server) adds its endpoints. */
    private static final String[] ROUTES = {
            "server.AuthRoutes",
            "server.UcRoutes",
            "server.SdpRoutes",
            "server.AssistRoutes",
            "server.SmartcanRoutes",
            "server.ChatRoutes",
            "server.QaRoutes",
            "server.LessonViewRoutes",
            "server.AppRoutes",
            "server.MineRoutes",
            "server.LessonRoutes",
            "server.LessonDetailRoutes",
            "server.PlatformRoutes",
            "server.PaperRoutes",
            "server.ExerciseRoutes",
            "server.PracticeRoutes",
            "server.AppDataRoutes",
            "server.HomeRoutes",
            "server.MyQuestionsRoutes",
            "server.ThirdAuthRoutes",
            "server.StartRoutes",
            "server.AdRoutes",
            "server.HomeEntryRoutes",
    };

    /** A request as a handler sees it: path parameters, query, headers and body. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        /** The body as sent, for binary parts (an uploaded picture). */
        public final byte[] raw;
        /** The query as sent, for parameters that repeat (the map keeps the last). */
        public final String rawQuery;

        Call(String method, String path, String rawQuery, byte[] raw) {
            this.method = method;
            this.path = path;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.rawQuery = rawQuery;
            parseForm(rawQuery, query);
        }

        /** Body fields of a form post (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(body, form);
            return form;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body == null || body.isEmpty() ? "{}" : body);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8",
                    String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        /** A plain web page headed by its title. */
        public static Reply page(String title) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Call call, StandInServer server) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private static StandInServer running;

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JSONObject> seeds = new ConcurrentHashMap<>();
    /** What the app has posted, by collection name. */
    private final Map<String, List<JSONObject>> store = new ConcurrentHashMap<>();
    private HttpServer http;

    public StandInServer() {
        for (String name : ROUTES) {
            try {
                Class.forName(name).getMethod("register", StandInServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** The server of this process, started once; sets the base-URL setting to it. */
    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen();
            running = server;
        }
        System.setProperty(URL_PROPERTY, running.url());
        return running;
    }

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** One seed data file of this folder, such as "seed-auth.json". */
    public JSONObject seed(String file) {
        return seeds.computeIfAbsent(file, f -> {
            try (InputStream in = StandInServer.class.getResourceAsStream(f)) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (IOException | JSONException | NullPointerException e) {
                throw new IllegalStateException("seed data " + f, e);
            }
        });
    }

    /** The records the app has posted under one name, in order. */
    public List<JSONObject> stored(String name) {
        return store.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void listen() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = Reply.json(500, JSONObject.quote(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equalsIgnoreCase(method) && m.matches()) {
                Call call = new Call(method, path, exchange.getRequestURI().getRawQuery(), raw);
                for (int i = 0; i < route.names.size(); i++) {
                    call.params.put(route.names.get(i), m.group(i + 1));
                }
                exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
                return route.handler.handle(call, this);
            }
        }
        return Reply.json(404, JSONObject.quote("no route for " + method + " " + path));
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
