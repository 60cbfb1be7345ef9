/*
 * Captures up to three photos and one short video for a report, keeping each under a slot key in
 * ReportCache. Tapping a slot makes its key current and switches the camera mode, or opens a
 * preview if that slot already holds a capture. The shutter takes a picture in picture mode; in
 * video mode it records while held and shows an on-screen timer. Each capture goes to a preview
 * activity together with the last known location, which a GoogleApiClient supplies once
 * permissions are granted. onResume redraws every slot thumbnail from the cache, and it reopens
 * the camera only after a permission grant.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.DateRangeChecker;
import app.common.Logger;
import app.common.ReportCache;
import app.util.DialogHelper;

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

import androidx.core.content.ContextCompat;

import dashboard.BaseDashboardActivity;

import listeners.PermissionCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class TakePictureVideoActivity extends BaseDashboardActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private AlertDialog advisoryDialog;
	/**
	 * Set to true only by the permission-granted callback and to false on denial; onResume reopens
	 * the camera only while it is true.
	 */
	private boolean cameraReady;
	private RelativeLayout imageLayout1;
	private RelativeLayout imageLayout2;
	private RelativeLayout imageLayout3;
	private RelativeLayout videoLayout;
	private ImageView cameraButton;
	private CameraView cameraView;
	/**
	 * Tracks torch state for toggleFlash; onPause resets it to false, so the next tap turns the
	 * torch on.
	 */
	private boolean flashOn = false;
	private GoogleApiClient locationClient;
	/**
	 * Stays null until onConnected runs; any capture taken before then is stored with a null
	 * location.
	 */
	private Location lastLocation;
	/**
	 * Read from the intent. Null means the proactive flow: preview goes to
	 * ByStanderProactivePreviewActivity, the right label reads "Next", and the advisory may show.
	 */
	private String caseId;
	private ImageView flashButton;
	private TextView instructionsText;

	private TextView timerText;
	private boolean recording;
	/**
	 * A new timer is made on each video press and cancelled on release.
	 */
	private CountDownTimer recordTimer;
	/**
	 * The base for the wall-clock elapsed time shown by the timer.
	 */
	private long recordStartMillis;
	private TextView leftLabel;
	private TextView rightLabel;
	private RelativeLayout parentView;
	private boolean showAdvisory = false;

	/**
	 * Marks the slot in the UI, makes its key current in ReportCache, and opens the picture
	 * preview at once if a bitmap is already cached there. It then forces picture mode and
	 * refreshes the hint text. The other two image handlers do the same for their own slots.
	 */
	private void onImage1Clicked(View view) {
		highlightLayout(imageLayout1, imageLayout2, imageLayout3, videoLayout);
		selectPicture("relativeLayoutImage1", ReportCache.getInstance().getBitmap("relativeLayoutImage1"));
		cameraView.setMode(Mode.PICTURE);
		updateInstructions();
	}

	private void onImage2Clicked(View view) {
		highlightLayout(imageLayout2, imageLayout1, imageLayout3, videoLayout);
		selectPicture("relativeLayoutImage2", ReportCache.getInstance().getBitmap("relativeLayoutImage2"));
		cameraView.setMode(Mode.PICTURE);
		updateInstructions();
	}

	private void onImage3Clicked(View view) {
		highlightLayout(imageLayout3, imageLayout1, imageLayout2, videoLayout);
		selectPicture("relativeLayoutImage3", ReportCache.getInstance().getBitmap("relativeLayoutImage3"));
		cameraView.setMode(Mode.PICTURE);
		updateInstructions();
	}

	/**
	 * Same flow as the image slots, except it looks up a cached file rather than a bitmap and
	 * switches the camera to video mode.
	 */
	private void onVideoClicked(View view) {
		highlightLayout(videoLayout, imageLayout1, imageLayout2, imageLayout3);
		selectVideo("relativeLayoutVideo", ReportCache.getInstance().getFile("relativeLayoutVideo"));
		cameraView.setMode(Mode.VIDEO);
		updateInstructions();
	}

	/**
	 * Positive button of the location disclosure; asks for camera, audio and both location
	 * permissions in one request.
	 */
	private void onLocationDisclosureAccepted(DialogInterface dialogInterface,
			int i) {
		requestPermissions(new String[] { android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION });
	}

	/**
	 * Wraps the base activity's permission request. On a grant it opens the camera and connects
	 * the location client, so location is only fetched after the grant. On a denial it leaves the
	 * camera closed and explains why.
	 */
	private void requestPermissions(String[] permissions) {
		requestPermissions(new PermissionCallback() {

			@Override
			public void onPermissionResult(String msg) {
			}

			@Override
			public void onGranted() {
				cameraReady = true;
				cameraView.open();
				connectLocationClient();
			}

			@Override
			public void onDenied() {
				cameraReady = false;
				showPermissionDialog(
						"Camera & Location Permission required",
						"MyResponder needs camera & location permissions, please enable the settings to use this apps");
			}
		}, permissions);
	}

	/**
	 * Must run after each setMode call, because the hint is chosen from the camera's current mode.
	 */
	private void updateInstructions() {
		if (cameraView.getMode().equals(Mode.PICTURE)) {
			instructionsText.setText(R.string.tap_for_photo);
		} else {
			instructionsText.setText(R.string.hold_for_video);
		}
	}

	/**
	 * Wires all listeners, then selects slot 1 in picture mode, then shows the advisory if needed,
	 * and last starts the permission flow.
	 */
	private void setupViews() {
		leftLabel.setVisibility(View.GONE);

		setLayoutLabel(imageLayout1, "Overview of scene");
		setLayoutLabel(imageLayout2, "Point of Interest 1");
		setLayoutLabel(imageLayout3, "Point of Interest 2");
		setLayoutLabel(videoLayout, "Video of incident");

		// Posted so it runs after the layout pass; before that, the slot width read in
		// adjustThumbnailHeights would still be 0.
		parentView.post(() -> adjustThumbnailHeights());

		rightLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing afterwards removes this screen from the back stack.
				Intent intent = new Intent(TakePictureVideoActivity.this,
						caseId != null ? ByStanderPreviewActivity.class
								: ByStanderProactivePreviewActivity.class);
				intent.putExtra("TAG_CASE_ID", caseId);
				startActivity(intent);
				finish();
			}
		});

		flashButton.setOnClickListener(view -> toggleFlash(view));

		cameraView.addCameraListener(new CameraListener() {
			@Override
			public void onOrientationChanged(int deviceOrientation) {
				super.onOrientationChanged(deviceOrientation);
			}

			@Override
			public void onPictureTaken(PictureResult result) {
				super.onPictureTaken(result);
				// The picture is scaled to the screen size, and the bitmap arrives asynchronously,
				// so the preview opens only once it is ready.
				result.toBitmap(
						DateRangeChecker.getScreenWidth(TakePictureVideoActivity.this),
						DateRangeChecker.getScreenHeight(TakePictureVideoActivity.this),
						new BitmapCallback() {
							@Override
							public void onBitmapReady(Bitmap filteredBitmap) {
								showPicturePreview(filteredBitmap);
							}
						});
			}

			@Override
			public void onVideoTaken(VideoResult result) {
				super.onVideoTaken(result);
				File file = result.getFile();
				try {
					// Glide decodes a frame of the recorded video as a bitmap to serve as the
					// slot's thumbnail.
					RequestOptions options = new RequestOptions()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.skipMemoryCache(true);
					Glide
							.with(TakePictureVideoActivity.this)
							.asBitmap()
							.load(file)
							.apply(options)
							.into(new CustomTarget<Bitmap>() {
								@Override
								public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
								}

								@Override
								public void onResourceReady(Bitmap bitmap,
										Transition<? super Bitmap> transition) {
									// Stores the frame with the last location as the pending
									// capture, then saves it as the current bitmap.
									ReportCache.getInstance().setPendingCapture(bitmap, lastLocation);
									ReportCache.getInstance().saveCurrentBitmap();
								}
							});
				} catch (Exception ex) {
					Logger.logError("Exception onVideoTaken");
				}
				// Runs without waiting for Glide, so the thumbnail may be saved after
				// VideoPreviewActivity has already started.
				showVideoPreview(file);
			}
		});
		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release are handled. Other actions return false.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (cameraView.getMode().equals(Mode.VIDEO)) {
						recording = true;
						recordStartMillis = System.currentTimeMillis();
						// The timer runs for 11000 ms, longer than the 10500 ms recording cap, and
						// ticks every 50 ms. Each tick formats the wall-clock elapsed time as
						// hh:mm:ss. For example, 10500 ms gives 0 h, 0 min and 10 s, shown as
						// "00:00:10".
						recordTimer = new CountDownTimer(11000, 50) {
							public void onTick(long millisUntilFinished) {
								final long time = System.currentTimeMillis()
										- recordStartMillis;
								String format = String
										.format("%02d:%02d:%02d",
												TimeUnit.MILLISECONDS
														.toHours(time),
												TimeUnit.MILLISECONDS
														.toMinutes(time)
														- TimeUnit.HOURS
																.toMinutes(TimeUnit.MILLISECONDS
																		.toHours(time)),
												TimeUnit.MILLISECONDS
														.toSeconds(time)
														- TimeUnit.MINUTES
																.toSeconds(TimeUnit.MILLISECONDS
																		.toMinutes(time)));
								// The same string goes to ReportCache and to the on-screen timer.
								ReportCache.getInstance().setCurrentRecordingTime(format);
								timerText.setText(format);
							}

							@Override
							public void onFinish() {
							}
						}.start();
						// Recording uses QVGA quality and is capped at 10500 ms (set before it starts).
						cameraView.setVideoSize(SizeSelectors.and(SizeSelectors.maxArea(320 * 240), SizeSelectors.biggest()));
						cameraView.setVideoMaxDuration(10500);
						// Every recording writes to the same video.mp4 in app storage, replacing
						// the one before it.
						cameraView.takeVideo(new File(getFilesDir(), "video.mp4"));
						// Enlarges the shutter to 80 dp with the record icon while it is held;
						// release sets it back to 74 dp in either mode.
						setButtonSize(80, R.drawable.icon_rec_video);
					} else {
						Logger.logError("TakePictureVideoActivity PictureTaken");
						// The picture result arrives in onPictureTaken.
						cameraView.takePicture();
					}
					return true;
				case MotionEvent.ACTION_UP:
				{
					if (cameraView.getMode().equals(Mode.VIDEO)) {
						cameraView.stopVideo();
						timerText.setText("");
						recordTimer.cancel();
					}
					setButtonSize(74, R.drawable.icon_tap_camera_gray);
				}

					return true;
				}
				return false;
			}
		});

		imageLayout1.setOnClickListener(view -> onImage1Clicked(view));
		imageLayout2.setOnClickListener(view -> onImage2Clicked(view));
		imageLayout3.setOnClickListener(view -> onImage3Clicked(view));
		videoLayout.setOnClickListener(view -> onVideoClicked(view));

		// Slot 1 is the default selection, so a capture made before any tap goes to its key.
		highlightLayout(imageLayout1, imageLayout2, imageLayout3, videoLayout);
		cameraView.setMode(Mode.PICTURE);
		ReportCache.getInstance().setCurrentKey("relativeLayoutImage1");

		// The advisory is shown only in the proactive flow, and only when the intent asked for it.
		if (caseId == null && showAdvisory) {
			showAdvisoryDialog();
		}

		// show location disclosure before requesting permission
		if ((ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			// Closes any secondary dialog still showing before the disclosure replaces it.
			if (DialogHelper.getSecondaryDialog() != null
					&& DialogHelper.getSecondaryDialog().isShowing()) {
				DialogHelper.getSecondaryDialog().dismiss();
			}

			DialogHelper.showSecondaryDialog(
					TakePictureVideoActivity.this,
					"Location Collection Disclosure",
					getString(R.string.location_collection_disclosure),
					getString(R.string.ok),
					(dialogInterface, i) -> onLocationDisclosureAccepted(
							dialogInterface, i), null, null);
		} else {
			// At least one location permission is already granted, so no disclosure is shown. The
			// grant still connects the location client.
			requestPermissions(new String[] { android.Manifest.permission.CAMERA,
					android.Manifest.permission.RECORD_AUDIO });
		}
	}

	private void setLayoutLabel(RelativeLayout imageLayout, String text) {
		((TextView) imageLayout.findViewById(R.id.textViewText)).setText(text);
	}

	/**
	 * The "got it" handler dismisses through the advisoryDialog field, which is assigned further
	 * down before the dialog is shown.
	 */
	private void showAdvisoryDialog() {
		// This is to create our custom design of dialog box
		View dialogView = this.getLayoutInflater().inflate(
				R.layout.layout_alert_dialog_advisory, null);
		TextView title = dialogView
				.findViewById(R.id.textViewTitle);
		TextView title1 = dialogView
				.findViewById(R.id.textViewTitle1);
		TextView title2 = dialogView
				.findViewById(R.id.textViewTitle2);
		TextView content = dialogView
				.findViewById(R.id.textViewContent);
		TextView gotIt = dialogView
				.findViewById(R.id.textViewGotIt);
		title.setText("Proactive Responder Advisory");
		title1.setText("Please call 995 if you are reporting an incident.\n");
		title2.setText("While submitting photos/videos to SCDF\n");
		content.setText(
				"Do so only from a safe vantage point.\n \nStay out of harm\u2019s way, and do not proceed any nearer to the incident site.\n \nHeed any instructions from SCDF or SPF for evacuation and safety.");

		gotIt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advisoryDialog.dismiss();
			}
		});

		// Creating an alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.CustomDialog);
		builder.setView(dialogView);
		advisoryDialog = builder.create();
		// Removes the title bar; this has to happen before show().
		advisoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (advisoryDialog != null && advisoryDialog.getWindow() != null) {
			advisoryDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			advisoryDialog.show();
			// After show(), the window first wraps its content and is then resized to 75% of
			// screen width by 70% of height; on a 1080×2340 px screen that is 810×1638 px.
			advisoryDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			advisoryDialog.getWindow().setGravity(Gravity.CENTER);
			// make the box get an appropiate size
			advisoryDialog
					.getWindow()
					.setLayout(
							(int) (DateRangeChecker
									.getScreenWidth(TakePictureVideoActivity.this) * 0.75),
							(int) (DateRangeChecker
									.getScreenHeight(TakePictureVideoActivity.this) * 0.7));
		}
	}

	/**
	 * Converts dp to pixels for both sides and swaps the icon. Nothing is done while the activity
	 * is finishing.
	 */
	private void setButtonSize(float sizeInDp, int resId) {
		if (!isFinishing()) {
			ViewGroup.LayoutParams params = cameraButton.getLayoutParams();
			params.height = (int) DateRangeChecker.dpToPx(this, sizeInDp);
			params.width = (int) DateRangeChecker.dpToPx(this, sizeInDp);
			cameraButton.setLayoutParams(params);
			cameraButton.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	/**
	 * Used both for new photos and for reopening a slot's saved bitmap. The bitmap is re-stored as
	 * pending with the current lastLocation.
	 */
	private void showPicturePreview(Bitmap filteredBitmap) {
		ReportCache.getInstance().setPendingCapture(filteredBitmap, lastLocation);
		Intent intent = new Intent(this, PreviewPictureActivity.class);
		intent.putExtra("TAG_PARENT", "TAKE_PICTURE_TAG");
		startActivity(intent);
	}

	/**
	 * Always stores the file under the video slot key, whatever key is current.
	 */
	private void showVideoPreview(File file) {
		timerText.setText("");
		ReportCache.getInstance().putFile("relativeLayoutVideo", file);
		Intent intent = new Intent(this, VideoPreviewActivity.class);
		intent.putExtra("video", android.net.Uri.fromFile(file));
		startActivity(intent);
	}

	private void setUnselectedBackground(RelativeLayout layout) {
		layout.findViewById(R.id.relativeLayoutContent)
				.setBackgroundColor(
						getResources().getColor(
								R.color.gray_default_image_background));
	}

	private void setSelectedBackground(RelativeLayout layout) {
		layout.findViewById(R.id.relativeLayoutContent)
				.setBackgroundColor(
						getResources().getColor(
								R.color.gray_selected_image_background));
	}

	/**
	 * The key is made current before the preview check, so a retake from the preview goes to this
	 * slot.
	 */
	private void selectPicture(final String imageKey, Bitmap savedBitmap) {
		ReportCache.getInstance().setCurrentKey(imageKey);
		if (savedBitmap != null) {
			showPicturePreview(savedBitmap);
		}
	}

	private void selectVideo(String videoKey, File savedFile) {
		ReportCache.getInstance().setCurrentKey(videoKey);
		if (savedFile != null) {
			showVideoPreview(savedFile);
		}
	}


	/**
	 * Highlights one slot and greys every other one passed in.
	 */
	private void highlightLayout(RelativeLayout layoutSelected,
			RelativeLayout... layouts) {
		setSelectedBackground(layoutSelected);
		for (RelativeLayout layout : layouts) {
			setUnselectedBackground(layout);
		}
	}

	/**
	 * Without extras, caseId stays null and showAdvisory stays false, which gives the proactive
	 * flow with no advisory.
	 */
	private void readIntentExtras() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			caseId = getIntent().getExtras().getString(
					"TAG_CASE_ID");
			showAdvisory= getIntent().getExtras().getBoolean("TAG_NEED_SHOW_ADVISORY", false);
		}
	}

	/**
	 * Must run before setupViews, which uses every field bound here; the timer text is bound to
	 * the title view.
	 */
	private void bindViews() {
		cameraView = findViewById(R.id.camera);
		parentView = findViewById(R.id.parentView);
		cameraButton = findViewById(R.id.imageViewTakeCamera);
		imageLayout1 = findViewById(R.id.relativeLayoutImage1);
		imageLayout2 = findViewById(R.id.relativeLayoutImage2);
		imageLayout3 = findViewById(R.id.relativeLayoutImage3);
		videoLayout = findViewById(R.id.relativeLayoutVideo);
		timerText = findViewById(R.id.textViewTitle);
		leftLabel = findViewById(R.id.textViewLeft);
		rightLabel = findViewById(R.id.textViewRight);
		flashButton = findViewById(R.id.iconFlashLight);
		instructionsText = findViewById(R.id.textViewInstructions);
	}

	/**
	 * Makes the slots square from slot 1's measured width: a 240 px wide slot gets 240 px of
	 * height. One LayoutParams instance is shared by all four slots.
	 */
	private void adjustThumbnailHeights() {
		ViewGroup.LayoutParams params = imageLayout1.getLayoutParams();
		params.height = imageLayout1.getWidth();
		imageLayout1.setLayoutParams(params);
		imageLayout2.setLayoutParams(params);
		imageLayout3.setLayoutParams(params);
		videoLayout.setLayoutParams(params);
	}

	/**
	 * Uses TORCH rather than capture flash, so the light stays on for both photos and video. On
	 * devices without a flash it only shows a toast.
	 */
	private void toggleFlash(View view) {
		PackageManager pm = RescuerApplication.getInstance().getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			if (!flashOn) {
				cameraView.setFlash(Flash.TORCH);
				flashButton.setImageResource(R.drawable.icon_flash_on);
				flashOn = true;
			} else {
				cameraView.setFlash(Flash.OFF);
				flashButton.setImageResource(R.drawable.icon_flash_off);
				flashOn = false;
			}
		} else {
			Toast.makeText(RescuerApplication.getInstance(),
					R.string.no_flash_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only slots with a cached bitmap get a thumbnail and a close button; a slot whose capture is
	 * gone is emptied. Close clears both the bitmap and the file under the key.
	 */
	public void showSavedImage(final RelativeLayout layout, final String imageKey) {
		// Runs for all four slots; the video slot shows whatever bitmap is cached under its key.
		if (ReportCache.getInstance().getBitmap(imageKey) != null) {
			((ImageView) layout.findViewById(R.id.imageViewPreview))
					.setImageBitmap(ReportCache.getInstance().getBitmap(imageKey));
			layout.findViewById(R.id.imageViewClose).setVisibility(
					View.VISIBLE);
			layout.findViewById(R.id.imageViewClose)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView preview = layout
									.findViewById(R.id.imageViewPreview);
							if (preview != null) {
								preview.setImageBitmap(null);
							}
							// With both entries cleared, a later tap on this slot finds nothing
							// cached and stays on the camera instead of opening a preview.
							ReportCache.getInstance().putBitmap(imageKey, null);
							ReportCache.getInstance().putFile(imageKey, null);
							ImageView imageView = layout
									.findViewById(R.id.imageViewClose);
							if (imageView != null) {
								imageView.setVisibility(View.GONE);
							}
						}
					});
		} else {
			((ImageView) layout.findViewById(R.id.imageViewPreview)).setImageBitmap(null);
			layout.findViewById(R.id.imageViewClose).setVisibility(View.GONE);
		}
	}

	/**
	 * A new client is built on each call, and this activity receives its connection callbacks.
	 */
	public void connectLocationClient() {
		locationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		// Connect the client.
		locationClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// May return null when the device has no known fix.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_video_view);
		// Extras are read before setupViews because it branches on caseId and showAdvisory.
		readIntentExtras();
		bindViews();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera.
		cameraView.destroy();
		// Connected only once permissions were granted.
		if (locationClient != null) {
			locationClient.disconnect();
		}
		if (advisoryDialog != null && advisoryDialog.isShowing()) {
			advisoryDialog.dismiss();
		}
		// Also closes the location disclosure if it is still showing.
		if (DialogHelper.getSecondaryDialog() != null
				&& DialogHelper.getSecondaryDialog().isShowing()) {
			DialogHelper.getSecondaryDialog().dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the camera while in the background; onResume reopens it only if permissions were
		// granted.
		cameraView.close();
		flashOn = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label depends on the flow: "Next" when there is no case id, "Submit" when there is
		// one.
		if (caseId == null) {
			rightLabel.setText("Next");
		} else {
			rightLabel.setText("Submit");
		}
		if (cameraReady) {
			cameraView.open();
		}
		// Refreshes every slot from the cache, so returning from a preview shows the latest
		// capture or an emptied slot.
		showSavedImage(imageLayout1, "relativeLayoutImage1");
		showSavedImage(imageLayout2, "relativeLayoutImage2");
		showSavedImage(imageLayout3, "relativeLayoutImage3");
		showSavedImage(videoLayout, "relativeLayoutVideo");
	}

}
