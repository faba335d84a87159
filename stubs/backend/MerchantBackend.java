/*
 * Stands in for the merchant backend, which can't be had here. It is started by the README's
 * command and by the tests. It is plain: no storage, no sessions, no canned data; every answer is
 * computed from the request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MerchantBackend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final File root;

    private MerchantBackend(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    public static MerchantBackend start(int port, File filesDir) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        MerchantBackend backend = new MerchantBackend(server, filesDir.getAbsoluteFile());
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
        File dir = new File(args.length > 1 ? args[1] : ".").getAbsoluteFile();
        MerchantBackend backend = start(port, dir);
        System.out.println("MerchantBackend at " + backend.baseUrl() + " serving files from " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && "/api/apipay/getAuthBizData".equals(path)) {
                sendJson(ex, 200, reply(200, "success", authBizData()));
            } else if ("POST".equals(method) && "/api/apipay/getAccessTokenWithAuthCode".equals(path)) {
                sendJson(ex, 200, exchangeToken(readBody(ex)));
            } else if ("GET".equals(method)) {
                sendFile(ex, path);
            } else {
                sendJson(ex, 404, reply(404, "not found", null));
            }
        } finally {
            ex.close();
        }
    }

    // Unsigned: the stand-in holds no signing key, so no sign=... pair is appended.
    private static String authBizData() {
        return "apiname=com.alipay.account.auth&app_id=YOUR_ALIPAY_APP_ID&app_name=mc"
                + "&auth_type=AUTHACCOUNT&biz_type=openservice&pid=YOUR_PID"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2"
                + "&target_id=" + UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject exchangeToken(String body) {
        JsonObject req;
        try {
            JsonReader reader = new JsonReader(new StringReader(body)); // strict by default
            JsonElement parsed = GSON.getAdapter(JsonElement.class).read(reader);
            if (!parsed.isJsonObject() || reader.peek() != JsonToken.END_DOCUMENT) {
                return reply(400, "bad request", null);
            }
            req = parsed.getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            return reply(400, "bad request", null);
        }
        String accessKey = field(req, "itpRequest", "accessKey");
        String userId = field(req, "itpRequest", "userID");
        String code = field(req, "alipayRequest", "code");
        if (accessKey.isEmpty()) {
            return reply(401, "token fail", null);
        }
        if (code.isEmpty()) {
            return reply(400, "auth code is empty", null);
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "authusr" + hex(sha256(code + ":" + userId)).substring(0, 24));
        token.addProperty("user_id", "2088" + String.format("%012d",
                new BigInteger(1, sha256(userId)).mod(BigInteger.TEN.pow(12))));
        JsonObject data = new JsonObject();
        data.add("alipay_system_oauth_token_response", token);
        return reply(200, "success", GSON.toJson(data));
    }

    private static String field(JsonObject req, String outer, String key) {
        JsonElement o = req.get(outer);
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File file = path.contains("..") ? null : new File(root, path);
        if (file == null || !file.isFile()) {
            sendJson(ex, 404, reply(404, "not found", null));
            return;
        }
        long length = file.length();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
    }

    private static JsonObject reply(int status, String msg, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) {
            o.addProperty("data", data);
        }
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%064x", new BigInteger(1, bytes));
    }
}
