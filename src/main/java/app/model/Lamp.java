/*
 * Lamp record holding an ID, a latitude and longitude, a separate CoordX and CoordY pair, and text
 * fields TagNo, IncCrc, FmelUpdD and Status. It is built whole by the constructor or empty and
 * then filled through the setters. All getters return fields as stored, and every Double may be
 * null.
 */
package app.model;

public class Lamp {
    private String LampId;

    /**
     * Latitude and Longitude are boxed Doubles and stay null on a lamp built with the no-argument
     * constructor.
     */
    private Double Latitude;

    private Double Longitude;
    /**
     * Second coordinate pair kept beside Latitude and Longitude; this class does not derive one
     * pair from the other.
     */
    private Double CoordX;
    private Double CoordY;
    private String TagNo;
    private String IncCrc;
    private String FmelUpdD;
    private String Status;

    public Double getCoordX() {
        return CoordX;
    }

    public Double getCoordY() {
        return CoordY;
    }

    public String getFmelUpdD() {
        return FmelUpdD;
    }

    public String getIncCrc() {
        return IncCrc;
    }

    public String getLampId() {
        return LampId;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public String getStatus() {
        return Status;
    }

    public String getTagNo() {
        return TagNo;
    }

    /**
     * Leaves every field null for the setters to fill.
     */
    public Lamp() {
    }

    /**
     * Order is latitude, longitude, coordX, coordY, the reverse of the AedDevice constructor,
     * which takes coordX and coordY first; swapping them compiles silently because all four are
     * Double.
     */
    public Lamp(String lampId, Double latitude, Double longitude, Double coordX, Double coordY, String tagNo, String incCrc, String fmelUpdD, String status) {
        LampId = lampId;
        Latitude = latitude;
        Longitude = longitude;
        CoordX = coordX;
        CoordY = coordY;
        TagNo = tagNo;
        IncCrc = incCrc;
        FmelUpdD = fmelUpdD;
        Status = status;
    }

    // Setters used by the DAO's readEntity(Cursor, entity, offset).
    public void setLampId(String value) { this.LampId = value; }
    public void setLatitude(Double value) { this.Latitude = value; }
    public void setLongitude(Double value) { this.Longitude = value; }
    public void setCoordX(Double value) { this.CoordX = value; }
    public void setCoordY(Double value) { this.CoordY = value; }
    public void setTagNo(String value) { this.TagNo = value; }
    public void setIncCrc(String value) { this.IncCrc = value; }
    public void setFmelUpdD(String value) { this.FmelUpdD = value; }
    public void setStatus(String value) { this.Status = value; }
}
