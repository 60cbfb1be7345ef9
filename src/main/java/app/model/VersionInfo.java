package app.model;

import i5.c_2;

public class VersionInfo {
    @c_2("Version")
    private String version;
    @c_2("Description")
    private String description;
    @c_2("ReleaseTime")
    private String releaseTime;

    public VersionInfo() {
    }

    /**
     * Version is text and may be null; compare it as a string or parse it first.
     */
    public String getVersion() {
        return version;
    }
}
