/*
 * Builds one settings page of the rescuer's More screen, chosen by the TAG_PROFILE_TYPE argument:
 * onCreateView inflates every card, hides the account-dependent ones, wires click handlers and
 * then shows only the cards for that profile type. Preferences from EncryptedPrefs are both where
 * the displayed values come from and where dialog choices are written. Notification toggles write
 * a boolean pref and then push the whole profile through UpdateProfileTask, travel mode goes
 * through UpdateTravelModeTask, and subscription-location edits come back through
 * onLocationUpdated, which sends all three slots via LocationUpdateTask. Whether the user is
 * anonymous is known only after LoadRescuerIdTask finishes, so updateProfileView adjusts the
 * profile rows afterwards. Sub-page navigation and title changes take effect only when the host is
 * a MoreActivity.
 */
package app.rescuer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.api.ResponderApi;
import app.common.ConnectivityLimiter;
import app.common.ReportCache;
import app.model.ApiResponse;
import app.model.LocationSubscription;
import app.navigation.PageFragment;
import listener.LocationUpdateListener;
import app.rescuer.tasks.LocationUpdateTask;
import types.CaseTypes;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.LocationWebActivity;
import sg.gov.jalranix.RescuerApp.LoginRescuer;
import sg.gov.jalranix.RescuerApp.MoreActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.SoundActivity;
import sg.gov.jalranix.RescuerApp.TutorialCoachMarks;
import sg.gov.jalranix.rescuer.widget.MoreItemType1;
import sg.gov.jalranix.rescuer.widget.MoreItemType2;

/**
 * Registered in onCreateView as the listener of the three subscription-location rows, so their
 * edits arrive in onLocationUpdated.
 */
public class SettingsTabFragment extends PageFragment implements LocationUpdateListener {

    /**
     * Selects which cards this instance shows. It is read from the argument ordinal in
     * onCreateView and also becomes the action-bar title in onResume.
     */
    private MoreActivity.ProfileType profileType;
    private RelativeLayout singpassLoginLayout;
    private LinearLayout receiveNotificationsLayout;
    /**
     * Copy of the id2 preference, filled in by LoadRescuerIdTask. A value of "-1" marks an
     * anonymous user, and updateProfileView must not run before this field is set.
     */
    private String rescuerId;
    /**
     * Created lazily and reused by showErrorDialog, so the fragment keeps a single error dialog.
     */
    private AlertDialog errorDialog;
    String rescuerName;
    String modeLabel;
    /**
     * Category 2 never gets the travel-mode row; see updateProfileView.
     */
    int rescuerCategory;
    /**
     * A value of 0 means no mode is stored, and the mode text is then left as laid out. Other
     * values go through getModeName.
     */
    int rescuerMode;

    private MoreItemType1 medicalItem;
    private MoreItemType1 fireItem;
    private MoreItemType1 firstMediaItem;
    private MoreItemType1 emailItem;
    private MoreItemType1 smsItem;
    private MoreItemType1 bypassSilentItem;
    private ImageView locationInfoIcon;
    private MoreItemType2 locationItem1, locationItem2, locationItem3;
    TextView mobileText;


    /**
     * Each card is shown or hidden per profile type. onCreateView hides the account cards first,
     * and the switch later re-shows only the group for profileType.
     */
    private CardView linksAccountCard, notificationsCard, bypassSilentCard,
            subscriptionLocationCard, profileCard, soundCard, aboutCard, supportCard;
    private ImageView authInfoIcon;

    /**
     * Shared by every ConnectivityTestTask run; created on the first run and reused after that.
     */
    private ProgressDialog progressDialog;
    private TextView sendDiagnosticText;
    private TextView connectivityTestText;
    private TextView vulnerabilityText;


    /**
     * Encrypted preferences shared by every handler. They are the read source for the displayed
     * values and the store for dialog choices.
     */
    SharedPreferences prefs;

    /**
     * Starts true and is accurate only once updateProfileView has run after LoadRescuerIdTask.
     * onSecondaryTabSelected relies on it to decide whether to refresh the email.
     */
    boolean isAnonymous = true;
    TextView signupText;

    private View fireDivider, firstMediaDivider;

    ScrollView scrollView;

    View rootView;

    TextView nameText, emailText, modeText, feedbackText, helpText;
    View profileNameRow, profileMobileRow, profileModeRow, profileEmailRow;
    View beforeModeView;
    /**
     * Index 0 maps to travel mode id 1 and index 1 to id 2 in showTravelModeDialog. The padding
     * spaces are part of the shown labels.
     */
    final CharSequence[] travelModeOptions = {" Walking ", " Driving "};
    /**
     * Set by the travel-mode dialog before UpdateTravelModeTask starts. The task reads it on the
     * background thread and again in onPostExecute.
     */
    int travelModeId;

    TextView relevantSkillsText;

    /**
     * The host activity, cast in onAttach; it is told after each successful travel-mode upload.
     */
    TravelModeListener travelModeListener;

    /**
     * Implemented by the host activity and invoked from UpdateTravelModeTask.onPostExecute only
     * when the upload succeeded.
     */
    public interface TravelModeListener {
        void onTravelModeUpdated();
    }

    /**
     * Fails fast with ClassCastException when the host does not implement TravelModeListener, so
     * travelModeListener is non-null for the rest of the fragment's life.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            travelModeListener = (TravelModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnTravelModeChangedListner");
        }
    }

    /**
     * Scratch holder for the last split location string. openLocationPicker clears it and then
     * replaces the array with the split result.
     */
    private String [] locationCoordinates = new String [2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs stays null when the activity is missing or EncryptedPrefs returns null.
        // onCreateView and most handlers use it without a check, so both must be available by this
        // point.
        if (getActivity() != null && EncryptedPrefs.getPreferences(getActivity()) != null) {
            prefs = EncryptedPrefs.getPreferences(getActivity());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_tab, container, false);
        // The argument holds an ordinal of ProfileType. A missing argument bundle or an
        // out-of-range value throws here, before any view is wired.
        profileType = MoreActivity.ProfileType.values()[getArguments().getInt("TAG_PROFILE_TYPE")];

        scrollView = rootView.findViewById(R.id.sv_more);
        profileNameRow = rootView.findViewById(R.id.ll_profile_name);
        profileMobileRow = rootView.findViewById(R.id.ll_profile_mobile);
        profileModeRow = rootView.findViewById(R.id.ll_profile_mode);
        profileEmailRow = rootView.findViewById(R.id.ll_profile_email);

        nameText = rootView.findViewById(R.id.tv_profile_name);
        mobileText = rootView.findViewById(R.id.tv_profile_mobile);
        emailText = rootView.findViewById(R.id.tv_profile_email);
        beforeModeView = rootView.findViewById(R.id.view_before_mode);
        modeText = rootView.findViewById(R.id.tv_profile_mode);

        singpassLoginLayout = rootView.findViewById(R.id.relativeLayoutSingpassLogin);

        // The travel-mode row starts hidden; updateProfileView shows it only for verified users
        // whose category is not 2.
        beforeModeView.setVisibility(View.GONE);
        profileModeRow.setVisibility(View.GONE);

        fireDivider = rootView.findViewById(R.id.lineFire);
        firstMediaDivider = rootView.findViewById(R.id.lineFirstNotification);
        receiveNotificationsLayout = rootView.findViewById(R.id.receiveNotifications);
        feedbackText = rootView.findViewById(R.id.textview_feedback);
        helpText = rootView.findViewById(R.id.textview_help);
        signupText = rootView.findViewById(R.id.textview_signup);

        fireItem = (MoreItemType1) rootView.findViewById(R.id.fireNotification);
        firstMediaItem = (MoreItemType1) rootView.findViewById(R.id.firstMediaSubmittedNotification);
        emailItem = (MoreItemType1) rootView.findViewById(R.id.emailSubscriptionNotification);
        medicalItem = (MoreItemType1) rootView.findViewById(R.id.medicalNotification);
        smsItem = (MoreItemType1) rootView.findViewById(R.id.smsNotification);
        bypassSilentItem = (MoreItemType1) rootView.findViewById(R.id.bypassSilentModeStatus);
        locationInfoIcon = rootView.findViewById(R.id.locationInfo);
        locationItem1 = (MoreItemType2) rootView.findViewById(R.id.subscriptionLocation1);
        locationItem2 = (MoreItemType2) rootView.findViewById(R.id.subscriptionLocation2);
        locationItem3 = (MoreItemType2) rootView.findViewById(R.id.subscriptionLocation3);

        relevantSkillsText = rootView.findViewById(R.id.textViewRelevantSkills);

        linksAccountCard = rootView.findViewById(R.id.cardViewLinksAccount);
        notificationsCard = rootView.findViewById(R.id.cardViewReceivedNotification);
        bypassSilentCard = rootView.findViewById(R.id.cardViewBypassSilentMode);
        subscriptionLocationCard = rootView.findViewById(R.id.cardSubscriptionLocation);
        profileCard = rootView.findViewById(R.id.profileSegment);
        soundCard = rootView.findViewById(R.id.cardview_notifications);
        supportCard = rootView.findViewById(R.id.supportSegment);
        aboutCard = rootView.findViewById(R.id.aboutSegment);
        authInfoIcon = rootView.findViewById(R.id.imageViewAuthInfo);
        sendDiagnosticText = rootView.findViewById(R.id.textViewSendDiagnosticReport);
        connectivityTestText = rootView.findViewById(R.id.textViewConnectivityTesting);
        vulnerabilityText = rootView.findViewById(R.id.tv_report_vulnerability);

        // An id2 of "-1" is the anonymous account, which also loses the skills link, the name row,
        // the notification toggles and the connectivity test. Both branches hide the four account
        // cards; the switch further down re-shows only those matching profileType.
        if (prefs.getString("id2", "").equals("-1")) {
            linksAccountCard.setVisibility(View.GONE);
            notificationsCard.setVisibility(View.GONE);
            bypassSilentCard.setVisibility(View.GONE);
            subscriptionLocationCard.setVisibility(View.GONE);
            relevantSkillsText.setVisibility(View.GONE);
            receiveNotificationsLayout.setVisibility(View.GONE);
            profileNameRow.setVisibility(View.GONE);
            connectivityTestText.setVisibility(View.GONE);
        } else {
            linksAccountCard.setVisibility(View.GONE);
            notificationsCard.setVisibility(View.GONE);
            bypassSilentCard.setVisibility(View.GONE);
            subscriptionLocationCard.setVisibility(View.GONE);
            receiveNotificationsLayout.setVisibility(View.VISIBLE);
        }

        // Opens LoginRescuer with IS_SINGPASS_LOGIN set to true. signupText in updateProfileView
        // opens the same screen without that extra.
        singpassLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginRescuer.class);
                intent.putExtra("IS_SINGPASS_LOGIN", true);
                startActivity(intent);
            }
        });

        // Each toggle handler funnels into showNotificationDialog with its own preference key.
        // Adding a toggle therefore means a key here, a setValues call below and a field in
        // UpdateProfileTask's JSON.
        medicalItem.setOnClickListener(v -> openMedicalAlert(v));
        smsItem.setOnClickListener(v -> openSmsAlert(v));
        bypassSilentItem.setOnClickListener(v -> chooseCriticalAlert(v));
        fireItem.setOnClickListener(v -> chooseFireAlert(v));
        firstMediaItem.setOnClickListener(v -> chooseFirstMediaAlert(v));
        emailItem.setOnClickListener(v -> chooseEmailSubscription(v));
        locationInfoIcon.setOnClickListener(v -> showLocationInfoTip(v));
        locationItem1.setOnClickListener(v -> openSubscriptionLocation1(v));
        locationItem2.setOnClickListener(v -> openSubscriptionLocation2(v));
        locationItem3.setOnClickListener(v -> openSubscriptionLocation3(v));
        authInfoIcon.setOnClickListener(v -> showAuthInfoTip(v));
        // The info icons get both a tooltip handler and a content description, so screen readers
        // can announce them.
        fireItem.getImageViewInfo().setOnClickListener(v -> showFireInfoTip(v));
        fireItem.getImageViewInfo().setContentDescription(this.getString(R.string.fire_notification_info_description));
        emailItem.getImageViewInfo().setOnClickListener(v -> showEmailInfoTip(v));
        emailItem.getImageViewInfo().setContentDescription(this.getString(R.string.email_subscription_info_description));
        bypassSilentItem.getImageViewInfo().setOnClickListener(v -> showBypassSilentTip(v));
        bypassSilentItem.getImageViewInfo().setContentDescription(this.getString(R.string.bypass_silent_info_description));
        connectivityTestText.setOnClickListener(v -> runConnectivityTest(v));
        sendDiagnosticText.setOnClickListener(v -> openDiagnosticReport(v));


        final TextView selectToneText = rootView.findViewById(R.id.textview_selecttone);
        final TextView selectVibrateText = rootView.findViewById(R.id.textview_selectvibrate);
        final TextView selectLedText = rootView.findViewById(R.id.textview_selectled);
        final TextView selectPopupText = rootView.findViewById(R.id.textview_selectpopup);

        // Each lookup falls back to the other key and finally to an empty string. The tone prefers
        // the user's pick, and the fallback title prefers the default URI.
        Ringtone ringTone = RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("userPrefRingtoneUri", prefs.getString("prefsDefaultUri", ""))));
        Ringtone defaultRingTone = RingtoneManager.getRingtone(getActivity(), Uri.parse(prefs.getString("prefsDefaultUri", prefs.getString("userPrefRingtoneUri", ""))));
        String ringToneTitle = "";
        String defaultRingToneTitle = "";

        ringToneTitle = ringTone.getTitle(getActivity());
        defaultRingToneTitle = defaultRingTone.getTitle(getActivity());

        // An empty title or the platform's "unknown ringtone" label means the user's URI did not
        // resolve to a named tone, so the default tone's title is shown instead.
        if (ringToneTitle.equals("") || ringToneTitle.equalsIgnoreCase("unknown ringtone")) {
            selectToneText.setText(defaultRingToneTitle);
        } else {
            selectToneText.setText(ringToneTitle);
        }


        // When nothing is stored the rows show Long vibration, LED On and popup On. The dialogs
        // below write these same keys.
        selectVibrateText.setText(prefs.getString("userVibration", "Long"));

        selectLedText.setText(prefs.getString("userLed", "On"));

        selectPopupText.setText(prefs.getString("userPopup", "On"));

        relevantSkillsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open relevant skills
                openRelevantSkills();
            }
        });

        rootView.findViewById(R.id.layout_tone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open Ringtone picker
                openRingtonePicker();
            }
        });

        rootView.findViewById(R.id.layout_led).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLedDialog();
            }
        });

        rootView.findViewById(R.id.layout_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupDialog();
            }
        });

        rootView.findViewById(R.id.layout_vibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVibrationDialog();
            }
        });

        rootView.findViewById(R.id.textview_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("FAQ", "https://faq.exampleorg.example/explorefaq.aspx?Category=41183");
            }
        });

        rootView.findViewById(R.id.textview_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("Privacy Policy", "file:///android_asset/privacy.html");
            }
        });

        rootView.findViewById(R.id.textview_tou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("Terms of Use", "file:///android_asset/terms.html");
            }
        });

        // These are read before LoadRescuerIdTask starts, so updateProfileView, which runs in that
        // task's onPostExecute, sees them.
        rescuerName = prefs.getString("rescuerName", "");
        rescuerCategory = prefs.getInt("rescuerCategory", 0);
        rescuerMode = prefs.getInt("rescuerMode", 0);

        // Runs asynchronously, so the profile rows are finished later in updateProfileView, after
        // onCreateView has returned.
        new LoadRescuerIdTask().execute();

        // An empty stored mobile number leaves the layout's own text in place.
        if (!prefs.getString("rescuerMobile", "").equals("")) {
            mobileText.setText(prefs.getString("rescuerMobile", ""));
        }

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("Feedback", "https://www.exampleorg.example/home/feedback-form");
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), TutorialCoachMarks.class);
                startActivity(i);
            }
        });
        vulnerabilityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("Report Vulnerability", "https://security.exampleorg.example/report_vulnerability");
            }
        });

        profileNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileField("Name");
            }
        });

        profileMobileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileField("Mobile No.");
            }
        });

        profileEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileField("Email Address");
            }
        });

        // The builder is created once, when this listener is built during onCreateView, and is
        // reused on every click. showTravelModeDialog re-applies the title and items each time.
        profileModeRow.setOnClickListener(new View.OnClickListener() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            @Override
            public void onClick(View v) {
                showTravelModeDialog(builder);
            }
        });

        rootView.findViewById(R.id.textview_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The links page is pushed with a fixed title, used both as its argument and as
                // the action-bar title.
                PageFragment linksFragment = new LinksFragment();
                Bundle args = new Bundle();
                args.putString("title", "Links to Home Team Dept");
                linksFragment.setArguments(args);
                showFragment(linksFragment, "Links to Home Team Dept");
            }
        });

        // Each row's On/Off label comes from getAlertState, so a key that was never written reads
        // as Off.
        medicalItem.setValues(this.getString(R.string.medical_cardiac_arrest), getAlertState("rescuerCardiacAlert"));
        fireItem.setValues(this.getString(R.string.fire_case), getAlertState("rescuerFireAlert"));
        firstMediaItem.setValues(this.getString(R.string.fire_media_notification), getAlertState("rescuerFirstMediaNotification"));
        emailItem.setValues(this.getString(R.string.email_subscription), getAlertState("rescuerEmailSubscriptionNotification"));
        fireItem.setImageViewInfoVisibility(View.VISIBLE);
        emailItem.setImageViewInfoVisibility(View.VISIBLE);
        bypassSilentItem.setValues(this.getString(R.string.bypass_silentMode), getAlertState("rescuerCriticalAlert"));
        bypassSilentItem.setImageViewInfoVisibility(View.VISIBLE);

        // Each slot is first bound from the GeoLocationN prefs. onResume may rebind it from
        // ReportCache when that cache holds a subscription under the same key.
        locationItem1.setUpdateSubscriptionLocationListener(this);
        locationItem1.bindNewLocation(getContext(), "subscriptionLocation1", getPrefString("GeoLocation1Name"), getPrefString("GeoLocation1"), getPrefBoolean("GeoLocation1Status"));

        locationItem2.setUpdateSubscriptionLocationListener(this);
        locationItem2.bindNewLocation(getContext(), "subscriptionLocation2", getPrefString("GeoLocation2Name"), getPrefString("GeoLocation2"), getPrefBoolean("GeoLocation2Status"));

        locationItem3.setUpdateSubscriptionLocationListener(this);
        locationItem3.bindNewLocation(getContext(), "subscriptionLocation3", getPrefString("GeoLocation3Name"), getPrefString("GeoLocation3"), getPrefBoolean("GeoLocation3Status"));

        smsItem.setValues(this.getString(R.string.sms_notification), getAlertState("rescuerSMSAlert"));

        // Only the cards of the matching case become visible, and Notifications shows three
        // together. For anonymous users, updateProfileView later hides cardview_notifications,
        // which is soundCard, even on the Sound page.
        switch (profileType) {
            case Profile:
                profileCard.setVisibility(View.VISIBLE);
                break;
            case Link_Account:
                linksAccountCard.setVisibility(View.VISIBLE);
                break;
            case Sound:
                soundCard.setVisibility(View.VISIBLE);
                break;
            case Notifications:
                notificationsCard.setVisibility(View.VISIBLE);
                bypassSilentCard.setVisibility(View.VISIBLE);
                subscriptionLocationCard.setVisibility(View.VISIBLE);
                break;
            case Support:
                supportCard.setVisibility(View.VISIBLE);
                break;
            case About:
                aboutCard.setVisibility(View.VISIBLE);
                // The about page is a local asset whose $version and $lastUpdated placeholders are
                // filled in before loading. The asset base URL keeps relative links inside the
                // asset folder working.
                WebView v = rootView.findViewById(R.id.webview);
                try {
                    InputStream in = getActivity().getAssets().open("about.html");
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);             in.close();
                    String html = new String(buffer);
                    html = html.replace("$version", "3.9.4");
                    html = html.replace("$lastUpdated", getString(R.string.updated_date));
                    v.loadDataWithBaseURL("file:///android_asset/about.html", html, "text/html", "UTF-8", "");

                } catch (IOException e) {
                    v.loadUrl("file:///android_asset/about.html");
                }
                break;
        }
        // Runs after the switch so it can hide rows even inside a card the switch just made
        // visible.
        hideUnavailableItems();

        return rootView;
    }

    /**
     * Returns an empty string for a missing key, which the location code treats as no saved
     * location.
     */
    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * A missing key reads as false, so an unsaved slot is bound as inactive.
     */
    public boolean getPrefBoolean(String key) {
        return prefs.getBoolean(key,false);
    }

    /**
     * Passes the chosen slot key to LocationWebActivity and hands over the starting point through
     * prefs instead of the intent. The stored value is expected as "lat,long": for example,
     * "1.3,103.8" gives 1.3f and 103.8f. A value with no comma has no second element to read.
     */
    private void openLocationPicker (String locationKey, String preference) {
        Intent intent = new Intent(getContext(), LocationWebActivity.class);
        intent.putExtra("locationKey", locationKey);

        Arrays.fill(locationCoordinates, null);
        if(!getPrefString(preference).equals("")){
            String location = getPrefString(preference);
            locationCoordinates = splitCoordinates(location);
            prefs.edit().putFloat("mapTempLocationLat", Float.valueOf(locationCoordinates [0])).apply();
            prefs.edit().putFloat("mapTempLocationLong", Float.valueOf(locationCoordinates [1])).apply();
        }else{
            // With no saved location, both temp keys get -9999.0f, which is the value the picker
            // receives for an empty slot.
            prefs.edit().putFloat("mapTempLocationLat", -9999.0f).apply();
            prefs.edit().putFloat("mapTempLocationLong", -9999.0f).apply();
        }

        startActivity(intent);

    }

    /**
     * A plain comma split with no trimming or count check; the caller reads indices 0 and 1.
     */
    private String [] splitCoordinates(String coordinates){
        return coordinates.split(",");
    }

    /**
     * Slots 1 to 3 each pair the subscriptionLocationN key, used by ReportCache and the rows, with
     * the GeoLocationN pref that holds the stored coordinates.
     */
    private void openSubscriptionLocation1 (View view) {
        openLocationPicker("subscriptionLocation1", "GeoLocation1");
    }

    private void openSubscriptionLocation2 (View view) {
        openLocationPicker("subscriptionLocation2", "GeoLocation2");
    }

    private void openSubscriptionLocation3 (View view) {
        openLocationPicker("subscriptionLocation3", "GeoLocation3");
    }

    /**
     * Like the other page openers, this relies on showFragment, which does nothing unless the host
     * is a MoreActivity.
     */
    private void openDiagnosticFragment(){
        PageFragment diagnosticFragment = new SendDiagnosticFragment();
        Bundle b = new Bundle();
        b.putString("title", this.getString(R.string.send_diagnostic_report));
        diagnosticFragment.setArguments(b);
        showFragment(diagnosticFragment, this.getString(R.string.send_diagnostic_report));
    }

    /**
     * The field string is passed as given. The row handlers supply "Name", "Mobile No." or "Email
     * Address".
     */
    private void openProfileField(String field){
        PageFragment fieldFragment = new ProfileFragment();
        Bundle b = new Bundle();
        b.putString("title", "Profile");
        b.putString("field", field);
        fieldFragment.setArguments(b);
        showFragment(fieldFragment, "Profile");
    }

    private void openRelevantSkills(){
        PageFragment fieldFragment = new ProfileSkillsFragment();
        Bundle b = new Bundle();
        b.putString("title", "Relevant Skills");
        fieldFragment.setArguments(b);
        showFragment(fieldFragment, "Relevant Skills");
    }

    /**
     * Only hides rows and never shows them, so a flag turned on later needs a rebuilt view.
     */
    public void hideUnavailableItems(){
        if (!AppPrefs.getInstance().isNeedToShowFire()) {
            fireItem.setVisibility(View.GONE);
            fireDivider.setVisibility(View.GONE);
        }
        // showMediaSubmitted defaults to false, so the first-media row stays hidden unless that
        // pref was set.
        if (!prefs.getBoolean("showMediaSubmitted", false)) {
            firstMediaItem.setVisibility(View.GONE);
            firstMediaDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Choice index 0 becomes id 1 and any other index becomes id 2, which matches getModeName
     * mapping 2 to Driving.
     */
    private void showTravelModeDialog(AlertDialog.Builder builder){
        builder.setTitle("Are you Walking or Driving?")
                .setItems(travelModeOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (0 == which) {
                            travelModeId=1;
                        } else {
                            travelModeId=2;
                        }
                        // The selection is held only in travelModeId. The displayed mode changes
                        // only after the upload reports success.
                        new UpdateTravelModeTask().execute();

                    }
                });
        builder.show();
    }

    /**
     * Every web page opens inside WebPageFragment with the loading flag set, and the title doubles
     * as the action-bar title.
     */
    private void openWebPage(String title, String url){
        WebPageFragment webFragment = new WebPageFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        b.putBoolean("isWithLoading", true);
        webFragment.setArguments(b);
        showFragment(webFragment, title);
    }

    /**
     * Does nothing when the fragment is detached or hosted elsewhere, so navigation needs a
     * MoreActivity host.
     */
    private void showFragment(Fragment fragment, String title){
        if (getActivity() != null && getActivity() instanceof MoreActivity) {
            ((MoreActivity)getActivity()).replaceFragment(fragment);
            setTitle(title);
        }
    }

    /**
     * Dialog index and array index match, so LED_STATES[which] is both the label shown and the
     * value written to userLed.
     */
    private void showLedDialog() {

        final String[] LED_STATES = {CaseTypes.LedState.ON.getValue(), CaseTypes.LedState.OFF.getValue()};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("LED Light");

        builder.setItems(LED_STATES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (0 == which) {
                    prefs.edit().putString("userLed", CaseTypes.LedState.ON.getValue()).apply();
                } else {
                    prefs.edit().putString("userLed", CaseTypes.LedState.OFF.getValue()).apply();
                }

                // Looked up from rootView at click time rather than held as a field.
                final TextView selectLedText = rootView.findViewById(R.id.textview_selectled);
                selectLedText.setText(LED_STATES[which]);

                Toast.makeText(getActivity(), "Updated LED Settings: " + LED_STATES[which], Toast.LENGTH_SHORT).show();
            }
        });

        builder.show();

    }

    /**
     * Uses the same On/Off pattern as the LED dialog and writes userPopup, which the initial text
     * reads with a default of On.
     */
    private void showPopupDialog() {

        final String[] POPUP_STATES = {CaseTypes.PopupState.ON.getValue(), CaseTypes.PopupState.OFF.getValue()};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Popup Notifications");

        builder.setItems(POPUP_STATES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (0 == which) {
                    prefs.edit().putString("userPopup", CaseTypes.PopupState.ON.getValue()).apply();
                } else {
                    prefs.edit().putString("userPopup", CaseTypes.PopupState.OFF.getValue()).apply();
                }

                final TextView selectPopupText = rootView.findViewById(R.id.textview_selectpopup);
                selectPopupText.setText(POPUP_STATES[which]);

                Toast.makeText(getActivity(), "Updated Popup Settings: " + POPUP_STATES[which], Toast.LENGTH_SHORT).show();

            }
        });

        builder.show();

    }

    /**
     * Offers three choices: index 0 is Long, 1 is Short and anything else is Off. The two
     * vibrating choices play a preview before saving.
     */
    private void showVibrationDialog() {

        final String[] VIBRATION_STATES = {CaseTypes.VibrationState.LONG.getValue(), CaseTypes.VibrationState.SHORT.getValue(), CaseTypes.VibrationState.OFF.getValue()};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Vibration");

        builder.setItems(VIBRATION_STATES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The pattern arrays are delay-then-buzz in milliseconds, and repeat -1 plays them
                // once. Long waits 1000 ms and buzzes 1000 ms; Short waits 500 ms and buzzes 100
                // ms.
                if (0 == which) {
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{1000, 1000}, -1);
                    prefs.edit().putString("userVibration", CaseTypes.VibrationState.LONG.getValue()).apply();
                } else if (1 == which){
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{500, 100 }, -1);
                    prefs.edit().putString("userVibration", CaseTypes.VibrationState.SHORT.getValue()).apply();
                } else {
                    // Choosing Off plays no preview.
                    prefs.edit().putString("userVibration", CaseTypes.VibrationState.OFF.getValue()).apply();
                }

                final TextView selectVibrationText = rootView.findViewById(R.id.textview_selectvibrate);
                selectVibrationText.setText(VIBRATION_STATES[which]);

                Toast.makeText(getActivity(), "Updated Vibration Settings: " + VIBRATION_STATES[which], Toast.LENGTH_SHORT).show();

            }
        });

        builder.show();

    }

    //Show On/Off dialog for a notification preference
    private void showNotificationDialog(String title, final String preference, final View view, final String alias) {

        // The labels come from PopupState, the same On/Off strings that getAlertState returns for
        // the rows.
        final String[] NOTIFICATION_STATES = {CaseTypes.PopupState.ON.getValue(), CaseTypes.PopupState.OFF.getValue()};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        builder.setItems(NOTIFICATION_STATES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Turning the email subscription on is refused with an error dialog while the
                // email text is empty. In that case the preference, the row and the server are
                // left unchanged.
                if (0 == which && "rescuerEmailSubscriptionNotification" == preference && emailText.getText().toString().equals("")) {
                    showErrorDialog("Update Profile Error", "Email field is required in order to receive surveys");
                }
                else {
                    // Index 0 means On. The pref is written before the label, the toast and the
                    // upload.
                    if (0 == which) {
                        prefs.edit().putBoolean(preference, true).apply();
                    } else {
                        prefs.edit().putBoolean(preference, false).apply();
                    }

                    // The value label sits inside the tapped row and is found by its textViewValue
                    // id.
                    TextView valueText = view.findViewById(R.id.textViewValue);
                    valueText.setText(NOTIFICATION_STATES[which]);

                    Toast.makeText(getActivity(), "Updated Notification (" + alias + ") : " + NOTIFICATION_STATES[which], Toast.LENGTH_SHORT).show();

                    // The preference is written before this runs because the task rebuilds the
                    // whole profile from prefs. A failed upload is logged and reported, and the
                    // local setting keeps the new value.
                    new UpdateProfileTask().execute();
                }
            }
        });

        builder.show();

    }

    /**
     * Rebuilds the whole profile from prefs on a background thread and sends it with
     * updateProfile. The Boolean params are not read.
     */
    private class UpdateProfileTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // A detached fragment skips the upload and returns false. onPostExecute then shows
            // nothing because getActivity is null.
            if (getActivity() != null) {
                ResponderApi api = new ResponderApi(getActivity());

                try {
                    JSONObject profileModel = new JSONObject();

                    // Every toggle key is sent each time, so changing one toggle also resends the
                    // others as stored.
                    profileModel.putOpt("Name", prefs.getString("rescuerName", ""));
                    profileModel.putOpt("Mobile", prefs.getString("rescuerMobile", ""));
                    profileModel.putOpt("Email", prefs.getString("rescuerEmail", ""));
                    profileModel.putOpt("KnowsCPR", prefs.getBoolean("rescuerKnowsCPR", false));
                    profileModel.putOpt("KnowsAED", prefs.getBoolean("rescuerKnowsAED", false));
                    profileModel.putOpt("KnowsBasicFirstAid", prefs.getBoolean("rescuerKnowsBasicFirstAid", false));
                    profileModel.putOpt("KnowsBasicFireFighting", prefs.getBoolean("rescuerKnowsBasicFire", false));
                    profileModel.putOpt("CardiacArrestAlert", prefs.getBoolean("rescuerCardiacAlert", false));
                    profileModel.putOpt("FireAlert", prefs.getBoolean("rescuerFireAlert", false));
                    profileModel.putOpt("FirstMediaNotification", prefs.getBoolean("rescuerFirstMediaNotification", false));
                    profileModel.putOpt("EmailSubscription", prefs.getBoolean("rescuerEmailSubscriptionNotification", false));
                    profileModel.putOpt("SMSNotification", prefs.getBoolean("rescuerSMSAlert", false));
                    // singpassVerified is filled from PREFS_RESCUER_IS_SINGPASS_LOGIN, not from
                    // the singpassVerified pref that updateProfileView reads.
                    profileModel.putOpt("singpassVerified", prefs.getBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", false));

                    profileModel.putOpt("CriticalAlert", prefs.getBoolean("rescuerCriticalAlert", false));

                    // The API result is returned as is. Any of the three caught exceptions is
                    // logged and falls through to false.
                    return api.updateProfile(profileModel);

                }
                catch (JSONException e) { ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e); }
                catch (UpdateRequiredException e) { ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e); }
                catch (ApiException e) { ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e); }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Only failures are announced. On success the row label and toast have already
            // changed.
            if (!success && getActivity() != null)
                Toast.makeText(getActivity(), "Updating of profile failed. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a progress dialog while uploading the travel mode held in travelModeId. On success it
     * updates modeText and notifies the host. It does not write rescuerMode to prefs, so
     * onSecondaryTabSelected shows whatever value is stored.
     */
    private class UpdateTravelModeTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog dialog;

        @Override
        protected Boolean doInBackground(Void ...params) {

            ResponderApi api = new ResponderApi(getActivity());

            JSONObject profileModel = new JSONObject();
            try {
                // The payload carries only TravelModeID, which is 1 or 2.
                profileModel.put("TravelModeID", travelModeId);
                return api.updateTravelMode(profileModel);
            } catch (JSONException e) {
                ErrorLogger.logException(UpdateTravelModeTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(UpdateTravelModeTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(UpdateTravelModeTask.class.getSimpleName(), e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // onPreExecute always creates the dialog before this runs, so it is present here.
            dialog.dismiss();

            // false covers both a false API result and any exception logged above.
            if(success != null && success){

                // Uses the same 1 = Walking mapping that the dialog set.
                if(travelModeId == 1){
                    modeText.setText("Walking");
                }else{
                    modeText.setText("Driving");
                }
                travelModeListener.onTravelModeUpdated();

            }else{
                Toast.makeText(getActivity(), "Updating of profile failed. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Updating Rescuer Profile");
            dialog.setIndeterminate(false);
            dialog.show();
        }
    }
    /**
     * Reads id2 off the main thread, then hands control to updateProfileView back on the main
     * thread. It is started once, from onCreateView.
     */
    private class LoadRescuerIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            rescuerId = prefs.getString("id2", "");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            updateProfileView();
        }

    }

    /**
     * Finishes the profile rows once rescuerId is known. Anonymous users get the signup link, the
     * register row on the Profile page and the name "Anonymous", and lose the email row and the
     * card with id cardview_notifications. Everyone else sees their stored name and email.
     */
    private void updateProfileView() {
        isAnonymous = rescuerId.equals("-1");
        if (isAnonymous) {
            signupText.setVisibility(View.VISIBLE);
            signupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), LoginRescuer.class);
                    startActivity(i);
                }

            });
            if(profileType.equals(MoreActivity.ProfileType.Profile)) rootView.findViewById(R.id.row_register).setVisibility(View.VISIBLE);
            nameText.setText("Anonymous");
            rootView.findViewById(R.id.cardview_notifications).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_before_email).setVisibility(View.GONE);
            profileEmailRow.setVisibility(View.GONE);
        } else {
            nameText.setText(rescuerName);
            emailText.setText(prefs.getString("rescuerEmail", ""));
            // The travel-mode row appears only when the category is not 2 and the singpassVerified
            // pref is true. A rescuerMode of 0 leaves the mode text as laid out.
            if (!(rescuerCategory == 2) && prefs.getBoolean("singpassVerified", false)) {
                beforeModeView.setVisibility(View.VISIBLE);
                profileModeRow.setVisibility(View.VISIBLE);
                if (!(rescuerMode == 0)) {
                    modeLabel = getModeName(rescuerMode);
                    modeText.setText(modeLabel);
                }
            }
        }
    }

    /**
     * Asks the server for a test push, passing whether the GPS provider is enabled. doInBackground
     * returns null when the activity is gone or a call fails, and onPostExecute treats null the
     * same as false.
     */
    private class ConnectivityTestTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            // A single dialog is kept in progressDialog and reused across runs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Submitting...");
            }
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String ...params) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ResponderApi responderApi = new ResponderApi(getActivity());
                    ApiResponse apiResponse = responderApi.sendConnectivityTest(ApiResponse.class, ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));
                    // A null response counts as failure rather than raising an error.
                    return apiResponse != null && apiResponse.isSuccess();
                }
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(ConnectivityTestTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(ConnectivityTestTask.class.getSimpleName(), e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if (success != null && success) {
                // Only successful tests are recorded with ConnectivityLimiter, so failed requests
                // do not count toward its limit.
                ConnectivityLimiter.getInstance().recordConnectivityCheck();
                Toast.makeText(getActivity(), "Success requesting your push notification", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to request connectivity test", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each opener passes its own row so the dialog can update that row's value label, plus an
     * alias used in the toast.
     */
    private void openMedicalAlert(View view){
        showNotificationDialog(this.getString(R.string.medical_cardiac_arrest), "rescuerCardiacAlert", medicalItem, "Cardiac Arrest");
    }

    private void openSmsAlert(View view){
        showNotificationDialog(this.getString(R.string.sms_notification), "rescuerSMSAlert", smsItem, this.getString(R.string.sms_title));
    }

    private void chooseCriticalAlert(View view){
        showNotificationDialog(this.getString(R.string.bypass_silentMode), "rescuerCriticalAlert", bypassSilentItem, this.getString(R.string.bypass_silentMode));
    }

    private void chooseFireAlert(View view){
        showNotificationDialog(this.getString(R.string.fire_case), "rescuerFireAlert", fireItem, this.getString(R.string.fire_case));
    }

    private void chooseFirstMediaAlert(View view){
        showNotificationDialog(this.getString(R.string.fire_media_notification), "rescuerFirstMediaNotification", firstMediaItem, this.getString(R.string.fire_media_notification));
    }

    private void chooseEmailSubscription(View view){
        showNotificationDialog(this.getString(R.string.email_subscription), "rescuerEmailSubscriptionNotification", emailItem, this.getString(R.string.email_subscription));
    }

    private void showLocationInfoTip(View view) {
        showTooltip(locationInfoIcon, this.getString(R.string.location_subscription_info_msg));
    }

    /**
     * The title comes from the enum name with underscores turned into spaces; for example,
     * Link_Account shows as "Link Account". The location rows are refreshed on every resume, so
     * any subscription now in ReportCache replaces what was bound from prefs.
     */
    @Override
    public void onResume() {
        super.onResume();

        setTitle(profileType.name().replace("_", " "));

        // The rows are null only if onResume runs without onCreateView having run.
        if(locationItem1 !=null && locationItem2!=null && locationItem3 !=null){
            updateLocationSubscriptions();
        }
    }

    /**
     * Missing keys read as false, so they show Off.
     */
    public String getAlertState(String value) {
        if (prefs.getBoolean(value, false)) {
            return "On";
        } else {
            return "Off";
        }
    }

    /**
     * 2 gives Driving, and every other value, including unknown ones, gives Walking. Callers skip
     * 0 themselves.
     */
    public String getModeName(int rescuerMode) {
        if (rescuerMode == 2) {
            return "Driving";
        }
        return "Walking";
    }

    /**
     * Refreshes only the mode and email from prefs when this tab is reselected. The guard covers
     * calls made before onCreate has loaded prefs.
     */
    @Override
    public void onSecondaryTabSelected() {
        if (prefs == null) return;

        rescuerMode = prefs.getInt("rescuerMode", 0);
        if (!(rescuerMode == 0)) {
            modeLabel = getModeName(rescuerMode);
            modeText.setText(modeLabel);
        }

        // Anonymous users have no email row, so the email text is left alone for them.
        if(!isAnonymous){
            emailText.setText(prefs.getString("rescuerEmail", ""));
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) return;

        final int[] scrollPos = savedInstanceState.getIntArray("SCROLL_POS");

        if (scrollPos != null) {
            // Scrolling is posted so it runs after the restored layout has been measured.
            // Scrolling right away would be clamped against a view with no size yet.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollPos[0], scrollPos[1]);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as [x, y], the order onViewStateRestored reads it back in.
        int[] scrollPos = new int[2];
        scrollPos[0] = scrollView.getScrollX();
        scrollPos[1] = scrollView.getScrollY();
        outState.putIntArray("SCROLL_POS", scrollPos);
    }

    /**
     * Skipped while the activity is finishing or when the host is not a MoreActivity.
     */
    @Override
    public void setTitle(String title) {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MoreActivity) {
            ((MoreActivity)getActivity()).setActionBarTitle(title);
        }
    }

    /**
     * Reuses one dialog: a visible one is dismissed, retitled and shown again, and the OK button
     * is reassigned on every call.
     */
    public void showErrorDialog(String title, String message) {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            errorDialog = builder.create();
        }

        if (errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        errorDialog.setTitle(title);
        errorDialog.setMessage(message);
        errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        errorDialog.show();
    }

    private void showAuthInfoTip(View view) {
        showTooltip(authInfoIcon, "Auth info");
    }

    private void showFireInfoTip(View view) {
        showTooltip(fireItem.getImageViewInfo(), "Cases involving minor fires, or where ExampleOrg requires photos/videos for early information");
    }

    private void showEmailInfoTip(View view) {
        showTooltip(emailItem.getImageViewInfo(), this.getString(R.string.email_subscription_info));
    }

    private void showBypassSilentTip(View view) {
        showTooltip(bypassSilentItem.getImageViewInfo(), this.getString(R.string.bypass_silent_info));
    }

    /**
     * The limit check lives in ConnectivityLimiter. This method only chooses between starting the
     * test and showing the limit message.
     */
    private void runConnectivityTest(View view) {
        if (ConnectivityLimiter.getInstance().canCheckConnectivity()) {
            new ConnectivityTestTask().execute();
        } else {
            showAlert("You have reached the maximum limit of 5 connectivity testings per day. Please try again tomorrow.");
        }
    }

    private void openDiagnosticReport(View view) {
        openDiagnosticFragment();
    }



    /**
     * Every tooltip is a black bubble with white text below its anchor, shown over a transparent
     * overlay.
     */
    private void showTooltip(View anchorView, String message) {
        new SimpleTooltip.Builder(getActivity())
                .anchorView(anchorView)
                .text(message)
                .gravity(Gravity.BOTTOM)
                .animated(true)
                .textColor(getActivity().getResources().getColor(android.R.color.white))
                .backgroundColor(getActivity().getResources().getColor(android.R.color.black))
                .arrowColor(getActivity().getResources().getColor(android.R.color.black))
                .transparentOverlay(true)
                .build()
                .show();
    }

    /**
     * Rebinds only the slots that ReportCache holds. A slot with no cached subscription keeps
     * whatever was bound from prefs in onCreateView. The last argument is the slot number as text.
     */
    void updateLocationSubscriptions(){
        LocationSubscription locationSubscription1 = ReportCache.getInstance().getSubscription("subscriptionLocation1");
        LocationSubscription locationSubscription2 = ReportCache.getInstance().getSubscription("subscriptionLocation2");
        LocationSubscription locationSubscription3 = ReportCache.getInstance().getSubscription("subscriptionLocation3");

        if((locationSubscription1!=null)){
            locationItem1.bindLocation(getActivity(), ReportCache.getInstance().getSubscription("subscriptionLocation1"), "1");
        }
        if(locationSubscription2!=null) {
            locationItem2.bindLocation(getActivity(), ReportCache.getInstance().getSubscription("subscriptionLocation2"), "2");
        }
        if(locationSubscription3!=null) {
            locationItem3.bindLocation(getActivity(), ReportCache.getInstance().getSubscription("subscriptionLocation3"), "3");
        }
    }
    /**
     * Called by the location rows after an edit. It sends all three slots together, not just the
     * changed one. Missing slots go as an empty name and location with status 0, and status is
     * sent as 1 or 0 rather than as a boolean.
     */
    @Override
    public void onLocationUpdated() {
        LocationSubscription locationSubscription1 = ReportCache.getInstance().getSubscription("subscriptionLocation1");
        LocationSubscription locationSubscription2 = ReportCache.getInstance().getSubscription("subscriptionLocation2");
        LocationSubscription locationSubscription3 = ReportCache.getInstance().getSubscription("subscriptionLocation3");

        JSONObject jsObj = new JSONObject();
        try
        {
            jsObj.put("Name1", locationSubscription1!=null?locationSubscription1.getAddress():"");
            jsObj.put("Location1", locationSubscription1!=null?locationSubscription1.getLatLongText():"");
            jsObj.put("Status1", (locationSubscription1!=null && locationSubscription1.isSubscriptionStatus()) ? 1 : 0 );

            jsObj.put("Name2", locationSubscription2!=null?locationSubscription2.getAddress():"");
            jsObj.put("Location2", locationSubscription2!=null?locationSubscription2.getLatLongText():"");
            jsObj.put("Status2", (locationSubscription2!=null && locationSubscription2.isSubscriptionStatus()) ? 1 : 0 );

            jsObj.put("Name3", locationSubscription3!=null?locationSubscription3.getAddress():"");
            jsObj.put("Location3", locationSubscription3!=null?locationSubscription3.getLatLongText():"");
            jsObj.put("Status3", (locationSubscription3!=null && locationSubscription3.isSubscriptionStatus()) ? 1 : 0 );

        }
        catch (JSONException e) { ErrorLogger.logException(SettingsTabFragment.class.getSimpleName(), e); }

        // Runs even if building the JSON threw, sending whatever keys were added before the
        // exception.
        new LocationUpdateTask(getActivity()).execute(jsObj);

    }

    /**
     * The Ok handler is empty because AlertDialog buttons dismiss the dialog on their own.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Alert!").setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Ringtone Picker //
    public void openRingtonePicker() {
        // SoundActivity is expected to return the chosen URI in the notificationSound extra.
        Intent i = new Intent(getActivity(), SoundActivity.class);
        startActivityForResult(i, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult does not check the request code, so every result delivered here is
        // handled as a tone pick. A result of "Error", no data or any code other than RESULT_OK
        // shows the failure toast.
        String uriString = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("notificationSound") : null;
        // Only the displayed title is updated here; this method does not save the tone to prefs.
        if(uriString != null && !uriString.equals("Error")){
            Uri uri= Uri.parse(uriString);
            if(uri != null){
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                String ringToneTitle = ringtone.getTitle(getActivity());
                Toast.makeText(getActivity(), "Updated Alert Tone: " + ringToneTitle, Toast.LENGTH_SHORT).show();
                final TextView selectToneText = rootView.findViewById(R.id.textview_selecttone);
                selectToneText.setText(ringToneTitle);
            }
        }else{
            Toast.makeText(getActivity(), "Update of Ringtone Failed. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On the Notifications page the location info tooltip opens automatically once. The flag
        // stored right after stops it from opening on later visits.
        if(profileType.equals(MoreActivity.ProfileType.Notifications) && !prefs.getBoolean("locationSubscriptionAutoPopupDialog", false)) {
            showTooltip(locationInfoIcon, this.getString(R.string.location_subscription_info_msg));
            prefs.edit().putBoolean("locationSubscriptionAutoPopupDialog", true).apply();
        }
    }
}
