/*
 * Adapts two listeners into the RequestCallback that Snowplow's emitter invokes after sending. A
 * missing listener is replaced by one that does nothing, so the callbacks never call through null.
 */
package app.tracker;

import com.snowplowanalytics.snowplow.tracker.emitter.RequestCallback;

public class EmitterCallbacks {

    private TrackerSuccessListener successCallback;
    private TrackerFailureListener failureCallback;

    public EmitterCallbacks(TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {

        if (successCallback != null) {
            this.successCallback = successCallback;
        } else { // Create default callback
            this.successCallback = new TrackerSuccessListener() {
                @Override
                public void onSuccess(int successCount) {
                }
            };
        }

        if (failureCallback != null) {
            this.failureCallback = failureCallback;
        } else { // Create default callback
            this.failureCallback = new TrackerFailureListener() {
                @Override
                public void onFailure(int failedCount, int successCount) {
                }
            };
        }
    }

    public RequestCallback createEmitterCallbacks() {
        return new RequestCallback() {
            @Override
            public void onFailure(int successCount, int failureCount) {
                // The argument order is swapped here: RequestCallback passes the success count
                // first, but the listener takes the failed count first. For example, 3 sent and 2
                // failed arrives as (3, 2) and is forwarded as (2, 3).
                failureCallback.onFailure(failureCount, successCount);
            }

            @Override
            public void onSuccess(int successCount) {
                successCallback.onSuccess(successCount);
            }
        };
    }
}
