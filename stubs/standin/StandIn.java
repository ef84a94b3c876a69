/*
 * Stand-in for the app's content servers (daily verse, plan, chapter and search API, devotion and RSS feeds,
 * newsletter API, update file, sermon pages, audio files), which cannot be reached here. HTTP on <ip>:80 and
 * HTTPS on <ip>:443 (ip = -Dstandin.ip, default 127.0.0.1); the JVM's hosts file (-Djdk.net.hosts.file, written
 * by the build from stubs/standin/hosts) points the code's host names at it, so the code's URLs stay as written.
 * Each answer is computed from the request by one of ROUTES, from the data that route holds.
 *
 * One instance per JVM: the flag lives in a system property, as this class may be loaded by several class loaders
 * (the test JVM's and each Robolectric sandbox's).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    private static final String FLAG = "standin.running";

    /** The endpoint groups, asked in turn; the first answer wins. */
    static final Route[] ROUTES = {
        new UpdateRoutes(),
        new FeedRoutes(),
        new ContentRoutes(),
        new OlderVerseRoutes(),
        new ChapterRoutes(),
        new SermonRoutes(),
        new EsvRoutes(),
        new AudioRoutes(),
        new NewsletterRoutes(),
        new ShortenerRoutes(),
    };

    private StandIn() {}

    public static void ensureStarted() throws Exception {
        synchronized (System.getProperties()) {            // JVM-wide lock (shared across class loaders)
            if (System.getProperty(FLAG) != null) return;
            String ip = System.getProperty("standin.ip", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
            http.createContext("/", ex -> answer(ex, "http"));
            http.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
            https.createContext("/", ex -> answer(ex, "https"));
            https.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
            https.start();
            System.setProperty(FLAG, ip);
            warmUp();
            System.err.println("[stand-in] listening on " + ip + ":80 (http) and :443 (https)");
        }
    }

    /**
     * One https round trip with Robolectric's Conscrypt provider (if this runs inside a sandbox) taken out meanwhile:
     * the JVM's first TLS use initialises SunJSSE's tables, which break for good if Conscrypt is provider #1 then.
     */
    private static void warmUp() throws Exception {
        java.security.Provider[] before = java.security.Security.getProviders();
        int pos = -1;
        for (int i = 0; i < before.length; i++) if (before[i].getName().equals("Conscrypt")) pos = i + 1;
        if (pos > 0) java.security.Security.removeProvider("Conscrypt");
        try {
            javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection)
                    new java.net.URL("https://" + firstHost() + "/__standin/ping").openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            if (c.getHeaderField("X-Stand-In") == null) throw new IllegalStateException("not the stand-in: HTTP " + code);
            c.disconnect();
        } finally {
            if (pos > 0) java.security.Security.insertProviderAt(before[pos - 1], pos);
        }
    }

    private static String firstHost() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) throw new IllegalStateException("-Djdk.net.hosts.file not set");
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Path.of(file))) {
            String[] f = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) if (!f[i].equals("localhost")) return f[i];
        }
        throw new IllegalStateException("no host name in " + file);
    }

    /** The server side always uses the JDK's own TLS (SunJSSE), whatever provider Robolectric installed first. */
    private static SSLContext serverSslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) throw new IllegalStateException("-Dstandin.keystore not set");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void answer(HttpExchange ex, String scheme) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            Route.Request req = new Route.Request(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes(), ex.getRequestHeaders());
            Route.Response res = null;
            try {
                for (Route r : ROUTES) if ((res = r.answer(req)) != null) break;
            } catch (Exception e) {
                res = Route.Response.of(500, "text/plain", String.valueOf(e));
            }
            if (res == null) res = Route.Response.of(404, "text/plain", "not found: " + scheme + "://" + host + req.path);
            ex.getResponseHeaders().add("Content-Type", res.type);
            ex.getResponseHeaders().add("X-Stand-In", scheme);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) ex.getResponseBody().write(res.body);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    }
}
