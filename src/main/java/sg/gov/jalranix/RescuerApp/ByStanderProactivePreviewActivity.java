/*
 * Builds a bystander's own report with no case attached: photo and video previews, a free-text
 * description and an incident location, all sent together by SubmitProactiveTask. Media and text
 * come from ReportCache under the same layout-name keys as the case summary screen. The location
 * starts as the rescuer position saved in encrypted preferences and is replaced by the fused
 * provider's last location once the Google client connects. storeLocation copies it into the
 * cache's latitude and longitude only while no address is set. The typed description is saved into
 * the cache when the user leaves with back or the back arrow, and onCreate restores it. On success
 * the cache is cleared and a thank-you panel shows a message chosen by the reply's
 * isCaseNearbyExist flag.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ReportCache;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLogger;

import app.rescuer.tasks.LoadEntriesTask;

import app.model.MediaUpload;

import app.api.ResponderApi;

import app.util.EncryptedPrefs;

/**
 * Implements both Google API callback interfaces so connectGoogleApi can register this activity as
 * the connection listener and the failure listener.
 */
public class ByStanderProactivePreviewActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private ImageButton leftButton;
    private RelativeLayout overviewLayout,poi1Layout,poi2Layout,videoLayout,thankYouLayout;
    private TextView titleView, feedbackView;
    private Button okButton;
    private TextView submitView, timerView, locationView, coordinateView;
    private EditText reasonInput;
    /**
     * Taken from the TAG_CASE_ID extra and only handed back to the capture screen. It is not part
     * of the request body.
     */
    private String caseId;
    private ProgressDialog progressDialog;
    /**
     * Encrypted preferences holding the saved rescuer coordinates that are read in onCreate.
     */
    private SharedPreferences prefs;
    /**
     * Set from preferences in onCreate, then replaced in onConnected by the fused provider's
     * result. storeLocation does nothing while it is null.
     */
    private Location location;

    private GoogleApiClient googleApiClient;

    /**
     * Must run after setContentView. onCreate, onResume and the task use these fields directly.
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
        locationView = findViewById(R.id.textViewLocation);
        reasonInput = findViewById(R.id.editTextReason);
        feedbackView = findViewById(R.id.textViewFeedbackMessage);
        thankYouLayout = findViewById(R.id.relativeLayoutThankYou);
        okButton = findViewById(R.id.buttonOk);
        coordinateView = findViewById(R.id.textViewCoordinate);

    }

    /**
     * Copies the current location into the store's latitude and longitude fields, which the submit
     * task sends as TagGeolocationLat/Lon. Once an address is set, the stored coordinates are left
     * untouched.
     */
    private void storeLocation() {
        // String.valueOf turns the doubles into text, so a latitude of 1.5 is stored as "1.5".
        if(location!=null && ReportCache.getInstance().getCurrentAddress()==null) {
            ReportCache.getInstance().setCurrentLatitude(String.valueOf(location.getLatitude()));
            ReportCache.getInstance().setCurrentLongitude(String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Scoped to the given tile, so each tile holds its own textViewText child.
     */
    private void setLayoutLabel(RelativeLayout layout, String text) {
        TextView textView = layout.findViewById(R.id.textViewText);
        textView.setText(text);
    }

    /**
     * Leaves the tile's image as it is when no bitmap is cached under name.
     */
    public void loadPreview(RelativeLayout layout, String name){
        if(ReportCache.getInstance().getBitmap(name)!=null) {
            ImageView imageView = layout.findViewById(R.id.imageViewPreview);
            imageView.setImageBitmap(ReportCache.getInstance().getBitmap(name));
        }
    }

    /**
     * connect() returns at once; the outcome arrives later through onConnected or
     * onConnectionFailed.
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
     * A failed connection leaves the preference fallback, if any, as the location in use.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Assigned before storeLocation so the fused result, not the fallback, is what gets copied
        // into the cache.
        this.location =  LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        storeLocation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saved so that onCreate can put the text back into reasonInput the next time this screen
        // opens.
        ReportCache.getInstance().setCurrentDescription(String.valueOf(reasonInput.getText()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_proactive_preview);

        initViews();

        if(getIntent() != null) {
            caseId = getIntent().getStringExtra("TAG_CASE_ID");
        }

        setLayoutLabel(overviewLayout,"Overview of scene");
        setLayoutLabel(poi1Layout,"Point of Interest 1");
        setLayoutLabel(poi2Layout,"Point of Interest 2");
        setLayoutLabel(videoLayout,"Video of incident");
        titleView.setText("REPORT");

        // Restores a description saved by onBackPressed or the back arrow. A null value shows an
        // empty field.
        reasonInput.setText(ReportCache.getInstance().getCurrentDescription());
        // Posted so it runs after layout, when the overview width is known. All four tiles become
        // squares with that width as their side; for example, 300px gives 300 by 300.
        overviewLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams tileParams = overviewLayout.getLayoutParams();
                tileParams.height = overviewLayout.getWidth();
                tileParams.width = overviewLayout.getWidth();
                overviewLayout.setLayoutParams(tileParams);
                // poi1Layout and poi2Layout share the overview's LayoutParams object, so a later
                // change to it affects all three.
                poi1Layout.setLayoutParams(tileParams);
                poi2Layout.setLayoutParams(tileParams);
                // Fresh params replace those the video tile had from the layout file and keep only
                // the square size.
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                videoParams.width = overviewLayout.getWidth();
                videoParams.height = overviewLayout.getWidth();
                videoLayout.setLayoutParams(videoParams);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Saves the description before leaving, as onBackPressed does, so it survives the
                // trip to the capture screen.
                ReportCache.getInstance().setCurrentDescription(String.valueOf(reasonInput.getText()));
                Intent intent = new Intent(ByStanderProactivePreviewActivity.this, TakePictureVideoActivity.class);
                intent.putExtra("TAG_CASE_ID",caseId);
                startActivity(intent);
                finish();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Declared final so the Confirm listener can capture it.
                final List<MediaUpload> uploads = new ArrayList<>();
                // Keys relativeLayoutImage1 to relativeLayoutImage3 match the preview keys. Only
                // entries with cached bytes are added, so two photos and no video give a list of
                // two.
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
                // An empty list is sent only after the user confirms; Cancel just closes the
                // dialog.
                if(uploads.size()==0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ByStanderProactivePreviewActivity.this)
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
                                    new SubmitProactiveTask(uploads).execute();
                                }
                            }).create();
                    alertDialog.show();

                    // Starts right after the dialog is shown, because show() does not block. It
                    // runs whatever the user then chooses.
                    new LoadEntriesTask(RescuerApplication.getAppContext()).execute();

                }
                else{
                    new SubmitProactiveTask(uploads).execute();
                    new LoadEntriesTask(RescuerApplication.getAppContext()).execute();
                }

            }
        });

        timerView.setText(ReportCache.getInstance().getCurrentRecordingTime());

        // Opens the location screen. When the user returns, onResume re-reads the cached address
        // and shows any value set in the meantime.
        locationView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                Intent intent = new Intent(getApplicationContext(), LocationWebActivity.class);
                startActivity(intent);
            }
        });


        // fall back to the last saved rescuer location until a location fix arrives
       prefs = EncryptedPrefs.getPreferences(this);
       // -9999 serves as "no saved location". getFloat returns it when the key is missing, so only
       // a stored latitude creates the fallback. For example, a saved 1.5 is read as a float and
       // passed to setLatitude as a double.
       if(prefs.getFloat("rescuerLocationLat",-9999)!=-9999) {
           // The provider string only labels this Location. The coordinates come from preferences.
           location = new Location("defaultLocation");
           location.setLatitude(prefs.getFloat("rescuerLocationLat", -9999));
           location.setLongitude(prefs.getFloat("rescuerLocationLong", -9999));
       }


        // Connects after the fallback is set, so a later onConnected replaces the fallback with
        // the fused result.
        connectGoogleApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that media cached by the capture screen appear on return.
        loadPreview(overviewLayout,"relativeLayoutImage1");
        loadPreview(poi1Layout,"relativeLayoutImage2");
        loadPreview(poi2Layout,"relativeLayoutImage3");
        loadPreview(videoLayout,"relativeLayoutVideo");
        // With an address set, the stored coordinates stay as they are. Otherwise the current device
        // or fallback location is copied in on each resume.
        if(ReportCache.getInstance().getCurrentAddress()!=null) {
            locationView.setText(R.string.incident_location_coordinates);
        }
        else{
            storeLocation();
            locationView.setText(R.string.incident_location_coordinates_selected);
        }
        // A null address shows empty text.
        coordinateView.setText(ReportCache.getInstance().getCurrentAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call in onCreate.
        googleApiClient.disconnect();
    }

    /**
     * An inner class, so it reads reasonInput, progressDialog and the thank-you views from the
     * activity. execute() is called with no arguments.
     */
    private class SubmitProactiveTask extends AsyncTask<Boolean, Void, JSONObject> {
        private List<MediaUpload> uploads;

        public SubmitProactiveTask(List<MediaUpload> uploads) {
            this.uploads = uploads;
        }

        @Override
        protected JSONObject doInBackground(Boolean... none) {
            ResponderApi api = new ResponderApi(ByStanderProactivePreviewActivity.this);
            // Unlike the case summary request, this body has no CaseID. The server identifies the
            // report by its description, coordinates and address.
            JSONObject json = new JSONObject();
            try {
                // The description is taken from the input field when the task runs, not from the
                // cache.
                json.putOpt("Description", reasonInput.getText());
                // These are whatever the cache holds, usually the strings written by
                // storeLocation. They are left out when null.
                json.putOpt("TagGeolocationLat",ReportCache.getInstance().getCurrentLatitude());
                json.putOpt("TagGeolocationLon",ReportCache.getInstance().getCurrentLongitude());
                // The address is sent under both LocationAddress and Address. putOpt leaves out any
                // of these fields whose value is null.
                json.putOpt("LocationAddress",ReportCache.getInstance().getCurrentAddress());
                json.putOpt("Address",ReportCache.getInstance().getCurrentAddress());

                // The media are sent separately from the JSON body.
                return api.submitMediaProactive(json, uploads);
            } catch(JSONException ex) {
                // A JSONException ends with null, which onPostExecute reports as a general
                // exception.
                ErrorLogger.logException(SubmitProactiveTask.class.getSimpleName(), ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // Dismissed before any branch so the spinner never stays over a result dialog.
            if (progressDialog != null) progressDialog.dismiss();
            try {
                if (result != null) {
                    if (result.getBoolean("success")) {
                        // The cache is cleared as soon as success is known, before the user
                        // presses OK. The thank-you panel then covers the report screen.
                        ReportCache.getInstance().clearAll();
                        thankYouLayout.setVisibility(View.VISIBLE);
                        okButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Closes this screen, then returns to MainActivity, removing the
                                // activities above it with FLAG_ACTIVITY_CLEAR_TOP.
                                finish();
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });
                        // Picks the message from isCaseNearbyExist. A missing key throws a
                        // JSONException, which the catch at the end handles with the generic
                        // dialog.
                        if(result.getBoolean("isCaseNearbyExist")) {
                            feedbackView.setText("Thank you for your submission.\nThe incident is being attended to.");
                        }
                        else {
                            feedbackView.setText("Please help us by calling 995 to report what you have seen.\nThank you for your submission.");
                        }
                    }
                    else {
                        // The failure dialog only closes. The cache and the screen stay as they
                        // are, so the user can submit again.
                        new android.app.AlertDialog.Builder(ByStanderProactivePreviewActivity.this)
                                .setTitle("Alert!")
                                .setMessage(result.getString("exception"))
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog,int which) {
                                    }
                                })
                                .show();
                    }
                }
                else{
                    // A null result means building the request failed or the API call returned
                    // nothing.
                    new android.app.AlertDialog.Builder(ByStanderProactivePreviewActivity.this)
                            .setTitle("Alert!")
                            .setMessage("General Exception occur!")
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int which) {
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                // Reached when a key that getBoolean or getString needs is missing or has the
                // wrong type.
                e.printStackTrace();
                new android.app.AlertDialog.Builder(ByStanderProactivePreviewActivity.this)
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
            // Reuses the dialog across submissions instead of creating a new one each time.
            if (progressDialog== null) {
                progressDialog = new ProgressDialog(ByStanderProactivePreviewActivity.this);
                progressDialog.setMessage("Submitting...");
            }
            progressDialog.show();
        }
    }
}
