/*
 * Edits one text value and saves it in the preferences from EncryptedPrefs, with the mode taken
 * from the "TypeFeedback" extra. onCreate sets the hint from the "caseQuestion" extra and prefills
 * any saved value; Done validates and commits before closing, Cancel closes without saving.
 * onResume finishes at once if the "CloseFeedback" flag is set, removing it first so it acts only
 * once.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;
import app.util.EncryptedPrefs;

import org.apache.commons.lang3.StringEscapeUtils;

import sg.gov.jalranix.RescuerApp.R;

public class TextInputActivity extends BaseActivity {

	EditText inputField;
	String feedbackType;
	SharedPreferences preferences;

	/**
	 * Only a non-empty saved value is filled in, with the cursor moved to its end; email mode also
	 * switches the keyboard to email input.
	 */
	private void prefillInput(SharedPreferences prefs) {
		String savedText = "";
		if (feedbackType.equals("TextFeedback")) {
			savedText = prefs.getString("", "");
		} else if (feedbackType
				.equals("EmailFeedback")) {
			savedText = prefs.getString("rescuerEmail", "");
			inputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		if (!savedText.isEmpty()) {
			inputField.setText(savedText);
			inputField.setSelection(inputField.length());
		}
	}

	// Hides the soft keyboard before finishing, if one is shown
	private void closeScreen() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.hideSoftInputFromWindow(view.getWindowToken(),
							0);
					// The 300 ms delay lets the keyboard hide before the screen closes; any
					// exception still ends in finish.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 300);
				} else {
					this.finish();
				}
			} else {
				this.finish();
			}
		} catch (Exception ex) {
			this.finish();
		}
	}

	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target)
				.matches();
	}

	public void onClickBtnCancel(View view) {
		closeScreen();
	}

	public void onClickBtnDone(View view) {
		if (feedbackType.equals("TextFeedback")) {
			preferences.edit().putString("", inputField.getText().toString())
			.commit();
		} else if (feedbackType
				.equals("EmailFeedback")) {
			final String newEmail = inputField.getText().toString();
			// Empty and malformed input get different messages, and the screen stays open so the
			// user can correct it.
			if (!isValidEmail(newEmail)) {
				if (newEmail.equals(""))
					Toast.makeText(TextInputActivity.this,
							"Please enter email", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(TextInputActivity.this,
							"Please enter a valid email address",
							Toast.LENGTH_SHORT).show();
				return;
			}
			preferences.edit().putString("rescuerEmail", newEmail).commit();
		}
		closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_input);
		preferences = EncryptedPrefs.getPreferences(this);
		feedbackType = getIntent().getStringExtra(
				"TypeFeedback");
		inputField = findViewById(R.id.et_textinput);
		// escapeJava turns control characters into visible escapes, e.g. a tab becomes "\t" in the
		// hint.
		String question = StringEscapeUtils.escapeJava(getIntent()
				.getStringExtra("caseQuestion"));
		inputField.setHint(question);
		prefillInput(preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean needToClose = preferences.getBoolean(
				"CloseFeedback", false);
		// The flag is removed before being acted on, so it closes only one resume.
		preferences.edit().remove("CloseFeedback").commit();
		if (needToClose)
			finish();
	}
}
