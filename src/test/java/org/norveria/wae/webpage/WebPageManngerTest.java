/*
 * Runs WebPageMannger against a local JDK HTTP server that echoes each request's method, URI,
 * body, X-Plugin header and Cookie header, and sets a sid cookie. EchoPage keeps the body text
 * that onSuccess received, and fetch clears it, points the page at the server and runs one update,
 * sync or async. The tests cover every request type, cookie persistence across a client reset,
 * page caching, failed status, cancelled tasks and HTTPS trust.
 */
package org.norveria.wae.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.PersistentCookieStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.wae.TestEngine;
import org.norveria.wae.manager.EngineManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageManngerTest {

    /** A page whose address and type the test sets; it keeps the text of the page that arrived. */
    public static class EchoPage extends WebPage {
        /**
         * Volatile because an async update may set it on another thread while the test thread
         * polls it.
         */
        volatile String answer;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Document document) {
            answer = document.body().text();
        }
    }

    /**
     * Counts requests that reached the handler, so tests can prove a request was sent once or
     * never.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private EngineManager engine;
    private WebPageMannger wfm;
    private EchoPage page;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; fetch reads the real one back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::echo);
        server.start();
        engine = TestEngine.fresh(RuntimeEnvironment.getApplication());
        wfm = engine.getWebPageMannger();
        page = (EchoPage) wfm.getWebPage(EchoPage.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // answers "METHOD path?query [body] X-Plugin Cookie", or 404 for /missing; sets a cookie
    private void echo(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String body = new String(exchange.getRequestBody().readAllBytes());
        byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " [" + body + "] "
                + exchange.getRequestHeaders().getFirst("X-Plugin") + " "
                + exchange.getRequestHeaders().getFirst("Cookie")).getBytes();
        // Every response sets sid=42, so the very first request carries no Cookie ("null") and
        // later ones send it.
        exchange.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
        // Only the path is compared, so /missing gives 404 whatever its query.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String fetch(WebPage.RequestType type, String path, boolean isAsync) throws Exception {
        // Cleared first, so a null result means onSuccess did not run for this call.
        page.answer = null;
        page.setType(type);
        // HTTPS uses the name localhost because the test certificates name that host; the bare IP
        // would not match them.
        page.setURI((server instanceof HttpsServer ? "https://localhost:" : "http://127.0.0.1:") + server.getAddress().getPort() + path);
        wfm.updateWebPage(EchoPage.class, isAsync);
        if (isAsync) {
            // A sync update is expected to finish before returning; an async one is polled until
            // the answer arrives.
            assertTrue(TestEngine.await(() -> page.answer != null));
        }
        return page.answer;
    }

    @Test
    public void everyRequestTypeReachesTheServerWithParamsHeaderAndCookie() throws Exception {
        page.getParams().put("city", "mianyang");
        page.addHeader("X-Plugin", "weather");
        // GET carries the params in the query with an empty body, and no cookie has been set yet.
        assertEquals("GET /echo?city=mianyang [] weather null", fetch(WebPage.RequestType.GET, "/echo", false));
        // POST sends the same params as a form body and now returns the cookie from the first
        // response.
        assertEquals("POST /echo [city=mianyang] weather sid=42", fetch(WebPage.RequestType.POST, "/echo", false));
        assertEquals("PUT /echo [city=mianyang] weather sid=42", fetch(WebPage.RequestType.PUT, "/echo", true));
        assertEquals("DELETE /echo [] weather sid=42", fetch(WebPage.RequestType.DELETE, "/echo", true));

        // the cookie outlives the store that took it
        assertEquals("sid", new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().get(0).getName());
        // The GET after the reset still sends sid=42, which the new client can only get from the
        // persistent store.
        wfm.resetHttpClient();
        assertEquals("GET /echo?city=mianyang [] weather sid=42", fetch(WebPage.RequestType.GET, "/echo", false));

        assertSame(page, wfm.getWebPage(EchoPage.class));
        // After clearPages the manager hands out a new page instance instead of the cached one.
        wfm.clearPages();
        assertNotSame(page, wfm.getWebPage(EchoPage.class));
    }

    @Test
    public void aFailedStatusNeverReachesOnSuccess() throws Exception {
        assertNull(fetch(WebPage.RequestType.GET, "/missing", false));
        // The 404 reached the server exactly once, and the page still has no answer.
        assertEquals(1, requests.get());
    }

    @Test
    public void noRequestWhileATaskIsCancelled() throws Exception {
        // With the task flagged as cancelled, the update must not even contact the server.
        engine.getWaeSupport().isTaskCancelled = true;
        assertNull(fetch(WebPage.RequestType.GET, "/echo", false));
        assertEquals(0, requests.get());
    }

    // a key pair for the host, signed by itself
    private KeyStore selfSigned(String alias, String host) throws Exception {
        File keys = new File("target/test-" + alias + ".p12");
        // Removed first because keytool refuses to add an alias that already exists in the
        // keystore.
        keys.delete();
        // Needs keytool on the PATH; the SAN entry gives the host name that the client's host
        // check compares.
        assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keystore", keys.getPath(), "-storepass", "secret",
                "-keyalg", "RSA", "-alias", alias, "-dname", "CN=" + host, "-ext", "SAN=dns:" + host)
                .inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        return store;
    }

    private void serveHttps(KeyStore keys) throws Exception {
        // The plain server is replaced by an HTTPS one on a new port; @After stops whichever
        // server is current.
        server.stop(0);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source fall back to the defaults, since the server never
        // checks clients.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::echo);
        https.start();
        server = https;
    }

    @Test
    public void httpsPageLoadsOnlyWithATrustedCertificateForItsHost() throws Exception {
        // the device comes to trust two certificates
        KeyStore known = selfSigned("known", "localhost");
        KeyStore other = selfSigned("other", "other.example");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loading with null makes an empty store to take only the two certificates.
        trust.load(null, null);
        trust.setCertificateEntry("known", known.getCertificate("known"));
        trust.setCertificateEntry("other", other.getCertificate("other"));
        File trusted = new File("target/test-trust.p12");
        try (FileOutputStream out = new FileOutputStream(trusted)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // Conscrypt keeps the trust it read first: it reads it again, as a device does after a change
        Field readTrust = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
        readTrust.setAccessible(true);
        readTrust.set(null, null);
        wfm.resetSSLSocketFactory();

        // A self-signed certificate for localhost that nothing trusts must fail.
        serveHttps(selfSigned("stranger", "localhost"));
        assertNull(fetch(WebPage.RequestType.GET, "/secure", false));
        // A trusted certificate issued for another host must fail the host check.
        serveHttps(other);
        assertNull(fetch(WebPage.RequestType.GET, "/secure", false));
        serveHttps(known);
        // The client appends an empty query ("?"), and this fresh page has no header or cookie.
        assertEquals("GET /secure? [] null null", fetch(WebPage.RequestType.GET, "/secure", false));
        // The failed handshakes never reached the handler, so only the last request counts.
        assertEquals(1, requests.get());
    }
}
