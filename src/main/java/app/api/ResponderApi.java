/*
 * Client for the responder backend's JSON-over-HTTP API, built on OkHttp and org.json. Most calls
 * build a JSON payload, post it to a URL made from the configured server root, and turn failures
 * into ApiException messages ending in a code: 101 for a non-200 status, 102 for I/O, 103 for bad
 * JSON. Authenticated paths add the "ERToken" from TokenManager and the rescuer id from encrypted
 * preferences unless the payload already has them. postJson also runs checkServerResponse on the
 * reply. Token and preference methods need an instance built with a non-null Context, because only
 * then are tokenManager and preferences set.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import app.common.JsonHelper;
import app.common.Logger;
import app.common.ReportCache;
import app.common.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.ApiResponse;
import app.model.MediaUpload;
import app.model.ResponseModel;
import app.model.ServiceResult;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppPrefs;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

/**
 * Holds one shared OkHttpClient for JSON calls. The three media uploads and the diagnostic log
 * upload each build their own client with 60-second timeouts instead.
 */
public class ResponderApi {

    /**
     * Used when there is no Context, or when the "server_root" setting is absent.
     */
    public static final String DEFAULT_SERVER_ROOT = "https://service.example";

    private final String serverRoot;
    /**
     * serverRoot plus "/api". The OTP calls use serverRoot without "/api". registerDevice and
     * verifyToken use serverRoot and add "/api" themselves.
     */
    private final String baseUrl;

    /**
     * Default OkHttp timeouts apply to every call routed through postJsonForBody and
     * postJsonForBodyAndCode.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stays null when the constructor got a null Context, as does preferences below.
     */
    private TokenManager tokenManager;
    private SharedPreferences preferences;

    /** The server root setting (default SharedPreferences key "server_root"); every URL derives from it. */
    public static String getServerRoot(Context context) {
        // Lets an instance be built without Android state. Such an instance can use only calls
        // that touch neither the token nor preferences, such as getOsData.
        if (context == null) {
            return DEFAULT_SERVER_ROOT;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server_root", DEFAULT_SERVER_ROOT);
    }

    public ResponderApi(Context context) {
        // Read once, so changing the "server_root" preference later does not move an existing
        // instance to the new root.
        serverRoot = getServerRoot(context);
        baseUrl = serverRoot + "/api";
        if (context != null) {
            tokenManager = new TokenManager(context);
            preferences = EncryptedPrefs.getPreferences(context);
            // Registers the "ERToken" entry with TokenManager before any getTokenNamed call,
            // passing DateUtils.DAY_IN_MILLIS (86,400,000 ms).
            tokenManager.registerTokenNamed("ERToken", "ERTokenFetcher", DateUtils.DAY_IN_MILLIS);
        }
    }

    private int getRescuerId() {
        // Read from the "id2" preference on every call. A missing entry or one that is not a
        // decimal integer gives -1.
        try {
            return Integer.parseInt(preferences.getString("id2", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * postJson throws on any transport, JSON or server-code failure, so the cache below is written
     * only after the server accepted the update. The method therefore returns true whenever it
     * returns at all.
     */
    public boolean updateProfile(JSONObject profile) throws ApiException, UpdateRequiredException {
        postJson(baseUrl + "/rescuer/updateprofile", profile);

        // Profile keys missing from the payload are cached as "" or false, not skipped. commit()
        // writes synchronously before returning.
        preferences.edit()
                .putString("rescuerMobile", profile.optString("Mobile", ""))
                .putString("rescuerName", profile.optString("Name", ""))
                .putString("rescuerEmail", profile.optString("Email", ""))
                .putBoolean("rescuerKnowsCPR", profile.optBoolean("KnowsCPR", false))
                .putBoolean("rescuerKnowsAED", profile.optBoolean("KnowsAED", false))
                .putBoolean("rescuerKnowsBasicFirstAid", profile.optBoolean("KnowsBasicFirstAid", false))
                .putBoolean("rescuerKnowsBasicFire", profile.optBoolean("KnowsBasicFireFighting", false))
                .putBoolean("rescuerCardiacAlert", profile.optBoolean("CardiacArrestAlert", false))
                .putBoolean("rescuerSMSAlert", profile.optBoolean("SMSNotification", false))
                .putBoolean("rescuerFireAlert", profile.optBoolean("FireAlert", false))
                .commit();
        return true;
    }

    /**
     * Same pattern as updateProfile: the cache is written only after postJson succeeds.
     */
    public boolean updateTravelMode(JSONObject mode) throws ApiException, UpdateRequiredException {
        postJson(baseUrl + "/rescuer/updatetravelmode", mode);

        // optInt gives 0 when "TravelModeID" is missing or not numeric, and that 0 is stored.
        preferences.edit()
                .putInt("rescuerMode", mode.optInt("TravelModeID"))
                .commit();
        return true;
    }

    /**
     * Uses the server root rather than baseUrl. Network and HTTP failures return false instead of
     * throwing. Only a Code of "0" in the reply counts as success.
     */
    public boolean registerDevice(JSONObject data) throws JSONException {
        Logger.logInfo("PushNotificationManager registerDeviceWithPushShove");
        String url = serverRoot + "/api/device/register";
        try {
            // A non-200 status makes postJsonForBody throw ApiException, which is caught below and
            // returns false. A body that is not JSON instead throws JSONException out of this
            // method.
            String response = postJsonForBody(url,data);
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = "0".equals(jsonObject.optString("Code"));
            Logger.logInfo("PushNotificationManager registerDeviceWithPushShove "+JsonHelper.getInstance().toJson(jsonObject));
            return isSuccess;
        } catch (IOException | ApiException e) {
            return false;
        }
    }

    /**
     * Mutates the caller's JSONObject by adding "Token" and "RescuerID" where absent, so reusing
     * the same object later sends the same values. Returns the parsed reply only after
     * checkServerResponse passes.
     */
    public JSONObject postJson(String url, JSONObject data) throws ApiException, UpdateRequiredException {
        try {
            // A caller-supplied "Token" is sent as-is and never checked.
            if (!data.has("Token")) {
                String token = tokenManager.getTokenNamed("ERToken");
                data.put("Token", token);
                // A null or blank token aborts with ApiException before any request is made.
                if (token == null || token.trim().isEmpty()) {
                    throw new ApiException("Oops! Connection Error occurred. Error with token");
                }
            }

            // getRescuerId may supply -1 when the stored id is missing or not numeric.
            if (!data.has("RescuerID")) {
                data.put("RescuerID", getRescuerId());
            }

            String responseText = postJsonForBody(url, data);
            JSONObject response = new JSONObject(responseText);

            // Throws UpdateRequiredException for ReturnCode "9999", or ApiException for a
            // non-empty Code other than "0". Otherwise the reply is returned as-is.
            checkServerResponse(response);

            return response;

        } catch (UnsupportedEncodingException e) {
            throw new ApiException("Sorry, something impossible happened. Error Code: 102");
        } catch (IOException e) {
            ErrorLogger.logException(ResponderApi.class.getSimpleName(), e);
            throw new ApiException("Oops! An error occurred. Error Code: 102");
        } catch (JSONException e) {
            throw new ApiException("Oops! An error occurred. Error Code: 103");
        }
    }

    /**
     * Adds the same Token and RescuerID fields as postJson. It returns the raw body, the HTTP
     * status (in ResponseModel) and the parsed JSON together, and leaves judging success to the
     * caller.
     */
    public ServiceResult postJsonForResponse(String url, JSONObject data) throws  ApiException {
        try {
            if (!data.has("Token")) {
                String token = tokenManager.getTokenNamed("ERToken");
                data.put("Token", token);
                if (token == null || token.trim().isEmpty()) {
                    throw new ApiException("Oops! Connection Error occurred. Error with token");
                }
            }

            if (!data.has("RescuerID")) {
                data.put("RescuerID", getRescuerId());
            }

            ServiceResult serviceResult = new ServiceResult();
            ResponseModel response = postJsonForBodyAndCode(url, data);

            serviceResult.setResponseModel(response);
            serviceResult.setJsonObject(new JSONObject(response.getResponse()));

            return serviceResult;
        } catch (UnsupportedEncodingException e) {
            throw new ApiException("Sorry, something impossible happened. Error Code: 102");
        } catch (IOException e) {
            ErrorLogger.logException(ResponderApi.class.getSimpleName(), e);
            throw new ApiException("Oops! An error occurred. Error Code: 102");
        }  catch (Exception e) {
            throw new ApiException("Oops! An error occurred. Error Code: 103");
        }
    }

    /**
     * Sends the payload untouched, with no Token or RescuerID. The reply is not passed through
     * checkServerResponse.
     */
    public JSONObject postJsonUnwrapped(String url, JSONObject data, boolean isArray) throws  ApiException {
        try {
            String responseText = postJsonForBody(url, data);
            // The array form arrives as an escaped, quoted string
            String unescapedText = responseText.replace("\\", "");
            JSONObject response = null;
            if(isArray) {
                // Example: a body `"{\"Code\":\"0\"}"` loses its backslashes, giving
                // `"{"Code":"0"}"`. Dropping the first and last characters then gives
                // `{"Code":"0"}`. A body shorter than two characters makes substring throw
                // StringIndexOutOfBoundsException, which none of the catches here handle.
                unescapedText = unescapedText.substring(1, unescapedText.length() - 1);
                response = new JSONObject(unescapedText);
            } else{
                // Parses the original text, not the backslash-stripped copy, so escapes inside
                // string values survive.
                response = new JSONObject(responseText);
            }

            return response;

        } catch (UnsupportedEncodingException e) {
            throw new ApiException("Sorry, something impossible happened. Error Code: 102");
        } catch (IOException e) {
            ErrorLogger.logException(ResponderApi.class.getSimpleName(), e);
            throw new ApiException("Oops! An error occurred. Error Code: 102");
        } catch (JSONException e) {
            throw new ApiException("Oops! An error occurred. Error Code: 103");
        }

    }

    /**
     * Only adding the auth fields is inside this try. Request and parse errors come from
     * postForObjectNoAuth with its own codes.
     */
    public ApiResponse postForObject(String url, JSONObject data, Class clazz, boolean isArray) throws ApiException {
        try {
            if (!data.has("Token")) {
                String token = tokenManager.getTokenNamed("ERToken");
                data.put("Token", token);
                if (token == null || token.trim().isEmpty()) {
                    throw new ApiException("Oops! Connection Error occurred. Error with token");
                }
            }

            if (!data.has("RescuerID")) {
                data.put("RescuerID", getRescuerId());
            }

        } catch (JSONException e) {
            throw new ApiException("Oops! An error occurred. Error Code: 103");
        }

        return postForObjectNoAuth(url, data, clazz, isArray);
    }

    /**
     * No auth fields are added and checkServerResponse is not run. ResponseParser turns the body
     * into one object of clazz, or a list of them when isArray is true.
     */
    public ApiResponse postForObjectNoAuth(String url, JSONObject data, Class clazz, boolean isArray) throws ApiException {
        try {
            String responseBody = postJsonForBody(url, data);

            if (isArray) {
                return ResponseParser.parseListResponse(responseBody, clazz);
            }
            else {
                return ResponseParser.parseResponse(responseBody, clazz);
            }
        } catch (UnsupportedEncodingException e) {
            throw new ApiException("Sorry, something impossible happened. Error Code: 102");
        } catch (IOException e) {
            ErrorLogger.logException(ResponderApi.class.getSimpleName(), e);
            throw new ApiException("Oops! An error occurred. Error Code: 102");
        }
    }

    /**
     * The reply is discarded. Failure is reported only through the exceptions postJson throws.
     */
    public void reportBystanderLocation(JSONObject request) throws ApiException, UpdateRequiredException {
        String url = baseUrl + "/mobile/BystanderReportLocation";
        postJson(url, request);
    }

    public JSONObject updateFavouriteLocation(JSONObject request) throws ApiException, UpdateRequiredException {
        String url = baseUrl + "/MobileApi/UpdateFavouriteLocation";
        return postJson(url, request);
    }

    /**
     * has() is case-sensitive, so this "RescuerId" key does not stop postJson from also adding
     * "RescuerID". Both keys are sent.
     */
    public boolean updateGpsStatus(JSONObject data) throws ApiException, UpdateRequiredException, JSONException {
        data.putOpt("RescuerId", getRescuerId());

        String url = baseUrl + "/Rescuer/UpdateGPSStatus";
        JSONObject result = postJson(url, data);
        // Reaching this line means postJson already passed the Code check. A ReturnCode containing
        // "4203" anywhere, such as "42031", triggers clearTokenNamed for "ERToken".
        if (result.optString("ReturnCode").contains("4203")) {
            tokenManager.clearTokenNamed("ERToken");
        }

        // Success is judged by ReturnCode here, while postJson judges by Code.
        return "0".equals(result.optString("ReturnCode"));
    }

    /**
     * synchronized makes the read-compare-post-write on the AppPrefs last-location values atomic
     * per instance, so two concurrent calls cannot both pass the threshold on the same stale
     * values.
     */
    public synchronized boolean updateLocation(JSONObject dataJson) throws ApiException, UpdateRequiredException, JSONException {

        Location currentLocation = new Location("currentLocation");
        // getDouble throws JSONException when Latitude or Longitude is missing or not numeric,
        // before any network traffic.
        currentLocation.setLatitude(dataJson.getDouble("Latitude"));
        currentLocation.setLongitude(dataJson.getDouble("Longitude"));
        Location lastLocation = new Location("lastLocation");
        lastLocation.setLatitude(AppPrefs.getInstance().getLastLocationLat());
        lastLocation.setLongitude(AppPrefs.getInstance().getLastLocationLong());
        // Distance in metres between the new fix and the last synced one.
        float distance = currentLocation.distanceTo(lastLocation);

        Date date = new Date();
        // Example: last sync at 1,000,000 ms and now 1,301,000 ms gives 301 s, which meets the 300
        // s rule and triggers a post.
        long secondsSinceLastSync = ((date.getTime() - AppPrefs.getInstance().getLastLocationSyncTime()) / 1000);

        //checks if movement exceed 100m or if it has been more than 5min since last sync.
        if (distance >= 100 || secondsSinceLastSync >= 300) {
            dataJson.putOpt("RescuerId", getRescuerId());
            String url = baseUrl + "/Rescuer/UpdateLocation";
            JSONObject result = postJson(url, dataJson);
            if (result.optString("ReturnCode").contains("4203")) {
                tokenManager.clearTokenNamed("ERToken");
            }

            // The sync time and position are stored only on Code "0", so a rejected update is
            // retried on the next call. The casts to float keep about seven significant digits of
            // each coordinate.
            if ("0".equals(result.optString("Code"))) {
                AppPrefs.getInstance().setLastLocationSyncTime(date.getTime());
                AppPrefs.getInstance().setLastLocationLat((float) currentLocation.getLatitude());
                AppPrefs.getInstance().setLastLocationLong((float) currentLocation.getLongitude());
            }

            return "0".equals(result.optString("Code"));
        }

        // A skipped update returns the same false as one the server rejected.
        return false;
    }

    /**
     * Same token and ReturnCode handling as updateGpsStatus, against a different endpoint.
     */
    public boolean updateLocationAfterPing(JSONObject data) throws ApiException, UpdateRequiredException, JSONException {
        data.putOpt("RescuerId", getRescuerId());

        String url = baseUrl + "/Rescuer/UpdateLocationAfterPing";
        JSONObject result = postJson(url, data);
        if (result.optString("ReturnCode").contains("4203")) {
            tokenManager.clearTokenNamed("ERToken");
        }

        return "0".equals(result.optString("ReturnCode"));
    }

    public void updateRescuerStatus(JSONObject data) throws ApiException, UpdateRequiredException {
        String url = baseUrl + "/mobileapi/UpdateRescuerStatus";
        postJson(url, data);
    }

    /**
     * Builds its own payload and posts with postJsonForBody, so checkServerResponse is not run. A
     * null rescuerId simply leaves "RescuerID" out, with no fallback to the stored id.
     */
    public boolean verifyToken(String rescuerId) throws ApiException {
        try {
            JSONObject request = new JSONObject();
            String token = tokenManager.getTokenNamed("ERToken");
            request.put("Token", token);
            if (token == null || token.trim().isEmpty()) {
                throw new ApiException("Oops! Connection Error occurred. Error with token");

            }
            if (rescuerId != null) {
                request.put("RescuerID", rescuerId);
            }

            String url = serverRoot + "/api/MobileApi/VerifyRescuerToken";

            String responseBody = postJsonForBody(url, request);
            JSONObject response = new JSONObject(responseBody);

            // True only when the reply's Code is exactly "0". A missing Code gives "" and false.
            return (response.optString("Code") != null && response.optString("Code").equals("0"));


        } catch (IOException e) {
            ErrorLogger.logException(ResponderApi.class.getSimpleName(), e);
            throw new ApiException("Oops! An error occurred. Error Code: 102");
        } catch (JSONException e) {
            throw new ApiException("Oops! An error occurred. Error Code: 103");
        } catch (ApiException e) {
            throw e;
        }
    }

    /**
     * The value passed as otp is sent under the "token" key. The reply is
     * parsed in the array form, while resendOtp uses the plain form.
     */
    public JSONObject verifyOtp(String nric, String phone,String oldNumber,String otp ) throws JSONException, ApiException {
        JSONObject payload = new JSONObject();
        payload.put("nric", nric);
        payload.put("mobileNumber", phone);
        payload.put("oldNumber", oldNumber);
        payload.put("token", otp);
        // Posted through postJsonUnwrapped, so no Token or RescuerID is added.
        String url = serverRoot + "/Login/VerifyOTP";
        return postJsonUnwrapped(url, payload, true);
    }

    /**
     * Checks run in order, so ReturnCode "9999" wins even when Code is "0". Example: Code "5" with
     * Message "Bad" throws ApiException("Bad"). A reply with no Code key passes.
     */
    public void checkServerResponse(JSONObject response) throws ApiException, UpdateRequiredException {
        // "9999" asks for an app upgrade; a Code other than "0" (or empty) is an error

        if (response == null) {
            throw new ApiException("Server Exception");
        } else if (response.optString("ReturnCode", "").equals("9999")) {
            throw new UpdateRequiredException(response.optString("Message", "Upgrade Exception"));
        } else if (!response.optString("Code").equals("0") && !response.optString("Code").equals("")) {
            throw new ApiException(response.optString("Message", "Server Exception"));
        }
    }
    /**
     * A JSONException while filling the payload is only printed, and the request goes on with
     * whatever keys were set. postForObject then adds Token and RescuerID.
     */
    public ApiResponse sendConnectivityTest(Class clazz,Boolean isGpsOn) throws ApiException, UpdateRequiredException  {
        JSONObject payload  = new JSONObject();

        try {
            payload.put("IsGPSOn", isGpsOn);
            payload.put("AppVersion", "3.9.4"+" "+95);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postForObject(baseUrl + "/mobileapi/SendConnectivityTest", payload, clazz, false);
    }
    /**
     * Forwards the given name to TokenManager.forceGetNewToken.
     */
    public void forceNewToken(String tokenName){
        tokenManager.forceGetNewToken(tokenName);
    }

    /**
     * Unlike verifyOtp, the reply is parsed in the plain, non-array form.
     */
    public JSONObject resendOtp(String nric, String phoneNo,String oldNumber) throws JSONException, ApiException {
        JSONObject payload = new JSONObject();
        payload.put("nric", nric);
        payload.put("mobileNumber", phoneNo);
        payload.put("oldNumber", oldNumber);

        String url = serverRoot + "/Login/ResentOTP";
        return postJsonUnwrapped(url, payload, false);
    }


    /**
     * Sends the stored AED modified-on value through getModifiedData, and expects a list reply
     * parsed into clazz.
     */
    public ApiResponse getAeds(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/mobileapi/GetAedData";
        String modifiedOn = AppPrefs.getInstance().getAedModifiedOn();
        return getModifiedData(methodUrl, clazz, modifiedOn);
    }

    public ApiResponse getAnnouncementData(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/mobileapi/GetAnnouncementData";
        String modifiedOn = AppPrefs.getInstance().getAnnouncementModifiedOn();
        return getModifiedData(methodUrl, clazz, modifiedOn);
    }

    /**
     * Sent without Token or RescuerID. When modifiedOn is null the key is left out, not sent as
     * null.
     */
    public ApiResponse getModifiedData(String methodUrl, Class clazz, String modifiedOn) throws ApiException,JSONException {
        JSONObject payload  = new JSONObject();
        if(modifiedOn!=null) {
            payload.put("ModifiedOn", modifiedOn);
        }
        // Parsed in list form with no auth fields.
        return postForObjectNoAuth(baseUrl + methodUrl, payload, clazz, true);
    }

    /**
     * Uses getUpdatedData, so unlike the modified-data fetches this call carries Token and
     * RescuerID.
     */
    public ApiResponse getCaseHistory(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/MobileApi/GetCaseHistory";
        String lastUpdatedOn = AppPrefs.getInstance().getCaseHistoryLastUpdated();
        return getUpdatedData(methodUrl, clazz, lastUpdatedOn);
    }


    /**
     * The empty payload is filled with Token and RescuerID by postJson. The same holds for
     * getConfig, getProfile and getTravelMode.
     */
    public JSONObject getCaseStatus() throws ApiException, UpdateRequiredException {
        JSONObject data = new JSONObject();
        String url = baseUrl + "/mobileapi/GetCaseStatusForRescuer";
        return postJson(url, data);
    }


    /**
     * Like getModifiedData, but under the "LastUpdatedOn" key and sent through postForObject,
     * which adds the auth fields.
     */
    public ApiResponse getUpdatedData(String methodUrl, Class clazz, String lastUpdatedOn) throws ApiException,JSONException {
        JSONObject payload  = new JSONObject();
        if(lastUpdatedOn!=null) {
            payload.put("LastUpdatedOn", lastUpdatedOn);
        }
        return postForObject(baseUrl + methodUrl, payload, clazz, true);
    }

    public ApiResponse getFeedbackCategories(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/mobileapi/GetFeedbackCategories";
        String modifiedOn = null;
        // Until the reset flag is set, modifiedOn stays null, so the key is omitted and the
        // request carries no ModifiedOn.
        if(AppPrefs.getInstance().isFinishResetFeedbackCategory()) {
            modifiedOn = AppPrefs.getInstance().getFeedbackCategoryModifiedOn();
        }
        return getModifiedData(methodUrl, clazz, modifiedOn);
    }
    /**
     * False for an instance built with a null Context, since tokenManager is then null.
     */
    public boolean hasRegisteredToken(){
        if(tokenManager!=null)
            return tokenManager.checkHasRegisteredToken("ERToken");
        else
            return false;
    }


    public ApiResponse getLamps(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/mobileapi/GetLampData";
        String modifiedOn = AppPrefs.getInstance().getLampModifiedOn();
        return getModifiedData(methodUrl, clazz, modifiedOn);
    }

    public JSONObject getConfig() throws ApiException, UpdateRequiredException {
        String url = baseUrl + "/MobileApi/GetMobileConfig";
        JSONObject payload = new JSONObject();
        return postJson(url, payload);
    }


    public JSONObject getProfile() throws ApiException, UpdateRequiredException {
        JSONObject data = new JSONObject();
        String url = baseUrl + "/rescuer/getprofile";
        return postJson(url, data);
    }


    public JSONObject getTravelMode() throws ApiException, UpdateRequiredException {
        JSONObject data = new JSONObject();
        String url = baseUrl + "/rescuer/gettravelmodeandcategory";
        return postJson(url, data);
    }


    public ApiResponse getTutorialMediaList(Class clazz) throws JSONException, ApiException, UpdateRequiredException {
        String methodUrl = "/mobileAPI/GetTutorialMediaList";
        String lastUpdatedOn = AppPrefs.getInstance().getMedialistLastUpdated();
        return getUpdatedData(methodUrl, clazz, lastUpdatedOn);
    }

    /**
     * Needs no token, so it also works on an instance built without a Context. The reply is parsed
     * as a single object.
     */
    public ApiResponse getOsData(Class clazz) throws JSONException, ApiException {
        String endPoint = "/mobileapi/GetOSData";
        JSONObject payload = new JSONObject();
        payload.put("OS", "android");
        return postForObjectNoAuth(baseUrl + endPoint, payload, clazz, false);
    }

    /**
     * Runs synchronously, so it must be called off Android's main thread. Any status other than
     * 200, including 201 or 204, becomes ApiException code 101. A reply with no body returns "".
     */
    public String postJsonForBody(String url, JSONObject data) throws IOException, ApiException {
        RequestBody body = RequestBody.create(jsonMediaType, data.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = httpClient.newCall(request).execute();

        if (response != null){
            int status =response.code();
            if (status !=200)
            {
                response.close();
                throw new ApiException("Oops! An error occurred. Error Code: 101");
            }
        }

        // string() reads the whole body and closes the response.
        return response != null && response.body()!= null ? response.body().string() : "";
    }
    /**
     * Performs no status check: the body and HTTP code are returned together whatever the status.
     */
    public ResponseModel postJsonForBodyAndCode(String url, JSONObject data) throws IOException {
        RequestBody body = RequestBody.create(jsonMediaType, data.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = httpClient.newCall(request).execute();

        return new ResponseModel(response.body().string(), response.code());
    }


    /**
     * Returns null without sending anything when the token is null. An empty token is still sent.
     * The reply status is not checked, and any failure while sending or parsing is logged and
     * gives null.
     */
    public JSONObject postDiagnosticLog(JSONObject data, File logFile) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String token = tokenManager.getTokenNamed("ERToken");
        if (token == null) {
            return null;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("Token", token)
                .addFormDataPart("RescuerID", String.valueOf(getRescuerId()));


        // optString returns "" for a missing key, so a form part is added only when that field has
        // a non-empty value.
        if (data.optString("Description")!=null && !data.optString("Description").equals("")) {
            builder.addFormDataPart("Description", data.optString("Description"));
        }
        if (data.optString("IssueType")!=null && !data.optString("IssueType").equals("")) {
            builder.addFormDataPart("IssueType", data.optString("IssueType"));
        }
        if (data.optString("Name")!=null && !data.optString("Name").equals("")) {
            builder.addFormDataPart("Name", data.optString("Name"));
        }

        if (data.optString("Others")!=null && !data.optString("Others").equals("")) {
            builder.addFormDataPart("Others", data.optString("Others"));
        }

        if (data.optString("Email")!=null && !data.optString("Email").equals("")) {
            builder.addFormDataPart("Email", data.optString("Email"));
        }

        // The part is always named "myresponder.log", whatever the file on disk is called. A
        // missing file leaves the part out.
        if (logFile != null && logFile.exists()) {
            builder.addFormDataPart("Logfile", "myresponder.log",
                    RequestBody.create(MediaType.parse("text/plain"), logFile));
        }

        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + "/MobileApi/SendDiagnosticLog")
                .post(requestBody)
                .build();
        try {

            Response response = client.newCall(request).execute();
            String responseBody = null;
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            return responseBody != null ? new JSONObject(responseBody) : null;

        } catch (Exception ex) {
            Logger.logError("Exception postDiagnosticLog " + ex.getMessage());
        }

        return null;
    }

    /**
     * optInt gives 0 when "CaseID" is missing. Optional resource and extinguisher fields follow
     * the non-empty rule used in postDiagnosticLog.
     */
    public JSONObject submitMediaToCase(JSONObject data, List<MediaUpload> media) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String token = tokenManager.getTokenNamed("ERToken");
        if (token == null) {
            return null;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("CaseID", String.valueOf(data.optInt("CaseID")))
                .addFormDataPart("Token", token)
                .addFormDataPart("RescuerID", String.valueOf(getRescuerId()));


        if (data.optString("ResourceUsedID")!=null && !data.optString("ResourceUsedID").equals("")) {
            builder.addFormDataPart("ResourceUsedID", data.optString("ResourceUsedID"));
        }
        if (data.optString("ResourceUsedOthers")!=null && !data.optString("ResourceUsedOthers").equals("")) {
            builder.addFormDataPart("ResourceUsedOthers", data.optString("ResourceUsedOthers"));
        }

        if (data.optString("ExtinguishedID")!=null && !data.optString("ExtinguishedID").equals("")) {
            builder.addFormDataPart("ExtinguishedID", data.optString("ExtinguishedID"));
        }

        if (data.optString("ExtinguishedOthers")!=null && !data.optString("ExtinguishedOthers").equals("")) {
            builder.addFormDataPart("ExtinguishedOthers", data.optString("ExtinguishedOthers"));
        }

        if (media != null) {
            for (MediaUpload m : media) {
                // Example: file name "img1" with mime "image/jpeg" becomes "img1.jpeg". This runs
                // before the try block, so an exception here reaches the caller.
                String fileName = m.getFileName() + "." + MediaType.parse(m.getMime()).subtype();

                // The match is exact, so "video/mp4" takes ReportCache.getFile, while any other
                // string, including one with parameters, takes getBytes.
                if (m.getMime().equals("video/mp4")) {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getFile(m.getFileName())));
                } else {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getBytes(m.getFileName())));
                }
            }
            // MediaAttributes is JsonHelper's serialisation of the whole list, sent only when it
            // holds at least one item.
            if (media.size() > 0) {
                builder.addFormDataPart("MediaAttributes", JsonHelper.getInstance().toJson(media));
            }
        }


        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + "/Case/SubmitMediaToCase")
                .post(requestBody)
                .build();
        try {

            Response response = client.newCall(request).execute();
            String responseBody = null;
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            // A null body makes the JSONObject constructor throw. The catch below logs that, and
            // every other failure, and returns null.
            return new JSONObject(responseBody);

        } catch (Exception ex) {
            Logger.logError("Exception submitMediaToCase " + ex.getMessage());
            return null;
        }
    }

    /**
     * Every fixed part is sent even when its key is missing: optString then gives "" and optDouble
     * gives NaN, sent as "NaN". "LocationAddress" fills both the Location and LocationDetails
     * parts, and "Description" fills CaseDetails.
     */
    public JSONObject submitMediaFeedback(JSONObject data, List<MediaUpload> media) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String token = tokenManager.getTokenNamed("ERToken");
        if (token == null) {
            return null;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("CategoryID", String.valueOf(data.optString("CategoryID")))
                .addFormDataPart("CaseDetails", String.valueOf(data.optString("Description")))
                .addFormDataPart("Location", String.valueOf(data.optString("LocationAddress")))
                .addFormDataPart("TagGeolocationLat", String.valueOf(data.optDouble("TagGeolocationLat")))
                .addFormDataPart("TagGeolocationLon", String.valueOf(data.optDouble("TagGeolocationLon")))
                .addFormDataPart("LocationDetails", data.optString("LocationAddress"))
                .addFormDataPart("Token", token)
                .addFormDataPart("RescuerID", String.valueOf(getRescuerId()));


        if (media != null) {
            for (MediaUpload m : media) {
                String fileName = m.getFileName() + "." + MediaType.parse(m.getMime()).subtype();

                if (m.getMime().equals("video/mp4")) {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getFile(m.getFileName())));
                } else {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getBytes(m.getFileName())));
                }
            }
            if (media.size() > 0) {
                builder.addFormDataPart("MediaAttributes", JsonHelper.getInstance().toJson(media));
            }
        }


        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + "/Case/SubmitMediaFeedback")
                .post(requestBody)
                .build();
        try {

            Response response = client.newCall(request).execute();
            String responseBody = null;
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            // The status is not checked. A non-JSON body throws and is logged below, giving null.
            return responseBody != null ? new JSONObject(responseBody) : null;

        } catch (Exception ex) {
            Logger.logError("Exception postMediaToServerFeedback " + ex.getMessage());
        }

        return null;
    }


    /**
     * Same flow as submitMediaFeedback, but only ResourceUsedID and ResourceUsedOthers are
     * optional, and the request goes to the proactive endpoint.
     */
    public JSONObject submitMediaProactive(JSONObject data, List<MediaUpload> media) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        String token = tokenManager.getTokenNamed("ERToken");
        if (token == null) {
            return null;
        }

        // Missing coordinates are sent as "NaN" and a missing description as "".
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("Description", String.valueOf(data.optString("Description")))
                .addFormDataPart("TagGeolocationLat", String.valueOf(data.optDouble("TagGeolocationLat")))
                .addFormDataPart("TagGeolocationLon", String.valueOf(data.optDouble("TagGeolocationLon")))
                .addFormDataPart("LocationAddress", data.optString("LocationAddress"))
                .addFormDataPart("Token", token)
                .addFormDataPart("RescuerID", String.valueOf(getRescuerId()));


        if (data.optString("ResourceUsedID")!=null && !data.optString("ResourceUsedID").equals("")) {
            builder.addFormDataPart("ResourceUsedID", data.optString("ResourceUsedID"));
        }
        if (data.optString("ResourceUsedOthers")!=null && !data.optString("ResourceUsedOthers").equals("")) {
            builder.addFormDataPart("ResourceUsedOthers", data.optString("ResourceUsedOthers"));
        }


        if (media != null) {
            for (MediaUpload m : media) {
                String fileName = m.getFileName() + "." + MediaType.parse(m.getMime()).subtype();

                if (m.getMime().equals("video/mp4")) {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getFile(m.getFileName())));
                } else {
                    builder.addFormDataPart("MediaItems", fileName,
                            RequestBody.create(MediaType.parse(m.getMime()), ReportCache.getInstance().getBytes(m.getFileName())));
                }
            }
            if (media.size() > 0) {
                builder.addFormDataPart("MediaAttributes", JsonHelper.getInstance().toJson(media));
            }
        }


        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(baseUrl + "/Case/SubmitMediaProactive")
                .post(requestBody)
                .build();
        try {

            Response response = client.newCall(request).execute();
            String responseBody = null;
            if (response.body() != null) {
                responseBody = response.body().string();
            }
            return responseBody != null ? new JSONObject(responseBody) : null;

        } catch (Exception ex) {
            Logger.logError("Exception postMediaToServerProactive " + ex.getMessage());
        }

        return null;
    }


    /**
     * Unlike updateProfile, this caches only mobile, name and email, and returns the full
     * ServiceResult so the caller can inspect the code and status.
     */
    public ServiceResult updateProfileAndCache(JSONObject profile) throws ApiException {
        String url = baseUrl + "/rescuer/updateprofile";
        // The three cached fields are written only when the server accepts the update with Code
        // "0"; postJsonForResponse itself checks neither the HTTP status nor the Code.
        ServiceResult result = postJsonForResponse(url, profile);

        // getJsonObject holds the reply that postJsonForResponse already parsed, so a reply that
        // is not JSON never reaches this check.
        if ("0".equals(result.getJsonObject().optString("Code"))) {
            preferences.edit()
                    .putString("rescuerMobile", profile.optString("Mobile", ""))
                    .putString("rescuerName", profile.optString("Name", ""))
                    .putString("rescuerEmail", profile.optString("Email", ""))
                    .commit();
        }

        return result;
    }
}
