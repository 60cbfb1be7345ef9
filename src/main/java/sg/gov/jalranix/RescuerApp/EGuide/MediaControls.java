/*
 * Overlay control bar for a video player. The owner calls setMediaPlayer and setAnchorView, then
 * show. While the bar is showing, a main-thread tick redraws the play/pause label, the mute label
 * and the seek bar from the PlayerControl every second; hide stops the tick and detaches the view.
 * A button tap calls the player, then onControlAction, then redraws at once.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import sg.gov.jalranix.RescuerApp.R;

/**
 * The e-guide video player's controls: title, close, play/pause, mute and a seek bar, shown over
 * the anchor view at its bottom edge. CustomMediaView is the player they drive.
 */
public class MediaControls extends FrameLayout {

    /** What the controls drive; CustomMediaView implements it over its MediaPlayer. */
    public interface PlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        void mute();
        void unmute();
        void exitPlayer();
        /**
         * Called after each play/pause or mute tap.
         */
        void onControlAction();
    }

    private PlayerControl player;
    private ViewGroup anchor;
    private boolean showing;
    /**
     * Mute state is kept here rather than read from the player, so the bar always starts as
     * unmuted.
     */
    private boolean muted;
    private final TextView playPauseButton;
    private final TextView muteButton;
    private final SeekBar seekBar;
    /**
     * Posting on the main looper keeps all view updates on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateControls();
            // The tick reschedules itself only while showing, so the loop ends once showing turns
            // false.
            if (showing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaControls(Context context, String title) {
        super(context);
        // attachToRoot true inflates the layout straight into this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.media_controls, this, true);
        ((TextView) findViewById(R.id.mediaControlsTitle)).setText(title);
        playPauseButton = findViewById(R.id.mediaControlsPlayPause);
        muteButton = findViewById(R.id.mediaControlsMute);
        seekBar = findViewById(R.id.mediaControlsSeek);
        findViewById(R.id.mediaControlsClose).setOnClickListener(v -> {
            if (player != null) player.exitPlayer();
        });
        playPauseButton.setOnClickListener(v -> togglePlayPause());
        muteButton.setOnClickListener(v -> toggleMute());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the player; the progress that updateControls sets also
                // fires this callback and must not cause a seek.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
        updateControls();
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    public void show() {
        // Guards against adding the view twice, which would throw because it already has a parent,
        // and against a missing anchor.
        if (showing || anchor == null) {
            return;
        }
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showing = true;
        handler.post(progressTick);
    }

    public void hide() {
        if (!showing) {
            return;
        }
        // Removing the tick before detaching keeps a queued tick from updating a detached view.
        handler.removeCallbacks(progressTick);
        anchor.removeView(this);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    private void togglePlayPause() {
        if (player == null) return;
        if (player.isPlaying()) {
            // If the player is playing but cannot pause, nothing changes, yet onControlAction
            // still fires.
            if (player.canPause()) player.pause();
        } else {
            player.start();
        }
        player.onControlAction();
        updateControls();
    }

    private void toggleMute() {
        if (player == null) return;
        muted = !muted;
        if (muted) player.mute(); else player.unmute();
        player.onControlAction();
        updateControls();
    }

    private void updateControls() {
        if (player == null) return;
        playPauseButton.setText(player.isPlaying() ? R.string.eguide_pause : R.string.eguide_play);
        muteButton.setText(muted ? R.string.eguide_unmute : R.string.eguide_mute);
        // A negative duration gives a bar of length 0.
        seekBar.setMax(Math.max(player.getDuration(), 0));
        seekBar.setProgress(player.getCurrentPosition());
        // Marks the buffered part in the player's time units: a duration of 120000 buffered 25%
        // marks 120000 * 25 / 100 = 30000.
        seekBar.setSecondaryProgress(player.getDuration() * player.getBufferPercentage() / 100);
    }
}
