/*
 * Camera screen for report photos. onCreate first checks location permission. When neither fine
 * nor coarse is granted, it shows a disclosure dialog and then asks for camera and both location
 * permissions; otherwise it asks for camera only. On grant the camera opens and a GoogleApiClient
 * connects to fetch the last known location. A captured picture, scaled to the maximum sizes from
 * DateRangeChecker, is stored in ReportCache as the pending capture with that location.
 * PreviewPictureActivity then takes over while this screen finishes.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.common.DateRangeChecker;
import app.common.ReportCache;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

import app.util.DialogHelper;

import listeners.PermissionCallback;

import dashboard.BaseDashboardActivity;

public class TakePictureActivity extends BaseDashboardActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private CameraView cameraView;
    private RelativeLayout parentView;
    private ImageView takePictureButton;
    private RelativeLayout previewContainer;
    private ImageView previewImage;
    private ImageView flashIcon;

    private GoogleApiClient apiClient;
    /**
     * Stays null until onConnected runs, so a picture taken earlier is cached with a null
     * location.
     */
    private Location lastLocation;
    /**
     * True once permissions are granted. onResume reopens the camera only then.
     */
    private boolean cameraReady = false;
    /**
     * Torch state for toggleFlash, reset in onPause.
     */
    private boolean flashOn = false;

    private void savePictureAndPreview(Bitmap bitmap) {
        // The bitmap reaches the preview through ReportCache, not the intent. finish removes the
        // camera screen, so back from the preview skips it.
        ReportCache.getInstance().setPendingCapture(bitmap, lastLocation);
        startActivity(new Intent(this, PreviewPictureActivity.class));
        finish();
    }

    private void bindViews() {
        cameraView = findViewById(R.id.camera);
        parentView = findViewById(R.id.parentView);
        takePictureButton = findViewById(R.id.imageViewTakeCamera);
        previewContainer = findViewById(R.id.imageViewPreviewContainer);
        previewImage = findViewById(R.id.imageViewPreview);
        flashIcon = findViewById(R.id.iconFlashLight);
    }
    private void toggleFlash(View view) {
        // Devices without a flash get a toast and no change of state.
        if (RescuerApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if(!flashOn) {
                cameraView.setFlash(Flash.TORCH);
                flashIcon.setImageResource(R.drawable.icon_flash_on);
                flashOn=true;
            } else {
                cameraView.setFlash(Flash.OFF);
                flashIcon.setImageResource(R.drawable.icon_flash_off);
                flashOn=false;
            }
        }
        else{
            Toast.makeText(RescuerApplication.getInstance(), R.string.no_flash_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPermissionsAfterDisclosure(DialogInterface dialog, int which) {
        // Reached only from the disclosure dialog's OK button, so location is requested after the
        // disclosure has been shown.
        String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        askPermissions(permissions);
    }

    private void askPermissions(String[] permissions) {
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                // cameraReady is set first, so every later onResume reopens the camera.
                cameraReady = true;
                cameraView.open();
                connectGoogleApi();
            }

            @Override
            public void onDenied() {
                // Denial leaves the camera closed, and onResume will not open it.
                cameraReady = false;
                showPermissionDialog("Camera & Location Permission required", "MyResponder needs camera & location permissions, please enable the settings to use this apps");
            }

            @Override
            public void onPermissionChecked(String permission) {
            }
        }, permissions);
    }

    /**
     * Sizes the camera view to the parent's dimensions, which the posted runnable measures after
     * layout.
     */
    private void resizeCamera(int width, int height) {
        ViewGroup.LayoutParams params = cameraView.getLayoutParams();
        params.width = width;
        params.height = height;
        cameraView.setLayoutParams(params);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // getLastLocation returns null when the provider has no cached fix, and lastLocation then
        // stays null.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_view);

        bindViews();

        // A bitmap already in the cache is shown as a thumbnail. Tapping it sends that bitmap to
        // the preview instead of taking a new one.
        if (ReportCache.getInstance().getCurrentBitmap() != null) {
            previewContainer.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(ReportCache.getInstance().getCurrentBitmap());
        }

        flashIcon.setOnClickListener(view->toggleFlash(view));
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // The picture is decoded scaled to fit within the maximum width and height before
                // it is cached.
                result.toBitmap(DateRangeChecker.getMaxWidth(TakePictureActivity.this),
                        DateRangeChecker.getMaxHeight(TakePictureActivity.this), new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                savePictureAndPreview(bitmap);
                            }
                        });
            }
        });

        // Posted so the parent has its measured size before the camera view and picture size are
        // set from it.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                resizeCamera(parentView.getWidth(), parentView.getHeight());
                SizeSelector dimensionW = SizeSelectors.minWidth(parentView.getWidth());
                SizeSelector dimensionH = SizeSelectors.minHeight(parentView.getHeight());
                SizeSelector dimensions = SizeSelectors.and(dimensionW, dimensionH);
                SizeSelector ratio = SizeSelectors.aspectRatio(AspectRatio.of(parentView.getWidth(), parentView.getHeight()), 0);
                // SizeSelectors.or uses the first selector that yields any size. It tries sizes
                // with the parent's exact aspect ratio (tolerance 0) that are at least its width
                // and height, then any size with that ratio, then the biggest. Example: a
                // 1080x1920 parent first wants 9:16 sizes at least 1080 wide and 1920 tall.
                SizeSelector size = SizeSelectors.or(SizeSelectors.and(ratio, dimensions), ratio, SizeSelectors.biggest());
                cameraView.setPictureSize(size);
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.takePicture();
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePictureAndPreview(ReportCache.getInstance().getCurrentBitmap());
            }
        });
        // The disclosure is shown only when neither location permission is granted. With either
        // one granted, only the camera is requested.
        if (ActivityCompat.checkSelfPermission(TakePictureActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(TakePictureActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // DialogHelper keeps one secondary dialog, and an open one is dismissed before the
            // disclosure replaces it.
            if (DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing()) {
                DialogHelper.getSecondaryDialog().dismiss();
            }

            DialogHelper.showSecondaryDialog(TakePictureActivity.this, "Location Collection Disclosure", getString(R.string.location_collection_disclosure), getString(R.string.ok), (dialog, which) -> requestPermissionsAfterDisclosure(dialog,which), null, null);
        } else {
            String[] permissions = new String[] {Manifest.permission.CAMERA};
            askPermissions(permissions);
        }
    }

    public void connectGoogleApi(){
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The connection is asynchronous. onConnected reads the location once connected, while
        // onConnectionSuspended and onConnectionFailed leave lastLocation as it is.
        apiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
        // Connected only once permissions were granted.
        if (apiClient != null) apiClient.disconnect();
        // A dialog still showing is dismissed so it does not outlive this window.
        if (DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing()) {
            DialogHelper.getSecondaryDialog().dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is closed while the screen is hidden and reopened in onResume. flashOn is
        // cleared, so the next tap sets the torch on.
        cameraView.close();
        flashOn=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before permissions are granted the camera stays closed; the grant callback opens it
        // instead.
        if (cameraReady) cameraView.open();
    }
}
