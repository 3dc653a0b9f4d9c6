/*
 * Feeds fake accelerometer events to a ShakeMonitor through Robolectric's shadow sensor manager
 * and counts how often its callback fires. Small changes between readings must not count, one
 * large jump must count once, and disable must unregister the listener.
 */
package org.norveria.wae.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeMonitorTest {

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private int shakes = 0;

    // an accelerometer reading a little over 100 ms after the last one
    private void reading(float x, float y) throws InterruptedException {
        Thread.sleep(110);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0}).build());
    }

    @Test
    public void aLargeChangeIsAShake() throws Exception {
        // The sensor is added before the monitor is built and enabled, so the manager has an
        // accelerometer to hand out.
        shadowOf(sensors).addSensor(accelerometer);
        ShakeMonitor monitor = new ShakeMonitor(RuntimeEnvironment.getApplication(), () -> shakes++);
        monitor.enable();
        // These two readings differ by only (1, 0.5), so the callback must stay silent.
        reading(1, 1);
        reading(2, 1.5f);
        assertEquals(0, shakes);
        // The jump from (2, 1.5) to (300, 100) is (298, 98.5), large enough for exactly one shake.
        reading(300, 100);
        assertEquals(1, shakes);

        monitor.disable();
        // After disable, no listener may remain registered with the sensor manager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
