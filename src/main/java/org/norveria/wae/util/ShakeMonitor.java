/*
 * Detects a shake from accelerometer readings and forwards it to the ShakeHandler given at
 * construction. enable() builds a fresh listener and registers it at game rate. The listener takes
 * at most one sample every 100 ms, estimates a speed from the change in x+y, and calls onShake
 * when that speed passes a threshold. disable() unregisters the current listener and drops the
 * reference. Calling enable twice without disable overwrites the field, so disable then reaches
 * only the newer listener.
 */
package org.norveria.wae.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监视器
 * 
 */
public class ShakeMonitor {
    public interface ShakeHandler {
        void onShake();
    }

    private static final String TAG = "ShakeMonitor";
    private Context context;
    private ShakeHandler handler;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;

    public ShakeMonitor(Context _context, ShakeHandler _handler) {
        context = _context;
        handler = _handler;
        sensorEventListener = null;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void makeSensorEventListener() {
        sensorEventListener = new SensorEventListener() {
            // This starts at 0, so the first event always passes the 100 ms gate, with diffTime
            // equal to the whole epoch time.
            long lastUpdate;
            public float x;
            public float y;
            long lastShakeTime = 0L;
            static final int SHAKE_THRESHOLD = 1250;
            float last_x = 0.0F;
            float last_y = 0.0F;

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // 得到当前时间
                long curTime = System.currentTimeMillis();
                // 每100毫秒检测一次
                if ((curTime - lastUpdate) > 100) {
                    // 计算两次检测的时间差
                    long diffTime = (curTime - lastUpdate);
                    // The timestamp moves only when a sample is accepted, so events arriving
                    // within 100 ms of the last accepted one are ignored entirely.
                    lastUpdate = curTime;
                    // 得到x、y两个坐标轴方向上的加速度值
                    x = event.values[0];
                    y = event.values[1];
                    // 根据检测的时间差和两个坐标轴上的值计算摇晃速度
                    float speed = 0.0F;

                    // A last_x of 0 means no earlier sample has been kept, so the first reading
                    // only seeds last_x and last_y. For example, x+y going from 9.8 to 12.3 over
                    // 100 ms gives 2.5/100*10000 = 250, which is below the threshold. A change of
                    // 13 over 100 ms gives 1300, which fires.
                    if (last_x != 0) {
                        /* 计算摇晃速度 */
                        speed = (Math.abs(x + y - last_x - last_y) / diffTime) * 10000;
                    }
                    // 如果达到了摇晃的阀值，则认为用户进行了摇晃，执行handler。
                    if (speed > SHAKE_THRESHOLD) {
                        // The 2000 ms cooldown makes one shake gesture that spans several samples
                        // trigger the handler only once.
                        if ((curTime - lastShakeTime) > 2000L) {
                            lastShakeTime = curTime;
                            onShake();
                        }
                    }
                    // 保存当前两个坐标轴上的值，以便下一次计算
                    last_x = x;
                    last_y = y;
                }
            }
        };
    }

    public void disable() {
        // 注销监听事件
        if (sensorEventListener != null) {
            // The null check lets disable be called before enable, or twice, without effect.
            sensorManager.unregisterListener(sensorEventListener);
            sensorEventListener = null;
        }
    }

    // 开启摇一摇监听，摇晃后执行handler中的操作
    public void enable() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 动态注册一个监听，监听加速度传感器
        makeSensorEventListener();
        // SENSOR_DELAY_GAME delivers events more often than every 100 ms, so the time gate inside
        // the listener is what sets the real sampling rate.
        sensorManager.registerListener(sensorEventListener, sensor,
            SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * This runs on whichever thread delivers the sensor events, and the handler inherits that
     * thread.
     */
    public void onShake() {
        handler.onShake();
    }

}
