/*
 * Plays one video, passed as a Uri under "media" with an optional title under "mediaTitle", on a
 * SurfaceView with an on-screen control bar. onCreate gives the player its data source and flags
 * it as awaiting preparation; the first surfaceCreated attaches the display and calls
 * prepareAsync, and onPrepared wires the controls, sizes the surface to the video and starts
 * playback. The activity itself serves as the control bar's player, forwarding play, pause, seek
 * and volume calls to mediaPlayer. Setup failures show a dialog whose OK button closes the screen.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import sg.gov.jalranix.RescuerApp.R;

import base.BaseActivity;

public class CustomMediaView extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaControls.PlayerControl,
        MediaPlayer.OnCompletionListener {
    SurfaceView videoSurface;
    MediaPlayer mediaPlayer;
    MediaControls mediaControls;
    private AlertDialog errorDialog;
    /** Set once a data source is in place; the first surface then prepares the player, once. */
    private boolean awaitingPrepare;

    /**
     * OK on the error dialog closes the player screen.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        finish();
    }

    public void bindViews() {
        videoSurface = findViewById(R.id.videoSurface);
    }

    /**
     * The dialog is built on first use only, so a later error reuses it and keeps the first
     * message; a dialog already on screen is not shown again.
     */
    public void showError(String errorMessage) {
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this).setTitle("Error!")
                    .setMessage(errorMessage)
                    .setPositiveButton("OK", this::onErrorDismissed)
                    .create();
        }

        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Fits the surface to the screen while keeping the video's aspect ratio. For a 1920x1080 video
     * (1.78) on a 1080x2280 portrait screen (0.47) the video is wider, so the surface becomes 1080
     * wide by 1080/1.78 = 607 high; on a 2280x1080 landscape screen (2.11) it becomes 1.78*1080 =
     * 1920 wide by 1080 high.
     */
    public void adjustVideoSize() {
        float videoProportion = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / screenHeight;
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = screenHeight;
        }

        videoSurface.setLayoutParams(lp);
    }

    @Override
    public void exitPlayer() {
        // Finish Media Activity
        finish();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void onControlAction() {
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void unmute() {
        // setVolume takes left and right levels from 0 to 1, so 1 is full stream volume and mute's
        // 0 is silence.
        mediaPlayer.setVolume(1, 1);
    }

    @Override
    public void mute() {
        mediaPlayer.setVolume(0, 0);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Rewinds to the start, then hides and shows the controls so they come back up for a
        // replay.
        mediaPlayer.seekTo(0);
        mediaControls.hide();
        mediaControls.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation follows the sensor, so each rotation recomputes the surface size from the
        // new screen dimensions.
        adjustVideoSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_media_view);

        bindViews();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        videoSurface.getHolder().addCallback(this);
        Uri videoUri = getIntent().getParcelableExtra("media");
        String mediaTitle = getIntent().getStringExtra("mediaTitle");
        mediaPlayer = new MediaPlayer();

        if (null != mediaTitle) {
            mediaControls = new MediaControls(this, mediaTitle);
        } else {
            mediaControls = new MediaControls(this, "");
        }

        // The player is reset and given its stream type and data source here, ahead of
        // preparation, which surfaceCreated starts later.
        try {
            if (null != videoUri) {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(this, videoUri);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                awaitingPrepare = true;
            } else {
                showError("Error while playing video!");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showError(e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
            showError(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showError(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        // The controls' progress tick would otherwise go on asking the released player.
        mediaControls.hide();
        // Release comes last, after playback is stopped and the controls no longer poll the
        // player.
        mediaPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while the screen is hidden; nothing in this class starts it
        // again on return.
        mediaPlayer.pause();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The controls are attached only once the player is prepared, so their calls to
        // getDuration and getCurrentPosition reach a player that can answer them.
        mediaControls.setMediaPlayer(this);
        mediaControls.setAnchorView(findViewById(R.id.videoSurfaceContainer));
        adjustVideoSize();
        mediaPlayer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down toggles the controls; returning false leaves the event unconsumed, so
        // later events of the gesture are not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mediaControls.isShowing()) {
                mediaControls.show();
            } else {
                mediaControls.hide();
            }
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display must be attached before playback. prepareAsync keeps the UI thread free, and
        // playback continues in onPrepared. A surface created again on return only gets the display.
        mediaPlayer.setDisplay(surfaceHolder);
        if (awaitingPrepare) {
            awaitingPrepare = false;
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
