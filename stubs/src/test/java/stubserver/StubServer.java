// Stub server for tests and the start command: one loopback process standing for every server the
// code talks to (the exam service, the video platform, its media and uploads, a SOAP web service,
// an HTTPS port, the seeded pictures). Requests are routed by path; the code's ".example" hosts
// reach it through the JVM proxy settings (http.proxyHost/http.proxyPort), which start() points at
// this server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor reads the seed and starts the HTTP server on a free loopback port. It registers
 * every service's routes, then the picture catch-all, and starts an HTTPS server that shares the
 * same route map. handle turns each exchange into a Request, lowercasing header names and keeping
 * each header's first value. It fills params from the query, then from a form or untyped body,
 * then from a JSON object. It answers with the route that find picks: an exact path first,
 * otherwise the first registered prefix ending in '/'. Any handler exception, or a JSON body that
 * is not an object, becomes a 500 holding the exception text. seedFile searches upward from the
 * working directory, so tests started in a subfolder still find stubs/data.
 */
public class StubServer implements HttpHandler {

    /** One request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> headers = new LinkedHashMap<String, String>();
        /** Query parameters, then form-body or JSON-object parameters (the body wins). */
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] body;

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer server;
    /** The HTTPS port: the same routes, its certificate from stubs/stub.jks (CN=localhost). */
    private final HttpsServer https;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    /** The seed data file stubs/data/seed.json, one section per service. */
    public final JsonObject seed;

    private StubServer() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        ExamAccounts.register(this);
        SoapService.register(this);
        PlatformUploads.register(this);
        ExamHome.register(this);
        ExamLessons.register(this);
        VideoPlatform.register(this);
        route("/", StubServer::picture); // last: it takes every path that no route above takes
        server.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(Files.newInputStream(new File(seedFile().getParentFile().getParentFile(), "stub.jks").toPath()), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static File seedFile() {
        File dir = new File(System.getProperty("user.dir"));
        while (dir != null && !new File(dir, "stubs/data/seed.json").exists()) {
            dir = dir.getParentFile();
        }
        return new File(dir, "stubs/data/seed.json");
    }

    /**
     * Starts the server once per class loader (each Robolectric sandbox has its own) and points the
     * JVM's HTTP proxy settings at it.
     */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The HTTPS port on localhost; the tests' javax.net.ssl.trustStore is stubs/stub.jks. */
    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** A path ending in '/' routes every path under it; any other path routes itself only. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        request.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.get("content-type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.bodyText(), request.params);
        }
        Reply reply;
        try {
            if (type != null && type.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(request.bodyText()).getAsJsonObject().entrySet()) {
                    request.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            Handler handler = find(request.path);
            reply = handler == null ? Reply.notFound() : handler.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // A length of -1 tells HttpServer there is no response body, whereas 0 would announce a
        // chunked body of any length.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Handler find(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Handler> r : routes.entrySet()) {
            if (r.getKey().endsWith("/") && path.startsWith(r.getKey())) {
                return r.getValue();
            }
        }
        return null;
    }

    /**
     * A seeded picture (an ad's adimage, a lesson image): the file under stubs/data/images/ with the
     * URL's file name, whatever folder the URL names.
     */
    private static Reply picture(Request request) throws IOException {
        File file = new File(seedFile().getParentFile(), "images/" + new File(request.path).getName());
        return file.isFile() ? new Reply(200, "image/png", Files.readAllBytes(file.toPath())) : Reply.notFound();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty() || !text.contains("=")) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The exam service's reply: {"status":{"code":N,"msg":"…"},"result":…}. */
    public static Reply exam(int code, String msg, Object result) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        if (result != null) {
            reply.add("result", result instanceof com.google.gson.JsonElement
                    ? (com.google.gson.JsonElement) result : JsonParser.parseString(result.toString()));
        }
        return Reply.json(reply);
    }
}
