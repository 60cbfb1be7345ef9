/*
 * Location subscription holding an address, a display text for the coordinates, a subscription key
 * and an on/off status that is the only field with a setter.
 */
package app.model;

public class LocationSubscription {
    private String address;
    private String latLongText;
    private String latitude;
    private String longitude;
    /**
     * Primitive boolean, false by default; setSubscriptionStatus is the only way to change it
     * after construction.
     */
    private boolean subscriptionStatus;
    private String locationSubscriptionKey;

    public LocationSubscription() {
    }

    public String getAddress() {
        return address;
    }

    public String getLatLongText() {
        return latLongText;
    }

    public boolean isSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(boolean subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    /**
     * Takes the coordinates only as the combined latLongText string, together with the address,
     * the status and the key.
     */
    public LocationSubscription(String address, String latLongText, boolean subscriptionStatus, String locationSubscriptionKey) {
        this.address = address;
        this.latLongText = latLongText;
        this.subscriptionStatus = subscriptionStatus;
        this.locationSubscriptionKey = locationSubscriptionKey;
    }
}
