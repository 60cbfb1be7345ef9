/*
 * Renders one location-subscription slot in one of three states: a named address, a
 * coordinates-only location shown as unknown, or an empty slot that invites adding one. Both bind
 * methods choose the state and set the toggle, edit and arrow icons to match. The location field
 * they set is what a toggle tap flips; the tap writes it back to ReportCache under the key and
 * reports through the update listener.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ReportCache;

import app.model.LocationSubscription;

import listener.LocationUpdateListener;

import sg.gov.jalranix.RescuerApp.R;

public class MoreItemType2 extends RelativeLayout {
    /**
     * Null until a bind call supplies one, and onToggleClicked ignores taps while it is null.
     */
    LocationSubscription location;
    LocationUpdateListener updateListener;
    private ImageView toggleView;
    private TextView titleView;
    private ImageView editIconView;
    private ImageView navRightView;

    public MoreItemType2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_more_item_type_2, this);
        editIconView = findViewById(R.id.editIcon);
        titleView = findViewById(R.id.textViewTitle);
        toggleView = findViewById(R.id.imageToggle);
        navRightView = findViewById(R.id.navRight);
    }

    /**
     * Only the address branch builds a LocationSubscription and stores it in ReportCache. The
     * coordinates-only and empty branches leave the location field as it was, so their toggle taps
     * act on an earlier bound location or do nothing.
     */
    public void bindNewLocation(Context context, String key, String address, String latlong, boolean isEnabled) {
        if (address != null && !address.equals("")) {
            titleView.setText(address);
            toggleView.setVisibility(View.VISIBLE);
            navRightView.setVisibility(View.GONE);
            editIconView.setVisibility(View.VISIBLE);
            location = new LocationSubscription(address, latlong, isEnabled, key);
            ReportCache.getInstance().putSubscription(key, location);
        } else if (!latlong.equals("")) {
            toggleView.setVisibility(View.VISIBLE);
            navRightView.setVisibility(View.GONE);
            titleView.setText(context.getString(R.string.unknown_location));
            editIconView.setVisibility(View.VISIBLE);
        } else {
            toggleView.setVisibility(View.INVISIBLE);
            navRightView.setVisibility(View.VISIBLE);
            editIconView.setVisibility(View.GONE);
            // Only the digits of the key are passed as the slot number, so a key such as loc3
            // shows as slot 3.
            titleView.setText(context.getString(R.string.add_location, key.replaceAll("[^0-9]", "")));
        }
        // Runs in every branch, so the toggle image follows isEnabled even when the toggle is
        // hidden.
        this.setToggleStatus(isEnabled);
        // The click listener is replaced on each bind and captures this call's key for later cache
        // writes.
        toggleView.setOnClickListener((view -> {
            onToggleClicked(key, view);
        }));
    }

    /**
     * Flips the status, redraws the toggle to match, and saves under the key before notifying, so
     * the listener sees the cache already updated.
     */
    private void onToggleClicked(String key, View v) {
        if (location != null) {
            location.setSubscriptionStatus(!location.isSubscriptionStatus());
            if (location.isSubscriptionStatus()) {
                toggleView.setImageResource(R.drawable.toggle_on);
            } else {
                toggleView.setImageResource(R.drawable.toggle_off);
            }
            ReportCache.getInstance().putSubscription(key, location);
            updateListener.onLocationUpdated();
        }
    }

    /**
     * Unlike bindNewLocation, this takes the slot number directly and writes nothing to the cache.
     * A null location leaves every view and the location field unchanged.
     */
    public void bindLocation(Context context, LocationSubscription savedLocation, String index) {

        if (savedLocation != null) {
            this.location = savedLocation;
            this.setToggleStatus(savedLocation.isSubscriptionStatus());
            if (savedLocation.getAddress() != null && !savedLocation.getAddress().equals("")) {
                titleView.setText(savedLocation.getAddress());
                toggleView.setVisibility(View.VISIBLE);
                navRightView.setVisibility(View.GONE);
                editIconView.setVisibility(View.VISIBLE);

            } else if (savedLocation.getLatLongText() != null && !savedLocation.getLatLongText().equals("")) {
                titleView.setText(context.getString(R.string.unknown_location));
                toggleView.setVisibility(View.VISIBLE);
                navRightView.setVisibility(View.GONE);
                editIconView.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(context.getString(R.string.add_location, index));
                toggleView.setVisibility(View.INVISIBLE);
                navRightView.setVisibility(View.VISIBLE);
                editIconView.setVisibility(View.GONE);
            }
        }
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * Changes only the image; the stored subscription status is left as it is.
     */
    public void setToggleStatus(boolean enabled) {

        if (enabled) {
            toggleView.setImageResource(R.drawable.toggle_on);
        } else {
            toggleView.setImageResource(R.drawable.toggle_off);
        }

    }

    public void setUpdateSubscriptionLocationListener(LocationUpdateListener listener) {
        updateListener = listener;
    }

}
