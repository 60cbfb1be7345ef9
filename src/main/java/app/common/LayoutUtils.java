package app.common;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class LayoutUtils {
    public static void setMargins (ViewGroup v, int l, int t, int r, int b) {
        // Works only when v sits in a RelativeLayout; other parents throw ClassCastException.
        // Values are pixels.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        p.leftMargin = l;
        p.topMargin = t;
        p.rightMargin = r;
        p.bottomMargin = b;
        v.setLayoutParams(p);
    }
}
