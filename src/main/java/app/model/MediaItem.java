/*
 * Media entry whose six @Expose fields and five further SerializedName fields come from JSON
 * through Gson. It also has two fields for local download state, isDownloaded and downloadRefId,
 * which have no SerializedName. When Gson requires @Expose, only the first six fields are mapped.
 * The local state is changed through setDownloaded and setDownloadRefId, and the DAO fills the
 * rest through the bulk setters.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem {

    public MediaItem() {
    }

    @Expose
    @SerializedName("MediaID")
    private String mediaID;

    @Expose
    @SerializedName("MediaType")
    private String mediaType;

    @Expose
    @SerializedName("Title")
    private String mediaTitle;

    @Expose
    @SerializedName("FileName")
    private String mediaFileName;

    @Expose
    @SerializedName("LastUpdatedOn")
    private String mediaLastUpdateOn;

    /**
     * Status is an int code; 0 is what a missing key leaves.
     */
    @Expose
    @SerializedName("Status")
    private int mediaStatus;

    @SerializedName("FileSize")
    private double fileSize;

    /**
     * Each Show flag is paired with its Sequence value below, one pair for fire and one for
     * cardiac.
     */
    @SerializedName("ShowFire")
    private boolean showFire;

    @SerializedName("ShowCardiac")
    private boolean showCardiac;

    @SerializedName("SequenceFire")
    private int sequenceFire;

    @SerializedName("SequenceCardiac")
    private int sequenceCardiac;

    /**
     * Local download flag, false until setDownloaded(true) or the full constructor sets it.
     */
    private boolean isDownloaded;

    /**
     * Reference kept for an in-progress or finished download; 0 means none was stored.
     */
    private long downloadRefId;

    public long getDownloadRefId() {
        return downloadRefId;
    }

    public double getFileSize() {
        return fileSize;
    }

    /**
     * Returns the same field as isMediaDownloaded, so either getter can be used.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public String getMediaID() {
        return mediaID;
    }

    public String getMediaLastUpdateOn() {
        return mediaLastUpdateOn;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getSequenceCardiac() {
        return sequenceCardiac;
    }

    public int getSequenceFire() {
        return sequenceFire;
    }

    public boolean isShowCardiac() {
        return showCardiac;
    }

    public boolean isShowFire() {
        return showFire;
    }

    public boolean isMediaDownloaded() {
        return isDownloaded;
    }

    public void setDownloadRefId(long downloadRefId) {
        this.downloadRefId = downloadRefId;
    }

    /**
     * Updates only the local flag; downloadRefId is set separately through setDownloadRefId.
     */
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    /**
     * Sets the JSON-backed fields and the two local download fields together in one call.
     */
    public MediaItem(String mediaID, String mediaType, String mediaTitle, String mediaFileName, String mediaLastUpdateOn, int mediaStatus, double fileSize, boolean showFire, boolean showCardiac, int sequenceFire, int sequenceCardiac, boolean isDownloaded, long downloadRefId) {
        this.mediaID = mediaID;
        this.mediaType = mediaType;
        this.mediaTitle = mediaTitle;
        this.mediaFileName = mediaFileName;
        this.mediaLastUpdateOn = mediaLastUpdateOn;
        this.mediaStatus = mediaStatus;
        this.fileSize = fileSize;
        this.showFire = showFire;
        this.showCardiac = showCardiac;
        this.sequenceFire = sequenceFire;
        this.sequenceCardiac = sequenceCardiac;
        this.isDownloaded = isDownloaded;
        this.downloadRefId = downloadRefId;
    }

    // Setters used by the DAO's readEntity(Cursor, entity, offset).
    public void setMediaID(String value) { this.mediaID = value; }
    public void setMediaType(String value) { this.mediaType = value; }
    public void setMediaTitle(String value) { this.mediaTitle = value; }
    public void setMediaFileName(String value) { this.mediaFileName = value; }
    public void setMediaLastUpdateOn(String value) { this.mediaLastUpdateOn = value; }
    public void setMediaStatus(int value) { this.mediaStatus = value; }
    public void setFileSize(double value) { this.fileSize = value; }
    public void setShowFire(boolean value) { this.showFire = value; }
    public void setShowCardiac(boolean value) { this.showCardiac = value; }
    public void setSequenceFire(int value) { this.sequenceFire = value; }
    public void setSequenceCardiac(int value) { this.sequenceCardiac = value; }
}
