/*
 * Shows one image, passed as a Uri under "media" with its title under "mediaTitle", in a PhotoView
 * whose taps show or hide the navigation and bottom bars. onCreate binds the views, loads the
 * image and title, wires the listeners and lets the orientation follow the sensor; each
 * configuration change refits the view to its parent.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import sg.gov.jalranix.RescuerApp.R;

import base.BaseActivity;

import com.github.chrisbanes.photoview.PhotoViewAttacher;

public class ImagePreview extends BaseActivity {
    private TextView backButton;
    private PhotoView photoView;
    private TextView titleText;
    private RelativeLayout navigationBar;
    private RelativeLayout bottomBar;
    private PhotoViewAttacher photoAttacher;
    /**
     * Starts false, so the first tap sets both bars VISIBLE and the next sets them INVISIBLE.
     */
    private boolean controlsVisible = false;

    private void toggleControls(View view) {
        controlsVisible = !controlsVisible;
        if (!controlsVisible) {
            navigationBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Fills the parent in both directions, reapplied on every configuration change.
     */
    public void fitImage() {
        ViewGroup.LayoutParams lp = photoView.getLayoutParams();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        photoView.setLayoutParams(lp);
    }

    public void bindViews() {
        backButton = findViewById(R.id.textViewLeft);
        photoView = findViewById(R.id.imageView);
        titleText = findViewById(R.id.mediaTitle);
        navigationBar = findViewById(R.id.navigation_bar);
        bottomBar = findViewById(R.id.bottomControllerView);
    }

    public void loadImage() {
        Uri imageUri = getIntent().getParcelableExtra("media");
        String mediaTitle = getIntent().getStringExtra("mediaTitle");

        titleText.setText(mediaTitle);

        // Clearing first makes the view load the Uri even if it equals the one it already holds.
        photoView.setImageURI(null);
        photoView.setImageURI(imageUri);
        // Zooming is turned off on the view; the attacher created next is what receives the taps
        // that call toggleControls.
        photoView.setZoomable(false);
        photoAttacher = new PhotoViewAttacher(photoView);

        // Setup listeners
        photoAttacher.update();
        photoAttacher.setOnClickListener(this::toggleControls);
        backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        bindViews();
        loadImage();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
