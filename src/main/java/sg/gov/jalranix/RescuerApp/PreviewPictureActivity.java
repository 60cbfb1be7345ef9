/*
 * Shows the pending photo held in ReportCache with an optional caption before it is kept. Submit
 * stores the bitmap under the "IMAGE_KEY" extra when one is given and stores the caption text.
 * SaveImageTask then saves the current bitmap on a worker thread behind a progress dialog and
 * finishes. When launched with TAG_PARENT "TAKE_PICTURE_FEEDBACK", it first opens
 * FireSafetyFeedbackActivity.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ReportCache;

import base.BaseActivity;

public class PreviewPictureActivity extends BaseActivity {
    private RelativeLayout parentLayout;
    private ImageView previewImage;
    private RelativeLayout captionLayout;
    private TextView leftButton, rightButton;
    private EditText captionInput;
    private ImageView submitButton;
    /**
     * Read from "NEED_HIDE_CAPTION". When true, the caption field is made invisible.
     */
    public boolean needHideCaption;
    /**
     * Null unless the intent carries "IMAGE_KEY". When set, onSubmitClicked and SaveImageTask both
     * use it as the cache key.
     */
    public String imageKey;
    public boolean fromFeedback = false;
    private void bindViews() {
        parentLayout = findViewById(R.id.parentPreview);
        previewImage = findViewById(R.id.imageViewPreview);
        captionLayout = findViewById(R.id.relativeLayoutCaption);
        leftButton = findViewById(R.id.textViewLeft);
        rightButton = findViewById(R.id.textViewRight);
        captionInput = findViewById(R.id.editTextCaption);
        submitButton = findViewById(R.id.imageViewSubmit);
    }

    private void showPreview() {
        // Re-stores the pending bitmap paired with the cache's current location before displaying
        // it.
        ReportCache.getInstance().setPendingCapture(ReportCache.getInstance().getPendingBitmap(),
                ReportCache.getInstance().getCurrentLocation());
        previewImage.setImageBitmap(ReportCache.getInstance().getPendingBitmap());
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        // Without a key the bitmap is not put under any key, but the caption is still stored and
        // the save still runs.
        if (imageKey != null) {
            ReportCache.getInstance().putBitmap(imageKey, ReportCache.getInstance().getPendingBitmap());
        }
        ReportCache.getInstance().putCurrentString(captionInput.getText().toString());
        // The cache is updated on the main thread before the task starts.
        new SaveImageTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_preview_picture);
        bindViews();
        // Without extras all three fields keep their defaults: caption shown, not from feedback,
        // no key.
        if (getIntent().getExtras() != null) {
            needHideCaption = getIntent().getBooleanExtra("NEED_HIDE_CAPTION", false);
            if (getIntent() != null) {
                if (getIntent().getStringExtra("TAG_PARENT") != null && getIntent().getStringExtra("TAG_PARENT").equals("TAKE_PICTURE_FEEDBACK")) {
                    fromFeedback = true;
                }
                if (getIntent().getStringExtra("IMAGE_KEY") != null) {
                    imageKey = getIntent().getStringExtra("IMAGE_KEY");
                }
            }
        }
        // Posted so the bitmap is set only after the layout has been laid out.
        parentLayout.post(()->showPreview());
        captionLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(view->onCancelClicked(view));
        submitButton.setOnClickListener(view->onSubmitClicked(view));
        // Prefills the caption with text already held in the cache.
        captionInput.setText(ReportCache.getInstance().getCurrentText());
        if (needHideCaption) {
            // INVISIBLE keeps the field's space in the layout, unlike GONE.
            captionInput.setVisibility(View.INVISIBLE);
        }

    }

    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on the worker thread. The key, when present, is set on the cache before
            // saveCurrentBitmap runs.
            if (imageKey != null) {
                ReportCache.getInstance().setCurrentKey(imageKey);
            }
            ReportCache.getInstance().saveCurrentBitmap();
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPreExecute has already run on the main thread, so progressDialog is set by now.
            progressDialog.dismiss();
            if (fromFeedback) {
                // come from feedback
                Intent intent = new Intent(PreviewPictureActivity.this, FireSafetyFeedbackActivity.class);
                startActivity(intent);
            }
            // Finishes whether or not the feedback screen was opened.
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PreviewPictureActivity.this);
            progressDialog.setMessage("Saving your image");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
