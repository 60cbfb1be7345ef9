// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoViewAttacher (the library is not
// served): no zooming; a tap on the image reaches the click listener. Only the members the app calls.
package com.github.chrisbanes.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    /**
     * Adds no touch handling, unlike the library's attacher, which handles touches to zoom.
     */
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Refits the image to the view. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }
}
