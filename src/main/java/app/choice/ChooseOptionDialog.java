/*
 * Shows a single-choice list in a dialog with a transparent window background. Each entry in the
 * options list becomes a ChooseOptionItemView, and a tap on one checks it and unchecks the rest.
 * OK reports the checked entries to the hosting activity before closing. The constructor only
 * stores its arguments; views are found and filled in onCreate, so the stored fields must be set
 * before the dialog is shown. Cancel and a tap on the container view close it without reporting
 * anything.
 */
package app.choice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.gov.jalranix.RescuerApp.Cases.TakePhotoFireActivity;
import sg.gov.jalranix.RescuerApp.R;

public class ChooseOptionDialog extends Dialog {

    private Context context;
    private String title;
    private String cancelText;
    private List<String> options;

    private View contentView;
    private LinearLayout itemsLayout;
    private ViewGroup containerView;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private String selectedOption;
    private String othersReason;

    public ChooseOptionDialog(Context context, String title, String cancelText, List<String> options,
                              String selectedOption, String othersReason) {
        super(context);
        this.context = context;
        this.title = title;
        this.cancelText = cancelText;
        this.options = options;
        this.selectedOption = selectedOption;
        this.othersReason = othersReason;
        // A transparent window background means only the inflated layout draws itself, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews(View contentView){
        containerView = contentView.findViewById(R.id.viewGroupDialogContainer);
        itemsLayout = contentView.findViewById(R.id.linearLayoutItems);
        titleView = contentView.findViewById(R.id.textViewTitle);
        cancelButton = contentView.findViewById(R.id.textViewCancelButton);
        okButton = contentView.findViewById(R.id.textViewOKButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.dialog_choose_option_vertical_with_title, null);
        setContentView(contentView);
        initViews(contentView);

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        titleView.setText(title);
        cancelButton.setText(cancelText);
        if(options != null){
            // Starts at -1 and is incremented before use, so the first option gets position 0.
            // That matches its child index in itemsLayout because nothing but items is added
            // there.
            int position = -1;
            for(final String option:options){
                position ++;
                final ChooseOptionItemView itemView = new ChooseOptionItemView(getContext(), option,
                        selectedOption != null && selectedOption.equals(option), othersReason, false);
                final int itemPosition = position;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Walks every child by index. For example, tapping the third item
                        // (itemPosition 2) sets child 2 on and all other children off.
                        for(int i = 0; i < itemsLayout.getChildCount(); i++){
                            if(i == itemPosition){
                                ((ChooseOptionItemView)itemsLayout.getChildAt(i)).setOn(true);
                            }else {
                                ((ChooseOptionItemView)itemsLayout.getChildAt(i)).setOn(false);
                            }
                        }
                    }
                });
                itemsLayout.addView(itemView);
            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Results go out only when the dialog was built with a TakePhotoFireActivity
                // context; with any other context OK just dismisses.
                if(context != null && context instanceof TakePhotoFireActivity){
                    for(int i = 0; i < itemsLayout.getChildCount(); i++){
                        // Each checked child is reported with its label, its one-based position as
                        // a string (child 0 becomes "1"), and the text in its reason field.
                        if(((ChooseOptionItemView)itemsLayout.getChildAt(i)).isChecked()){
                            ((TakePhotoFireActivity) context).showResourceUsed(((ChooseOptionItemView)itemsLayout.getChildAt(i)).getLabel(), String.valueOf(i+1), ((ChooseOptionItemView)itemsLayout.getChildAt(i)).getOthersReason());
                        }
                    }
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
