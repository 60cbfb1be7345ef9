/*
 * Turns a list of media items into rows with a title and a video or image icon, and reports a row
 * click with its position and item to a MediaItemListener. The list is held by reference and
 * replaced by setItems, which redraws every row.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

import app.model.MediaItem;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    private MediaItemListener listener;
    private List<MediaItem> items;

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView titleText;

        MediaViewHolder(View itemView, MediaItemListener listener) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.mediaItemView);
            this.titleText = itemView.findViewById(R.id.mediaTitle);
            this.iconView = itemView.findViewById(R.id.mediaIcon);
        }
    }

    MediaAdapter(List<MediaItem> items, MediaItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface MediaItemListener {
        void onItemClick(int position, MediaItem mediaItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Bind data for a specified position
    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaItem mediaItem = items.get(position);

        // A null title shows "No Name" instead.
        holder.titleText.setText(mediaItem.getMediaTitle() == null ? "No Name" : mediaItem.getMediaTitle());
        // Only a type equal to "video", ignoring case, gets the video icon; every other type gets
        // the image icon, the same split EGuideActivity uses when opening the item.
        if (mediaItem.getMediaType().toLowerCase().equals("video")) {
            holder.iconView.setImageResource(R.drawable.icon_media_video);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_media_image);
        }

        // The click reads the item at the position captured at bind time, from whatever list the
        // adapter holds at the moment of the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, items.get(position));
            }
        });
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View mediaListItemView = inflater.inflate(R.layout.media_list_item, parent, false);

        // Return a new holder instance
        return new MediaViewHolder(mediaListItemView, listener);
    }

    /**
     * No per-item diff is done, so any change rebinds every row.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
