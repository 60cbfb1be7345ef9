/*
 * Version information read from JSON through Gson. Description and ReleaseTime are filled, but
 * only the version string is exposed through a getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("Version")
    private String version;
    @SerializedName("Description")
    private String description;
    @SerializedName("ReleaseTime")
    private String releaseTime;

    public VersionInfo() {
    }

    public String getVersion() {
        return version;
    }
}
