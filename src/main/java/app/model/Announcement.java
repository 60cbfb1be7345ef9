package app.model;

import i5.c_2;
import java.util.Date;

/**
 * Has no setters and only the default constructor, so every getter returns null or 0 unless the
 * fields are filled another way.
 */
public class Announcement {
    @c_2("AnnouncementID")
    private int id;
    @c_2("Title")
    private String title;
    @c_2("Content")
    private String content;
    @c_2("ModifiedOn")
    private String modifiedOn;
    @c_2("StartDate")
    private Date startDate;
    @c_2("EndDate")
    private Date endDate;

    public String getContent() {
        return content;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    /**
     * Kept as text, while the start and end dates are Date objects.
     */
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
