package app.common;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class LayoutUtils {
    public static void setMargins (ViewGroup view, int left, int top, int right, int bottom) {
        // Works only when view sits in a RelativeLayout; other parents throw ClassCastException.
        // Values are pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }
}
