/*
 * A checkable option row with an optional reason field. The constructor stores the label, checked
 * flag, reason text and whether the reason section shows, inflates the layout, then calls
 * updateState to draw them. setOn changes the checked flag and redraws. The dialog reads
 * isChecked, getLabel and getOthersReason back when OK is pressed.
 */
package app.choice;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DateRangeChecker;

import sg.gov.jalranix.RescuerApp.R;

public class ChooseOptionItemView extends LinearLayout {
    private boolean checked = false;
    private boolean showDescription = false;
    private String label;
    private String othersReason;
    private EditText messageEdit;
    private TextView labelView;
    private ImageView checkIcon;
    private LinearLayout descriptionLayout;

    /**
     * Each call rewrites the reason field with the stored othersReason, so text typed there is
     * replaced whenever the checked state changes. The field is editable, with the keyboard
     * offered, only when the row is both checked and showing its description.
     */
    private void updateState(){
        if(messageEdit != null) {
            messageEdit.setText(othersReason);
            descriptionLayout.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        }
        if(messageEdit != null){
            if(checked && showDescription){
                enableMessageInput(messageEdit);
            } else {
                disableMessageInput();
            }
        }
        // Needs the context field set, which initView does before the constructor calls this
        // method.
        checkIcon.setImageDrawable(DateRangeChecker.getDrawable(checked? R.drawable.icon_check:R.drawable.icon_uncheck, context));
    }

    public ChooseOptionItemView(Context context, String label, boolean checked, String othersReason, boolean showDescription) {
        super(context);
        this.checked = checked;
        this.label = label;
        this.othersReason = othersReason;
        this.showDescription = showDescription;
        initView(context);
        labelView.setText(label);
        updateState();
    }

    private Context context;

    private void initView(final Context context) {
        this.context = context;
        View view = LinearLayout.inflate(context, R.layout.layout_choose_option_vertical_item1, this);

        labelView = view.findViewById(R.id.textViewLabel);
        checkIcon = view.findViewById(R.id.imageViewChecked);
        messageEdit = view.findViewById(R.id.editTextMessage);
        descriptionLayout = view.findViewById(R.id.linearLayoutDescription);
    }
    public void disableMessageInput() {
        messageEdit.setCursorVisible(false);
        messageEdit.setEnabled(false);
        // The soft keyboard is hidden only if the input method is currently accepting text.
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public boolean isChecked(){
        return this.checked;
    }
    public void enableMessageInput(View view) {
        messageEdit.setEnabled(true);
        messageEdit.setCursorVisible(true);
        // The keyboard is requested only when the view actually takes focus.
        if (view.requestFocus()) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public String getLabel(){
        return this.label;
    }

    public String getOthersReason(){
        // Returns the current text of the reason field, not the stored othersReason.
        return messageEdit != null?String.valueOf(messageEdit.getText()):null;
    }

    public void setOn(boolean checked){
        this.checked = checked;
        updateState();
    }

    public void setText(String text) {
        labelView.setText(text);
    }
}
