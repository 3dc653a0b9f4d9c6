/*
 * Robolectric tests of the engine's plug-in support. A platform package with its own data
 * directory is installed, the engine reaches a local server through a proxy, and every login map
 * given to the listener is collected into received. The tests cover the login screen with its code
 * image, stored accounts, the platform database, the feedback screen, and cancelling a progress
 * task.
 */
package org.norveria.wae.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.wae.TestEngine;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.support.catchbug.FrameDatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WAESupportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // the plug-in's screen, from which it calls the engine
    private final Activity plugin = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every map given to the login listener, in arrival order.
     */
    private final List<Map<String, String>> received = new ArrayList<>();
    private StandInServer standIn;
    private EngineManager engine;
    private WAESupport wae;

    /** Installs the platform app with its data directory, as a device that has it would. */
    @Before
    public void installPlatform() throws Exception {
        PackageInfo platform = new PackageInfo();
        platform.packageName = "org.norveria.frame";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = platform.packageName;
        // The platform's data directory is created beside the test app's own, so that a package
        // context for the platform has a real place for its database.
        File dataDir = new File(app.getDataDir().getParentFile(), platform.packageName);
        dataDir.mkdirs();
        platform.applicationInfo.dataDir = dataDir.getPath();
        shadowOf(app.getPackageManager()).installPackage(platform);

        standIn = new StandInServer();
        engine = TestEngine.fresh(app);
        engine.getProxyManager().setProxy("127.0.0.1", standIn.port());
        wae = engine.getWaeSupport();
        wae.setOnReceiveLoginInfoListener(received::add);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Writes rows as the platform app does. */
    private void platformWrites(String sql) throws Exception {
        // Opens the platform's database through the platform's package context, so that the rows
        // land where the engine reads them.
        SQLiteDatabase db = new FrameDatabaseHelper(app.createPackageContext("org.norveria.frame", 0), "frame_db", 1)
                .getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    private Intent started(String activity) {
        Intent intent = shadowOf(plugin).getNextStartedActivity();
        // Checks that the intent targets the named activity inside the platform package.
        assertEquals("org.norveria.frame." + activity, intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sends the login screen's broadcast and idles the main looper so that it is delivered.
     */
    private void login(String title, String id) {
        app.sendBroadcast(new Intent("LOGINISCLICKED").putExtra("title", title).putExtra("id", id)
                .putExtra("password", "pw").putExtra("veriCode", "ab12"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginUiShowsTheCodeAndHandsBackWhatTheUserTyped() throws Exception {
        wae.launchLoginUi(plugin, "http://jwc.zalroto.edu.cn/CheckCode.png", "教务系统", 3);
        Intent intent = started("LoginActivity");
        assertEquals("教务系统", intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("systemId", 0));
        Bitmap code = intent.getParcelableExtra("veriCodeBitmap");
        // The code image served for that address comes through as a 60 by 24 bitmap.
        assertEquals(60, code.getWidth());
        assertEquals(24, code.getHeight());

        // A login under another title is ignored; only the title the screen was launched with
        // reaches the listener, and the title key is left out of the map.
        login("图书馆", "2013009");
        assertTrue(received.isEmpty());
        login("教务系统", "2013001");
        Map<String, String> info = new HashMap<>();
        info.put("id", "2013001");
        info.put("password", "pw");
        info.put("veriCode", "ab12");
        assertEquals(Arrays.asList(info), received);

        // a code that does not arrive is an error, and the earlier code is not shown again
        try {
            // An unreachable code address makes launchLoginUi throw IOException before any screen
            // starts.
            wae.launchLoginUi(plugin, "http://jwc.zalroto.edu.cn.example/CheckCode.png", "教务系统", 3);
            fail();
        } catch (IOException e) {
            assertNull(shadowOf(plugin).getNextStartedActivity());
        }
    }

    @Test
    public void storedAccountIsHandedOverWithoutAsking() throws Exception {
        // With no stored account, both forms open the login screen without a code image, and
        // nothing reaches the listener.
        wae.getAccountPassword(3, plugin, null, "教务系统");
        assertNull(started("LoginActivity").getParcelableExtra("veriCodeBitmap"));
        wae.getAccountPassword(3, plugin, null, "教务系统", false);
        started("LoginActivity");
        assertTrue(received.isEmpty());

        // Saving twice for the same system overwrites the first entry. Afterwards the account goes
        // straight to the listener, with no screen and with the latest password.
        wae.updateUserSystemInfo(plugin, 1, 3, "2013001", "pw1", "3");
        wae.updateUserSystemInfo(plugin, 1, 3, "2013001", "pw2", "3");
        wae.getAccountPassword(3, plugin, null, "教务系统");
        assertNull(shadowOf(plugin).getNextStartedActivity());
        Map<String, String> account = new HashMap<>();
        account.put("id", "2013001");
        account.put("password", "pw2");
        assertEquals(Arrays.asList(account), received);
        // The two-argument form returns the same map directly.
        assertEquals(account, wae.getAccountPassword(3, app));
    }

    @Test
    public void accountsAreStoredOnlyForThePlatformUser() throws Exception {
        // Without a platform user row, the account is not stored.
        wae.updateUserSystemInfo(5, "2013002", "pw", "图书馆");
        assertNull(wae.getAccountPassword(5, app));

        // Once the platform has written a user row and a proxy row, accounts are saved and
        // updated. The platform account and the proxy list then read back as nickname and
        // password, and as host:port.
        platformWrites("insert into User_info(User_id, User_num, User_nickname, User_password)"
                + " values (7, '2013002', 'alice', 'secret')");
        platformWrites("insert into Proxy_info(Proxy_id, Proxy_domain, Proxy_port) values (1, 'proxy-a.example', 8080)");
        wae.updateUserSystemInfo(5, "2013002", "pw", "图书馆");
        wae.updateUserSystemInfo(5, "2013002", "pw3", "图书馆");
        assertEquals("pw3", wae.getAccountPassword(5, app).get("password"));

        Map<String, String> platformAccount = new HashMap<>();
        platformAccount.put("nickname", "alice");
        platformAccount.put("password", "secret");
        assertEquals(platformAccount, wae.getPlatformAccountPassword(app));
        assertEquals(Arrays.asList("proxy-a.example:8080"), wae.getProxy());
    }

    @Test
    public void feedbackUiCarriesThePluginId() {
        wae.launchFeedbackUi(plugin, "天气");
        Intent intent = started("FeedbackActivity");
        assertEquals("天气", intent.getStringExtra("title"));
        // Besides the title, the intent carries the plug-in id "1001".
        assertEquals("1001", intent.getStringExtra("Plugin_id"));
    }

    @Test
    public void cancellingTheTaskDialogStopsPageUpdates() throws Exception {
        CountDownLatch finish = new CountDownLatch(1);
        // The task publishes its first argument as progress, then blocks until cancellation
        // interrupts it or the latch opens.
        WAEUpdateTask task = new WAEUpdateTask() {
            @Override
            protected Void doInBackground(Integer... pauses) {
                publishProgress(pauses[0]);
                try {
                    finish.await();
                } catch (InterruptedException e) {
                    // cancelled
                }
                return null;
            }
        };
        // The last argument reaches doInBackground and shows as progress 4 of a maximum of 10.
        wae.update(task, plugin, "更新课表", "正在更新", 10, 4);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestEngine.await(() -> dialog.getProgress() == 4));

        // Cancelling the dialog runs WAEUpdateTask's cancel listener: the shared flag is set, the
        // task is cancelled and the dialog is dismissed.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wae.isTaskCancelled);
        assertTrue(task.isCancelled());
        assertFalse(dialog.isShowing());
        // With the flag set, even a synchronous page update sends nothing to the server.
        engine.getWebPageMannger().getWebPage(GetVerificationCode.class)
                .setHtmlValue("veriCodeUri", "http://jwc.zalroto.edu.cn/CheckCode.png");
        engine.getWebPageMannger().updateWebPage(GetVerificationCode.class, false);
        assertTrue(standIn.served.isEmpty());
    }
}
