/*
 * Stand-in of the app's backend for local runs and tests; the real server is outside the project.
 * This file: the HTTPS server (JDK com.sun.net.httpserver), its routing, and the static entry points
 * for runs and tests. POST /api/NAME answers the app's calls (Store does the work), GET /img/ID
 * serves an uploaded picture, GET /download/... serves the app package named by queryVersion.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    public static final int DEFAULT_PORT = 18443;

    /** Keystore of the self-signed localhost certificate, relative to the working dir. */
    static final String KEYSTORE = "stubs/server/localhost.jks";
    static final char[] STOREPASS = "changeit".toCharArray();

    private static HttpsServer server;
    private static Store store;

    private Backend() {
    }

    /** java backend.Backend [port] */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in up at https://localhost:" + port() + "/api/");
    }

    /** Starts the server with an empty store; does nothing when it is already running. Port 0 picks a free one. */
    public static synchronized void start(int port) throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, STOREPASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STOREPASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final Store st = new Store("https://localhost:" + s.getAddress().getPort());
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(st, exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        s.start();
        server = s;
        store = st;
    }

    public static synchronized int port() {
        running();
        return server.getAddress().getPort();
    }

    /** The last SMS code sent to this phone (plain digits) and not yet used by a login or register, or null. */
    public static String lastCode(String phone) {
        return running().lastCode(phone);
    }

    /** The id of the student's newest application, or null. */
    public static String applyIdOf(String phone) {
        return running().applyIdOf(phone);
    }

    /**
     * The lender's work: sets the application's status (applyStatus, the app's list status, e.g. "8"
     * to "10" for granted loans) and adds a history entry (statusCode 1 to 7 as the detail screen
     * shows them, e.g. "2" asks for material). A first move to 8, 9 or 10 grants the loan today,
     * which starts its repayment plan.
     */
    public static void moveStatus(String applyId, String applyStatus, String statusCode, String statusText,
                                  String statusRemark) {
        running().moveStatus(applyId, applyStatus, statusCode, statusText, statusRemark);
    }

    /** Sets the current and minimum app versions queryVersion compares with (default 1.0.2 and 1.0.0). */
    public static void setVersions(String current, String minimum) {
        running().setVersions(current, minimum);
    }

    private static synchronized Store running() {
        if (store == null) {
            throw new IllegalStateException("backend stand-in is not running");
        }
        return store;
    }

    static void route(Store st, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(method) && path.startsWith("/api/")) {
            JsonObject answer = st.handle(path.substring("/api/".length()), readBody(exchange));
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if ("GET".equals(method) && path.startsWith("/img/")) {
            byte[] image = st.image(path.substring("/img/".length()));
            if (image != null) {
                send(exchange, 200, imageType(image), image);
                return;
            }
        } else if ("GET".equals(method) && path.startsWith("/download/")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk(st.currentVersion()));
            return;
        }
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** JSON bodies, or form params (http_register) as a JSON object of strings. */
    static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        JsonObject result = new JsonObject();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (body.trim().length() > 0) {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                result = json.getAsJsonObject();
            }
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String imageType(byte[] image) {
        if (image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            return "image/png";
        }
        if (image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** A small package (zip) holding the current version. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/version"));
        zip.write(version.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
