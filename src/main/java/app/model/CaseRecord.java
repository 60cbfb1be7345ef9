/*
 * Case record that Gson fills by the SerializedName keys, or that a DAO builds through the
 * no-argument constructor and the setters. Every field except rescuerFeedback carries @Expose.
 * When Gson is built with excludeFieldsWithoutExposeAnnotation, that feedback is therefore neither
 * read nor written, while the exposed fields still round-trip.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.Date;

public class CaseRecord {
    /**
     * The ID is a long, so it can hold values beyond the int range; it reads 0 until it is set.
     */
    @Expose
    @SerializedName("CaseID")
    private long caseID;
    /**
     * Leaves caseID, caseTypeID and actionTypeID at 0 and the object fields null for the DAO
     * setters to fill.
     */
    public CaseRecord() {
    }

    @Expose
    @SerializedName("CreatedOn")
    private Date createdOn;

    @Expose
    @SerializedName("Address")
    private String address;

    @Expose
    @SerializedName("RoadName")
    private String roadName;

    /**
     * The type IDs are plain ints with no range check, and 0 is what an absent key leaves.
     */
    @Expose
    @SerializedName("CaseTypeID")
    private int caseTypeID;

    @Expose
    @SerializedName("ActionTypeID")
    private int actionTypeID;

    @Expose
    @SerializedName("Status")
    private String status;

    @SerializedName("RescuerFeedback")
    private String rescuerFeedback;

    public int getActionTypeID() {
        return actionTypeID;
    }

    public String getAddress() {
        return address;
    }

    public long getCaseID() {
        return caseID;
    }

    public int getCaseTypeID() {
        return caseTypeID;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getRescuerFeedback() {
        return rescuerFeedback;
    }

    public String getRoadName() {
        return roadName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Lets the ID be assigned after construction, for example once a store has issued it.
     */
    public void setCaseID(long caseID) {
        this.caseID = caseID;
    }

    /**
     * Sets every field in declaration order, including rescuerFeedback, whatever Gson's exposure
     * rules are.
     */
    public CaseRecord(long caseID, Date createdOn, String address, String roadName, int caseTypeID, int actionTypeID, String status, String rescuerFeedback) {
        this.caseID = caseID;
        this.createdOn = createdOn;
        this.address = address;
        this.roadName = roadName;
        this.caseTypeID = caseTypeID;
        this.actionTypeID = actionTypeID;
        this.status = status;
        this.rescuerFeedback = rescuerFeedback;
    }

    // Setters used by the DAO's readEntity(Cursor, entity, offset).
    public void setCreatedOn(Date value) { this.createdOn = value; }
    public void setAddress(String value) { this.address = value; }
    public void setRoadName(String value) { this.roadName = value; }
    public void setCaseTypeID(int value) { this.caseTypeID = value; }
    public void setActionTypeID(int value) { this.actionTypeID = value; }
    public void setStatus(String value) { this.status = value; }
    public void setRescuerFeedback(String value) { this.rescuerFeedback = value; }
}
