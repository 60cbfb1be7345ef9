/*
 * Makes the button square: after normal measuring, the height is set to the measured width, so an
 * icon 48px wide is measured as 48 by 48.
 */
package sg.gov.rensalor.gds.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TabBarIcon extends ImageButton {

    public TabBarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = getMeasuredWidth();
        setMeasuredDimension(desiredWidth, desiredWidth);
    }

}
