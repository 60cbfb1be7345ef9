// Stand-in for androidSimpleTooltip's SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip),
// which is not served here: only the members the app calls. The tooltip is a PopupWindow holding a
// TextView, shown below its anchor and closed by a touch outside it; no arrow is drawn.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final PopupWindow popupWindow;
    private final View anchorView;

    private SimpleTooltip(Builder builder) {
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        int padding = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        popupWindow.setOutsideTouchable(true);
        if (builder.animated) popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        anchorView = builder.anchorView;
    }

    public void show() {
        anchorView.post(() -> {
            if (anchorView.getWindowToken() != null) popupWindow.showAsDropDown(anchorView);
        });
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity;
        private boolean animated;
        private int textColor = 0xFFFFFFFF;
        private int backgroundColor = 0xFF000000;
        private int arrowColor = 0xFF000000;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /**
         * The gravity is ignored here and the tooltip always drops below its anchor, while the
         * library places the tooltip on the side this gravity names.
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * arrowColor and transparentOverlay are kept but never read, while the library draws an
         * arrow in this colour and an overlay behind the tooltip.
         */
        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
