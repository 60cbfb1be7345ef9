/*
 * Callback that carries a single Intent to the screen that asked for SMS consent.
 */
package listener;

import android.content.Intent;

/**
 * Receives the consent screen Intent that the SMS retriever hands over.
 */
public interface SmsConsentListener {
    void onConsentIntent(Intent consentIntent);
}
