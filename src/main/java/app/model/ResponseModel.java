/*
 * Immutable pair of a raw response body and an HTTP-style status code, both fixed in the
 * constructor.
 */
package app.model;

public class ResponseModel {
    private String response;
    private int statusCode;

    public ResponseModel(String response, int statusCode) {
        this.response = response;
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
