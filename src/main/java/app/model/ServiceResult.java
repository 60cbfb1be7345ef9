/*
 * Mutable holder that pairs a parsed JSONObject with the raw ResponseModel; either one stays null
 * until its setter is called.
 */
package app.model;

import org.json.JSONObject;

public class ServiceResult {
    private JSONObject jsonObject;
    private ResponseModel responseModel;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ResponseModel getResponseModel() {
        return responseModel;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setResponseModel(ResponseModel responseModel) {
        this.responseModel = responseModel;
    }
}
