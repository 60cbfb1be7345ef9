/*
 * Supplies AED devices to a RecyclerView and filters them by typed text. setPlaces keeps the full
 * list for searching, shows only devices under 400 m and copies that subset so it can be restored
 * later. The filter searches the full list, and publishResults swaps the displayed list for the
 * matches, or back to the near subset when the query is empty. Each row shows a title, a distance
 * in metres and a description, and a tap passes the device's AED id to the hosting fragment.
 */
package app.places;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import aed.AedLocationsFragment;
import app.model.AedDevice;
import sg.gov.jalranix.RescuerApp.R;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> implements Filterable {

    private Activity activity;
    /**
     * List currently displayed; getItemCount and onBindViewHolder read it, and publishResults
     * replaces it.
     */
    private List<AedDevice> places;
    /**
     * Near-device subset restored when the query is cleared; null until setPlaces runs.
     */
    private List<AedDevice> initialPlaces;

    /**
     * Search source for the filter; if setPlaces was never called, performFiltering falls back to
     * the current places list.
     */
    private List<AedDevice> allPlaces;

    /**
     * Caches the three text views, looked up once per inflated row; row taps are handled by the
     * listener that onBindViewHolder sets on the root view.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView contentView;
        private TextView distanceView;
        private View rootView;


        public PlaceViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.titleView = rootView.findViewById(R.id.textViewTitle);
            this.contentView = rootView.findViewById(R.id.textViewContent);
            this.distanceView = rootView.findViewById(R.id.textViewDistance);
        }

        public View getRootView() {
            return this.rootView;
        }

        public TextView getContentView() {
            return this.contentView;
        }

        public TextView getDistanceView() {
            return this.distanceView;
        }

        public TextView getTitleView() {
            return this.titleView;
        }

        @Override
        public void onClick(View v) {
        }



    }

    private Fragment fragment;
    /**
     * The given list is shown unfiltered, with no 400 m cut, and initialPlaces stays null until
     * setPlaces.
     */
    public PlaceAdapter(Activity activity, List<AedDevice> places, Fragment fragment) {
        this.activity = activity;
        this.places = places;
        this.fragment = fragment;
    }

    /**
     * Adds nothing unless the query is longer than 3 characters; otherwise it does a
     * case-insensitive substring match on road name or on building name when present, so "ang"
     * adds nothing while "ang mo" matches any road containing it.
     */
    private void filterByText(CharSequence constraint, ArrayList<AedDevice> filteredList) {
        if (constraint.length() > 3) {
            for (AedDevice device : this.allPlaces) {
                if ((device.getRoadName().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                        (device.getBuildingName() != null && device.getBuildingName().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                    filteredList.add(device);
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AedDevice> filteredList = new ArrayList<>();
                // Lazily takes the displayed list as the search source when setPlaces has not
                // supplied one.
                if (allPlaces == null) {
                    allPlaces = places;
                }
                if (constraint != null) {
                    if (allPlaces != null && allPlaces.size() > 0) {
                        constraint = constraint.toString().toLowerCase();
                        // Splits on single spaces to tell the house-number, postal-code and
                        // free-text query shapes apart.
                        String[] splitted = constraint.toString().split(" ");

                        if (splitted.length > 1) {

                            // house number followed by road name
                            if (NumberUtils.isNumber(splitted[0]) && splitted[0].length() < 6) {
                                List<String> join = new ArrayList<>(Arrays.asList(splitted));
                                join.remove(0);
                                String merged = StringUtils.join(join, " ");
                                for (AedDevice device : allPlaces) {
                                    if (device.getRoadName().toLowerCase().contains(merged.toLowerCase()) &&
                                            device.getHouseNo() != null && device.getHouseNo().toLowerCase().contains(splitted[0].toLowerCase())) {
                                        filteredList.add(device);
                                    }
                                }

                            } else {
                                filterByText(constraint, filteredList);
                            }

                        } else if (splitted.length == 1 && splitted[0].matches("([0-9]{6})") && splitted[0].length() == 6) {
                                //6 digits, then apply filter
                                for (AedDevice device : allPlaces) {
                                    if (device.getPostalCode().toLowerCase().contains(splitted[0].toLowerCase())) {
                                        filteredList.add(device);
                                    }
                                }

                        } else {
                            filterByText(constraint, filteredList);
                        }

                    }
                    // With a null constraint this is skipped, so values and count keep their
                    // FilterResults defaults.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty query restores the near-device subset rather than every device.
                if (constraint.toString().length() > 0) {
                    places = (ArrayList<AedDevice>) results.values;
                } else {
                    places = initialPlaces;
                }
                notifyDataSetChanged();
            }
        };
    }

    private void animateIn(View rootView) {
        // Starts the row one full display width to the left so it slides in to its resting
        // position.
        rootView.setTranslationX(-activity.getWindowManager().getDefaultDisplay().getWidth());
        rootView.animate()
                .translationX(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(activity.getResources().getInteger(android.R.integer.config_longAnimTime))
                .start();
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.aed_layout_item, parent, false);
        // Runs only when a new row view is inflated, so recycled rows are not animated again.
        animateIn(itemView);

        return new PlaceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {
        final AedDevice device = this.places.get(position);
        TextView textViewTitle = holder.getTitleView();
        // Falls back to house number and road when the building name is null or empty, e.g. "12
        // Ang Mo Kio".
        textViewTitle.setText((device.getBuildingName() != null) && !device.getBuildingName().equals("") ? device.getBuildingName() : MessageFormat.format("{0} {1}",device.getHouseNo(), device.getRoadName()));
        TextView textViewDistance = holder.getDistanceView();
        // MessageFormat formats a numeric distance with the default locale's grouping, e.g. 1234
        // becomes "1,234 m" in an English locale.
        textViewDistance.setText(MessageFormat.format("{0} m", device.getDistance(), device.getDistance()));
        TextView textViewContent = holder.getContentView();
        textViewContent.setText(device.getLocationDescription());
        View rootView = holder.getRootView();
        // A new listener per bind captures this position's device, so a recycled row reports the
        // AED id it currently shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null && fragment instanceof AedLocationsFragment) {
                    ((AedLocationsFragment)fragment).selectAed(device.getAedID());
                }
            }
        });
    }

    /**
     * Keeps the caller's list as the search source, and does not notify the RecyclerView itself.
     */
    public void setPlaces(List<AedDevice> places) {
        this.allPlaces = places;

        // only places closer than 400 m are listed initially
        this.places = new ArrayList<>();
        for (AedDevice place : places) {
            // Example: distances 150, 399 and 400 show only the first two, since the cut is
            // strictly below 400.
            if (place.getDistance() < 400) {
                this.places.add(place);
            }
        }
        // Copies the subset so that later filter results assigned to places never alter it.
        this.initialPlaces = new ArrayList<>(this.places);
    }

    @Override
    public int getItemCount() {
        // A null list, as after clearing the query before setPlaces, counts as zero rows.
        return this.places != null ? this.places.size() : 0;
    }

}
