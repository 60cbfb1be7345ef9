/*
 * Reports the device manufacturer, model, Android release and SDK level as text or as JSON. The
 * two text methods build the same four labelled lines, and the detailed one puts blank lines and a
 * notice sentence in front of them. The application version is the same literal in all three
 * methods and has to be kept in step by hand.
 */
package app.util;

import android.os.Build;

import org.json.JSONObject;

public class DeviceInfo {
    public static String getDetailedInfo(){
        String manufacturer = Build.MANUFACTURER;
        String model        = Build.MODEL;
        String osVersion    = Build.VERSION.RELEASE;
        int    sdkVersion   = Build.VERSION.SDK_INT;

        StringBuffer message = new StringBuffer();
        message.append("\n\n\n\n");
        message.append("In order to improve your experience with the myResponder app, we will be sending the following details about your device & the app to Example Agency.\n");
        message.append("\nDevice Mode: "+manufacturer.toUpperCase()+" "+model+"\nApplication Version: 95\nAndroid OS Version: "+osVersion+"\nSDK Version: "+sdkVersion);

        return message.toString();
    }

    public static String getBriefInfo(){
        String manufacturer = Build.MANUFACTURER;
        String model        = Build.MODEL;
        String osVersion    = Build.VERSION.RELEASE;
        int    sdkVersion   = Build.VERSION.SDK_INT;

        StringBuffer message = new StringBuffer();
        // Same fields and labels as getDetailedInfo, without the leading blank lines and the
        // notice.
        message.append("\nDevice Mode: "+manufacturer.toUpperCase()+
                " "+model+"\n"+
                "Application Version: 95\n"+
                "Android OS Version: "+osVersion+"\n"+
                "SDK Version: "+sdkVersion);

        return message.toString();
    }


    public static String getInfoJson(){
        // Returned unchanged if building the JSON throws, so callers always get a JSON string and
        // can detect failure by error being 1 instead of 0.
        String jsonStr = "{\"error\":1,\"errorDescription\":\"Failed to retrieve Android device details.\"}";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", 0);
            jsonObject.put("deviceMode", Build.MANUFACTURER.toUpperCase());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("appVersionRelease", "95");
            // The SDK level is stored as a string, unlike the integer error field.
            jsonObject.put("sdkVersion", Build.VERSION.SDK_INT + "");
            jsonStr = jsonObject.toString();
        } catch (Exception e){

        }
        return jsonStr;
    }
}
