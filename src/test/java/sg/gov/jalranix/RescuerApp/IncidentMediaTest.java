/*
 * Runs the incident-reporting screens end to end against a local StandInServer. setUp signs in,
 * grants the camera, audio, location and storage permissions, sets a GPS fix and empties
 * ReportCache, the singleton in which the screens share captured photos, videos, captions and
 * locations. Each test clicks through a flow, delivers camera results with shoot and record
 * through CameraView's internal callbacks, and uses upload to wait for the multipart request the
 * server recorded. await is the shared wait: it idles the main looper between short sleeps so
 * posted work runs while uploads finish off the test thread, and it fails after about ten seconds.
 */
package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ResponderApiTest;
import app.common.ReportCache;
import app.model.Category;
import app.util.AndroidKeyStoreStandIn;
import app.api.ResponderApi;
import app.choice.CategoryItemView;
import repository.CategoryRepository;
import server.StandInServer;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;
import sg.gov.jalranix.RescuerApp.Cases.FireExtinguishActiveBy;
import sg.gov.jalranix.RescuerApp.Cases.FireExtinguishActiveMethod;
import sg.gov.jalranix.RescuerApp.Cases.FireExtinguishActivePhoto;

/**
 * Incident photos, videos and feedback, from the screen that starts each flow to the stand-in
 * server. The camera is the device: where the device would hand CameraView a picture or a video,
 * the test hands its engine callback one, built as the engine builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentMediaTest {


    /**
     * Started for each test in setUp and stopped in tearDown; upload reads the requests it has
     * recorded.
     */
    private StandInServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        ResponderApiTest.signIn(ctx, server, server.registerRescuer("91234567", "Tan Wei Ling"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The simulated fix supplies the 1.3521/103.8198 coordinates that the asserts expect in
        // the geolocation fields, with the current time as its timestamp.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3521);
        here.setLongitude(103.8198);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // ReportCache outlives a single test, so without this clear, slots filled by an earlier
        // test would show up in the next upload.
        ReportCache.getInstance().clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- the flows, as a user drives them ----

    @Test
    public void bystanderSendsThreePhotosAndAVideoToTheCase() throws Exception {
        // The returned case id goes to the camera screen as a string extra, and the upload must
        // return it as CaseID.
        long caseId = server.dispatchCase(1.3521, 103.8198, 3, "Blk 123 Ang Mo Kio Ave 3", "Ang Mo Kio Ave 3");
        TakePictureVideoActivity camera = start(TakePictureVideoActivity.class,
                new Intent(ctx, TakePictureVideoActivity.class).putExtra("TAG_CASE_ID", String.valueOf(caseId)));
        // Each pass selects slot relativeLayoutImage1 to 3 by its resource name, presses the
        // shutter, delivers a picture and saves it with the caption "Photo 1" to "Photo 3".
        for (int i = 1; i <= 3; i++) {
            camera.findViewById(id("relativeLayoutImage" + i)).performClick();
            press(camera);
            savePreview(shoot(camera), "Photo " + i);
        }
        // After the video slot is selected, the same shutter press starts a recording, and record
        // then completes it.
        camera.findViewById(R.id.relativeLayoutVideo).performClick();
        press(camera);
        Intent videoPreview = record(camera);
        assertEquals(VideoPreviewActivity.class.getName(), videoPreview.getComponent().getClassName());
        VideoPreviewActivity preview = start(VideoPreviewActivity.class, videoPreview);
        ((EditText) preview.findViewById(R.id.editTextCaption)).setText("Smoke from the 5th floor");
        preview.findViewById(R.id.imageViewSubmit).performClick();
        // The video is saved asynchronously; the wait ends when its bytes are stored under the
        // slot key.
        await(() -> ReportCache.getInstance().getBytes("relativeLayoutVideo") != null);

        // textViewRight moves from the camera to the summary screen, whose submit sends
        // everything.
        camera.findViewById(R.id.textViewRight).performClick();
        ByStanderPreviewActivity summary = start(ByStanderPreviewActivity.class, next(camera));
        summary.findViewById(R.id.textViewSubmit).performClick();
        StandInServer.Upload up = upload("/Case/SubmitMediaToCase");
        assertEquals(String.valueOf(caseId), up.fields.get("CaseID"));
        // Four files: the three photos and then the video, each named after its slot key, for
        // example relativeLayoutImage1.png first and relativeLayoutVideo.mp4 at index 3.
        assertEquals(4, up.files.size());
        assertEquals("relativeLayoutImage1.png", up.files.get(0).fileName);
        assertEquals("relativeLayoutVideo.mp4", up.files.get(3).fileName);
        assertEquals("video/mp4", up.files.get(3).contentType);
        // MediaAttributes is a JSON string, checked by substrings: photo 2's caption, the video's
        // caption and the latitude written as a string.
        String attributes = up.fields.get("MediaAttributes");
        assertTrue(attributes, attributes.contains("\"Caption\":\"Photo 2\"") && attributes.contains("Smoke from the 5th floor")
                && attributes.contains("\"GeolocationLat\":\"1.3521\""));
    }

    @Test
    public void proactiveReportArrivesWithDescriptionAndLocation() throws Exception {
        // Without a case id the camera leads to the proactive report screen instead of the case
        // summary.
        TakePictureVideoActivity camera = start(TakePictureVideoActivity.class, new Intent(ctx, TakePictureVideoActivity.class));
        // No slot is clicked first, so the press fills the screen's default slot and the upload
        // carries one file.
        press(camera);
        savePreview(shoot(camera), "Overview");
        camera.findViewById(R.id.textViewRight).performClick();
        ByStanderProactivePreviewActivity report = start(ByStanderProactivePreviewActivity.class, next(camera));
        ((EditText) report.findViewById(R.id.editTextReason)).setText("Bin centre on fire");
        report.findViewById(R.id.textViewSubmit).performClick();
        StandInServer.Upload up = upload("/Case/SubmitMediaProactive");
        assertEquals("Bin centre on fire", up.fields.get("Description"));
        // The coordinates arrive as text and are parsed back, compared with a 1e-6 tolerance.
        assertEquals(1.3521, Double.parseDouble(up.fields.get("TagGeolocationLat")), 1e-6);
        assertEquals(103.8198, Double.parseDouble(up.fields.get("TagGeolocationLon")), 1e-6);
        assertEquals(1, up.files.size());
        // The thank-you panel appears only after the server has answered, so the test waits for
        // it.
        await(() -> report.findViewById(R.id.relativeLayoutThankYou).getVisibility() == View.VISIBLE);
    }

    /**
     * The unchecked cast stores getData()'s list as the Category list the screens read from
     * CategoryRepository.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void fireSafetyFeedbackNeedsACategoryAndArrivesWithCategoryAndLocation() throws Exception {
        // the categories as the main screen stores them from the server
        CategoryRepository.getInstance().saveAll((List<Category>) new ResponderApi(ctx).getFeedbackCategories(Category.class).getData());
        // The controller is kept so the test can pause, resume and destroy the screen itself.
        ActivityController<FireSafetyFeedbackActivity> screen =
                Robolectric.buildActivity(FireSafetyFeedbackActivity.class, new Intent(ctx, FireSafetyFeedbackActivity.class)).setup();
        FireSafetyFeedbackActivity feedback = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.editTextReason)).setText("Exit door chained shut");

        // A submit with no category shows an alert and sends nothing, as the empty upload list
        // confirms.
        feedback.findViewById(R.id.textViewSubmit).performClick();
        assertEquals("Please choose categories feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(server.uploads().isEmpty());

        feedback.findViewById(R.id.textViewCategory).performClick();
        ChooseCategoryActivity chooser = start(ChooseCategoryActivity.class, next(feedback));
        // Two picks, a category and then a sub-category; the field shows the last one picked, and
        // the upload sends CategoryID "2".
        pickCategory(chooser, "Fire safety");
        pickCategory(chooser, "Blocked escape route");
        chooser.findViewById(R.id.textViewSubmit).performClick();
        assertTrue(chooser.isFinishing());
        feedback.findViewById(R.id.textViewLocation).performClick();
        LocationWebActivity map = start(LocationWebActivity.class, next(feedback));
        // setLocation takes latitude, longitude and address as strings, and they arrive unchanged
        // in the upload fields.
        map.setLocation("1.3005", "103.8455", "Blk 5 Tanjong Pagar Plaza"); // the map page's pick
        map.findViewById(R.id.txt_navigation_bar_done).performClick();
        assertTrue(map.isFinishing());
        // Pausing and resuming lets the screen show the category and location that the two
        // finished screens left.
        screen.pause().resume();
        assertEquals("Blocked escape route", ((TextView) feedback.findViewById(R.id.textViewCategory)).getText().toString());

        // PausedExecutorService holds the AsyncTask's background work until runAll, so the upload
        // runs at a point the test chooses and the progress dialog is already showing.
        PausedExecutorService submission = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(submission);
        feedback.findViewById(R.id.textViewSubmit).performClick();
        // The positive button of the confirmation dialog starts the submission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // runAll runs the held upload on the test thread; its result stays queued on the main
        // looper until the next idle.
        submission.runAll();
        // the user cancels the progress and leaves before the answer is shown
        ShadowDialog.getLatestDialog().cancel();
        // The screen is destroyed before the idle below delivers the result, so the result reaches
        // a screen that is already gone; the panel must stay hidden, yet the upload has already
        // reached the server.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, feedback.findViewById(R.id.relativeLayoutThankYou).getVisibility());
        StandInServer.Upload up = upload("/Case/SubmitMediaFeedback");
        assertEquals("2", up.fields.get("CategoryID"));
        assertEquals("Exit door chained shut", up.fields.get("CaseDetails"));
        assertEquals("Blk 5 Tanjong Pagar Plaza", up.fields.get("Location"));
        assertEquals("1.3005", up.fields.get("TagGeolocationLat"));
        assertEquals("103.8455", up.fields.get("TagGeolocationLon"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPickWithoutAFilePathIsReadThroughItsUri() throws Exception {
        Uri picked = Uri.parse("content://gallery.example/images/7");
        RoboCursor row = new RoboCursor(); // recent platforms give no readable path
        // The DATA column holds null, so the screen cannot use a file path and has to open the Uri
        // through the ContentResolver.
        row.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        row.setResults(new Object[][] {{null}});
        shadowOf(ctx.getContentResolver()).setCursor(picked, row);
        // The registered stream serves the test JPEG for the picked Uri.
        shadowOf(ctx.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        FireSafetyFeedbackActivity feedback = start(FireSafetyFeedbackActivity.class, new Intent(ctx, FireSafetyFeedbackActivity.class));
        // The image slot opens a dialog with camera and gallery options; the gallery option starts
        // the pick.
        feedback.findViewById(R.id.relativeLayoutImage1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_galleryOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // next(feedback) takes the gallery intent off the queue, and the result comes back for it
        // with the picked Uri.
        shadowOf(feedback).receiveResult(next(feedback), Activity.RESULT_OK, new Intent().setData(picked));
        // The next started screen is the photo preview, told by IMAGE_KEY which slot it fills.
        assertEquals("relativeLayoutImage1", next(feedback).getStringExtra("IMAGE_KEY"));
        // The bitmap decoded from the stream waits in ReportCache for that preview.
        assertNotNull(ReportCache.getInstance().getPendingBitmap());
    }

    @Test
    public void videoDroppedOnItsPreviewLeavesTheCameraSlotEmpty() throws Exception {
        ActivityController<TakePictureVideoActivity> screen =
                Robolectric.buildActivity(TakePictureVideoActivity.class, new Intent(ctx, TakePictureVideoActivity.class)).setup();
        TakePictureVideoActivity camera = screen.get();
        View slot = camera.findViewById(R.id.relativeLayoutVideo);
        slot.performClick();
        press(camera);
        start(VideoPreviewActivity.class, record(camera)).findViewById(R.id.imageViewSubmit).performClick();
        // Saving the video stores a thumbnail bitmap under the slot key, which the slot shows
        // after the resume below.
        await(() -> ReportCache.getInstance().getBitmap("relativeLayoutVideo") != null);
        screen.pause().resume();
        // A visible close icon means the slot holds a video.
        assertEquals(View.VISIBLE, slot.findViewById(R.id.imageViewClose).getVisibility());
        slot.performClick(); // the stored video opens again; its back button drops it
        // The preview's textViewLeft (back) drops the stored video, so after the next resume the
        // slot's close icon is gone.
        start(VideoPreviewActivity.class, next(camera)).findViewById(R.id.textViewLeft).performClick();
        screen.pause().resume();
        assertEquals(View.GONE, slot.findViewById(R.id.imageViewClose).getVisibility());
    }

    @Test
    public void fireExtinguishFlowSubmitsItsIdsAndPhotos() throws Exception {
        long caseId = server.dispatchCase(1.3521, 103.8198, 2, "Blk 9 Bedok North Rd", "Bedok North Rd");
        FireExtinguishActiveBy by = start(FireExtinguishActiveBy.class,
                new Intent(ctx, FireExtinguishActiveBy.class).putExtra("TAG_CASE_ID", String.valueOf(caseId)));
        by.findViewById(R.id.textViewNext).performClick();
        FireExtinguishActiveMethod method = start(FireExtinguishActiveMethod.class, next(by));
        ((LinearLayout) method.findViewById(R.id.linearLayoutItems)).getChildAt(3).performClick();
        // The fourth row picked just above is what the ResourceUsedID "4" assert checks;
        // ExtinguishedID "1" comes from the first screen, left as it opened.
        method.findViewById(R.id.textViewNext).performClick();
        FireExtinguishActivePhoto photos = start(FireExtinguishActivePhoto.class, next(method));
        for (int i = 1; i <= 3; i++) {
            photos.findViewById(id("relativeLayoutImage" + i)).performClick();
            // Every slot opens its own TakePictureActivity, where a plain click on the shutter
            // takes the photo, unlike press on the combined camera.
            TakePictureActivity camera = start(TakePictureActivity.class, next(photos));
            camera.findViewById(R.id.imageViewTakeCamera).performClick();
            // With no caption the field is left empty.
            savePreview(shoot(camera), null);
        }
        // textViewNext on the photo screen submits the case feedback with all three photos.
        photos.findViewById(R.id.textViewNext).performClick();
        StandInServer.Upload up = upload("/Case/SubmitMediaToCase");
        assertEquals(String.valueOf(caseId), up.fields.get("CaseID"));
        assertEquals("1", up.fields.get("ExtinguishedID"));
        assertEquals("4", up.fields.get("ResourceUsedID"));
        assertEquals(3, up.files.size());
        // Photos from this flow are sent as image/jpeg, while the bystander flow names its photos
        // .png.
        assertEquals("image/jpeg", up.files.get(2).contentType);
    }

    @Test
    public void captionIsKeptWithItsPhoto() throws Exception {
        // The current key is set directly, as a slot click would set it, so the photo is stored
        // under relativeLayoutImage2.
        ReportCache.getInstance().setCurrentKey("relativeLayoutImage2");
        TakePictureActivity camera = start(TakePictureActivity.class, new Intent(ctx, TakePictureActivity.class));
        camera.findViewById(R.id.imageViewTakeCamera).performClick();
        savePreview(shoot(camera), "Burnt sofa");
        // Caption, bytes and location are all stored under the current key only; slot 1 stays
        // empty.
        assertEquals("Burnt sofa", ReportCache.getInstance().getText("relativeLayoutImage2"));
        assertNotNull(ReportCache.getInstance().getBytes("relativeLayoutImage2"));
        assertEquals(1.3521, ReportCache.getInstance().getLocation("relativeLayoutImage2").getLatitude(), 1e-6);
        assertNull(ReportCache.getInstance().getText("relativeLayoutImage1"));
    }

    // ---- the device's part and the waiting ----

    /** The camera hands its listeners a JPEG, as CameraView's engine does after takePicture(); returns the preview it opens. */
    private Intent shoot(Activity screen) throws Exception {
        // The stub's no-arg constructor is not public, so newStub calls it through reflection; its
        // fields are then set as the engine sets them: JPEG data, 64x48, back camera.
        PictureResult.Stub stub = newStub(PictureResult.Stub.class);
        stub.data = jpeg();
        stub.format = PictureFormat.JPEG;
        stub.size = new Size(64, 48);
        stub.facing = Facing.BACK;
        // Once the picture reaches the listeners, the screen starts the preview, and awaitStarted
        // waits for that intent.
        engineCallback(screen, "dispatchOnPictureTaken", PictureResult.Stub.class, stub);
        return awaitStarted(screen);
    }

    private static byte[] jpeg() {
        // A 64x48 single-colour frame compressed as JPEG at quality 90 gives real bytes that the
        // screens can decode.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 80, 30));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera finishes a recording into the file given to takeVideo, as the engine does after stopVideo(). */
    private Intent record(TakePictureVideoActivity screen) throws Exception {
        // The recording goes to a fixed file in the app's files directory, overwritten on every
        // call.
        File file = new File(screen.getFilesDir(), "video.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A short fixed header makes the file exist with content.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        Bitmap firstFrame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        // Any file-descriptor data source is mapped to this path, so a player or retriever opened
        // with a descriptor finds the info registered here.
        DataSource.setFileDescriptorTransform((fd, offset) -> file.getPath());
        // Frames are registered at -1 and at 0; getFrameAtTime with no time asks for -1, and a
        // query at time 0 gets the same bitmap.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), -1, firstFrame);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, firstFrame);
        // A 10000 ms duration is registered under both the path and the file Uri, because the
        // screens may open the video either way.
        ShadowMediaPlayer.MediaInfo tenSeconds = new ShadowMediaPlayer.MediaInfo(10000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), tenSeconds);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.fromFile(file)), tenSeconds);
        VideoResult.Stub stub = newStub(VideoResult.Stub.class);
        stub.file = file;
        stub.size = new Size(240, 320);
        // The video stub carries the file and a 240x320 size; the screen's reaction to it is the
        // preview intent awaitStarted returns.
        engineCallback(screen, "dispatchOnVideoTaken", VideoResult.Stub.class, stub);
        return awaitStarted(screen);
    }

    /** Holds and releases the shutter: a photo in picture mode, a recording in video mode. */
    private static void press(Activity screen) {
        // Touch events are dispatched instead of a click, with down and up 500 ms apart, so the
        // shutter gets both a press and a release.
        View shutter = screen.findViewById(R.id.imageViewTakeCamera);
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static <T> T newStub(Class<T> type) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /**
     * CameraView keeps its engine callbacks in the private field mCameraCallbacks; the named
     * dispatch method on it is invoked as the engine would, and getDeclaredField or getMethod
     * throws if CameraView renames either.
     */
    private static <S> void engineCallback(Activity screen, String method, Class<S> type, S stub) throws Exception {
        CameraView camera = screen.findViewById(R.id.camera);
        Field f = CameraView.class.getDeclaredField("mCameraCallbacks");
        f.setAccessible(true);
        Object callbacks = f.get(camera);
        java.lang.reflect.Method dispatch = callbacks.getClass().getMethod(method, type);
        dispatch.setAccessible(true);
        dispatch.invoke(callbacks, stub);
    }

    /** Opens the photo preview the camera started, types the caption (if any) and saves it. */
    private void savePreview(Intent previewIntent, String caption) throws Exception {
        // Fails at once if the camera started any screen other than the photo preview.
        assertEquals(PreviewPictureActivity.class.getName(), previewIntent.getComponent().getClassName());
        PreviewPictureActivity preview = start(PreviewPictureActivity.class, previewIntent);
        if (caption != null) ((EditText) preview.findViewById(R.id.editTextCaption)).setText(caption);
        preview.findViewById(R.id.imageViewSubmit).performClick();
        // Saving may finish after the click, so the wait ends only when the preview is finishing.
        await(preview::isFinishing);
    }

    /**
     * Only CategoryItemView children are checked, by their title text; the match's
     * relativeLayoutParent is clicked, and an AssertionError is thrown when no title matches.
     */
    private static void pickCategory(ChooseCategoryActivity chooser, String name) {
        LinearLayout list = chooser.findViewById(R.id.linearLayoutTopContent);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item instanceof CategoryItemView
                    && name.equals(((TextView) item.findViewById(R.id.textViewTitle)).getText().toString())) {
                item.findViewById(R.id.relativeLayoutParent).performClick();
                return;
            }
        }
        throw new AssertionError("No category " + name);
    }

    /**
     * setup runs create, start and resume, and the idle runs whatever they posted before the
     * activity is used.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call uses up one started
     * screen; a null means nothing was started and fails.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The one-element array keeps the intent once it is taken, so later checks in await don't take
     * the next one off the queue.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The server records paths with an "/api" prefix and they are compared ignoring case; if
     * several match, the last one found is returned.
     */
    private StandInServer.Upload upload(String path) throws InterruptedException {
        StandInServer.Upload[] found = new StandInServer.Upload[1];
        await(() -> {
            for (StandInServer.Upload u : server.uploads()) if (u.path.equalsIgnoreCase("/api" + path)) found[0] = u;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Looks up a view id by its resource name, which lets loops address relativeLayoutImage1 to 3.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Up to 400 checks 25 ms apart, about 10 seconds, idling the main looper each time; the final
     * assert fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
