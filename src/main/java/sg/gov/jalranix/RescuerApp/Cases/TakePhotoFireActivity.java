/*
 * Lets a responder take up to three photos of a fire case and choose how the fire was put out,
 * then uploads both to the case. Each tile stores its slot key as the shared ReportCache's current
 * key before opening the picture screen, and onResume reads cached bitmaps for the same keys back
 * into the tiles. The extinguishment method comes either from the launching intent or through
 * showResourceUsed, and it fills the fields that SubmitTask sends. Submitting gathers only the
 * slots that have cached bytes, uploads them off the main thread behind a progress dialog, and on
 * success clears the cache and returns to MainActivity.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ResponderApi;
import base.BaseActivity;
import app.choice.ChooseOptionDialog;
import app.common.ReportCache;
import app.common.Logger;
import app.model.MediaUpload;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.TakePictureActivity;

public class TakePhotoFireActivity extends BaseActivity {

  private RelativeLayout imageLayout1;
  private RelativeLayout imageLayout2;
  private RelativeLayout imageLayout3;
  private TextView titleText, nextText;
  private ImageButton closeButton;
  private RelativeLayout dropdownLayout;
  /**
   * Kept as a string from the intent extra; it is parsed to an int only when the request is built.
   */
  private String caseId;
  /**
   * String form of the 1-based position in extinguishOptions; null or empty blocks submission.
   */
  private String resourceUsedId;
  private String resourceUsedOthers;
  /**
   * Label of the current choice, passed back to the dialog so it can show what is already chosen.
   */
  private String selectedMethod;

  private ProgressDialog progressDialog;
  /**
   * Set to -1 when the intent has no usable value; any positive value means the method was preset
   * and the dropdown is locked.
   */
  private Integer resourceUsedNumber;

  /**
   * The slot key becomes the cache's current key before the picture screen starts; the same three
   * key strings are read back in onResume and at submit.
   */
  private void openCamera(String storeKey) {
    Intent intent = new Intent(this, TakePictureActivity.class);
    ReportCache.getInstance().setCurrentKey(storeKey);
    startActivity(intent);
  }

  private void bindListeners() {
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaving the screen also empties every cached slot, so the next case starts with no
        // photos.
        finish();
        ReportCache.getInstance().clearAll();
      }
    });
    imageLayout1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openCamera("relativeLayoutImage1");
      }
    });
    imageLayout2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openCamera("relativeLayoutImage2");
      }
    });
    imageLayout3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openCamera("relativeLayoutImage3");
      }
    });

    // Make the image tiles square once their width is known
    imageLayout1.post(new Runnable() {
      @Override
      public void run() {
        // post defers this until after layout, when getWidth is no longer zero; all three tiles
        // share one params object, so each gets a height equal to the first tile's width.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ViewGroup.LayoutParams params = imageLayout1.getLayoutParams();
            params.height = imageLayout1.getWidth();
            imageLayout1.setLayoutParams(params);
            imageLayout2.setLayoutParams(params);
            imageLayout3.setLayoutParams(params);
          }
        });
      }
    });
    dropdownLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog receives the current selection and its "others" text; showResourceUsed is the
        // public entry that stores a new choice on this activity.
        Dialog dialog = new ChooseOptionDialog(TakePhotoFireActivity.this,
            "Select Extinguishment Method:", "Cancel", extinguishOptions, selectedMethod, resourceUsedOthers);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
      }
    });

    nextText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A method must be chosen before anything is sent; the empty OK handler only dismisses the
        // alert.
        if (resourceUsedId == null || resourceUsedId.equals("")) {
          new AlertDialog.Builder(TakePhotoFireActivity.this)
          .setMessage("Please indicate your fire extinguishment mode before submission")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
          }).show();
          return;
        }
        List<MediaUpload> photos = new ArrayList<MediaUpload>();
        // A slot counts only when the cache holds bytes for its key; its label and location are
        // read under the same key.
        for (int i = 1; i <= 3; i++) {
          String key = "relativeLayoutImage" + i;
          if (ReportCache.getInstance().getBytes(key) != null) {
            String label = ReportCache.getInstance().getText(key);
            Location location = ReportCache.getInstance().getLocation(key);
            photos.add(new MediaUpload("image/jpeg", key, label, location));
          }
        }

        // With no photos the user must confirm sending the method alone; otherwise the upload
        // starts at once.
        if (photos.size() == 0) {
          new AlertDialog.Builder(TakePhotoFireActivity.this)
          .setTitle("Alert")
          .setMessage("No photos/video submitted. Confirm?")
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          }).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              (new SubmitTask(photos)).execute();
            }
          })
          .create()
          .show();
        } else {
          (new SubmitTask(photos)).execute();
        }

      }
    });
  }

  private void bindViews() {
    imageLayout1 = findViewById(R.id.relativeLayoutImage1);
    imageLayout2 = findViewById(R.id.relativeLayoutImage2);
    imageLayout3 = findViewById(R.id.relativeLayoutImage3);
    closeButton = findViewById(R.id.imageButtonLeft);
    titleText = findViewById(R.id.textViewTitle);
    dropdownLayout = findViewById(R.id.relativeLayoutDropdown);
    nextText = findViewById(R.id.textViewNext);
    reasonText = findViewById(R.id.textViewReason);

  }
  /**
   * Order matters: a preset id N selects entry N-1, so "3" maps to "Containers of water".
   */
  private List<String> extinguishOptions = Arrays.asList(new String[] { "Fire Extinguisher", "Drencher System", "Containers of water", "Hosereel", "Fire burnt itself out", "Others:"});
  private TextView reasonText;

  private void initLabels() {
    titleText.setText("CASE");
    setLayoutLabel(imageLayout1, "Overview of scene");
    setLayoutLabel(imageLayout2, "Burnt area");
    setLayoutLabel(imageLayout3, "Item(s) on fire");

    // A preset method from the intent cannot be changed here.
    if (resourceUsedNumber != null && resourceUsedNumber  > 0) {
      dropdownLayout.setEnabled(false);
    }
  }

  private void setLayoutLabel( RelativeLayout layout, String text) {
    TextView labelView = layout.findViewById(R.id.textViewText);
    labelView.setText(text);
  }

  /**
   * Does nothing when no bitmap is cached, so an empty tile keeps its layout default; the close
   * icon drops the cached bitmap and hides the preview again.
   */
  private void refreshPreview(final String key, final RelativeLayout layout) {
    Bitmap bitmap = ReportCache.getInstance().getBitmap(key);
    if (bitmap != null) {
      ImageView imgView = layout.findViewById(R.id.imageViewPreview);
      imgView.setImageBitmap(bitmap);
      layout.findViewById(R.id.imageViewClose).setVisibility(View.VISIBLE);
      layout.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ReportCache.getInstance().putBitmap(key, null);
          ImageView imgView = layout.findViewById(R.id.imageViewPreview);
          imgView.setImageBitmap(null);
          layout.findViewById(R.id.imageViewClose).setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Shows the label and the free text together, e.g. "Others:" with "Shed" gives "Others: Shed"; a
   * null others leaves a trailing space after the label.
   */
  public void showResourceUsed(String text, String value, String others) {
    reasonText.setText(MessageFormat.format("{0} {1}", text, others == null ? "" : others));

    selectedMethod = text;
    resourceUsedId = value;
    resourceUsedOthers = others;
  }

  /**
   * Runs the upload on a background thread; the progress dialog and result alerts run on the UI
   * thread.
   */
  private class SubmitTask extends AsyncTask<Boolean, Void, JSONObject> {
    private List<MediaUpload> photos;

    public SubmitTask(List<MediaUpload> photos)
    {
      this.photos = photos;
    }

    @Override
    protected JSONObject doInBackground(Boolean... values) {
      ResponderApi api = new ResponderApi(TakePhotoFireActivity.this);
      JSONObject data = new JSONObject();
      try {
        // putOpt skips null values, so a missing case id leaves CaseID out of the request
        // entirely.
        data.putOpt("CaseID", (caseId != null ? Integer.parseInt(caseId) : null));
        data.putOpt("ResourceUsedID", resourceUsedId);
        // An empty string instead of null keeps the ResourceUsedOthers key present in every
        // request.
        data.putOpt("ResourceUsedOthers", resourceUsedOthers != null ? resourceUsedOthers : "");
        return  api.submitMediaToCase(data, photos);
      } catch (JSONException e) {
      }
      // Reached only when building the JSON fails; onPostExecute shows the general error for a
      // null result.
      return null;
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      try {
        if(result != null) {
          // On success the alert cannot be cancelled, so leaving is only through OK, which clears
          // the cache and returns to MainActivity with the back stack above it cleared.
          if (result.getBoolean("success")){
            new AlertDialog.Builder(TakePhotoFireActivity.this)
            .setTitle("Alert!")
            .setMessage(result.getString("message"))
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {

                // Clear the photo store
                ReportCache.getInstance().clearAll();

                // Return to home screen
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
              }
            })
            .show();
          } else {
            // On failure the server's "exception" text is shown; OK leaves the screen only when
            // "needCloseView" is true, and a missing flag is caught and logged.
            new AlertDialog.Builder(TakePhotoFireActivity.this)
            .setTitle("Alert!")
            .setMessage(result.getString("exception"))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                try {
                  boolean needCloseView = result.getBoolean("needCloseView");
                  if (needCloseView) {
                    // Clear the photo store
                    ReportCache.getInstance().clearAll();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                  }

                } catch (JSONException e) {
                  Logger.logError("Exception TakePhotoFireActivity");
                }
              }
            })
            .show();
          }
        } else {
          new AlertDialog.Builder(TakePhotoFireActivity.this)
          .setTitle("Alert!")
          .setMessage("General Exception occur!")
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
          }).show();
        }
      } catch (JSONException e) {
        e.printStackTrace();
        new AlertDialog.Builder(TakePhotoFireActivity.this)
        .setTitle("Alert!")
        .setMessage("General Exception occur!")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).show();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog is built once and reused by later submissions from this activity.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(TakePhotoFireActivity.this);
        progressDialog.setMessage("Submitting...");
      }
      progressDialog.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_take_photo);

    bindViews();
    if (getIntent() != null) {
      caseId = getIntent().getStringExtra("TAG_CASE_ID");
      String usedIdExtra = getIntent().getStringExtra("TAG_RESOURCE_USED_ID");
      // An absent or empty extra becomes -1; e.g. "2" becomes 2 and selects "Drencher System" with
      // value "2".
      resourceUsedNumber = usedIdExtra != null && !usedIdExtra.equals("") ? Integer.valueOf(usedIdExtra): -1 ;
      if (resourceUsedNumber>0){
        showResourceUsed(extinguishOptions.get(resourceUsedNumber-1),
            String.valueOf(resourceUsedNumber), getIntent().getStringExtra("TAG_RESOURCE_USED_OTHERS"));
      }
    }

    initLabels();
    bindListeners();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs again after the picture screen closes, so a newly taken photo appears in its tile.
    refreshPreview("relativeLayoutImage1", imageLayout1);
    refreshPreview("relativeLayoutImage2", imageLayout2);
    refreshPreview("relativeLayoutImage3", imageLayout3);
  }
}
