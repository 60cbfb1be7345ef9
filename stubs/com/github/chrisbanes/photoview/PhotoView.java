// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView (the library is not served):
// a plain image view; only the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private boolean zoomable = true;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored but never read, so the view never zooms, unlike the library's PhotoView.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
