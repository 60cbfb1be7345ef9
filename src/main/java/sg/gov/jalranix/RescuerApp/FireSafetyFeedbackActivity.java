/*
 * Lets the user put together a fire safety feedback report and send it: a description, a category,
 * a location and up to five photos. The draft lives in the ReportCache singleton, so it survives
 * trips to the category, location, camera and preview screens, and onResume reads their results
 * back from it. Each photo slot opens a camera-or-gallery chooser under its slot key. A picked
 * image goes to the preview screen under that key, and onResume redraws every slot whose key now
 * has a cached bitmap. While no address is set, the last GPS fix or the position saved in
 * preferences fills ReportCache's coordinates. Submitting checks for a category and a full
 * location, gathers the filled slots and posts everything on a background task, which then shows a
 * thank-you panel or an alert.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.DateRangeChecker;
import app.common.ReportCache;

import app.api.ResponderApi;
import repository.CategoryRepository;
import app.dispatch.RingtoneInstaller;
import app.model.Category;
import app.model.MediaUpload;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.core.content.ContextCompat;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import base.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.PermissionCallback;

/**
 * Implements the Play services connection callbacks so that onConnected can read the last fix once
 * the client built in buildApiClient connects.
 */
public class FireSafetyFeedbackActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private TextView categoryText;
    private TextView coordinateText;
    private TextView titleText;
    private TextView submitText;
    private TextView locationText;
    private TextView feedbackMessage;
    private ImageButton backButton;
    /**
     * Best known position. onCreate seeds it from the coordinates saved in preferences, and
     * onConnected replaces it with the fused provider's fix when one exists. openPreview attaches
     * it to gallery images, and updateLocationFromGps copies it into ReportCache.
     */
    private Location lastLocation;

    private GoogleApiClient apiClient;

    private EditText reasonInput;
    private RelativeLayout photoLayout1;
    private RelativeLayout photoLayout2;
    private RelativeLayout photoLayout3;
    private RelativeLayout photoLayout4;
    private RelativeLayout photoLayout5;

    /**
     * Shared by the media chooser and the advisory dialog. Each one replaces the reference, so the
     * dismiss handlers close whichever dialog was built last.
     */
    private AlertDialog mediaChooserDialog;
    /**
     * Slot key of the chooser opened last. onActivityResult reads it because the gallery result
     * carries no key of its own.
     */
    private String pendingImageKey;

    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy can cancel a submission that is still running.
     */
    private AsyncTask<Boolean, Void, JSONObject> submitTask;
    private RelativeLayout thankYouLayout;
    private Button okButton;

    private SharedPreferences locationPrefs;

    /**
     * Set from the TAG_NEED_SHOW_ADVISORY extra in onCreate and false when the extra is absent.
     */
    private boolean showAdvisory = false;

    /**
     * BitmapFactory returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFileToImage(String filePath) {
        // Null options make BitmapFactory decode at full size with its default config.
        return BitmapFactory.decodeFile(filePath, null);
    }

    /**
     * These empty handlers give the alert buttons a listener and nothing more; the alert still
     * closes itself when a button is tapped.
     */
    private static void ignoreMissingCategory(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    private static void ignoreMissingLocation(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    private static void ignoreNoPhotosCancel(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    /**
     * The Intent carries only the slot key and the flag that hides the caption. The bitmap and
     * lastLocation are left in ReportCache's pending capture rather than put in the Intent.
     */
    private void openPreview(Bitmap bitmap, String key) {
        ReportCache.getInstance().setPendingCapture(bitmap, lastLocation);
        Intent intent = new Intent(this, PreviewPictureActivity.class);
        intent.putExtra("IMAGE_KEY", key);
        intent.putExtra("NEED_HIDE_CAPTION", true);
        startActivity(intent);
    }

    private void bindViews() {
        photoLayout1 = findViewById(R.id.relativeLayoutImage1);
        photoLayout2 = findViewById(R.id.relativeLayoutImage2);
        photoLayout3 = findViewById(R.id.relativeLayoutImage3);
        photoLayout4 = findViewById(R.id.relativeLayoutImage4);
        photoLayout5 = findViewById(R.id.relativeLayoutImage5);

        titleText = findViewById(R.id.textViewTitle);
        backButton = findViewById(R.id.imageButtonLeft);
        submitText = findViewById(R.id.textViewSubmit);
        locationText = findViewById(R.id.textViewLocation);
        reasonInput = findViewById(R.id.editTextReason);
        feedbackMessage = findViewById(R.id.textViewFeedbackMessage);
        thankYouLayout = findViewById(R.id.relativeLayoutThankYou);
        okButton = findViewById(R.id.buttonOk);
        coordinateText = findViewById(R.id.textViewCoordinate);

        categoryText = findViewById(R.id.textViewCategory);
    }

    /**
     * Called through photoLayout1.post from onCreate, after layout has run, so getWidth returns
     * the measured width; before layout it would be 0. All five slots share one LayoutParams
     * object made square to the first slot's width, so a slot 200 px wide makes every slot 200 by
     * 200.
     */
    private void resizeImageLayouts() {
        ViewGroup.LayoutParams layoutParams = photoLayout1.getLayoutParams();
        layoutParams.height = photoLayout1.getWidth();
        layoutParams.width = photoLayout1.getWidth();
        photoLayout1.setLayoutParams(layoutParams);
        photoLayout2.setLayoutParams(layoutParams);
        photoLayout3.setLayoutParams(layoutParams);
        photoLayout4.setLayoutParams(layoutParams);
        photoLayout5.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = photoLayout1.getWidth();
        params.height = photoLayout1.getWidth();
    }

    private void saveReasonAndGoHome(@SuppressWarnings("UnusedParameters") View view) {
        ReportCache.getInstance().setCurrentDescription(String.valueOf(reasonInput.getText()));
        startActivity(new Intent(FireSafetyFeedbackActivity.this, MainActivity.class));
        finish();
    }

    private void openCategoryChooser(@SuppressWarnings("UnusedParameters") View view) {
        startActivity(new Intent(getApplicationContext(),
                ChooseCategoryActivity.class));
    }

    /**
     * Confirm path for an empty photo list: the task still runs and sends the form fields with no
     * media.
     */
    private void submitWithoutPhotos(List<MediaUpload> photoList, @SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        submitTask = new SubmitFeedbackTask(photoList).execute();
    }

    /**
     * The checks run in order, so a missing category is reported before a missing location and
     * only one alert shows per tap. A location counts only when ReportCache holds an address, a
     * latitude and a longitude; coordinates from GPS without an address are not enough.
     */
    private void submitFeedback(@SuppressWarnings("UnusedParameters") View view) {
        if (ReportCache.getInstance().getCurrentCategoryId() == null) {
            new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                    .setTitle("Alert")
                    .setMessage("Please choose categories feedback")
                    .setNegativeButton("Ok", FireSafetyFeedbackActivity::ignoreMissingCategory).create()
                    .show();
        } else if (ReportCache.getInstance().getCurrentAddress() == null
                || ReportCache.getInstance().getCurrentLatitude() == null
                || ReportCache.getInstance().getCurrentLongitude() == null) {
            new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                    .setTitle("Alert")
                    .setMessage("Please choose location")
                    .setNegativeButton("Ok", FireSafetyFeedbackActivity::ignoreMissingLocation).create()
                    .show();
        } else {
            // Scans slots 1 to 5 with the same keys that bindImageLayout registers. A slot counts
            // when ReportCache holds bytes for it, and its caption and location are read under the
            // same key. For example, photos in slots 2 and 4 give a two-item list in that order.
            List<MediaUpload> photoList = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                String layoutKey = "relativeLayoutImage" + i;
                if (ReportCache.getInstance().getBytes(layoutKey) != null) {
                    String desc = ReportCache.getInstance().getText(layoutKey);
                    Location location = ReportCache.getInstance().getLocation(layoutKey);

                    // Each entry is tagged image/png whatever its source, and it carries the slot
                    // key rather than the bytes.
                    MediaUpload photo = new MediaUpload("image/png", layoutKey, desc, location);
                    photoList.add(photo);
                }
            }

            // An empty list asks for confirmation first. Cancel leaves the form as it is and sends
            // nothing.
            if (photoList.size() == 0) {
                new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                        .setTitle("Alert")
                        .setMessage("No photos submitted. Confirm?")
                        .setNegativeButton("Cancel", FireSafetyFeedbackActivity::ignoreNoPhotosCancel)
                        .setPositiveButton("Confirm", (dialog, which) -> submitWithoutPhotos(photoList, dialog, which)).create()
                        .show();
            } else {
                submitTask = new SubmitFeedbackTask(photoList).execute();
            }
        }
    }

    private void openLocationWeb(@SuppressWarnings("UnusedParameters") View view) {
        startActivity(new Intent(getApplicationContext(),
                LocationWebActivity.class));
    }

    /**
     * Camera capture needs both CAMERA and RECORD_AUDIO. Only when both are granted is the typed
     * description saved into ReportCache and the capture screen opened for this slot's key.
     */
    private void onCameraOptionClicked(String imageKey, @SuppressWarnings("UnusedParameters") View view) {
        mediaChooserDialog.dismiss();

        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                ReportCache.getInstance().setCurrentDescription(String.valueOf(reasonInput.getText()));
                openTakePicture(imageKey);
            }

            @Override
            public void onPermanentlyDenied() {
                showPermissionDialog("Permission required", "MyResponder needs permissions in order to use the app, please enable the settings to use this apps");
            }

            @Override
            public void onDenied(String permissionText) {
                showPermissionDialog("Permission required", permissionText);
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * WRITE_EXTERNAL_STORAGE gates the pick. The result comes back to onActivityResult with
     * request code 1, and the target slot is read there from pendingImageKey.
     */
    private void onGalleryOptionClicked(@SuppressWarnings("UnusedParameters") View view) {
        mediaChooserDialog.dismiss();
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);

            }

            @Override
            public void onPermanentlyDenied() {
                showPermissionDialog("Permission required", "MyResponder needs permissions in order to use the app, please enable the settings to use this apps");
            }

            @Override
            public void onDenied(String permissionText) {
                showPermissionDialog("Permission required", permissionText);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    private void onMediaCancelClicked(@SuppressWarnings("UnusedParameters") View view) {
        mediaChooserDialog.dismiss();
    }

    /**
     * restoreImagePreview disables slots that already hold a picture, so a tap on a filled slot
     * does not reach this handler.
     */
    private void onImageLayoutClicked(String key, @SuppressWarnings("UnusedParameters") View v) {
        showMediaChooser(key);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful gallery pick (request code 1) that returned data. A cancelled
        // pick, or any other request, does nothing here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaColumns.DATA};
                // Asks the picked Uri for its MediaColumns.DATA column, which holds a file path
                // where the provider supplies one.
                Cursor cursor = getApplicationContext().getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Reads a file path from the MediaColumns.DATA column; where that path
                            // is missing or unreadable, as on recent platforms, the image is read
                            // through its Uri. Any exception from the query or decode is printed
                            // and dropped, and no preview opens, as for an image neither way reads.
                            String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            cursor.close();
                            Bitmap imageBitmap = decodeFileToImage(filePath);
                            if (imageBitmap == null) {
                                try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                                    imageBitmap = BitmapFactory.decodeStream(in);
                                }
                            }
                            if (imageBitmap != null) {
                                // pendingImageKey decides which slot the preview fills.
                                openPreview(imageBitmap, pendingImageKey);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens this app's page in system settings, where the user can grant a denied permission by
     * hand.
     */
    private void openAppSettings(@SuppressWarnings("UnusedParameters") MaterialDialog dialog, @SuppressWarnings("UnusedParameters") DialogAction button) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private static void ignorePermissionDialog(@SuppressWarnings("UnusedParameters") MaterialDialog dialog, @SuppressWarnings("UnusedParameters") DialogAction button) {

    }

    /**
     * Undoes restoreImagePreview for one slot. It clears the image, stores null as the slot's
     * bitmap in ReportCache, hides the close icon and enables the slot again, so a tap opens the
     * chooser once more.
     */
    private static void clearImagePreview(RelativeLayout layout, String key, @SuppressWarnings("UnusedParameters") View v) {
        ((ImageView) layout.findViewById(R.id.imageViewPreview)).setImageBitmap(null);
        ReportCache.getInstance().putBitmap(key, null);
        layout.findViewById(R.id.imageViewClose).setVisibility(View.GONE);
        layout.setEnabled(true);
    }

    private void dismissMediaChooser(@SuppressWarnings("UnusedParameters") View view) {
        mediaChooserDialog.dismiss();
    }

    /**
     * Builds a new dialog on every call. The camera option gets imageKey directly through its
     * lambda, while the gallery path relies on pendingImageKey. The dialog cannot be cancelled, so
     * only one of its three options closes it.
     */
    private void showMediaChooser(String imageKey) {
        View pictureContainer = getLayoutInflater().inflate(R.layout.layout_mediachooser, null);
        TextView cameraOption = pictureContainer.findViewById(R.id.textView_cameraOption);
        TextView galleryOption = pictureContainer.findViewById(R.id.textView_galleryOption);
        TextView cancelOption = pictureContainer.findViewById(R.id.textView_cancelOption);

        AlertDialog.Builder builder = new AlertDialog.Builder(FireSafetyFeedbackActivity.this, R.style.CustomDialog);
        builder.setView(pictureContainer);
        mediaChooserDialog = builder.create();
        mediaChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mediaChooserDialog != null && mediaChooserDialog.getWindow() != null) {
            mediaChooserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mediaChooserDialog.show();
        }
        mediaChooserDialog.setCancelable(false);
        pendingImageKey = imageKey;

        cameraOption.setOnClickListener(view -> onCameraOptionClicked(imageKey, view));

        galleryOption.setOnClickListener(this::onGalleryOptionClicked);

        cancelOption.setOnClickListener(this::onMediaCancelClicked);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReportCache.getInstance().setCurrentDescription(String.valueOf(reasonInput.getText()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_safety_feedback);
        bindViews();
        if (getIntent() != null && getIntent().getExtras() != null) {
            showAdvisory = getIntent().getExtras().getBoolean("TAG_NEED_SHOW_ADVISORY", false);
        }
        bindImageLayout(photoLayout1, "Image 1", "relativeLayoutImage1");
        bindImageLayout(photoLayout2, "Image 2", "relativeLayoutImage2");
        bindImageLayout(photoLayout3, "Image 3", "relativeLayoutImage3");
        bindImageLayout(photoLayout4, "Image 4", "relativeLayoutImage4");
        bindImageLayout(photoLayout5, "Image 5", "relativeLayoutImage5");

        // Asks for WRITE_EXTERNAL_STORAGE and CAMERA on entry. On grant, the default ringtones are
        // installed and buildApiClient is called; that call and the one at the end of onCreate
        // build the client only once between them, because whichever runs second finds it already
        // built.
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                RingtoneInstaller ringtoneHelper = new RingtoneInstaller(FireSafetyFeedbackActivity.this);
                ringtoneHelper.installDefaultRingtones();
                buildApiClient();
            }

            @Override
            public void onPermanentlyDenied() {
                showPermissionDialog("Permission required", "MyResponder needs permissions in order to use the app, please enable the settings to use this apps");
            }

            @Override
            public void onDenied(String permissionText) {
                showPermissionDialog("Permission required", permissionText);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        titleText.setText("REPORT");
        // Refills the description from any draft text kept in ReportCache.
        reasonInput.setText(ReportCache.getInstance().getCurrentDescription());

        photoLayout1.post(this::resizeImageLayouts);

        if (showAdvisory) {
            showAdvisoryDialog();
        }

        backButton.setOnClickListener(this::saveReasonAndGoHome);

        categoryText.setOnClickListener(this::openCategoryChooser);

        submitText.setOnClickListener(this::submitFeedback);

        locationText.setOnClickListener(this::openLocationWeb);

        locationPrefs = EncryptedPrefs.getPreferences(this);
        // -9999 marks that no last known location has been saved
        if (locationPrefs.getFloat("rescuerLocationLat", -9999) != -9999) {
            lastLocation = new Location("defaultLocation");
            // Preferences store these as floats, so the restored coordinates keep only float
            // precision.
            lastLocation.setLatitude(locationPrefs.getFloat("rescuerLocationLat", -9999));
            lastLocation.setLongitude(locationPrefs.getFloat("rescuerLocationLong", -9999));
        }
        // Connecting here lets onConnected replace the saved position with a live fix.
        buildApiClient();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared report state in ReportCache is reset whenever this screen is destroyed,
        // including after the successful submit path calls finish.
        ReportCache.getInstance().clearAll();
        // A submission under way still reaches the server; its answer is not shown on this
        // closed screen.
        if (submitTask != null) submitTask.cancel(false);
        // By the end of onCreate apiClient has always been built, so it is set here.
        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        restoreImagePreview(photoLayout1, "relativeLayoutImage1");
        restoreImagePreview(photoLayout2, "relativeLayoutImage2");
        restoreImagePreview(photoLayout3, "relativeLayoutImage3");
        restoreImagePreview(photoLayout4, "relativeLayoutImage4");
        restoreImagePreview(photoLayout5, "relativeLayoutImage5");

        // If the id matches several categories, the loop leaves the last one's name on screen.
        if (ReportCache.getInstance().getCurrentCategoryId() != null) {
            List<Category> categories = CategoryRepository.getInstance().getCategoriesById(ReportCache.getInstance().getCurrentCategoryId());
            if (categories != null && categories.size() > 0) {
                for (Category category : categories) {
                    categoryText.setText(category.getCategoryName());
                }
            }
        }

        // While no address has been chosen, the GPS or saved position is copied into ReportCache's
        // coordinates, and the label shows the other string.
        if (ReportCache.getInstance().getCurrentAddress() != null) {
            locationText.setText(R.string.incident_reported_location);
        } else {
            updateLocationFromGps();
            locationText.setText(R.string.incident_reported_location_selected);
        }

        if (ReportCache.getInstance().getCurrentAddress() != null) {
            coordinateText.setText(ReportCache.getInstance().getCurrentAddress());
        }
    }

    /**
     * Reuses mediaChooserDialog for the advisory, so its "Got it" text closes it through
     * dismissMediaChooser. The last setLayout sizes the window to 75% of screen width and half the
     * screen height; on a 1080 by 1920 screen that is 810 by 960.
     */
    private void showAdvisoryDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.layout_alert_dialog_advisory_feedback, null);
        TextView title = dialogView.findViewById(R.id.textViewTitle);
        TextView title1 = dialogView.findViewById(R.id.textViewTitle1);
        TextView content = dialogView.findViewById(R.id.textViewContent);
        TextView gotItText = dialogView.findViewById(R.id.textViewGotIt);

        title.setText(R.string.feedback_advisory);
        title1.setText("Please call 995 if you are reporting an incident.\n");
        content.setText("Take notice that you are reporting feedback on fire safety non-compliance.\n");

        gotItText.setOnClickListener(this::dismissMediaChooser);

        AlertDialog.Builder builder = new AlertDialog.Builder(FireSafetyFeedbackActivity.this, R.style.CustomDialog);
        builder.setView(dialogView);
        mediaChooserDialog = builder.create();
        mediaChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mediaChooserDialog != null && mediaChooserDialog.getWindow() != null) {
            mediaChooserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mediaChooserDialog.show();
            mediaChooserDialog.setCancelable(false);

            mediaChooserDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaChooserDialog.getWindow().setGravity(Gravity.CENTER);
            mediaChooserDialog.getWindow().setLayout((int) (DateRangeChecker.getScreenWidth(this) * 0.75), (int) (DateRangeChecker.getScreenHeight(this) * 0.5));
        }

    }

    /**
     * Wraps a Dexter multi-permission check. If every permission is granted, onGranted runs. If
     * any response is denied, the names of the denied permissions are built into
     * deniedPermissionText and passed to onDenied through the permissionRequiredString format.
     * onPermanentlyDenied runs only when the denied list is empty yet a permanent denial is
     * reported. With a null callback, the check still prompts the user but nothing follows.
     */
    public void requestPermissions(final PermissionCallback callback, String... permissions) {
        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (callback != null)
                                callback.onGranted();
                        } else if ((report.getDeniedPermissionResponses() != null && report.getDeniedPermissionResponses().size() > 0) || report.isAnyPermissionPermanentlyDenied()) {
                            if (callback != null) {
                                if (report.getDeniedPermissionResponses().size() > 0) {
                                    // Reset for every report, because appendDeniedPermission only
                                    // ever appends.
                                    deniedPermissionText = "";
                                    for (int i = 0; i < report.getDeniedPermissionResponses().size(); i++) {
                                        appendDeniedPermission(report.getDeniedPermissionResponses().get(i).getRequestedPermission().getName());
                                    }
                                    callback.onDenied(getString(R.string.permissionRequiredString, deniedPermissionText));
                                } else {
                                    callback.onPermanentlyDenied();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request at once, so the user sees no rationale before the
                        // system prompt.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * After one permission dialog has been created, permissionDialog stays set, so later calls
     * show nothing for the rest of this activity's life. Nothing shows either while the window
     * lacks focus.
     */
    public void showPermissionDialog(String title, String msg) {
        if (permissionDialog == null && hasWindowFocus()) {
            permissionDialog = new MaterialDialog.Builder(FireSafetyFeedbackActivity.this)
                    .title(title)
                    .content(msg)
                    .positiveText("Go to settings")
                    .negativeText("Cancel")
                    .onPositive(this::openAppSettings)
                    .onNegative(FireSafetyFeedbackActivity::ignorePermissionDialog)
                    .show();
        }
    }

    /**
     * Filled by appendDeniedPermission and read right after the loop that fills it.
     */
    public String deniedPermissionText = "";

    /**
     * Only CAMERA and WRITE_EXTERNAL_STORAGE add text; other permissions, such as RECORD_AUDIO,
     * add nothing. Denying CAMERA and then storage gives " Camera  and Read Files", and denying
     * storage alone gives "Read Files".
     */
    public void appendDeniedPermission(String permissionName) {
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                deniedPermissionText += " Camera ";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (!deniedPermissionText.equals("")) {
                    deniedPermissionText += " and Read Files";
                } else {
                    deniedPermissionText += "Read Files";
                }
                break;
            default:
        }
    }

    private MaterialDialog permissionDialog;

    /**
     * Shows a slot's cached bitmap, reveals its close icon and disables the slot until it is
     * cleared. A slot with no cached bitmap is left as it is, so a cleared slot keeps the state
     * that clearImagePreview gave it.
     */
    public void restoreImagePreview(RelativeLayout photoLayout, String photoLayoutTag) {
        if (ReportCache.getInstance().getBitmap(photoLayoutTag) != null) {
            ((ImageView) photoLayout.findViewById(R.id.imageViewPreview)).setImageBitmap(ReportCache.getInstance().getBitmap(photoLayoutTag));
            photoLayout.findViewById(R.id.imageViewClose).setVisibility(View.VISIBLE);
            photoLayout.setEnabled(false);
            photoLayout.findViewById(R.id.imageViewClose).setOnClickListener(v -> clearImagePreview(photoLayout, photoLayoutTag, v));
        }
    }

    private void updateLocationFromGps() {
        // With no known position, nothing is written and ReportCache's coordinates stay as they
        // were.
        if (lastLocation != null) {
            if (ReportCache.getInstance().getCurrentAddress() == null) {
                // SubmitFeedbackTask sends ReportCache's latitude and longitude as
                // TagGeolocationLat and TagGeolocationLon. The GPS fix is only copied while no
                // address is set, so it never overwrites a location the user picked.
                ReportCache.getInstance().setCurrentLatitude(String.valueOf(lastLocation.getLatitude()));
                ReportCache.getInstance().setCurrentLongitude(String.valueOf(lastLocation.getLongitude()));
            }
        }
    }

    private static void ignoreExceptionAlert(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    private static void ignoreGeneralError(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    private static void ignoreJsonError(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
        //do nothing
    }

    public void buildApiClient() {
        // Built once: onCreate calls this, and so does the permission grant.
        if (apiClient != null) return;
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

        // A fix is read only when fine or coarse location permission is granted. Otherwise, or
        // when there is no fix, lastLocation keeps the value loaded from preferences.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location fix = fusedLocationProviderApi.getLastLocation(apiClient);
            if (fix != null) lastLocation = fix;
            // Called even when no fresh fix came back, so the position saved in preferences still
            // reaches ReportCache.
            updateLocationFromGps();
        }
    }

    /**
     * Neither a suspension nor a failure is retried; lastLocation keeps whatever value it already
     * had.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * The label shown in the slot is separate from the key. The key is what ReportCache, the
     * chooser flow and submitFeedback use for this slot.
     */
    private void bindImageLayout(RelativeLayout imageLayout, final String text,
                                 final String photoLayoutTag) {

        ((TextView) imageLayout.findViewById(R.id.textViewText))
                .setText(text);
        imageLayout.setOnClickListener(v -> onImageLayoutClicked(photoLayoutTag, v));

    }

    /**
     * The capture screen receives only the slot key, under the same IMAGE_KEY extra name that
     * openPreview uses.
     */
    public void openTakePicture(String photoLayoutTag) {
        Intent intent = new Intent(this, TakePictureForFeedbackActivity.class);
        intent.putExtra("IMAGE_KEY", photoLayoutTag);
        startActivity(intent);
    }

    /**
     * Sends the report off the main thread and shows the outcome on it. onPreExecute shows the
     * progress dialog, doInBackground builds the form JSON and returns the server's answer, and
     * onPostExecute reads success, message or exception from that answer.
     */
    private class SubmitFeedbackTask extends AsyncTask<Boolean, Void, JSONObject> {
        private List<MediaUpload> photoList;

        public SubmitFeedbackTask(List<MediaUpload> photoList) {
            this.photoList = photoList;
        }

        @Override
        protected JSONObject doInBackground(Boolean... params) {
            ResponderApi api = new ResponderApi(FireSafetyFeedbackActivity.this);
            JSONObject entity = new JSONObject();

            try {
                // putOpt skips a null value, so a field missing from ReportCache is left out of
                // the JSON rather than sent as null.
                entity.putOpt("Description", reasonInput.getText().toString());
                entity.putOpt("CategoryID", ReportCache.getInstance().getCurrentCategoryId());
                entity.putOpt("TagGeolocationLat", ReportCache.getInstance().getCurrentLatitude());
                entity.putOpt("TagGeolocationLon", ReportCache.getInstance().getCurrentLongitude());
                entity.putOpt("LocationAddress", ReportCache.getInstance().getCurrentAddress());
                // The address is sent under both LocationAddress and Address.
                entity.putOpt("Address", ReportCache.getInstance().getCurrentAddress());

                return api.submitMediaFeedback(entity, photoList);

            } catch (JSONException e) {
                ErrorLogger.logException(SubmitFeedbackTask.class.getSimpleName(), e);
            }

            // A JSON error ends here with null, which onPostExecute shows as the general error
            // alert.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the first submit and reused on later attempts.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(FireSafetyFeedbackActivity.this);
                progressDialog.setMessage("Submitting...");
            }
            progressDialog.show();
        }

        private void returnHome(@SuppressWarnings("UnusedParameters") View view) {
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the top and drops any screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            try {
                // There are three outcomes. success true shows the thank-you panel with the
                // server's message, and success false shows the server's exception text. A null
                // result, or a missing key that makes getBoolean or getString throw, shows the
                // general alert.
                if (result != null) {

                    if (result.getBoolean("success")) {
                        // The draft is cleared as soon as the server confirms, before the user
                        // taps OK.
                        ReportCache.getInstance().clearAll();

                        feedbackMessage.setText(result.getString("message"));
                        thankYouLayout.setVisibility(View.VISIBLE);
                        okButton.setOnClickListener(this::returnHome);
                    } else {
                        new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                                .setTitle("Alert!")
                                .setMessage(result.getString("exception"))
                                .setPositiveButton("Yes", FireSafetyFeedbackActivity::ignoreExceptionAlert)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                            .setTitle("Alert!")
                            .setMessage("General Exception occur!")
                            .setPositiveButton("Yes", FireSafetyFeedbackActivity::ignoreGeneralError)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                new AlertDialog.Builder(FireSafetyFeedbackActivity.this)
                        .setTitle("Alert!")
                        .setMessage("General Exception occur!")
                        .setPositiveButton("Yes", FireSafetyFeedbackActivity::ignoreJsonError)
                        .show();
            }

        }
    }
}
