/*
 * onCreate sets up two exits before playing. The left text drops the cached bitmap under
 * "relativeLayoutVideo" and closes the screen. The submit image saves the caption as the cache's
 * current string and closes it. The caption starts from ReportCache.getCurrentText, so earlier
 * text shows again. A playback error shows one reused dialog whose OK closes the screen and clears
 * both the cached bitmap and the cached file under that same key. startPlayback runs only after
 * the error listener is registered.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ReportCache;

import base.BaseActivity;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.IOException;

/**
 * Previews the video Uri passed in the "video" extra, lets the user edit a caption, and writes the
 * results back into the shared ReportCache.
 */
public class VideoPreviewActivity extends BaseActivity{
    private TextView leftText, rightText;
    private RelativeLayout captionLayout, navigationBar;
    private FullscreenVideoLayout videoLayout;
    private EditText captionEditText;
    private AlertDialog errorDialog;
    private ImageView submitImage;

    private void initViews(){
        videoLayout = findViewById(R.id.videoview);
        leftText = findViewById(R.id.textViewLeft);
        rightText = findViewById(R.id.textViewRight);
        navigationBar = findViewById(R.id.navigation_bar);
        captionEditText = findViewById(R.id.editTextCaption);
        submitImage = findViewById(R.id.imageViewSubmit);
        captionLayout = findViewById(R.id.relativeLayoutCaption);

        // The caption area is shown from the start, and onCreate hides rightText, the other
        // control that would reveal it.
        captionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        initViews();

        rightText.setVisibility(View.GONE);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportCache.getInstance().putBitmap("relativeLayoutVideo", null);
                finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationBar.setVisibility(View.GONE);
                captionLayout.setVisibility(View.VISIBLE);
            }
        });

        videoLayout.setActivity(this);
        Uri uri = getIntent().getParcelableExtra("video");
        // An IOException is only logged; onCreate carries on and still schedules playback.
        try {
            videoLayout.setVideoURI(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoLayout.setOnErrorListener((mp, what, extra) -> {
            // An error that arrives while the activity is finishing shows no dialog over the
            // closing screen.
            if (!isFinishing()){
                // The dialog is built once and reused. The isShowing check keeps repeated errors
                // from stacking copies.
                if (errorDialog == null){
                    errorDialog = new AlertDialog.Builder(VideoPreviewActivity.this)
                            .setTitle("Error!")
                            .setMessage("Error while playing video!")
                            .setPositiveButton("Ok", (dialog, which) -> {
                                onErrorDismissed(dialog, which);
                            }).create();
                }
                if (!errorDialog.isShowing()){
                    errorDialog.show();
                }
            }
            // Returning true reports the error to the player as handled.
            return true;
        });
        startPlayback();

        submitImage.setOnClickListener(this::onSubmitClicked);
        captionEditText.setText(ReportCache.getInstance().getCurrentText());
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        // finish only schedules the close, so both cache entries below are still cleared during
        // this call.
        finish();
        ReportCache.getInstance().putBitmap("relativeLayoutVideo", null);
        ReportCache.getInstance().putFile("relativeLayoutVideo", null);
    }

    private void onSubmitClicked(View view) {
        // Overwrites the cached current string even when the caption is empty.
        ReportCache.getInstance().putCurrentString(captionEditText.getText().toString());
        finish();
    }

    /**
     * Nothing is scheduled when videoLayout.isPlaying() is true. Otherwise videoLayout.start() runs 500 ms
     * later on the looper of the calling thread, which is the main thread when called from
     * onCreate.
     */
    public void startPlayback(){
        if (videoLayout.isPlaying()){
            return;
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                videoLayout.start();
            }
        }, 500);
    }
}
