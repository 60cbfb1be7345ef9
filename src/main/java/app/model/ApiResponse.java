/*
 * Generic reply envelope carrying a success flag, a message, a modification stamp and a typed data
 * payload.
 */
package app.model;

public class ApiResponse<T> {
    public static final String STATUS_FAILURE = "FAILURE";
    private Boolean success;
    private String message;
    private String modifiedOn;
    private T data;

    public T getData() {
        return data;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    /**
     * Treats a missing success value (null) as false, so a reply without that key reads as failed.
     */
    public boolean isSuccess() {
        return success != null && success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
