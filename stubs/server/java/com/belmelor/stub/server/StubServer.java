// Stand-in for the patient app's backend, for tests and local runs: HTTP plumbing, ECDH key exchange, AES payloads, routing.
package com.belmelor.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement of the app's backend on 127.0.0.1. Start it with {@link #start(int)}
 * (or {@link #shared()} in tests), point the app's base URL at {@link #baseUrl()}, and read the
 * state through {@link #store()}, {@link #lastOtp(String)} and {@link #lastPortingOtp(String)}.
 *
 * <p>Protocol, as the app does it: POST UpdateDeviceSecurityDetails with plain JSON
 * {status, device_public_key: hex X||Y of a secp256r1 point} answers {server_public_key, session};
 * the AES-256 key is the x coordinate of the shared point. Later calls send the session in
 * X-access-token (unknown token: HTTP 401). Payloads are AES/CBC/PKCS5Padding with a zero IV,
 * Base64: one form field per POST, URL-encoded path segments per GET, and answers of the form
 * {key: ciphertext}.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final ECDomainParameters CURVE;

    static {
        X9ECParameters p = SECNamedCurves.getByName("secp256r1");
        CURVE = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH(), p.getSeed());
    }

    private static StubServer shared;

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> openRoutes = new HashSet<>();
    /** Routes answered with HTTP 503 while they are named here, as a server that is down answers. */
    public final Set<String> unavailable = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /*------ Types used by the area handlers ------*/

    static final class Session {
        final byte[] key;
        volatile String phone;

        Session(byte[] key) {
            this.key = key;
        }
    }

    @FunctionalInterface
    interface Route {
        Answer handle(Req req) throws Exception;
    }

    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer json(int status, Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body instanceof JsonElement ? body : GSON.toJsonTree(body));
            return new Answer(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(Object body) {
            return json(200, body);
        }

        /** {"status":200} and whatever extra pairs are given (for answers the app ignores). */
        static Answer ok(Object... pairs) {
            JsonObject o = Store.obj(pairs);
            o.addProperty("status", 200);
            return json(o);
        }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its remaining path segments, its form fields and its session. */
    final class Req {
        final HttpExchange exchange;
        final String method;
        final List<String> segments;
        final byte[] body;
        final Session session;
        private Map<String, String> form;

        Req(HttpExchange exchange, List<String> segments, byte[] body, Session session) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.segments = segments;
            this.body = body;
            this.session = session;
        }

        /** Path segment i after the route, percent-decoded. */
        String seg(int i) {
            if (i >= segments.size()) throw new HttpError(404, "missing path segment " + i);
            return URLDecoder.decode(segments.get(i).replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        /** Path segment i, decrypted. */
        String encSeg(int i) {
            return decrypt(session.key, seg(i)).trim();
        }

        /** Path segment i, decrypted if it is ciphertext, else as sent. */
        String anySeg(int i) {
            String s = seg(i);
            try {
                return decrypt(session.key, s).trim();
            } catch (HttpError e) {
                return s.trim();
            }
        }

        long encLong(int i) {
            try {
                return Long.parseLong(encSeg(i));
            } catch (NumberFormatException e) {
                throw new HttpError(400, "not a number");
            }
        }

        Map<String, String> form() {
            if (form == null) {
                form = new HashMap<>();
                String text = new String(body, StandardCharsets.UTF_8);
                for (String pair : text.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    form.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        /** The decrypted text of form field key (or of the only field sent). */
        String paramText(String key) {
            Map<String, String> f = form();
            String value = f.containsKey(key) ? f.get(key) : f.size() == 1 ? f.values().iterator().next() : null;
            if (value == null) throw new HttpError(400, "missing field " + key);
            return decrypt(session.key, value);
        }

        /** The decrypted JSON object of form field key; an empty text gives an empty object. */
        JsonObject param(String key) {
            String text = paramText(key).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, "field " + key + " is not a JSON object");
            }
        }

        /** The answer {key: enc(JSON of value)}. */
        Answer enc(String key, Object value) {
            JsonObject o = new JsonObject();
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            o.addProperty(key, encrypt(session.key, text));
            return Answer.json(o);
        }
    }

    /*------ Life cycle ------*/

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        route("UpdateDeviceSecurityDetails", true, this::keyExchange);
        new PatientApi(this, store).register();
        new DoctorApi(this, store).register();
        new AppointmentApi(this, store).register();
        new RecordApi(this, store).register();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port), seeded from the file named by the
     * system property stub.seed, default stubs/server/seed.json relative to the working directory.
     */
    public static StubServer start(int port) {
        try {
            Path seed = Path.of(System.getProperty("stub.seed", "stubs/server/seed.json"));
            StubServer s = new StubServer(new Store(seed), port);
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too
            // and never keeps a test JVM alive.
            Thread starter = new Thread(s.http::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            log("listening on " + s.baseUrl());
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** One server per JVM, started on first use on a free port. */
    public static synchronized StubServer shared() {
        if (shared == null) shared = start(0);
        return shared;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** The current login OTP of a phone (SMS or WhatsApp), or null. */
    public String lastOtp(String phone) {
        synchronized (store) {
            Store.Otp o = store.loginOtps.get(phone);
            return o == null ? null : o.code;
        }
    }

    /** The current porting OTP requested by a phone (the logged-in number that asked to port), or null. */
    public String lastPortingOtp(String phone) {
        synchronized (store) {
            Store.Otp o = store.portingOtps.get(phone);
            return o == null ? null : o.code;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    static void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    /*------ Routing ------*/

    /** Serves path (relative to the root, no leading slash) and everything below it; open routes need no session. */
    void route(String path, boolean open, Route handler) {
        routes.put(path, handler);
        if (open) openRoutes.add(path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Answer answer;
        String name = "?";
        try {
            List<String> segs = new ArrayList<>(Arrays.asList(ex.getRequestURI().getRawPath().split("/", -1)));
            if (!segs.isEmpty() && segs.get(0).isEmpty()) segs.remove(0);
            int n = segs.size();
            while (n > 0 && !routes.containsKey(String.join("/", segs.subList(0, n)))) n--;
            if (n == 0) throw new HttpError(404, "no such endpoint");
            name = String.join("/", segs.subList(0, n));
            Session session = null;
            if (!openRoutes.contains(name)) {
                session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("X-access-token")));
                if (session == null) throw new HttpError(401, "unknown or missing X-access-token");
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req req = new Req(ex, new ArrayList<>(segs.subList(n, segs.size())), body, session);
            synchronized (store) {
                if (unavailable.contains(name)) throw new HttpError(503, "unavailable");
                answer = routes.get(name).handle(req);
            }
        } catch (HttpError e) {
            answer = Answer.json(e.status, Store.obj("error", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.json(500, Store.obj("error", String.valueOf(e)));
        }
        log(ex.getRequestMethod() + " /" + name + (ex.getRequestURI().getRawPath().length() > name.length() + 1 ? "/..." : "") + " -> " + answer.status);
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /*------ Crypto ------*/

    /** POST UpdateDeviceSecurityDetails {status, device_public_key, device_id} -> {server_public_key, session}. */
    private Answer keyExchange(Req req) {
        JsonObject in;
        try {
            in = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "body is not JSON");
        }
        String devicePublic = Store.str(in, "device_public_key");
        ECPoint device;
        try {
            device = CURVE.getCurve().decodePoint(Hex.decode("04" + devicePublic)).normalize();
        } catch (RuntimeException e) {
            throw new HttpError(400, "device_public_key is not a secp256r1 point");
        }
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(CURVE, random));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPoint shared = device.multiply(((ECPrivateKeyParameters) pair.getPrivate()).getD()).normalize();
        if (shared.isInfinity()) throw new HttpError(400, "degenerate device key");
        byte[] token = new byte[24];
        random.nextBytes(token);
        String session = Hex.toHexString(token);
        sessions.put(session, new Session(shared.getAffineXCoord().getEncoded()));
        return Answer.json(Store.obj("server_public_key", Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false)).substring(2),
                "session", session));
    }

    static String encrypt(byte[] key, String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(byte[] key, String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new HttpError(400, "cannot decrypt with this session's key");
        }
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }
}
