// Stand-in for com.wunderlist:slidinglayer (SlidingLayer 1.2), which is not served here: a FrameLayout
// that starts closed, shows itself on openLayer and hides on closeLayer, telling its OnInteractListener.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();
        void onShowPreview();
        void onClose();
        void onOpened();
        void onPreviewShowed();
        void onClosed();
    }

    private OnInteractListener listener;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing slides here: smoothAnimation is ignored and onOpened follows onOpen at once, while
     * the library calls onOpened only after its animation ends.
     */
    public void openLayer(boolean smoothAnimation) {
        if (listener != null) listener.onOpen();
        setVisibility(VISIBLE);
        if (listener != null) listener.onOpened();
    }

    public void closeLayer(boolean smoothAnimation) {
        if (listener != null) listener.onClose();
        setVisibility(INVISIBLE);
        if (listener != null) listener.onClosed();
    }
}
