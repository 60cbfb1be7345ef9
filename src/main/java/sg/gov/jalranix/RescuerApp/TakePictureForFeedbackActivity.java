/*
 * Camera screen that captures a still photo or a short clip for a feedback report and hands it to
 * a preview screen. onCreate binds the views, and setupCamera wires the listeners and asks for
 * camera and audio permissions. Once they are granted, the camera opens and a location client
 * connects, and onConnected stores the last known location. Touches on the capture button drive
 * the camera: in video mode, holding records and releasing stops; otherwise a press takes a photo.
 * The camera listener stores each result in the shared ReportCache together with lastLocation,
 * then starts the matching preview activity.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.Logger;
import app.common.ReportCache;
import app.common.DateRangeChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.SizeSelectors;

import dashboard.BaseDashboardActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import listeners.PermissionCallback;

public class TakePictureForFeedbackActivity extends BaseDashboardActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private CameraView cameraView;
    private GoogleApiClient googleApiClient;
    private ImageView cameraButtonIcon;
    /**
     * Wall-clock time of the press that started recording; each timer tick subtracts it to get the
     * elapsed time.
     */
    private long recordStartTime;
    private CountDownTimer countDownTimer;
    private TextView titleText;
    /**
     * Set by the permission callbacks; onResume reopens the camera only when this is true.
     */
    private boolean permissionGranted = false;
    /**
     * Tracks the torch state for toggleFlash; onPause resets it to false after closing the camera.
     */
    private boolean flashOn = false;
    private TextView leftLabel;
    private TextView rightLabel;
    private ImageView flashIcon;
    /**
     * Stays null until onConnected runs, and may still be null if no fix is known; every capture
     * passes it on as it is.
     */
    private Location lastLocation;
    /**
     * Copied from the launching intent's IMAGE_KEY extra and passed unchanged to the photo
     * preview; stays null if the extra is missing.
     */
    private String imageKey ;
    ProgressDialog progressDialog;
    /**
     * Resizes the capture button to a square of size dp, converted to pixels, and swaps its
     * drawable; callers use 74 dp when idle and 80 dp while recording.
     */
    private void setIconSize(float size, int iconResId) {
        if (!isFinishing()) {
            ViewGroup.LayoutParams layoutParams = cameraButtonIcon.getLayoutParams();
            layoutParams.height = (int) DateRangeChecker.dpToPx(this, size);
            layoutParams.width = (int) DateRangeChecker.dpToPx(this, size);
            cameraButtonIcon.setLayoutParams(layoutParams);
            cameraButtonIcon.setImageDrawable(getResources().getDrawable(iconResId));
        }
    }

    /**
     * The bitmap and location go through the shared cache. Only the key and flags travel in the
     * intent. The location is null until onConnected has run.
     */
    private void openPhotoPreview(Bitmap bitmap, String imageKey) {
        ReportCache.getInstance().setPendingCapture(bitmap, lastLocation);
        Intent intent = new Intent(this, PreviewPictureActivity.class);
        intent.putExtra("TAG_PARENT", "TAKE_PICTURE_FEEDBACK");
        intent.putExtra("NEED_HIDE_CAPTION", true);
        intent.putExtra("IMAGE_KEY", imageKey);
        startActivity(intent);
    }

    private void openVideoPreview(File file) {
        // Clears the elapsed-time text left over from recording.
        titleText.setText("");
        // The file goes both into the cache under this key and into the intent as a file Uri.
        ReportCache.getInstance().putFile("relativeLayoutVideo", file);
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("video", Uri.fromFile(file));
        startActivity(intent);
    }

    private void bindViews() {
        this.cameraView = this.findViewById(R.id.camera);
        this.cameraButtonIcon = this.findViewById(R.id.imageViewTakeCamera);
        this.titleText = this.findViewById(R.id.textViewTitle);
        this.leftLabel = this.findViewById(R.id.textViewLeft);
        this.rightLabel = this.findViewById(R.id.textViewRight);
        this.flashIcon = this.findViewById(R.id.iconFlashLight);
    }

    private void onBackClicked(View v){
        this.finish();
    }

    /**
     * Checks for a flash unit first; TORCH keeps the light on continuously rather than firing only
     * at capture.
     */
    private void toggleFlash(View v){
        PackageManager pm = RescuerApplication.getInstance().getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            if(!flashOn){
                this.cameraView.setFlash(Flash.TORCH);
                flashIcon.setImageResource(R.drawable.icon_flash_on);
                flashOn = true;
            } else {
                this.cameraView.setFlash(Flash.OFF);
                flashIcon.setImageResource(R.drawable.icon_flash_off);
                flashOn = false;
            }
        } else {
            Toast.makeText(RescuerApplication.getInstance(), R.string.no_flash_available,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only press and release; returning true for ACTION_DOWN consumes the gesture, so the
     * matching ACTION_UP still reaches this listener.
     */
    private boolean onCaptureTouch(View v, MotionEvent event){
        switch (event.getAction()){
            // Release stops recording in video mode; in every mode the button returns to its 74 dp
            // gray icon.
            case MotionEvent.ACTION_UP:
                if (this.cameraView.getMode().equals(Mode.VIDEO)) {
                    this.cameraView.stopVideo();
                    this.titleText.setText("");
                    // In video mode the timer was created by the preceding ACTION_DOWN.
                    this.countDownTimer.cancel();
                }
                this.setIconSize(74, R.drawable.icon_tap_camera_gray);
                return true;
            case MotionEvent.ACTION_DOWN:
                if (this.cameraView.getMode().equals(Mode.VIDEO)) {

                    recordStartTime = System.currentTimeMillis();
                    // Runs for 11000 ms with a tick every 50 ms; each tick shows the real elapsed
                    // time rather than the countdown value.
                    countDownTimer = new CountDownTimer(11000, 50) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: millis = 65250 gives 0 hours, 1 minute and 65 - 60 = 5
                            // seconds, shown as "00:01:05".
                            long millis = System.currentTimeMillis() - recordStartTime;
                            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                            // The same text is also kept in the cache, next to the on-screen
                            // title.
                            ReportCache.getInstance().setCurrentRecordingTime(hms);
                            titleText.setText(hms);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();
                    // Picks the biggest video size whose area is at most 320 * 240 = 76800 pixels.
                    this.cameraView.setVideoSize(SizeSelectors.and(SizeSelectors.maxArea(320 * 240), SizeSelectors.biggest()));
                    // Recording stops on its own after 10.5 seconds, even if the button is still
                    // held; the display timer runs for 11 seconds.
                    this.cameraView.setVideoMaxDuration(10500);
                    // Every recording is written to the same file name in the app's files
                    // directory, so each one replaces the last.
                    this.cameraView.takeVideo(new File(getFilesDir(), "video.mp4"));
                    this.setIconSize(80, R.drawable.icon_rec_video);
                }
                else {
                    // The photo arrives later in onPictureTaken, where onBitmapReady dismisses
                    // this dialog.
                    this.cameraView.takePicture();

                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Capturing photo ...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();

                }
                return true;
            default:
                // Other actions, such as move and cancel, are not consumed.
                return false;
        }
    }

    private void setupCamera() {
        this.rightLabel.setVisibility(View.GONE);
        this.leftLabel.setOnClickListener(this::onBackClicked);
        this.flashIcon.setOnClickListener(this::toggleFlash);
        this.cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
            }

            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);

                // Decodes the picture to a bitmap scaled to fit within the screen's width and
                // height.
                result.toBitmap(DateRangeChecker.getScreenWidth(TakePictureForFeedbackActivity.this), DateRangeChecker.getScreenHeight(TakePictureForFeedbackActivity.this),
                        new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                progressDialog.dismiss();
                                openPhotoPreview(bitmap, imageKey);
                            }
                        });
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                super.onVideoTaken(result);
                File file = result.getFile();
                try{
                    // Glide decodes a frame of the video file as a bitmap; the memory cache is
                    // skipped and every result is kept on disk.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true);
                    Glide.with(TakePictureForFeedbackActivity.this)
                            .asBitmap().load(file)
                            .apply(options)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The frame is cached with the current location and then saved
                                    // through the cache.
                                    ReportCache.getInstance().setPendingCapture(resource, lastLocation);
                                    ReportCache.getInstance().saveCurrentBitmap();
                                }
                            });
                } catch (Exception e){
                    Logger.logError("TakePictureFeedbackActivity Exception onVideoTaken " + e.getMessage());
                }
                // Runs right after the Glide request starts; Glide loads asynchronously, so
                // onResourceReady may fire after the preview has opened.
                openVideoPreview(file);
            }
        });

        this.cameraButtonIcon.setOnTouchListener(this::onCaptureTouch);

        // The camera starts in picture mode.
        this.cameraView.setMode(Mode.PICTURE);

        // Both CAMERA and RECORD_AUDIO are requested; the camera opens and the location client
        // connects only after both are granted.
        this.requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {

                permissionGranted = true;
                cameraView.open();
                connectGoogleApi();
            }

            @Override
            public void onDenied() {
                permissionGranted = false;
                // Shown when the whole request is denied, asking the user to enable the
                // permissions in settings.
                showPermissionDialog("Camera & Read Files Permission required", "MyResponder needs Camera & Read Files permissions, please enable the settings to use this apps");
            }

            @Override
            public void onDenied(String permission) {
                // A single denied permission only clears the flag; no dialog is shown.
                permissionGranted = false;
            }

        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The fused provider returns its last known fix and can return null.
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * This activity is registered as both connection listener and failure listener. connect()
     * returns at once, and onConnected fires later.
     */
    public void connectGoogleApi() {
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        this.googleApiClient.connect();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_camera_video_view);
        this.bindViews();
        this.setupCamera();
        // imageKey is read after setupCamera, which is fine because the key is used only when a
        // capture finishes.
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("IMAGE_KEY") != null) {
                imageKey = getIntent().getStringExtra("IMAGE_KEY");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera view's resources before the location client is disconnected.
        this.cameraView.destroy();
        // Connected only once permissions were granted.
        if (this.googleApiClient != null) this.googleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the camera while the activity is paused; onResume reopens it only if permission
        // was granted.
        this.cameraView.close();
        flashOn = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.permissionGranted){
            this.cameraView.open();
        }
    }
}
