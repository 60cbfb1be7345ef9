/*
 * Holds one case record as public fields, filled from a JSON object or JSON text with a default
 * for every absent key. toJson writes the fields back under the same key names.
 */
package app.dispatch;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLogger;

public class CaseInfo {
    public String caseId;
    public String address;
    public String roadName;
    public Double latitude;
    public Double longitude;
    public String rescuerStatus;
    public int caseTypeId;
    public int actionTypeId;
    public String locationDescription;

    /**
     * If the text is not valid JSON, the exception is only logged. Every field then keeps its Java
     * default: null strings and coordinates, and zero ids.
     */
    public CaseInfo(String json){
        try{
            JSONObject obj = new JSONObject(json);
            caseId = obj.optString("CaseId", "");
            address = obj.optString("Address", "");
            roadName = obj.optString("RoadName", "");
            // optDouble boxes the fallback, so a missing or non-numeric Latitude gives 0.0 rather
            // than null. Longitude works the same way.
            latitude = obj.optDouble("Latitude", 0);
            longitude = obj.optDouble("Longitude", 0);
            rescuerStatus = obj.optString("RescuerStatus", "CLD");
            caseTypeId = obj.optInt("CaseTypeId", 0);
            actionTypeId = obj.optInt("ActionTypeId", 0);
            locationDescription = obj.optString("LocationDescription", "");
        }catch (JSONException e){
            ErrorLogger.logException(CaseInfo.class.getSimpleName(), e);
        }
    }
    public Double getLatitude(){
        return latitude;
    }

    public Double getLongitude(){
        return longitude;
    }

    /**
     * Each field goes under the key the constructors read, so the output can be parsed again by
     * the String constructor. A JSONException is logged, and whatever was added before it is still
     * returned.
     */
    public String toJson(){
        JSONObject obj = new JSONObject();
        try{
            obj.put("CaseId", caseId);
            obj.put("Address", address);
            obj.put("RoadName", roadName);
            obj.put("Latitude", latitude);
            obj.put("Longitude", longitude);
            obj.put("RescuerStatus", rescuerStatus);
            obj.put("CaseTypeId", caseTypeId);
            obj.put("ActionTypeId", actionTypeId);
            obj.put("LocationDescription", locationDescription);
        }catch (JSONException e){
            ErrorLogger.logException(CaseInfo.class.getSimpleName(), e);
        }
        return obj.toString();
    }

    /**
     * Uses the same keys and defaults as the String constructor, so a change to one should be made
     * in the other. Given {"CaseId":"7"}, caseId is "7", rescuerStatus is "CLD" and both type ids
     * are 0.
     */
    public CaseInfo(JSONObject obj){
        caseId = obj.optString("CaseId", "");
        address = obj.optString("Address", "");
        roadName = obj.optString("RoadName", "");
        latitude = obj.optDouble("Latitude", 0);
        longitude = obj.optDouble("Longitude", 0);
        rescuerStatus = obj.optString("RescuerStatus", "CLD");
        caseTypeId = obj.optInt("CaseTypeId", 0);
        actionTypeId = obj.optInt("ActionTypeId", 0);
        locationDescription = obj.optString("LocationDescription", "");
    }


}
