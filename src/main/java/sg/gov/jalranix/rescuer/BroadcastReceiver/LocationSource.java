/*
 * Location provider settings, each printing as its fixed label rather than its constant name, e.g.
 * GPS_AND_NETWORK prints as "Gps,Network".
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

public enum LocationSource {
    GPS_AND_NETWORK("Gps,Network"),
    GPS("Gps"),
    NETWORK("Network"),
    OFF("Off");

    private final String label;

    private LocationSource(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
