/*
 * Collects up to three photos for a fire-extinguished report and submits them, together with the
 * extinguish details from the launching intent, in one request. Each of the three image tiles is
 * identified by a string key. Tapping a tile stores that key as the cache's current key and opens
 * the picture screen. On resume, any cached bitmap for a key is shown in its tile with a close
 * button. On submit, each key that has cached bytes becomes a MediaUpload, and a background task
 * posts them with a JSON body, shows the server's reply and then reloads entries.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ResponderApi;
import base.BaseNavigationActivity;
import app.common.Logger;
import app.common.ReportCache;
import app.model.MediaUpload;
import app.rescuer.tasks.LoadEntriesTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.RescuerApp.TakePictureActivity;

public class FireExtinguishActivePhoto extends BaseNavigationActivity {

    private TextView nextButton;
    private ImageButton backButton;
    private RelativeLayout imageLayout1;
    private RelativeLayout imageLayout2;
    private RelativeLayout imageLayout3;
    /**
     * Copied from the launching intent in onCreate and sent unchanged in the JSON body built by
     * PhotoSubmitTask; any of these can be null when the extra is absent.
     */
    private String caseId;
    private int extinguishedId;
    private String extinguishedOthers;
    private String resourceUsedId;
    private String resourceUsedOthers;

    /**
     * Shared by every PhotoSubmitTask this activity starts: created once in onPreExecute, then
     * reused and shown again on later submits.
     */
    private ProgressDialog progressDialog;

    /**
     * The key goes into the shared ReportCache before the activity starts, and the same key
     * strings are later read back by onResume and onSubmitClicked to find that tile's data.
     */
    private void launchTakePicture(String imageLayoutId) {
        Intent intent = new Intent(this, TakePictureActivity.class);
        ReportCache.getInstance().setCurrentKey(imageLayoutId);
        startActivity(intent);
    }

    private void setClickListeners() {
        backButton.setOnClickListener((v -> onBackClicked(v)));
        imageLayout1.setOnClickListener((v -> onImage1Clicked(v)));
        imageLayout2.setOnClickListener((v -> onImage2Clicked(v)));
        imageLayout3.setOnClickListener((v -> onImage3Clicked(v)));
        nextButton.setOnClickListener((v -> onSubmitClicked(v)));
    }

    private void bindViews() {
        backButton = findViewById(R.id.imageButtonLeft);
        imageLayout1 = findViewById(R.id.relativeLayoutImage1);
        imageLayout2 = findViewById(R.id.relativeLayoutImage2);
        imageLayout3 = findViewById(R.id.relativeLayoutImage3);
        nextButton = findViewById(R.id.textViewNext);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * These literal keys must stay identical to the "relativeLayoutImage" + n keys that
     * onSubmitClicked builds, or a captured photo would never be found at submit time.
     */
    private void onImage1Clicked(View view) {
        launchTakePicture("relativeLayoutImage1");
    }

    private void onImage2Clicked(View view) {
        launchTakePicture("relativeLayoutImage2");
    }

    private void onImage3Clicked(View view) {
        launchTakePicture("relativeLayoutImage3");
    }

    private void onSubmitClicked(View view) {
        List<MediaUpload> photos = new ArrayList<>();

        // i runs 0 to 2, giving keys relativeLayoutImage1 to relativeLayoutImage3. A tile is
        // included only when the cache holds bytes for it. For example, photos on tiles 1 and 3
        // produce a two-item list with each tile's caption and location.
        for(int i = 0; i < 3; i++) {
            String imageLayoutId = "relativeLayoutImage" + (i + 1);
            if(ReportCache.getInstance().getBytes(imageLayoutId) != null) {
                String photoCaption = ReportCache.getInstance().getText(imageLayoutId);
                Location location = ReportCache.getInstance().getLocation(imageLayoutId);
                // Every upload is labelled image/jpeg, and the tile key is passed along so each
                // upload stays tied to its cached entry.
                photos.add(new MediaUpload("image/jpeg", imageLayoutId, photoCaption, location));
            }
        }

        // An empty list is still submittable, but only after confirmation. Cancel leaves the
        // screen as it is, and Confirm submits the empty list. The return stops a second,
        // unconfirmed submit from starting straight away.
        if(photos.size() == 0) {
            new AlertDialog.Builder(FireExtinguishActivePhoto.this).setTitle("Alert")
                    .setMessage("No photos/video submitted. Confirm?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new PhotoSubmitTask(photos).execute();
                }
            }).create().show();
            return;
        }
        new PhotoSubmitTask(photos).execute();

    }

    private void setLayoutLabels() {
        setLayoutLabel(imageLayout1, "Overview of scene");
        setLayoutLabel(imageLayout2, "Burnt area");
        setLayoutLabel(imageLayout3, "Item(s) on fire");
    }

    /**
     * Each tile layout must contain a TextView with id textViewText, or findViewById returns null
     * and setText throws.
     */
    private void setLayoutLabel(RelativeLayout imageLayout, String text) {
        TextView textView = imageLayout.findViewById(R.id.textViewText);
        textView.setText(text);
    }

    /**
     * Acts only when a bitmap is cached for the key. With no bitmap the tile is left as it was.
     * The close button clears the cached bitmap for that key, empties the preview and hides itself
     * again.
     */
    private void showPhotoPreview(String key, RelativeLayout layout) {
        Bitmap image = ReportCache.getInstance().getBitmap(key);
        if(image != null) {
            ImageView preview = layout.findViewById(R.id.imageViewPreview);
            preview.setImageBitmap(image);
            layout.findViewById(R.id.imageViewClose).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportCache.getInstance().putBitmap(key, null);
                    ((ImageView) layout.findViewById(R.id.imageViewPreview)).setImageBitmap(null);
                    layout.findViewById(R.id.imageViewClose).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_extinguish_active_photo);

        bindViews();

        // extinguishedId falls back to 1 when the extra is missing. The string extras stay null
        // when missing, and doInBackground handles that case for each one.
        if(getIntent() != null) {
            caseId = getIntent().getStringExtra("TAG_CASE_ID");
            extinguishedId = getIntent().getIntExtra("TAG_EXTINGUISHED_ID", 1);
            extinguishedOthers = getIntent().getStringExtra("TAG_EXTINGUISHED_OTHERS");
            resourceUsedId = getIntent().getStringExtra("TAG_RESOURCE_USED_ID");
            resourceUsedOthers = getIntent().getStringExtra("TAG_RESOURCE_USED_OTHERS");
        }

        setLayoutLabels();
        setClickListeners();
    }

    /**
     * Runs each time the picture screen returns, so newly captured photos appear in their tiles
     * without reloading the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        showPhotoPreview("relativeLayoutImage1", imageLayout1);
        showPhotoPreview("relativeLayoutImage2", imageLayout2);
        showPhotoPreview("relativeLayoutImage3", imageLayout3);
    }


    /**
     * AsyncTask runs onPreExecute, then doInBackground off the UI thread, then onPostExecute back
     * on it. The photo list is fixed when the task is constructed.
     */
    private class PhotoSubmitTask extends AsyncTask<Boolean, Void, JSONObject> {
        private List<MediaUpload> photos;

        public PhotoSubmitTask(List<MediaUpload> photos) {
            this.photos = photos;
        }

        /**
         * Empties every cached report entry before going back, so a later report starts with no
         * leftover photos. FLAG_ACTIVITY_CLEAR_TOP brings up an existing MainActivity by clearing
         * the activities above it.
         */
        private void returnToMain(DialogInterface dialog,int which) {
            ReportCache.getInstance().clearAll();
            Intent backIntent = new Intent(getApplicationContext(), MainActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
            finish();
        }

        /**
         * Leaves the screen only when the server response has needCloseView set to true. If that
         * key is absent, getBoolean throws JSONException, which is logged, and the user stays on
         * this screen.
         */
        private void returnToMainIfClosing(JSONObject result, DialogInterface dialog,int which) {
            try {
                if(result.getBoolean("needCloseView")){
                    ReportCache.getInstance().clearAll();
                    Intent backIntent = new Intent(getApplicationContext(), MainActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backIntent);
                    finish();
                }
            } catch (JSONException e) {
                Logger.logError("Exception TakePhotoFireActivity");
            }

        }

        private void ignoreOkClick(DialogInterface dialog, int which) {

        }

        private void ignoreErrorClick(DialogInterface dialog, int which) {

        }

        /**
         * putOpt skips null values. So CaseID and ExtinguishedOthers are left out when null, while
         * ResourceUsedOthers is always sent, as "" when null. CaseID is sent as an integer parsed
         * from the string extra.
         */
        @Override
        protected JSONObject doInBackground(Boolean... params) {
            ResponderApi api = new ResponderApi(FireExtinguishActivePhoto.this);
            JSONObject json = new JSONObject();

            try {
                json.putOpt("CaseID", caseId != null ? Integer.parseInt(caseId) : null);
                json.putOpt("ExtinguishedID", extinguishedId);
                json.putOpt("ExtinguishedOthers", extinguishedOthers);
                json.putOpt("ResourceUsedID", resourceUsedId);
                json.putOpt("ResourceUsedOthers", resourceUsedOthers != null ? resourceUsedOthers : "");
                return api.submitMediaToCase(json, photos);
            } catch (JSONException e) {
                // A null result makes onPostExecute show the generic error dialog.
                return null;
            }

        }

        /**
         * Chooses one of three dialogs. On success, a non-cancellable dialog shows the server's
         * message and OK returns to main. On failure, the "exception" text is shown and OK returns
         * only if needCloseView is set. A null result, or a reply missing the read fields, shows
         * the generic message.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            try{
                if(result != null) {
                        if (result.getBoolean("success")) {
                            new android.app.AlertDialog.Builder(FireExtinguishActivePhoto.this).setTitle("Alert!").setMessage(result.getString("message")).setCancelable(false)
                                    .setPositiveButton("OK", (dialog, which) -> returnToMain(dialog, which)).show();
                        } else {
                            new android.app.AlertDialog.Builder(FireExtinguishActivePhoto.this).setTitle("Alert!").setMessage(result.getString("exception"))
                                    .setPositiveButton("OK", (dialog, which) -> returnToMainIfClosing(result, dialog, which)).show();
                        }
                }
                else {
                    new android.app.AlertDialog.Builder(FireExtinguishActivePhoto.this).setTitle("Alert!").setMessage("General Exception occur!")
                            .setPositiveButton("OK", (dialog, which) -> ignoreOkClick(dialog, which)).show();
                }
            }catch(JSONException e){
                e.printStackTrace();
                new AlertDialog.Builder(FireExtinguishActivePhoto.this).setTitle("Alert!").setMessage("General Exception occur!")
                        .setPositiveButton("OK", (dialog, which) -> ignoreErrorClick(dialog, which)).show();
            }

            // Runs after every outcome, including failures, so the entry list is reloaded whether
            // or not the submit succeeded.
            new LoadEntriesTask(RescuerApplication.getInstance()).execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built only on the first submit. Later tasks just show the same
            // instance again.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(FireExtinguishActivePhoto.this);
                progressDialog.setMessage("Submitting...");
            }
            progressDialog.show();
        }
    }
}
