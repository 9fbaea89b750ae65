// Stand-in for the app's backend API (the 43 endpoints of RestClient.APIService), for runs and
// tests: the JDK's HTTP server on 127.0.0.1 with Gson, state in memory (Store), catalogue from
// stubs/data/seed.json. Success is HTTP 200 with {"data": ...}; an error is a non-2xx status with
// {"error": {"code": N, "message": "..."}}, the codes the app handles (see Store.ApiError).
// Run: mvn -q compile exec:java -Dexec.mainClass=apistub.ApiStub (port 8080; a port argument if run directly)
// and start the app with -Dedo.api.endpoint=http://127.0.0.1:8080/v3.0/
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiStub {

    static final String PREFIX = "/v3.0/";
    static final String LOCAL = "http://127.0.0.1:";
    private static final Gson GSON = new Gson();
    private static ApiStub started;

    private final HttpServer server;
    private final Store store;
    private final Path staticDir;
    private final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + stub.baseUrl());
    }

    /**
     * For tests: starts the stand-in on a free port, sets edo.api.endpoint to it and returns it.
     * RestClient reads the property once per class loader, so a later start (after stop, or from
     * another Robolectric class loader) binds the port already in the property; when that port is
     * still served, the running stand-in is shared.
     */
    public static synchronized String start() throws IOException {
        String url = System.getProperty("edo.api.endpoint", "");
        if (!url.startsWith(LOCAL)) {
            started = new ApiStub(0);
            url = started.baseUrl();
            System.setProperty("edo.api.endpoint", url);
        } else if (started == null) {
            try {
                started = new ApiStub(URI.create(url).getPort());
            } catch (BindException servedAlready) {
                // the stand-in of another class loader answers on this port
            }
        }
        return url;
    }

    /** Stops the stand-in of start(); its state is dropped. */
    public static synchronized void stop() {
        if (started != null) {
            started.server.stop(0);
            started = null;
        }
    }

    ApiStub(int port) throws IOException {
        Path seed = Path.of(System.getProperty("apistub.seed", "stubs/data/seed.json"));
        store = new Store(Files.readString(seed));
        staticDir = seed.resolveSibling("static");
        Api.addRoutes(this, store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String baseUrl() {
        return LOCAL + server.getAddress().getPort() + PREFIX;
    }

    interface Handler {
        Object handle(Request request, List<String> args);
    }

    private record Route(String method, String[] pattern, Handler handler) {
    }

    /** pattern: path segments under /v3.0/, "*" for a path parameter. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    /** One request: path segments decoded, query and form values together, multipart parts. */
    static final class Request {
        final String method;
        final String host;
        final List<String> path = new ArrayList<>();
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            // split before decoding: a search text may hold an encoded "/"
            for (String segment : exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/")) {
                path.add(URLDecoder.decode(segment, UTF_8));
            }
            addParams(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addParams(new String(body, UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                addParts(body, "--" + type.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void addParams(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        private void addParts(byte[] body, String boundary) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            // ISO-8859-1 maps each byte to one char, so the part bodies come back byte for byte
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(part);
                if (headersEnd > 0 && m.find() && m.start() < headersEnd) {
                    // the part ends with the CRLF before the next boundary
                    parts.put(m.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
                }
            }
        }

        /** The first value of a query or form parameter, null when it was not sent. */
        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/static/")) {
            Path file = staticDir.resolve(path.substring(8).replace("/", ""));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
                return;
            }
        }
        int status = 200;
        JsonObject body = new JsonObject();
        try {
            if (!path.startsWith(PREFIX)) {
                throw new Store.ApiError(404, 404, "no such path");
            }
            body.add("data", GSON.toJsonTree(dispatch(new Request(exchange))));
        } catch (Store.ApiError e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error(500, e.toString());
        }
        send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object dispatch(Request request) {
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> args = match(route.pattern, request.path);
            if (args != null) {
                pathKnown = true;
                if (route.method.equals(request.method)) {
                    return route.handler.handle(request, args);
                }
            }
        }
        throw pathKnown ? new Store.ApiError(405, 405, "method not allowed") : new Store.ApiError(404, 404, "no such path");
    }

    /** The path parameters when path fits pattern, else null. */
    private static List<String> match(String[] pattern, List<String> path) {
        if (pattern.length != path.size()) {
            return null;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("*")) {
                args.add(path.get(i));
            } else if (!pattern[i].equals(path.get(i))) {
                return null;
            }
        }
        return args;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }
}
