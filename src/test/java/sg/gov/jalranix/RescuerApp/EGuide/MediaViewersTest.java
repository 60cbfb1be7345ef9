/*
 * Opens CustomMediaView and ImagePreview directly with the extras EGuideActivity sends; viewer
 * builds that intent. The video test registers media info with ShadowMediaPlayer so a player can
 * be prepared, and it calls the fake surface's callbacks by hand. It then walks through play,
 * showing the controls by touch, muting twice, pausing, leaving and returning, and closing, and
 * ends with the player released. The error test starts the player without media, and the image
 * test downloads a file from the server to the path the viewer is given.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.StandInServer;

import sg.gov.jalranix.RescuerApp.R;

/** The e-guide's viewers open what EGuideActivity hands them (extras "media" and "mediaTitle"). */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The keys "media" and "mediaTitle" must match what the viewers read, or they open with no
     * content and no title.
     */
    private Intent viewer(Class<?> cls, Uri media, String title) {
        return new Intent(app, cls).putExtra("media", media).putExtra("mediaTitle", title);
    }

    @Test
    public void aVideoPlaysWithItsControls() {
        // The file need not exist: ShadowMediaPlayer finds the data source in the info registered
        // here, with a 60000 ms duration and no preparation delay.
        Uri video = Uri.fromFile(new File(app.getCacheDir(), "M001"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<CustomMediaView> screen = Robolectric.buildActivity(CustomMediaView.class, viewer(CustomMediaView.class, video, "Hands-only CPR")).setup();
        CustomMediaView player = screen.get();
        // As on a device, a call in the wrong state throws.
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The fake holder never reports a surface itself, so each callback the player registered
        // is told directly, as a device would do when the surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Idling runs the player work posted after the surface is created, such as the prepared
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        long now = SystemClock.uptimeMillis();
        // A single down event on the activity is enough to show the media controls.
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(player.mediaControls.isShowing());
        assertEquals("Hands-only CPR", ((TextView) player.findViewById(R.id.mediaControlsTitle)).getText().toString());
        // Two taps on mute must leave both channels at full volume 1.0, checked with zero
        // tolerance.
        player.findViewById(R.id.mediaControlsMute).performClick();
        player.findViewById(R.id.mediaControlsMute).performClick();
        assertEquals(1f, shadowOf(player.mediaPlayer).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(player.mediaPlayer).getRightVolume(), 0f);
        player.findViewById(R.id.mediaControlsPlayPause).performClick();
        assertFalse(player.isPlaying());
        // Leaving the screen and coming back destroys and creates the surface again.
        screen.pause().stop();
        // Between stop and restart each callback is again told by hand that the surface is gone,
        // and below that it is back, in the order a device uses.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        screen.restart().start().resume();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // After the return, play/pause has to start playback again on the recreated surface.
        player.findViewById(R.id.mediaControlsPlayPause).performClick();
        assertTrue(player.isPlaying());
        // Close only finishes the activity; the destroy below is what brings the player to END,
        // the released state.
        player.findViewById(R.id.mediaControlsClose).performClick();
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    @Test
    public void withoutAVideoTheErrorShowsAndOkClosesThePlayer() {
        // With no extras there is no media Uri, which leads to the error dialog once the surface
        // exists.
        CustomMediaView player = Robolectric.buildActivity(CustomMediaView.class, new Intent(app, CustomMediaView.class)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message must match this text exactly.
        assertEquals("Error while playing video!", shadowOf(error).getMessage().toString());
        // Pressing OK in the error dialog finishes the player, which shows once the main looper is
        // idled.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /**
     * Native graphics mode makes the viewer decode the downloaded file as a real image, so the
     * PhotoView gets a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageOpensAndATapShowsItsBars() throws Exception {
        // The Image item downloaded from the stand-in server to where EGuideActivity looks, handed on as its file Uri.
        File picture = new File(app.getExternalFilesDir(null) + app.getFilesDir().getAbsolutePath() + "/Media", "M003");
        // The path appends the full internal files path and "/Media" to getExternalFilesDir(null),
        // so mkdirs has to create that whole nested chain.
        picture.getParentFile().mkdirs();
        // This test runs its own server only for the download and stops it in finally, even when
        // the copy fails.
        StandInServer server = StandInServer.start(0);
        try (InputStream in = new URL(server.root() + "/Mobile/DownloadMedia?mediaId=M003").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            server.stop();
        }
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, viewer(ImagePreview.class, Uri.fromFile(picture), "Using a fire extinguisher")).setup().get();
        PhotoView image = preview.findViewById(R.id.imageView);
        assertNotNull(image.getDrawable());
        assertEquals("Using a fire extinguisher", ((TextView) preview.findViewById(R.id.mediaTitle)).getText().toString());

        // A tap on the image shows the bars, and textViewLeft in them closes the preview.
        image.performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.navigation_bar).getVisibility());
        preview.findViewById(R.id.textViewLeft).performClick();
        assertTrue(preview.isFinishing());
    }
}
