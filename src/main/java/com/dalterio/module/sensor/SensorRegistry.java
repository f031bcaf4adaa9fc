/*
 * Looks up the gyroscope once in init, then adds or removes a listener for it. init must run
 * first, since register and unregister use what it found.
 */
package com.dalterio.module.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The gyroscope, registered for MsdkManager's samples; a device without one registers nothing.
 */
public class SensorRegistry {

    private SensorManager sensorManager;
    private Sensor gyroscope;

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    public void register(SensorEventListener listener) {
        // Without a gyroscope, or before init, register does nothing.
        if (gyroscope != null) {
            sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister(SensorEventListener listener) {
        // unregisterListener with only the listener removes it from all sensors it was registered
        // for.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
