package app.tracker;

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
                    String message = "Sent: " + successCount;
                }
            };
        }

        if (failureCallback != null) {
            this.failureCallback = failureCallback;
        } else { // Create default callback
            this.failureCallback = new TrackerFailureListener() {
                @Override
                public void onFailure(int failedCount, int successCount) {
                    String message = "Fail: " + failedCount + ", Sent: " + successCount;
                }
            };
        }
    }

    public z6.e_2 createEmitterCallbacks() {
        return new z6.e_2() {
            @Override
            public void a(int successCount, int failureCount) {
                failureCallback.onFailure(failureCount, successCount);
            }

            @Override
            public void b(int successCount) {
                successCallback.onSuccess(successCount);
            }
        };
    }
}
