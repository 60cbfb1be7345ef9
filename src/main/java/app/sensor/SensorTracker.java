/*
 * Keeps registered listeners by tag, and start subscribes to accelerometer and magnetic field
 * events at UI rate. Each event updates the stored reading of its sensor. Once both readings
 * exist, a rotation matrix gives the azimuth, which is sent in degrees to every listener. register
 * does not start listening, so callers must also call start, and call it again after the last
 * unregister.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Heading of the device from the accelerometer and the magnetic sensor, handed to every
 * registered OrientationListener. start() begins listening; the last unregister stops it.
 */
public class SensorTracker implements SensorEventListener {
    /**
     * One tracker for the process, made by the first getInstance; later calls ignore their
     * context.
     */
    private static SensorTracker instance;

    private final SensorManager sensorManager;
    /**
     * Keyed by tag, so registering a tag again replaces its listener; insertion order sets the
     * order of calls.
     */
    private final Map<String, OrientationListener> listeners = new LinkedHashMap<>();
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic, started;

    private SensorTracker(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorTracker getInstance(Context context) {
        if (instance == null) instance = new SensorTracker(context);
        return instance;
    }

    public void register(String tag, OrientationListener listener) {
        listeners.put(tag, listener);
    }

    public void unregister(String tag) {
        listeners.remove(tag);
        // Sensor events stop only once no listener is left.
        if (listeners.isEmpty() && started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    public void start() {
        // A second start does nothing while listening is already running.
        if (started || sensorManager == null) return;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (magnetic != null) sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        // Set even when a sensor is missing; without both sensors, onSensorChanged never reaches a
        // heading.
        started = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied so the reading outlives the event object.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // No heading until each sensor has reported at least once.
        if (!hasGravity || !hasGeomagnetic) return;

        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall, and that event is skipped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // Converts the azimuth from radians to degrees: pi/2 becomes 90, with the device facing
        // east.
        float heading = (float) Math.toDegrees(orientation[0]);
        // Iterates over a copy, so a listener may unregister during its call.
        for (OrientationListener listener : new ArrayList<>(listeners.values())) {
            listener.onOrientationChanged(heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
