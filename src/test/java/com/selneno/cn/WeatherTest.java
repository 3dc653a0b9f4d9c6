/*
 * Robolectric tests for the weather screen. Each test gets a fresh engine whose proxy points at a
 * local server serving a prepared weather page. The test then launches Weather and waits on the
 * main looper until the city view fills, before checking how feed values become view text.
 */
package com.selneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.wae.TestEngine;
import org.norveria.wae.manager.EngineManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.zalroto.iweather.web.SinaWeather;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private StandInServer sina;
    private Weather activity;

    @Before
    public void reachSina() throws Exception {
        sina = new StandInServer();
        // The checks below expect the two states to join with 转, a power of ≤3 to read as 微风, and
        // 15 and 4 to become "4~15℃".
        sina.putWeather("绵阳", "晴", "多云", "北风", "≤3", "15", "4", "无", "较舒适", "良", "弱", "舒适");
        TestEngine.fresh(RuntimeEnvironment.getApplication()).getProxyManager().setProxy("127.0.0.1", sina.port());
    }

    @After
    public void stopSina() {
        sina.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysWeatherFromTheFeed() throws Exception {
        activity = Robolectric.buildActivity(Weather.class).setup().get();
        // await idles the main looper in 20 ms steps for up to ten seconds, so the handler's
        // message gets delivered.
        assertTrue(TestEngine.await(() -> text(R.id.city).length() > 0));
        System.out.println(activity.getString(R.string.app_name) + ": " + text(R.id.city) + " " + text(R.id.update_time)
                + " | " + text(R.id.current_weather) + " | " + text(R.id.wind) + " | " + text(R.id.temperature));
        assertEquals("绵阳", text(R.id.city));
        // Only the form of the update time is checked, as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(R.id.update_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("晴转多云", text(R.id.current_weather));
        assertEquals("北风 微风", text(R.id.wind));
        assertEquals("4~15℃", text(R.id.temperature));
    }

    @Test
    public void sinaWeatherRules() throws Exception {
        activity = Robolectric.buildActivity(Weather.class).setup().get();
        assertTrue(TestEngine.await(() -> text(R.id.city).length() > 0));

        // one state alone, no steady wind direction, a power that is not ≤3
        sina.putWeather("绵阳", "小雨", "小雨", "无持续风向", "4-5级", "9", "6");
        update();
        assertEquals("小雨", text(R.id.current_weather));
        // The unsteady wind direction drops out and only the power stays, because Weather trims
        // the leading space.
        assertEquals("4-5级", text(R.id.wind));
        sina.putWeather("绵阳", "阴", "", "东南风", "3-4级", "10", "7");
        update();
        assertEquals("阴", text(R.id.current_weather));
        assertEquals("东南风 3-4级", text(R.id.wind));

        // a page without weather sends nothing: the screen keeps what it showed
        sina.cities.clear();
        update();
        assertEquals("阴", text(R.id.current_weather));
    }

    /**
     * Runs the page update synchronously, then idles the main looper so the handler's message is
     * applied before the next check.
     */
    private void update() {
        EngineManager.getInstance().getWebPageMannger().updateWebPage(SinaWeather.class, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
