/*
 * Shows a summary of the photos and video captured for an existing case and submits them to that
 * case. Previews and upload data come from the ReportCache singleton under the keys
 * "relativeLayoutImage1" to "relativeLayoutImage3" and "relativeLayoutVideo", the same strings
 * used by loadPreview and the submit handler. onResume reloads the previews each time the screen
 * comes back to the front. The submit button builds a MediaUpload list from the keys that hold
 * bytes and asks for confirmation when that list is empty. It then runs SubmitPreviewTask, which
 * sends the case ID and uploads, dismisses the progress dialog and shows the server's reply. The
 * activity also connects a Google location client in onCreate and disconnects it in onDestroy.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ReportCache;

import base.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLogger;

import app.rescuer.tasks.LoadEntriesTask;

import app.model.MediaUpload;

import app.api.ResponderApi;

import app.common.Logger;

/**
 * Implements both Google API callback interfaces so that connectGoogleApi can register this
 * activity itself as the connection listener and the failure listener.
 */
public class ByStanderPreviewActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private ImageButton leftButton;
    private RelativeLayout overviewLayout,poi1Layout,poi2Layout,videoLayout;
    private TextView titleView;
    private TextView submitView, timerView;
    /**
     * Read from the TAG_CASE_ID intent extra. It is passed back when returning to the capture
     * screen and sent as CaseID. It stays null when the extra is absent.
     */
    private String caseId;
    /**
     * Created on the first submission in onPreExecute and reused by later ones. onPostExecute
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Built and connected by connectGoogleApi from onCreate. onDestroy disconnects it, so it
     * relies on onCreate having reached connectGoogleApi.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Must run after setContentView, because each lookup searches the inflated layout. The rest of
     * onCreate uses these fields directly.
     */
    private void initViews() {
        overviewLayout = findViewById(R.id.relativeLayoutImage1);
        poi1Layout = findViewById(R.id.relativeLayoutImage2);
        poi2Layout = findViewById(R.id.relativeLayoutImage3);
        videoLayout = findViewById(R.id.relativeLayoutVideo);
        titleView = findViewById(R.id.textViewTitle);
        leftButton = findViewById(R.id.imageButtonLeft);
        submitView = findViewById(R.id.textViewSubmit);
        timerView = findViewById(R.id.textViewTimer);
    }

    /**
     * The lookup is scoped to the given tile, so each of the four tiles can hold its own child
     * with the same textViewText id.
     */
    private void setLayoutLabel(RelativeLayout layout, String text) {
        TextView textView = layout.findViewById(R.id.textViewText);
        textView.setText(text);
    }

    /**
     * When the cache has no bitmap under the name, the tile keeps whatever image it already shows.
     * The name is the same key the submit handler uses for bytes.
     */
    public void loadPreview(RelativeLayout layout, String name){
        if(ReportCache.getInstance().getBitmap(name)!=null) {
            ImageView imageView = layout.findViewById(R.id.imageViewPreview);
            imageView.setImageBitmap(ReportCache.getInstance().getBitmap(name));
        }
    }

    /**
     * connect() returns at once. onConnected or onConnectionFailed is called later through the
     * listeners registered here.
     */
    public void connectGoogleApi(){
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    /**
     * Connection failures are ignored. Nothing else on this screen depends on the client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bystander_preview);

        initViews();

        // With no extra, caseId stays null, and putOpt later leaves CaseID out of the request.
        if(getIntent() != null) {
            caseId = getIntent().getStringExtra("TAG_CASE_ID");
        }

        setLayoutLabel(overviewLayout,"Overview of scene");
        setLayoutLabel(poi1Layout,"Point of Interest 1");
        setLayoutLabel(poi2Layout,"Point of Interest 2");
        setLayoutLabel(videoLayout,"Video of incident");
        titleView.setText("SUMMARY");

        // Posted so that it runs after layout, when overviewLayout.getWidth() has a real value;
        // before layout the width would read as 0. Every tile becomes a square with the overview's
        // width as its side. For example, a width of 320px gives four tiles of 320 by 320.
        overviewLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams tileParams = overviewLayout.getLayoutParams();
                tileParams.height = overviewLayout.getWidth();
                tileParams.width = overviewLayout.getWidth();
                overviewLayout.setLayoutParams(tileParams);
                // One LayoutParams object is shared by three tiles, so changing it later changes
                // all three.
                poi1Layout.setLayoutParams(tileParams);
                poi2Layout.setLayoutParams(tileParams);
                // The video tile gets a fresh params object of the parent's type. This replaces
                // the params it had from the layout file and keeps only the square size.
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                videoParams.width = overviewLayout.getWidth();
                videoParams.height = overviewLayout.getWidth();
                videoLayout.setLayoutParams(videoParams);
            }
        });

        // Returns to the capture screen with the same case ID. finish() removes this screen so it
        // does not stay underneath.
        leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ByStanderPreviewActivity.this, TakePictureVideoActivity.class);
                intent.putExtra("TAG_CASE_ID",caseId);
                startActivity(intent);
                finish();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Declared final so the dialog's Confirm listener can capture it.
                final List<MediaUpload> uploads = new ArrayList<>();
                // i from 0 to 2 gives the keys relativeLayoutImage1 to relativeLayoutImage3. An
                // item is added only when its bytes are cached; a bitmap alone does not count. For
                // example, with photos 1 and 3 and a video, the list holds image1, image3 and the
                // video, in that order.
                for(int i=0;i<3;i++){
                    String name = "relativeLayoutImage" + (i+1);
                    if(ReportCache.getInstance().getBytes(name)!=null) {
                        String text = ReportCache.getInstance().getText(name);
                        Location location = ReportCache.getInstance().getLocation(name);
                        uploads.add(new MediaUpload("image/png", name, text, location));
                    }
                }
                if(ReportCache.getInstance().getBytes("relativeLayoutVideo")!=null) {
                    uploads.add(new MediaUpload("video/mp4", "relativeLayoutVideo", ReportCache.getInstance().getText("relativeLayoutVideo"), ReportCache.getInstance().getLocation("relativeLayoutVideo")));
                }
                // An empty list is sent only after the user confirms. Cancel just closes the
                // dialog.
                if(uploads.size()==0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ByStanderPreviewActivity.this)
                            .setTitle("Alert")
                            .setMessage("No photos/video submitted. Confirm?")
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SubmitPreviewTask(uploads).execute();
                                }
                            }).create();
                    alertDialog.show();

                    // show() does not block, so this task starts right after the dialog appears,
                    // whatever the user then picks. Both branches start it with the application
                    // context.
                    new LoadEntriesTask(RescuerApplication.getAppContext()).execute();

                }
                else{
                    new SubmitPreviewTask(uploads).execute();
                    new LoadEntriesTask(RescuerApplication.getAppContext()).execute();
                }

            }
        });

        // Shows the stored recording time as is; a null time shows empty text.
        timerView.setText(ReportCache.getInstance().getCurrentRecordingTime());

        // Runs last in onCreate, after the views and listeners are set up.
        connectGoogleApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so images cached by other screens appear when the user comes
        // back.
        loadPreview(overviewLayout,"relativeLayoutImage1");
        loadPreview(poi1Layout,"relativeLayoutImage2");
        loadPreview(poi2Layout,"relativeLayoutImage3");
        loadPreview(videoLayout,"relativeLayoutVideo");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call made through connectGoogleApi in onCreate.
        googleApiClient.disconnect();
    }

    /**
     * An inner class, so it reads caseId and progressDialog from the activity. execute() is called
     * with no arguments, and the Boolean parameter is not read. The result is the server's JSON
     * reply, or null when building the request fails.
     */
    private class SubmitPreviewTask extends AsyncTask<Boolean, Void, JSONObject> {
        private List<MediaUpload> uploads;

        public SubmitPreviewTask(List<MediaUpload> uploads) {
            this.uploads = uploads;
        }

        @Override
        protected JSONObject doInBackground(Boolean... none) {
            ResponderApi api = new ResponderApi(ByStanderPreviewActivity.this);
            // The body carries only CaseID. The media travel separately as the uploads list.
            JSONObject json = new JSONObject();
            try {
                json.putOpt("CaseID", caseId);
                return api.submitMediaToCase(json, uploads);
            } catch(JSONException ex) {
                ErrorLogger.logException(SubmitPreviewTask.class.getSimpleName(), ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            if (progressDialog != null) progressDialog.dismiss();
            try {
                if (result != null) {
                    // The reply must have a success key. Successful replies also need message, and
                    // failed ones need exception and needCloseView. A missing key throws a
                    // JSONException, which is handled by the catch at the end with the generic
                    // dialog.
                    if (result.getBoolean("success")) {
                        // Not cancelable, so the only way out is OK. It clears the cache and
                        // returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the
                        // activities above MainActivity.
                        new android.app.AlertDialog.Builder(ByStanderPreviewActivity.this)
                                .setTitle("Alert!")
                                .setMessage(result.getString("message"))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cleared before leaving so the next report starts with no
                                        // cached media or text.
                                        ReportCache.getInstance().clearAll();
                                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        new android.app.AlertDialog.Builder(ByStanderPreviewActivity.this)
                                .setTitle("Alert!")
                                .setMessage(result.getString("exception"))
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog,int which) {
                                        try {
                                            // needCloseView decides whether a failed submission
                                            // also ends the report. When it is false, the dialog
                                            // just closes and the cached media stay for another
                                            // try.
                                            if(result.getBoolean("needCloseView")) {
                                                ReportCache.getInstance().clearAll();
                                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                finish();
                                            }
                                        }
                                        catch(JSONException e) {
                                            Logger.logError("Exception BystanderPreviewActivity");
                                        }
                                    }
                                })
                                .show();
                    }
                }
                else{
                    // A null result means the request was never built or the API call returned
                    // nothing.
                    new android.app.AlertDialog.Builder(ByStanderPreviewActivity.this)
                            .setTitle("Alert!")
                            .setMessage("General Exception occur!")
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int which) {
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                // Here result.getBoolean or result.getString found a missing or mistyped key.
                e.printStackTrace();
                new android.app.AlertDialog.Builder(ByStanderPreviewActivity.this)
                        .setTitle("Alert!")
                        .setMessage("General Exception occur!")
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which) {
                            }
                        })
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog from an earlier submission rather than creating a second one.
            if (progressDialog== null) {
                progressDialog = new ProgressDialog(ByStanderPreviewActivity.this);
                progressDialog.setMessage("Submitting...");
            }
            progressDialog.show();
        }
    }
}
