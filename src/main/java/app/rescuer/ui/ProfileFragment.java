/*
 * Lets a rescuer edit one profile field (name, email address or mobile number, chosen by the
 * "field" argument) and save it. onCreateView reads the stored values from encrypted preferences,
 * fills the input and label for that field, and a text watcher re-validates every edit to switch
 * the save button on or off. A tap on save does one of three things: it writes the value locally
 * when there is no rescuer id, sends the whole profile with SubmitProfileTask, or, for a mobile
 * change by an unverified rescuer, runs RequestOtpTask and then UpdateProfileTask once a PIN is
 * entered. The save button is shared by all paths: a tap disables it, a failed request turns it
 * back on, and success pops the page.
 */
package app.rescuer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponderApi;
import app.common.DateRangeChecker;
import app.model.ServiceResult;
import app.navigation.PageFragment;
import app.util.AndroidIdCipher;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import sg.gov.jalranix.RescuerApp.Cases.TextInputActivity;
import sg.gov.jalranix.RescuerApp.R;

public class ProfileFragment extends PageFragment{
	TextView saveButton;
	 EditText inputField ;
	 TextView labelView;
	 String rescuerName;
	 String rescuerMobile;
	 String rescuerEmail;
	 
	/**
	 * Value of the edited field when the page opened. An input equal to it enables save without
	 * validation, so typing back to the original text turns the button on again.
	 */
	String currentValue;
	 SharedPreferences prefs;
	 View rootView;
	 private ConnectivityManager connectivityManager;
	 // set when the stored rescuer id is "-1"; changes are then only kept locally
	 boolean hasNoRescuerId = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Order matters here: prefs must exist before loadRescuerInfo reads it, loadRescuerInfo
		// must fill the rescuer fields before populateField copies them, and populateField must
		// find saveButton and inputField before watchInput and the click listener use them.
		rootView = inflater.inflate(R.layout.fragment_profile,container,false);
		connectivityManager= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		prefs = EncryptedPrefs.getPreferences(getContext());
		// Expected to be "Name", "Email Address" or "Mobile No.". Any other value matches no case
		// in the switch statements below, and a null value makes them throw.
		final String field = getArguments().getString("field");
		loadRescuerInfo();
		populateField(field);
		// The watcher is attached after populateField has set the text, so filling the field does
		// not run validation and the button stays disabled until the user edits.
		watchInput(field);
		
		saveButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start a second request.
				// Each task turns it back on only when its request fails.
				saveButton.setEnabled(false);
				if(hasNoRescuerId) {

					// No request is made without a rescuer id. commit() writes synchronously
					// before the page is popped, under the edited field's own key.
					prefs.edit().putString(field.equals("Name") ? "rescuerName" : field.equals("Email Address") ? "rescuerEmail" : "rescuerMobile",
							inputField.getText().toString()).commit();
					Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT).show();
					popBackStack();
				}
				else {
					switch (field) {
						case "Name":
							// Arguments follow SubmitProfileTask's index order: name, mobile, CPR
							// flag as a string, email. The edited field fills its own slot and the
							// rest come from preferences.
							new SubmitProfileTask().execute(inputField.getText().toString(), prefs.getString("rescuerMobile", ""),
									Boolean.toString(prefs.getBoolean("rescuerKnowsCPR", false)), prefs.getString("rescuerEmail", ""));
							break;
						case "Email Address":
							new SubmitProfileTask().execute(prefs.getString("rescuerName", ""), prefs.getString("rescuerMobile", ""),
									Boolean.toString(prefs.getBoolean("rescuerKnowsCPR", false)), inputField.getText().toString());
							// Clearing the email also turns off the email subscription
							// notification flag. This runs as soon as the task starts, before its
							// result is known.
							if(inputField.getText().toString().equals("")){
								prefs.edit().putBoolean("rescuerEmailSubscriptionNotification",false).apply();
							}
							break;
						case "Mobile No.":
							// a mobile change needs OTP confirmation unless the rescuer is verified
							if(!prefs.getBoolean("singpassVerified", false)){
								// RequestOtpTask reads the new number from inputField itself, so
								// nothing is passed in.
								new RequestOtpTask().execute();
							}
							else
								new SubmitProfileTask().execute(prefs.getString("rescuerName", ""), inputField.getText().toString(),
										Boolean.toString(prefs.getBoolean("rescuerKnowsCPR", false)), prefs.getString("rescuerEmail", ""));
							break;
					}
				}
			}
			
		});
		
		return rootView;
	
	}
	
	private void watchInput(final String field){
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compared with the value from when the page opened, not with the last accepted
				// input.
				String newInput = inputField.getText().toString();
				if(newInput.equals(currentValue)){
					saveButton.setEnabled(true);
				}else{
					switch (field) {
					case "Name":
						validateName(newInput);
						break;
					case "Email Address":
						validateEmail(newInput);
						break;
					case "Mobile No.":
						validateMobile(newInput);
						break;
					}
				}
				
			}
			
		});
	}
	
	public void validateEmail(String email){
		// TextInputActivity.isValidEmail decides validity. Only when it rejects the text does the
		// blank check run, which picks between the empty-field message and the format message.
		if(TextInputActivity.isValidEmail(email)){
			saveButton.setEnabled(true);
		}else{
			if(email.trim().equals(""))
				inputField.setError("Please enter email");
			else
				inputField.setError("Please enter a valid email address");
			saveButton.setEnabled(false);
		}	
	}
	public void validateMobile(String mobile){
		// The rule lives in ErrorLogger.isValidMobile. This method only maps its answer to the
		// error text and the button state.
		if(ErrorLogger.isValidMobile(mobile)){
			saveButton.setEnabled(true);
		}else{
			inputField.setError("Please enter a valid 8 digit mobile number");
			saveButton.setEnabled(false);
		}
	}
	public void validateName(String name){
		// Checks run in order and the first failure wins. Because the pattern ends in *, an empty
		// string passes it and reaches the isEmpty check. Example: " ab " passes the pattern and
		// is not empty, but trims to 2 characters and is rejected. "NULL" passes the first three
		// checks and fails the lowercase comparison.
		if(!name.matches("^[a-zA-Z0-9-_ ]*$"))
			{
			inputField.setError("Please do not enter special characters");
			saveButton.setEnabled(false);
			}
		else if(TextUtils.isEmpty(name))
			{
			inputField.setError("Please enter name");
			saveButton.setEnabled(false);
			}
		else if (name.trim().length() < 3){
			inputField.setError("Please enter at least 3 characters for name");
			saveButton.setEnabled(false);
		}
		else if(name.toLowerCase().equals("null")){
			inputField.setError("Please do not enter null as name");
			saveButton.setEnabled(false);
		}
		else{
			saveButton.setEnabled(true);
	}
	}
	/**
	 * All three checks are needed: getActiveNetworkInfo returns null when no network is active,
	 * and a network that is present may still not be connected.
	 */
	protected boolean isNetworkAvailable() {
		return  connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();

	}
	public void populateField(String field){
		// Save starts disabled. Only the watcher, or a failed request, enables it.
		saveButton = rootView.findViewById(R.id.btn_saveProfile);
		saveButton.setEnabled(false);
		inputField  = rootView.findViewById(R.id.profile_text);
		labelView = rootView.findViewById(R.id.tv_label);
		switch (field) {
		case "Name":
			currentValue = rescuerName;
			inputField.setText(rescuerName);
			inputField.setHint("Name");
			inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			labelView.setText("Name");
			break;
		case "Email Address":
			currentValue = rescuerEmail;
			inputField.setText(rescuerEmail);
			inputField.setHint("Email Address");
			// The email variation and the phone class change the soft keyboard layout only. They
			// do not restrict what can be typed.
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			labelView.setText("Email Address");
			break;
		case "Mobile No.":
			currentValue = rescuerMobile;
			inputField.setText(rescuerMobile);
			inputField.setHint("Mobile No.");
			inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			labelView.setText("Mobile No.");
			break;
		}
	}
	public void loadRescuerInfo() {
		rescuerName = prefs.getString("rescuerName", "");
		// A missing key reads as "" and leaves the flag false. Only the exact string "-1" switches
		// saving to local-only.
		if(prefs.getString("id2", "").equals("-1")){
			hasNoRescuerId = true;
		}
		rescuerMobile = prefs.getString("rescuerMobile", "");
		rescuerEmail = prefs.getString("rescuerEmail", "");
		
	}
    public void showOtpDialog(String message) {
    	if(getActivity() != null && !getActivity().isFinishing()) {
	        // The PIN field accepts digits with an optional sign, and LengthFilter caps it at 6
	        // characters.
	        final EditText pinInput = new EditText(getActivity());
	        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	        pinInput.setMaxLines(1);
	        pinInput.setHint("pin");
	        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	        AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle("CONFIRMATION")
	                .setMessage(message)
	                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // The PIN is the only argument. UpdateProfileTask reads the new number
	                        // from inputField and the old one from rescuerMobile.
	                        new UpdateProfileTask().execute(pinInput.getText().toString());
	                    }
	                })
	                .create();
	
	        // The same inset, converted from dp to pixels, is applied on the left and right of the
	        // PIN field inside the dialog.
	        int insetPx = (int) DateRangeChecker.dpToPx(getActivity(), 19);
	        alert.setView(pinInput, insetPx, 0, insetPx, 0);
	        alert.show();
    	}
    }
    public void showAlert(String message) {
    	// Skipped when the fragment is detached or its activity is finishing, so a late task
    	// result cannot show a dialog on a closing screen.
    	if(getActivity() != null && !getActivity().isFinishing()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ALERT")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        builder.show();
    	}
    }
    private class UpdateProfileTask extends AsyncTask<String, Void, JSONObject> {
    	ProgressDialog progressDialog;

        public UpdateProfileTask(){

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            ResponderApi responderApi = new ResponderApi(getActivity());
            JSONObject jsonObject = null;
            try {
                // Sends the value under "id1" passed through AndroidIdCipher.encrypt, the new
                // number typed in inputField, the number loaded when the page opened, and the PIN.
                // JSON and API exceptions are logged and leave the result null.
                jsonObject = responderApi
                        .verifyOtp(AndroidIdCipher.encrypt(getContext().getContentResolver(), prefs.getString("id1", "")), inputField.getText().toString(), rescuerMobile, params[0]);
            } catch (JSONException e) {
                ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(UpdateProfileTask.class.getSimpleName(), e);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            // Stays true when the result is null or when reading "Code" or "Message" throws.
            // Either case falls through to the general alert below and re-enables save.
            boolean hasException = true;
            if(result!= null){
                try {
                    if(result.getInt("Code") == 0) {
						// The new mobile number is stored locally only after the server returns
						// Code 0.
						prefs.edit().putString("rescuerMobile", inputField.getText().toString()).apply();
						Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT).show();
						popBackStack();
					} else {
                    	showAlert(result.getString("Message"));
                    	saveButton.setEnabled(true);
					}
                    hasException = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(hasException){
                showAlert("General Exception occur! please try again later!");
                saveButton.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
    private class RequestOtpTask extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog progressDialog;

        public RequestOtpTask(){

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            ResponderApi responderApi = new ResponderApi(getActivity());
            JSONObject jsonObject = null;
            try {
                jsonObject = responderApi
                        .resendOtp(AndroidIdCipher.encrypt(getContext().getContentResolver(),prefs.getString("id1","")),inputField.getText().toString(),rescuerMobile);
            } catch (JSONException e) {
                ErrorLogger.logException(RequestOtpTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(RequestOtpTask.class.getSimpleName(), e);
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            boolean hasException = true;
            if(result!= null){
                try{
                    // Code 0 means an OTP was sent. Save stays disabled and the flow moves on to
                    // the PIN dialog and UpdateProfileTask.
                    if(result.getInt("Code") == 0) {
                        showOtpDialog("Please Key in your otp");
                    } else {
                        showAlert(result.getString("Message"));
                        saveButton.setEnabled(true);
                    }
                    hasException = false;
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }
            if(hasException){
                showAlert("General Exception occur! please try again later!");
                saveButton.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skipped while the activity is finishing, in which case progressDialog stays null.
            if(getActivity() != null && !getActivity().isFinishing()) {
	            progressDialog = new ProgressDialog(getActivity());
	            progressDialog.setMessage("Loading...");
	            progressDialog.setIndeterminate(false);
	            progressDialog.show();
            }
        }
    }

    private class SubmitProfileTask extends AsyncTask<String, Void, ServiceResult> {
    	ProgressDialog progressDialog;

        @Override
        protected ServiceResult doInBackground(String... rescuerInfo) {
        	ResponderApi responderApi = new ResponderApi(getActivity());
        	ServiceResult serviceResult = null;
        	JSONObject data = new JSONObject();
        	try {
	            // Index 2 arrives as the string "true" or "false", so KnowsCPR is sent as text.
	            // The other skill and alert flags are read from preferences and sent as booleans.
	            // putOpt leaves out any key whose value is null.
	            data.putOpt("Name", rescuerInfo[0]);
	            data.putOpt("Mobile", rescuerInfo[1]);
	            data.putOpt("Email", rescuerInfo[3]);
	            data.putOpt("KnowsCPR", rescuerInfo[2]);
	            data.putOpt("KnowsAED", prefs.getBoolean("rescuerKnowsAED", false));
	            data.putOpt("KnowsBasicFirstAid",prefs.getBoolean("rescuerKnowsBasicFirstAid", false));
	            data.putOpt("KnowsBasicFireFighting",prefs.getBoolean("rescuerKnowsBasicFire", false));
	            data.putOpt("CardiacArrestAlert", prefs.getBoolean("rescuerCardiacAlert", false));
	            data.putOpt("SMSNotification", prefs.getBoolean("rescuerSMSAlert", false));
	            data.putOpt("FireAlert",prefs.getBoolean("rescuerFireAlert", false));
	            data.putOpt("FirstMediaNotification", prefs.getBoolean("rescuerFirstMediaNotification", false));
	            data.putOpt("singpassVerified",prefs.getBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", false));
	            data.putOpt("CriticalAlert", prefs.getBoolean("rescuerCriticalAlert", false));
	            // Any exception thrown while building the data or calling updateProfileAndCache is
	            // logged and gives a null result, which onPostExecute reports with code 503.
	            serviceResult = responderApi.updateProfileAndCache(data);
        	} catch (Exception e){
        		ErrorLogger.logException(SubmitProfileTask.class.getSimpleName(), e);
        	}
        	return  serviceResult;
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
			progressDialog.dismiss();
        	if(result != null && result.getJsonObject() != null) {
	        	JSONObject response= result.getJsonObject();
	            // optString turns a numeric Code into text, so both 0 and "0" count as success. A
	            // missing Code gives null and is reported with the response's HTTP status code.
	            String code = response.optString("Code", null);
	            if(code != null){
	            	if(code.equals("0")){
	            		Toast.makeText(getActivity(), "Update success!", Toast.LENGTH_SHORT).show();
	                	popBackStack();
	            	}else{
	            		showUpdateError(result.getResponseModel().getStatusCode());
	                	saveButton.setEnabled(true);
	            	}
	            }else{
	            	showUpdateError(result.getResponseModel().getStatusCode());
                	saveButton.setEnabled(true);
	            }
	            } else {
		            showUpdateError(503);
		            saveButton.setEnabled(true);
        	}
      
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Updating rescuer profile");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

		
	}
    public void showUpdateError(int errorCode){
		// When offline, the connection message replaces the code. Online with status 500, the user
		// sees "Unable to update profile at this time (500). Please try again later.".
		if(!isNetworkAvailable()) {
			Toast.makeText(getActivity(), "You need to connect to Internet to use this App.", Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(getActivity(), "Unable to update profile at this time ("+errorCode+"). Please try again later.", Toast.LENGTH_SHORT).show();
		}
    }
        
}
