/*
 * Pager adapter that shows one full-width page for each drawable id in coachmarkImages, each an
 * inflated viewpager_item with that image set. instantiateItem returns the inflated view itself as
 * the page key. That is why isViewFromObject compares by identity and destroyItem can remove the
 * object directly.
 */
package sg.gov.jalranix.RescuerApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

class CoachmarkPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ImageView imageView;
    private int[] coachmarkImages;


    public CoachmarkPagerAdapter(Context context, int[] coachmarkImages) {
        this.context = context;
        this.coachmarkImages = coachmarkImages;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of viewpager_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return coachmarkImages.length;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

        // imageView is overwritten on each call, so it holds only the image of the most recently
        // created page.
        imageView = itemView.findViewById(R.id.iv_coachmark_item);

        if (coachmarkImages != null)
            imageView.setImageResource(coachmarkImages[position]);

        container.addView(itemView);
        return itemView;

    }
}
