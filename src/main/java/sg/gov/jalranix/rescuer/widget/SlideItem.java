/*
 * Shows one slide-menu row made of an icon, a title and a badge that marks the entry as new.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.gov.jalranix.RescuerApp.R;

public class SlideItem extends LinearLayout {
    private ImageView iconView;
    private ImageView newIconView;
    private TextView titleView;

    public SlideItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_slide_item, this);
        titleView = findViewById(R.id.textViewTitle);
        iconView = findViewById(R.id.imageViewIcon);
        newIconView = findViewById(R.id.newIcon);
    }

    /**
     * Each call sets all three parts, so a reused row drops any earlier badge. The badge uses GONE
     * rather than INVISIBLE, which frees its space when isNew is false.
     */
    public void setItem(String title, Drawable icon, boolean isNew) {
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        if(isNew){
            newIconView.setVisibility(View.VISIBLE);
        }
        else {
            newIconView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the title that setItem last wrote, or the layout's initial text before any call.
     */
    public String getTitle(){
        return titleView.getText().toString();
    }
}
