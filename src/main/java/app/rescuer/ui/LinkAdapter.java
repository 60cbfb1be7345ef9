package app.rescuer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.gov.jalranix.RescuerApp.R;

/**
 * This class displays links in a list format
 *
 */
public class LinkAdapter extends ArrayAdapter<LinkItem> {

    Context context;

    /**
     * Constructs a new instance of LinkAdapter
     * 
     * @param context A context object
     * @param links A list of LinkItem objects
     */
    public LinkAdapter(Context context, ArrayList<LinkItem> links) {
        // Layout resource 0 is never used because getView inflates link_item_row itself.
        super(context, 0, links);
        this.context = context;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView iconView;
                
    }

    /**
     * Get a view that displays the data at the specified position in the data set
     * 
     * @param position The position of the item within the data set of this adapter
     * @param convertView The old view to reuse
     * @param parent The parent that this view will eventually be attached to
     * 
     * @return A View corresponding to the data at the specified position
     */
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkItem link = getItem(position);
        ViewHolder linkViewHolder;
      
        // New rows inflate and look up their children once; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            linkViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.link_item_row, parent, false);
            linkViewHolder.titleView = convertView.findViewById(R.id.tv_link);
            linkViewHolder.iconView = convertView.findViewById(R.id.img_link);
            convertView.setTag(linkViewHolder);
        } else {
            linkViewHolder = (ViewHolder) convertView.getTag();
        }

        linkViewHolder.titleView.setText(link.title);

        // The tag records which icon this row wants now, so a load that finishes after the row is
        // recycled is ignored.
        linkViewHolder.iconView.setTag(link.iconResId);
        ImageLoadTask imgTask = new ImageLoadTask();
        imgTask.setImageView(linkViewHolder.iconView);
        imgTask.execute(link.iconResId);

        return convertView;
    }

    private class ImageLoadTask extends AsyncTask<Integer, Drawable, Drawable> {
        private ImageView imageView;
        private int resourceId;

        @Override
        protected Drawable doInBackground(Integer... params) {
            // A null id yields null, leaving the row's current drawable in place.
            if (params[0] != null) {
                resourceId = params[0].intValue();
                return context.getResources().getDrawable(resourceId);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // resourceId is boxed to Integer here, so equals compares values with the int tag set
            // in getView.
            if (result != null && imageView.getTag().equals(resourceId)) {
                imageView.setImageDrawable(result);
            }
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
