/*
 * Robolectric tests of the engine's proxy handling against a local server. They check that a set
 * proxy carries page requests, and that setProxy() walks the downloaded list until the school page
 * answers. They also check that getProxysData downloads the list and the version descriptor and
 * offers an update whose confirm installs the downloaded package. Each test starts with a fresh
 * engine, no downloaded list, and system HTTP proxy properties pointing at the server; the
 * properties are cleared afterwards.
 */
package org.norveria.wae.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.HttpHost;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.wae.TestEngine;
import org.norveria.wae.webpage.WebPage;
import org.norveria.wae.webpage.net.proxy.UpdataProxyUntil;
import org.norveria.wae.webpage.net.proxy.UpdataProxyinfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {

    /** The school's home page. */
    public static class SchoolPage extends WebPage {
        /**
         * Holds the text of the last parsed reply, for the assertions to read.
         */
        String text;

        @Override
        public void onStart() {
            uri = "http://jwc.zalroto.edu.cn/";
            type = RequestType.GET;
        }

        @Override
        public void onSuccess(Document document) {
            text = document.text();
        }
    }

    private StandInServer standIn;
    private EngineManager engine;

    @Before
    public void startStandIn() throws Exception {
        standIn = new StandInServer();
        engine = TestEngine.fresh(RuntimeEnvironment.getApplication());
        UpdataProxyUntil.proxyinfo = null;
        // Decryp and UpdataUntil reach the stand-in through HttpURLConnection's proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Binding port 0 yields a free port, and closing the socket leaves it shut, so a proxy at that
     * address refuses connections.
     */
    private static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Replaces the downloaded proxy list with a new one that holds the given entries in order.
     */
    private static void downloaded(String... proxys) {
        UpdataProxyUntil.proxyinfo = new UpdataProxyinfo();
        for (String proxy : proxys) {
            UpdataProxyUntil.proxyinfo.addproxy(proxy);
        }
    }

    @Test
    public void aGivenProxyCarriesEveryRequest() throws Exception {
        engine.getProxyManager().setProxy("127.0.0.1", standIn.port());
        engine.getWebPageMannger().updateWebPage(SchoolPage.class, false);
        // The page instance kept by the manager is read back to get the text the server returned
        // through the proxy.
        assertEquals("教务处", ((SchoolPage) engine.getWebPageMannger().getWebPage(SchoolPage.class)).text);
    }

    @Test
    public void setProxyTriesTheDownloadedProxiesUntilOneWorks() throws Exception {
        // A refusing proxy comes first and the working one second, so setProxy must move past the
        // first.
        downloaded(closedPort(), "127.0.0.1:" + standIn.port());
        assertTrue(engine.getProxyManager().setProxy());
        assertEquals(new HttpHost("127.0.0.1", standIn.port()), engine.getWebPageMannger().getHttpClient()
                .getHttpClient().getParams().getParameter("http.route.default-proxy"));
        // Only one page was served, so the refusing proxy never reached the server and the working
        // one stays as the client's default route.
        assertEquals(Arrays.asList("jwc.zalroto.edu.cn/"), standIn.served);

        // A list that holds only a refusing proxy, and then no list at all, must both give false.
        downloaded(closedPort());
        assertFalse(engine.getProxyManager().setProxy());
        UpdataProxyUntil.proxyinfo = null;
        assertFalse(engine.getProxyManager().setProxy());
    }

    @Test
    public void proxyListIsDownloadedAndANewerVersionIsOffered() throws Exception {
        standIn.proxies.addAll(Arrays.asList("proxy-a.example:8080", "proxy-b.example:3128"));
        standIn.version = "2.0";
        // The list and the descriptor are fetched on worker threads, so the test waits for the
        // dialog instead of checking at once.
        engine.getProxyManager().getProxysData();
        assertTrue(TestEngine.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(standIn.proxies, UpdataProxyUntil.proxyinfo.getProxys());
        assertTrue(standIn.proxies.contains(UpdataProxyUntil.proxyinfo.getproxystr()));

        // update: the package is downloaded and handed to the installer
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking update downloads the package on another thread; the one-slot array lets the
        // lambda keep the started intent.
        Intent[] install = new Intent[1];
        assertTrue(TestEngine.await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The server's package body is "package 2.0", so the file handed to the installer is the
        // one that was downloaded.
        assertEquals("package 2.0", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
    }

    @Test
    public void theCurrentVersionBringsUpNothing() throws Exception {
        engine.getProxyManager().getProxysData();
        assertTrue(TestEngine.await(() -> standIn.served.contains("proxylist.example/document/update.xml")));
        // Once the descriptor has been served, the short sleep and the idle give the check time to
        // post its message; with a matching version, no dialog may appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
