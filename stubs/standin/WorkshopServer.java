// Stand-in for the workshop's server (https://service.workshop.example): OTA manifest, app notices and QA APK downloads.
package standin;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

public final class WorkshopServer implements AutoCloseable {
    private static final String CERTIFICATE = "src/main/assets/bengkelku-ota-certificate.pem";

    private final HttpServer server;
    private volatile byte[] manifest;
    private volatile String signature;
    private final List<JSONObject> notices = new ArrayList<>();
    private volatile int noticeStatus = 200;
    private volatile String lastAuthorization;
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    private WorkshopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/qa/ota/manifest", this::serveManifest);
        server.createContext("/api/v1/app-notices", this::serveNotices);
        server.createContext("/mobile/qa/download/", exchange -> {
            byte[] apk = apks.get(exchange.getRequestURI().getPath().substring("/mobile/qa/download/".length()));
            respond(exchange, apk == null ? 404 : 200, apk);
        });
    }

    /** Starts on a free loopback port and sends https://service.workshop.example there. */
    public static WorkshopServer start() throws IOException {
        WorkshopServer workshop = new WorkshopServer();
        workshop.server.start();
        System.setProperty("bengkelku.service", "http://127.0.0.1:" + workshop.server.getAddress().getPort());
        try {
            // Unlike the JVM's own HTTPS handler, this factory, once set, handles every https URL
            // for the rest of the JVM's life: requests for the workshop host go as plain HTTP to
            // the current loopback target. Any other host fails with IOException, and so does any
            // request made after close() clears the property.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String target = System.getProperty("bengkelku.service");
                    if (target == null || !"service.workshop.example".equals(url.getHost())) {
                        throw new IOException("No route to " + url.getHost());
                    }
                    return new URL(target + url.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // Set by an earlier sandbox of this JVM; it reads the target on each connection.
        }
        return workshop;
    }

    public void manifest(String json) throws Exception {
        manifest(json, privateKey());
    }

    /** Serves json signed with key, or nothing (204) for null. */
    public void manifest(String json, PrivateKey key) throws Exception {
        if (json == null) {
            manifest = null;
            return;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(body);
        signature = Base64.getEncoder().encodeToString(signer.sign());
        manifest = body;
    }

    public synchronized void notice(String id, String title, String message, String homeServiceId) throws Exception {
        notices.add(new JSONObject().put("id", id).put("title", title).put("message", message).put("home_service_id", homeServiceId));
    }

    public void noticeStatus(int status) {
        noticeStatus = status;
    }

    public String lastAuthorization() {
        return lastAuthorization;
    }

    public long apk(String versionName, int versionCode) throws Exception {
        return apk(versionName, versionName, versionCode);
    }

    /** Builds and serves Workshop-QA-<urlVersion>.apk, a signed package of this app with the given version. */
    public long apk(String urlVersion, String versionName, int versionCode) throws Exception {
        Path dir = Files.createTempDirectory("workshop-apk");
        try {
            Files.createDirectories(dir.resolve("assets"));
            // Unlike a real QA build, the package holds only a bare manifest and a million
            // pseudo-random bytes seeded by versionCode; the returned length is the size of the
            // signed file.
            byte[] payload = new byte[1_000_000];
            new Random(versionCode).nextBytes(payload);
            Files.write(dir.resolve("assets/payload.bin"), payload);
            Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.valrotec.customer.preview\" />");
            Files.write(dir.resolve("key.der"), privateKey().getEncoded());
            run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-A", "assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "--min-sdk-version", "24", "--version-code", String.valueOf(versionCode), "--version-name", versionName, "-F", "unsigned.apk");
            run(dir, "apksigner", "sign", "--v4-signing-enabled", "false", "--key", "key.der", "--cert", new File(CERTIFICATE).getAbsolutePath(),
                    "--out", "app.apk", "unsigned.apk");
            byte[] apk = Files.readAllBytes(dir.resolve("app.apk"));
            apks.put("Workshop-QA-" + urlVersion + ".apk", apk);
            return apk.length;
        } finally {
            try (var files = Files.walk(dir)) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            }
        }
    }

    /** Gives the installed app, under Robolectric, the certificate that signs the served APKs. */
    public static void signInstalledApp(Context context) throws Exception {
        X509Certificate certificate = certificate();
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo =
                new SigningInfo(2, List.of(new Signature(certificate.getEncoded())), List.of(certificate.getPublicKey()), null);
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("bengkelku.service");
    }

    private void serveManifest(HttpExchange exchange) throws IOException {
        byte[] body = manifest;
        if (body == null) {
            respond(exchange, 204, null);
            return;
        }
        String etag = "\"" + Integer.toHexString((new String(body, StandardCharsets.UTF_8) + signature).hashCode()) + "\"";
        exchange.getResponseHeaders().add("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            respond(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("Expo-Signature", "sig=\"" + signature + "\", keyid=\"sm-qa-2026\"");
        respond(exchange, 200, body);
    }

    private synchronized void serveNotices(HttpExchange exchange) throws IOException {
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (noticeStatus != 200) {
            respond(exchange, noticeStatus, null);
            return;
        }
        Matcher cursor = Pattern.compile("(?:^|&)cursor=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        List<JSONObject> delivered = notices.subList(cursor.find() ? Math.min(Integer.parseInt(cursor.group(1)), notices.size()) : 0, notices.size());
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        respond(exchange, 200, new JSONObject(Map.of("notices", new JSONArray(delivered), "cursor", String.valueOf(notices.size())))
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static void run(Path dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    private static PrivateKey privateKey() throws Exception {
        String pem = Files.readString(Path.of("stubs/standin/ota-signing-key.pem"));
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static X509Certificate certificate() throws Exception {
        try (FileInputStream in = new FileInputStream(CERTIFICATE)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }
}
