/*
 * Second step of the active-fire flow: the rescuer picks one of six extinguishing methods, the
 * last being a free-text "Others:" row. onCreate copies the case id and the earlier answers from
 * the intent extras into fields, then adds one ChooseOptionItemView per method. onItemSelected
 * records the clicked position as a 1-based string id. onNextClicked checks that "Others:" has
 * text, then forwards every value, including the unchanged who-extinguished answers, to
 * FireExtinguishActivePhoto.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseNavigationActivity;

import app.choice.ChooseOptionItemView;

import java.util.Arrays;
import java.util.List;

import sg.gov.jalranix.RescuerApp.R;

public class FireExtinguishActiveMethod extends BaseNavigationActivity {
    private LinearLayout itemsLayout;
    private ImageButton backButton;
    private TextView nextButton;
    private List<String> methods = Arrays.asList("Fire extinguish", "Drencher system", "Container of water", "Hosereel", "Fire burnt itself out", "Others:");
    private String extinguishedOthers, resourceUsedId, resourceUsedOthers;
    private int extinguishedId;
    private String caseId;

    private void initViews(){
        itemsLayout = findViewById(R.id.linearLayoutItems);
        backButton = findViewById(R.id.imageButtonLeft);
        nextButton = findViewById(R.id.textViewNext);
    }

    private void onItemSelected(int pos, View view) {
        for (int i = 0; i < itemsLayout.getChildCount(); i++){
            if (i == pos){
                if (((ChooseOptionItemView)itemsLayout.getChildAt(i)).isChecked())
                    continue;
                ((ChooseOptionItemView)itemsLayout.getChildAt(i)).setOn(true);
                // Stored as a String; for example, tapping "Hosereel" at index 3 gives "4".
                resourceUsedId = String.valueOf(i + 1);
                resourceUsedOthers = ((ChooseOptionItemView)itemsLayout.getChildAt(i)).getOthersReason();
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
        // "-1" is the placeholder FireExtinguishActiveBy sends until a method is chosen; here it
        // becomes "1", the first method.
        resourceUsedId = resourceUsedId.equals("-1") ? "1" : resourceUsedId;
        // The reason is always read again from the last row, "Others:", at submit time, whichever
        // method was chosen. Text typed after selecting is therefore included.
        resourceUsedOthers = ((ChooseOptionItemView)itemsLayout.getChildAt(itemsLayout.getChildCount() - 1)).getOthersReason();
        // Id "6" is the "Others:" row. Blank or whitespace-only text shows a dialog and keeps the
        // user on this screen.
        if (resourceUsedId.equals("6") && resourceUsedOthers.trim().equals("")){
            new AlertDialog.Builder(FireExtinguishActiveMethod.this)
                    .setTitle("Alert!")
                    .setMessage("Please specify the other method used")
                    .setPositiveButton("OK", (dialog, which) -> {
                    })
                    .show();
        }else {
            Intent intent = new Intent(this, FireExtinguishActivePhoto.class);
            intent.putExtra("TAG_CASE_ID", caseId);
            intent.putExtra("TAG_EXTINGUISHED_ID", extinguishedId);
            intent.putExtra("TAG_EXTINGUISHED_OTHERS", extinguishedOthers);
            intent.putExtra("TAG_RESOURCE_USED_ID", resourceUsedId);
            intent.putExtra("TAG_RESOURCE_USED_OTHERS", resourceUsedOthers);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_extinguish_active_method);

        initViews();

        if (getIntent() != null){
            caseId = getIntent().getStringExtra("TAG_CASE_ID");
            // Defaults to 1 when the extra is absent; the string fields below stay null when their
            // extras are missing.
            extinguishedId = getIntent().getIntExtra("TAG_EXTINGUISHED_ID", 1);
            extinguishedOthers = getIntent().getStringExtra("TAG_EXTINGUISHED_OTHERS");
            // This seeds resourceUsedId, which onNextClicked compares with "-1". Unless a method
            // is tapped first, the extra must be present.
            resourceUsedId = getIntent().getStringExtra("TAG_RESOURCE_USED_ID");
            resourceUsedOthers = getIntent().getStringExtra("TAG_RESOURCE_USED_OTHERS");
        }

        if (methods != null){
            int index = 0;
            for (String method: methods){
                // The fifth argument is true only for the last method, the row whose
                // getOthersReason feeds resourceUsedOthers.
                LinearLayout layout = new ChooseOptionItemView(this, method, methods != null && methods.get(0).equals(method), "",
                        methods != null && methods.get(methods.size() - 1).equals(method));
                // finalIndex gives the lambda an effectively final copy of the loop position.
                int finalIndex = index;
                layout.setOnClickListener(v -> onItemSelected(finalIndex, v));
                itemsLayout.addView(layout);
                index++;
            }
        }

        backButton.setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onNextClicked);
    }
}
