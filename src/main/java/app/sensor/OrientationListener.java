/*
 * Called once per sensor event, after both sensors have reported, on the thread that delivers
 * SensorTracker's events.
 */
package app.sensor;

/**
 * Told the device heading (degrees from magnetic north, -180 to 180) by SensorTracker.
 */
public interface OrientationListener {
    void onOrientationChanged(float heading);
}
