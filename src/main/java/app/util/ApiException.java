/*
 * Checked, message-only exception that the case poller catches from the status request.
 */
package app.util;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

}
