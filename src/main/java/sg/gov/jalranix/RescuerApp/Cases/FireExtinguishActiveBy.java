/*
 * Lets the rescuer pick who put out an active fire from three fixed options and add an optional
 * reason, then moves the case to the next step. onCreate first checks the incoming resource-used
 * id. A single digit from 1 to 6 hands the whole incoming intent to TakePhotoFireActivity and
 * closes this screen. Otherwise onCreate adds one ChooseOptionItemView per option, and
 * onItemSelected keeps only the clicked one on while recording its 1-based position. onNextClicked
 * checks the reason and picks the next screen from that position.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import app.choice.ChooseOptionItemView;

import java.util.Arrays;
import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

public class FireExtinguishActiveBy extends BaseActivity {
    private ImageButton leftButton;
    private TextView nextButton;
    private LinearLayout itemsLayout;
    private EditText reasonEditText;
    /**
     * Order matters: position i becomes extinguishedId i + 1, and onNextClicked treats 2 ("Someone
     * else") on its own.
     */
    private List<String> options = Arrays.asList("Me", "Someone else", "Unknown (extinguished before I arrived)");
    private int extinguishedId;
    /**
     * This screen never changes the resource-used values; it forwards "-1" and an empty string as
     * they are.
     */
    private String extinguishedOthers, resourceUsedId = "-1", resourceUsedOthers = "";
    private String caseId;

    private void initViews(){
        itemsLayout = findViewById(R.id.linearLayoutItems);
        leftButton = findViewById(R.id.imageButtonLeft);
        nextButton = findViewById(R.id.textViewNext);
        reasonEditText = findViewById(R.id.editTextReason);
    }

    private void onItemSelected(int pos, View view) {
        for (int i = 0; i < itemsLayout.getChildCount(); i++){
            if (i == pos){
                // Clicking an option that is already checked is skipped, so extinguishedId keeps
                // its old value, which may still be 0.
                if (((ChooseOptionItemView)itemsLayout.getChildAt(i)).isChecked())
                    continue;
                ((ChooseOptionItemView)itemsLayout.getChildAt(i)).setOn(true);
                extinguishedId = i + 1;
            }
            else {
                ((ChooseOptionItemView)itemsLayout.getChildAt(i)).setOn(false);
            }
        }
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void onNextClicked(View view){
        // 0 means no selection was recorded and falls back to 1, the first option. For example,
        // pressing Next without touching the list sends 1 and opens FireExtinguishActiveMethod.
        extinguishedId = extinguishedId == 0 ? 1: extinguishedId;
        extinguishedOthers = reasonEditText.getText().toString();
        // The limit counts String.length() units. At 256 the user gets a dialog and stays here.
        if (extinguishedOthers.length() > 255){
            new AlertDialog.Builder(FireExtinguishActiveBy.this)
                    .setTitle("Alert!")
                    .setMessage("Text must not be more than 255 characters")
                    .setPositiveButton("OK", (dialog, which) -> {
                    })
                    .show();
            return;
        }

        // Only "Someone else" (id 2) skips the method screen and goes straight to photos; ids 1
        // and 3 go through FireExtinguishActiveMethod.
        Intent intent = new Intent(this, extinguishedId == 2 ? FireExtinguishActivePhoto.class : FireExtinguishActiveMethod.class);
        intent.putExtra("TAG_CASE_ID", caseId);
        intent.putExtra("TAG_EXTINGUISHED_ID", extinguishedId);
        intent.putExtra("TAG_EXTINGUISHED_OTHERS", extinguishedOthers);
        intent.putExtra("TAG_RESOURCE_USED_ID", resourceUsedId);
        intent.putExtra("TAG_RESOURCE_USED_OTHERS", resourceUsedOthers);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_extiguish_active_by);

        initViews();

        if (getIntent() != null){
            caseId = getIntent().getStringExtra("TAG_CASE_ID");
            // A method the case already reports (1-6) is fixed: photos and method go on one screen.
            String usedId = getIntent().getStringExtra("TAG_RESOURCE_USED_ID");
            // matches needs the whole string to match, so only one digit from 1 to 6 qualifies;
            // "-1", "12" or null fall through to the normal list.
            if (usedId != null && usedId.matches("[1-6]")) {
                // Copying the incoming intent keeps every extra and changes only the target.
                // finish drops this screen from the back stack, and return skips building the
                // list.
                startActivity(new Intent(getIntent()).setClass(this, TakePhotoFireActivity.class));
                finish();
                return;
            }
        }

        if (options != null){
            int index = 0;
            for (String option: options){
                LinearLayout layout = new ChooseOptionItemView(this, option, options != null && options.get(0).equals(option), "", false);
                int finalIndex = index;
                layout.setOnClickListener(v -> onItemSelected(finalIndex, v));
                itemsLayout.addView(layout);
                index++;
            }
        }

        leftButton.setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
