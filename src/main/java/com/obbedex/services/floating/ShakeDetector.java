/*
 * Detects shakes from the linear-acceleration sensor and calls a ShakeListener at most once per
 * two-second window. setListening registers or unregisters the one SensorEventListener built in
 * the constructor. That listener keeps the last-shake time and an in-progress flag from one event
 * to the next.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeDetector {
    private final SensorEventListener sensorListener;
    private long lastShakeTime;
    private boolean shakeInProgress;
    private final ShakeListener listener;

    public ShakeDetector(ShakeListener listener) {
        shakeInProgress = false;
        // Set to the boot-relative time at construction, so a shake within the first two seconds
        // afterwards is ignored.
        this.lastShakeTime = SystemClock.elapsedRealtime();
        this.listener = listener;
        this.sensorListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                try {
                    long now = SystemClock.elapsedRealtime();
                    // While a shake is being reported, events are dropped until more than 2000 ms
                    // have passed since it. The flag is then cleared and normal checking resumes.
                    if (shakeInProgress) {
                        if (lastShakeTime == -1 || now - lastShakeTime > 2000) {
                            shakeInProgress = false;
                        } else {
                            return;
                        }
                    }
                    if (event != null) {
                        float[] values = event.values;
                        if (values.length >= 3) {
                            float z = values[2];
                            // Only the z axis counts: a reading of at least 10.0 in either
                            // direction, such as -12.3, qualifies if the last shake is more than
                            // 2000 ms old.
                            if ((z <= -10.0f || z >= 10.0f) && (lastShakeTime == -1 || now - lastShakeTime > 2000)) {
                                // The time is stamped before the listener check, so a qualifying
                                // event restarts the two-second gap even when there is no
                                // listener.
                                lastShakeTime = now;
                                if (listener != null) {
                                    shakeInProgress = true;
                                    listener.onShake();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void setListening(Context context, boolean listen) {
        if (context != null) {
            try {
                SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (this.sensorListener != null) {
                    if (listen) {
                        // Linear acceleration has gravity removed.
                        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                        sensorMgr.registerListener(this.sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        sensorMgr.unregisterListener(this.sensorListener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ShakeListener {
        void onShake();
    }
}
