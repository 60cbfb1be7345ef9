/*
 * Receives SMS Retriever broadcasts and hands the user-consent intent to a listener set through
 * the static setConsentListener. The listener is shared by every receiver instance and stays set
 * until clearConsentListener is called. Without a listener, or for any other action, nothing
 * happens. A timeout aborts the broadcast, and any exception in the handling is logged.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import app.common.Logger;

import listener.SmsConsentListener;

public class SMSReceiver extends BroadcastReceiver {

    private static SmsConsentListener consentListener;

    public static void setConsentListener(SmsConsentListener listener) {
        consentListener = listener;
    }

    public static void clearConsentListener() {
        consentListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // The listener is checked first, so broadcasts that arrive before registration are
            // dropped.
            if (consentListener != null && SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Missing extras or a missing status throw inside the try and end in the log line
                // below.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        try {
                            consentListener.onConsentIntent(consentIntent);
                        } catch (ActivityNotFoundException e) {
                            // When the listener cannot start the consent activity, an ordered
                            // broadcast gets RESULT_OK as its result code; otherwise
                            // abortBroadcast is called.
                            if (isOrderedBroadcast()) {
                                setResultCode(Activity.RESULT_OK);
                            } else {
                                abortBroadcast();
                            }
                        }
                        break;

                    // Status codes other than SUCCESS and TIMEOUT are ignored.
                    case CommonStatusCodes.TIMEOUT:
                        abortBroadcast();
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logError("Exception SMSReceived " + e.getMessage());
        }
    }
}
