/*
 * Shows a title and a value, plus an info icon whose click handling and visibility are left to the
 * caller through getImageViewInfo and setImageViewInfoVisibility.
 */
package sg.gov.jalranix.rescuer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.gov.jalranix.RescuerApp.R;

public class MoreItemType1 extends RelativeLayout {
    private TextView titleView;
    private TextView valueView;
    private ImageView infoImageView;

    public MoreItemType1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_more_item_type_1, this);
        titleView = findViewById(R.id.textViewTitle);
        valueView = findViewById(R.id.textViewValue);
        infoImageView = findViewById(R.id.imageViewInfo);
    }

    /**
     * Both texts replace any earlier ones, and getTitle then returns exactly the title passed
     * here.
     */
    public void setValues(String title, String value) {
        valueView.setText(value);
        titleView.setText(title);

    }

    public ImageView getImageViewInfo(){
        return infoImageView;
    }

    public String getTitle(){
        return titleView.getText().toString();
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setImageViewInfoVisibility(int visibility){
        infoImageView.setVisibility(visibility);
    }

}
