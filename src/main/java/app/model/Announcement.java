/*
 * Maps one announcement from JSON through Gson, using the SerializedName keys for field names. The
 * class has no setters, so Gson fills it by reflection. StartDate and EndDate become Date objects
 * through Gson's date handling, while ModifiedOn stays raw text.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.util.Date;

public class Announcement {
    @SerializedName("AnnouncementID")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Content")
    private String content;
    @SerializedName("ModifiedOn")
    private String modifiedOn;
    @SerializedName("StartDate")
    private Date startDate;
    @SerializedName("EndDate")
    private Date endDate;

    public String getContent() {
        return content;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Returns 0 when the AnnouncementID key was absent from the JSON.
     */
    public int getId() {
        return id;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }
}
