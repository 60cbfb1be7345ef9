/*
 * Adapter for a single-choice list of tones. A row is checked when its URI equals the stored
 * preference. A tap writes the new URI, redraws the list so only that row stays checked, and
 * starts a preview through RingtoneHelper.
 */
package ringtone;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import app.util.EncryptedPrefs;

/**
 * The sound list: one checkable row per tone. Tapping a row stores its URI as the alert tone
 * ("userPrefRingtoneUri") and plays a preview.
 */
public class RingtoneAdapter extends BaseAdapter {

    private final Context context;
    private final List<RingtoneItem> items;
    private final SharedPreferences prefs;

    public RingtoneAdapter(Context context, List<RingtoneItem> items) {
        this.context = context;
        this.items = items;
        this.prefs = EncryptedPrefs.getPreferences(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RingtoneItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so its text, check state and click listener are all
        // reset below for the current item.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final RingtoneItem item = items.get(position);
        row.setText(item.getTitle());
        row.setChecked(item.getUri().equals(prefs.getString("userPrefRingtoneUri", "")));
        row.setOnClickListener(v -> {
            prefs.edit().putString("userPrefRingtoneUri", item.getUri()).apply();
            // apply updates the in-memory preferences at once, so the redraw triggered here
            // already sees the new URI.
            notifyDataSetChanged();
            RingtoneHelper.play(context, item.getUri());
        });
        return row;
    }
}
