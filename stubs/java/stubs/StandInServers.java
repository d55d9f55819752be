/*
 * Answers the app's HTTPS requests from one local MockWebServer. Its dispatcher routes each
 * request by method and path to one of four replies. These are JSON built from stubs/schemas.json
 * (re-read on every request), a zip packed from src/main/assets, a 404 for any other route, or a
 * 500 carrying the exception text when building a reply throws. start() must run before
 * takeRequest and before any request is sent. On first use, keyStore() stores the certificate in a
 * temp file and sets the JVM trust-store properties, so later starts in the same JVM load that
 * file instead of making a new one.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * STAND-IN for the servers the app reaches, which can't be had here: the SDK backend
 * (POST https://dev.sdk-backend.example/v1/sdk/rtask), the app service that serves the proof library
 * (GET https://dev.appservice.example/v1/device/info and the zip at its libraryURL) and a link's
 * callback server (POST https://dev.callback.example/callback). One okhttp MockWebServer on
 * 127.0.0.1:443 answers all three from the request and stubs/schemas.json; stubs/hosts, given to the
 * test JVM as -Djdk.net.hosts.file, points the names here. Its self-signed certificate is made once
 * per JVM and trusted by that JVM alone (javax.net.ssl.trustStore and the default SSLContext).
 * Started by the tests; paths are relative to the project directory, surefire's working directory.
 */
public final class StandInServers {
    public static final String CALLBACK_URL = "https://dev.callback.example/callback";
    private static final String LIBRARY_FILES_DIR = "src/main/assets";
    private static final String[] LIBRARY_FILES = {"verify.html", "rendavex-proof-lib.js", "webviewBlank.html"};
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private static MockWebServer server;

    private StandInServers() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = keyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = new MockWebServer();
        server.useHttps(serverContext.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** The oldest request not taken yet (requests of earlier tests included), or null after 5 s without one. */
    public static RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get("stubs/schemas.json")), StandardCharsets.UTF_8));
        String version = data.getString("library_version");
        if ("POST".equals(request.getMethod()) && path.equals("/v1/sdk/rtask")) {
            JSONObject body = JSONObject.parseObject(request.getBody().clone().readUtf8());
            JSONObject schema = data.getJSONObject("schemas").getJSONObject(body.getString("schema_id"));
            JSONObject reply = new JSONObject();
            if (schema == null || body.getString("task_id") == null || body.getString("task_id").isEmpty()) {
                reply.put("msg", schema == null ? "schema not found" : "task_id missing");
                return json(reply);
            }
            JSONObject info = new JSONObject();
            info.put("task", body.getString("task_id"));
            info.put("alloc_address", "0x" + sha256Hex(body.getString("app_id") + "/" + body.getString("task_id")).substring(0, 40));
            info.put("schema_data", schema);
            reply.put("msg", "ok");
            reply.put("info", info);
            return json(reply);
        }
        if ("GET".equals(request.getMethod()) && path.equals("/v1/device/info")) {
            JSONObject info = new JSONObject();
            info.put("version", version);
            info.put("libraryURL", "https://dev.appservice.example/v1/library/" + version + ".zip");
            JSONObject reply = new JSONObject();
            reply.put("info", info);
            return json(reply);
        }
        if ("GET".equals(request.getMethod()) && path.equals("/v1/library/" + version + ".zip")) {
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(libraryZip()));
        }
        if ("POST".equals(request.getMethod()) && path.equals("/callback")) {
            JSONObject proof = JSONObject.parseObject(request.getBody().clone().readUtf8());
            JSONObject reply = new JSONObject();
            String missing = null;
            for (String key : new String[]{"task_index", "app_id", "schema_id"}) {
                if (proof == null || proof.getString(key) == null || proof.getString(key).isEmpty()) {
                    missing = key;
                    break;
                }
            }
            reply.put("msg", missing == null ? "ok" : missing + " missing");
            return json(reply);
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(JSONObject reply) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toJSONString());
    }

    private static byte[] libraryZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : LIBRARY_FILES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(Paths.get(LIBRARY_FILES_DIR, name)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The stand-in's key and certificate, made once per JVM and kept in the JVM's trust store file. */
    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path != null && new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                keyStore.load(in, PASSWORD);
            }
            return keyStore;
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName("stand-in")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("dev.sdk-backend.example")
                .addSubjectAlternativeName("dev.appservice.example")
                .addSubjectAlternativeName("dev.callback.example")
                .build();
        keyStore.load(null, null);
        keyStore.setKeyEntry("stand-in", certificate.keyPair().getPrivate(), PASSWORD, new Certificate[]{certificate.certificate()});
        File file = File.createTempFile("stand-in", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        return keyStore;
    }
}
