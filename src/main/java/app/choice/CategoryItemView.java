/*
 * A tappable category row: it inflates a title layout into itself, and a click on the inflated
 * parent layout is forwarded to an optional ChooseCategoryItemListener through notifyItemChosen.
 */
package app.choice;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ChooseCategoryItemListener;

import sg.gov.jalranix.RescuerApp.R;

public class CategoryItemView extends RelativeLayout {
    private RelativeLayout parentLayout;
    private TextView titleView;

    private ChooseCategoryItemListener listener;

    private void onParentClick(View v) {
        notifyItemChosen();
    }

    /**
     * Public so callers can fire the same callback as a tap; with no listener set it does nothing.
     */
    public void notifyItemChosen(){
        if(listener!=null){
            listener.onItemChosen();
        }
    }

    private void initView(final Context context) {
        View view = RelativeLayout.inflate(context, R.layout.layout_select_category_item, this);

        parentLayout = view.findViewById(R.id.relativeLayoutParent);
        titleView = view.findViewById(R.id.textViewTitle);
        // Only the inflated parent layout carries the click handler, so the listener fires for
        // taps that land on it.
        parentLayout.setOnClickListener(this::onParentClick);
    }

    public CategoryItemView(Context context) {
        super(context);
        initView(context);
    }
    public void setChooseCategoryItemListener(ChooseCategoryItemListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
