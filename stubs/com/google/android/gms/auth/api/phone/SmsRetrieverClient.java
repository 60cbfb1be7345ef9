// Stand-in for Play services' SmsRetrieverClient (play-services-auth-api-phone): starting the
// user consent succeeds at once; the consent Intent later arrives in the SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import app.taskapi.CompletionSource;
import app.tasks.listener.Task;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    /**
     * The sender is ignored here, while Play services lets only that sender's message start
     * consent.
     */
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        CompletionSource<Void> source = new CompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
