/*
 * A non-interactive row that inflates the chosen-category layout into itself and shows a title.
 * setText relies on the title view found during construction.
 */
package app.choice;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sg.gov.jalranix.RescuerApp.R;

public class ChosenCategoryItemView extends RelativeLayout {
    private TextView titleView;
    public ChosenCategoryItemView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(final Context context) {
        View view = RelativeLayout.inflate(context, R.layout.layout_select_category_item_choosen, this);

        titleView = view.findViewById(R.id.textViewTitle);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
