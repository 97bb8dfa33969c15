// The replacement for the app's city-guide server, for local runs and tests (the real one can't be
// reached from here). One HTTP server on loopback, on the JDK's com.sun.net.httpserver:
//   POST /thrift               CityGuideService, TBinaryProtocol over the request and response bodies
//   GET  /files/content-db.gzip the content database (the app's bundled gzip asset)
//   GET  /files/map-db.sqlite  the offline map database (a small SQLite file made at start)
//   GET  /media/..., /catalogue/... uploaded pictures, else a solid-colour PNG made for the path
//   /auth/...                  sign-in: facebook, me, signin, signup, done
// Settings (system properties): cityguideserver.port (default 8765; main also takes it as its
// argument), cityguideserver.data (seed file, default stubs/cityguideserver/city.txt) and
// cityguideserver.assets (the app's assets, default src/main/assets), paths from the project root.
// Runs on its own through main, or in-process through start() (the port setting), start(port)
// and stop().
package cityguideserver;

import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

public class CityGuideServer {

    public static final int DEFAULT_PORT = 8765;
    static final String CONTENT_DB_PATH = "/files/content-db.gzip";
    static final String MAP_DB_PATH = "/files/map-db.sqlite";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final String mBase;
    private final Accounts mAccounts;
    private final CityGuideHandler mHandler;
    private final CityGuideService.Processor<CityGuideHandler> mProcessor;
    private final File mContentDb;
    private final byte[] mMapDb = mapDb();

    /** Starts a server on the port the setting cityguideserver.port names, 8765 by default. */
    public static CityGuideServer start() throws IOException {
        return start(Integer.getInteger("cityguideserver.port", DEFAULT_PORT));
    }

    /** Starts a server on that loopback port (0 for any free one). */
    public static CityGuideServer start(int port) throws IOException {
        CityGuideServer server = new CityGuideServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The address the server answers at, http://127.0.0.1:port. */
    public String getBaseUrl() {
        return mBase;
    }

    public static void main(String[] args) throws IOException {
        CityGuideServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("City-guide replacement server at " + server.getBaseUrl());
    }

    private CityGuideServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        File assets = new File(System.getProperty("cityguideserver.assets", "src/main/assets"));
        Properties config = new Properties();
        InputStream in = new FileInputStream(new File(assets, "config.properties"));
        config.load(in);
        in.close();
        mContentDb = new File(assets, "databases/" + config.getProperty("DB_NAME"));
        CityData data = CityData.load(new File(System.getProperty("cityguideserver.data",
                "stubs/cityguideserver/city.txt")), mBase);
        mAccounts = new Accounts(data);
        mHandler = new CityGuideHandler(data, mAccounts, mBase, mContentDb, System.currentTimeMillis());
        mProcessor = new CityGuideService.Processor<CityGuideHandler>(mHandler);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if ("/thrift".equals(path) && "POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TBinaryProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(
                    new ByteArrayInputStream(read(exchange.getRequestBody())), out));
            synchronized (mHandler) {
                mProcessor.process(protocol, protocol);
            }
            send(exchange, 200, "application/x-thrift", out.toByteArray());
        } else if (CONTENT_DB_PATH.equals(path) && mContentDb.isFile()) {
            send(exchange, 200, "application/gzip", Files.readAllBytes(mContentDb.toPath()));
        } else if (MAP_DB_PATH.equals(path)) {
            send(exchange, 200, "application/x-sqlite3", mMapDb);
        } else if (path.startsWith("/media/") || path.startsWith("/catalogue/")) {
            byte[] upload;
            synchronized (mHandler) {
                upload = mHandler.mUploads.get(path);
            }
            if (upload != null) {
                send(exchange, 200, upload[0] == (byte) 0x89 ? "image/png" : "image/jpeg", upload);
            } else {
                boolean small = path.contains("small") || path.contains("thumb") || path.contains("icon");
                boolean medium = path.contains("medium");
                send(exchange, 200, "image/png", png(small ? 150 : medium ? 300 : 640, small ? 150 : medium ? 225 : 480,
                        path.hashCode() & 0xFFFFFF));
            }
        } else if (path.startsWith("/auth/")) {
            auth(exchange, path.substring("/auth".length()), params(exchange));
        } else {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Sign-in ----

    /**
     * POST /facebook?access_token: {"token","expires"} (seconds since the epoch, as a string) or
     * {"error":{"message"}}. GET /me?token: {"userId","username","firstName","lastName"}, {} for an
     * unknown token. /signin and /signup: the web form; a good POST redirects to
     * /done?token=...&expires=..., the page the sign-in screen waits for.
     */
    private void auth(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if ("/facebook".equals(path)) {
            Accounts.User user = mAccounts.exchangeFacebookToken(params.get("access_token"));
            if (user == null) {
                json(exchange, 400, "{\"error\":{\"message\":\"No account is linked to this Facebook access token.\"}}");
            } else {
                String token = mAccounts.issueToken(user);
                json(exchange, 200, "{\"token\":" + quote(token) + ",\"expires\":\"" + mAccounts.expiry(token) + "\"}");
            }
        } else if ("/me".equals(path)) {
            Accounts.User user = mAccounts.byToken(params.get("token"));
            json(exchange, user == null ? 401 : 200, user == null ? "{}" : "{\"userId\":\"" + user.id + "\",\"username\":"
                    + quote(user.username) + ",\"firstName\":" + quote(user.firstName) + ",\"lastName\":"
                    + quote(user.lastName) + "}");
        } else if ("/signin".equals(path) || "/signup".equals(path)) {
            boolean signUp = "/signup".equals(path);
            String error = "";
            if ("POST".equals(exchange.getRequestMethod())) {
                Accounts.User user = signUp
                        ? mAccounts.signUp(params.get("username"), params.get("password"), params.get("firstName"),
                                params.get("lastName"))
                        : mAccounts.signIn(params.get("username"), params.get("password"));
                if (user != null) {
                    String token = mAccounts.issueToken(user);
                    exchange.getResponseHeaders().set("Location",
                            mBase + "/auth/done?token=" + token + "&expires=" + mAccounts.expiry(token));
                    send(exchange, 302, "text/plain", new byte[0]);
                    return;
                }
                error = signUp ? "That username is taken, or a field is empty." : "Wrong username or password.";
            }
            String field = "<p><input name=\"%1$s\" type=\"%2$s\" placeholder=\"%1$s\"></p>";
            String form = "<form method=\"post\" action=\"/auth" + path + "\">" + String.format(field, "username", "text")
                    + String.format(field, "password", "password")
                    + (signUp ? String.format(field, "firstName", "text") + String.format(field, "lastName", "text") : "")
                    + "<p><button>" + (signUp ? "Sign up" : "Sign in") + "</button></p></form>";
            html(exchange, 200, "<p>" + error + "</p>" + form);
        } else if ("/done".equals(path)) {
            Accounts.User user = mAccounts.byToken(params.get("token"));
            html(exchange, user == null ? 401 : 200, user == null ? "<p>Not signed in.</p>"
                    : "<p>Signed in as " + user.username.replace("&", "&amp;").replace("<", "&lt;") + ".</p>");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : ((query != null ? query : "") + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the whole body with its Content-Length. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- Files made here ----

    /** A PNG of one solid colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * The map database: a SQLite file of two 1024-byte pages written in SQLite's file format, page
     * 1 holding the schema (one row, the tiles table) and page 2 that table's empty leaf.
     */
    static byte[] mapDb() {
        int pageSize = 1024;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (Object value : new Object[] {"table", "tiles", "tiles", 2,
                "CREATE TABLE tiles (zoom INTEGER, x INTEGER, y INTEGER, image BLOB)"}) {
            if (value instanceof Integer) {
                varint(types, 1);
                values.write((Integer) value);
            } else {
                byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
                varint(types, 13 + 2 * text.length);
                values.write(text, 0, text.length);
            }
        }
        varint(record, 1 + types.size());
        record.write(types.toByteArray(), 0, types.size());
        record.write(values.toByteArray(), 0, values.size());
        ByteArrayOutputStream cell = new ByteArrayOutputStream();
        varint(cell, record.size());
        varint(cell, 1);
        cell.write(record.toByteArray(), 0, record.size());
        int cellStart = pageSize - cell.size();

        ByteBuffer db = ByteBuffer.allocate(2 * pageSize);
        db.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        db.putShort((short) pageSize).put(new byte[] {1, 1, 0, 64, 32, 32});
        // change counter, pages, freelist trunk and count, schema cookie and format, cache size,
        // vacuum root, text encoding (UTF-8); user_version and the rest stay 0
        db.putInt(1).putInt(2).putInt(0).putInt(0).putInt(1).putInt(4).putInt(0).putInt(0).putInt(1);
        db.putInt(92, 1).putInt(96, 3040000);
        // page 1's leaf table b-tree header: one cell
        db.position(100);
        db.put((byte) 13).putShort((short) 0).putShort((short) 1).putShort((short) cellStart).put((byte) 0)
                .putShort((short) cellStart);
        db.position(cellStart);
        db.put(cell.toByteArray());
        // page 2: the table's empty leaf
        db.position(pageSize);
        db.put((byte) 13).putShort((short) 0).putShort((short) 0).putShort((short) pageSize).put((byte) 0);
        return db.array();
    }

    /** SQLite's varint, for values below 16384. */
    private static void varint(ByteArrayOutputStream out, int value) {
        if (value >= 128) {
            out.write(0x80 | value >> 7);
        }
        out.write(value & 0x7F);
    }
}
