/*
 * Holds one AED device record: its address parts, contact details, two coordinate pairs, servicing
 * and expiry dates as plain strings, a status and an availability flag, plus a distance that no
 * constructor sets. Objects are built either all at once by the full constructor or empty through
 * the no-argument constructor and then filled field by field through the setters. The distance
 * only changes through setDistance and is read back through getDistance. Every getter returns its
 * field as stored: there is no parsing, checking or conversion anywhere in the class.
 */
package app.model;

public class AedDevice {
    /**
     * Primitive, so it starts at 0.0 and can never be null; neither constructor nor any bulk
     * setter touches it.
     */
    private double distance;

    /**
     * Leaves every String and Double field null, IsAvailable at 0 and distance at 0.0 until
     * setters fill them.
     */
    public AedDevice() {

    }
    // Geo Location
    private String GeoLocation;

    // Sl. No
    private Double SlNo;
    /**
     * Returns the S/No text field, not SlNo; the two are separate fields of different types
     * (String here, Double in getSlNo).
     */
    public String getSerialNo() {
        return SerialNo;
    }
    // Owner ID
    private Double OwnerID;

    // Photo
    private String PhotoPath;

    // AED ID
    private String AedID;
    /**
     * Returns the unit number as text, so leading zeros or letters are kept as stored.
     */
    public String getUnitNo() {
        return UnitNo;
    }
    /**
     * Status is free text; nothing in this class limits which values it may hold.
     */
    public String getStatus(){return Status;}

    /**
     * Owner held as text, apart from the numeric OwnerID; the two are set independently and
     * nothing here keeps them consistent.
     */
    private String AedOwner;

    // Contact Person
    private String ContactPerson;
    /**
     * Boxed Double, so this may return null; unboxing it into a primitive double would then throw
     * NullPointerException.
     */
    public Double getSlNo() {
        return SlNo;
    }
    // Contact Number
    private String ContactNo;

    // Email
    private String EmailAddress;

    // Coord X
    private Double CoordX;

    // Coord Y
    private Double CoordY;

    // Latitude
    private Double Lat;

    // Longitude
    private Double Long;

    // House No
    private String HouseNo;

    // Road Name
    private String RoadName;

    // Building Name
    private String BuildingName;

    // Unit No
    private String UnitNo;

    // Postal Code
    private String PostalCode;

    // Location Description
    private String LocationDescription;

    // Level
    private String Level;

    // Description
    private String Description;

    // S/No
    private String SerialNo;

    // Model
    private String Model;

    // Battery Expiry
    private String BattExpiry;

    // Pad Expiry
    private String PadExpiry;

    // Next Serivicing Date
    private String NextServicingDate;

    // Name
    private String Name;

    // Status
    private String Status;

    /**
     * Only way to change distance; the value is computed by the caller and stored as given, with
     * no check on sign or range.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    // IsAvailable
    private  int IsAvailable;

    /**
     * AED ID is text, separate from the numeric SlNo and OwnerID fields.
     */
    public String getAedID() {
        return AedID;
    }


    public String getAedOwner() {
        return AedOwner;
    }


    /**
     * Expiry dates are returned as raw strings; callers must parse them themselves, since no date
     * format is enforced here.
     */
    public String getBattExpiry() {
        return BattExpiry;
    }

    public String getBuildingName() {
        return BuildingName;
    }


    public String getContactNo() {
        return ContactNo;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    /**
     * CoordX and CoordY are a second coordinate pair kept alongside Lat and Long; the class never
     * converts between them.
     */
    public Double getCoordX() {
        return CoordX;
    }

    public Double getCoordY() {
        return CoordY;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Returns 0.0 when setDistance was never called, which cannot be told apart from a real
     * distance of zero.
     */
    public double getDistance() {
        return distance;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }


    public String getGeoLocation() {
        return GeoLocation;
    }

    public String getHouseNo() {
        return HouseNo;
    }

    /**
     * Availability is an int, not a boolean; a record built with the no-argument constructor reads
     * 0 until setIsAvailable runs.
     */
    public int getIsAvailable() {
        return IsAvailable;
    }

    /**
     * May return null when no latitude was stored, as can getLong.
     */
    public Double getLat() {
        return Lat;
    }

    public String getLevel() {
        return Level;
    }

    public String getLocationDescription() {
        return LocationDescription;
    }

    /**
     * Inside this class the field named Long obscures java.lang.Long in expression contexts, so
     * code added here must write java.lang.Long in full to reach the wrapper type.
     */
    public Double getLong() {
        return Long;
    }

    public String getModel() {
        return Model;
    }

    public String getName() {
        return Name;
    }

    /**
     * Returned as stored text, like the battery and pad expiry values.
     */
    public String getNextServicingDate() {
        return NextServicingDate;
    }

    public Double getOwnerID() {
        return OwnerID;
    }

    public String getPadExpiry() {
        return PadExpiry;
    }

    public String getPhotoPath() {
        return PhotoPath;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getRoadName() {
        return RoadName;
    }

    /**
     * Arguments must come in this exact order: coordX and coordY come before lat and aLong, and
     * aLong fills the Long field. Distance is not a parameter and stays 0.0.
     */
    public AedDevice(String geoLocation, Double slNo, Double ownerID, String photoPath, String aedID, String aedOwner, String contactPerson, String contactNo, String emailAddress, Double coordX, Double coordY, Double lat, Double aLong, String houseNo, String roadName, String buildingName, String unitNo, String postalCode, String locationDescription, String level, String description, String serialNo, String model, String battExpiry, String padExpiry, String nextServicingDate, String name,String status, int isAvailable) {
        GeoLocation = geoLocation;
        SlNo = slNo;
        OwnerID = ownerID;
        PhotoPath = photoPath;
        AedID = aedID;
        AedOwner = aedOwner;
        ContactPerson = contactPerson;
        ContactNo = contactNo;
        EmailAddress = emailAddress;
        CoordX = coordX;
        CoordY = coordY;
        Lat = lat;
        Long = aLong;
        HouseNo = houseNo;
        RoadName = roadName;
        BuildingName = buildingName;
        UnitNo = unitNo;
        PostalCode = postalCode;
        LocationDescription = locationDescription;
        Level = level;
        Description = description;
        SerialNo = serialNo;
        Model = model;
        BattExpiry = battExpiry;
        PadExpiry = padExpiry;
        NextServicingDate = nextServicingDate;
        Name = name;
        Status = status;
        IsAvailable = isAvailable;
    }

    // Setters used by the DAO's readEntity(Cursor, entity, offset).
    public void setGeoLocation(String value) { this.GeoLocation = value; }
    public void setSlNo(Double value) { this.SlNo = value; }
    public void setOwnerID(Double value) { this.OwnerID = value; }
    public void setPhotoPath(String value) { this.PhotoPath = value; }
    public void setAedID(String value) { this.AedID = value; }
    public void setAedOwner(String value) { this.AedOwner = value; }
    public void setContactPerson(String value) { this.ContactPerson = value; }
    public void setContactNo(String value) { this.ContactNo = value; }
    public void setEmailAddress(String value) { this.EmailAddress = value; }
    public void setCoordX(Double value) { this.CoordX = value; }
    public void setCoordY(Double value) { this.CoordY = value; }
    public void setLat(Double value) { this.Lat = value; }
    /**
     * Assigns the Double field named Long, not the java.lang.Long type.
     */
    public void setLong(Double value) { this.Long = value; }
    public void setHouseNo(String value) { this.HouseNo = value; }
    public void setRoadName(String value) { this.RoadName = value; }
    public void setBuildingName(String value) { this.BuildingName = value; }
    public void setUnitNo(String value) { this.UnitNo = value; }
    public void setPostalCode(String value) { this.PostalCode = value; }
    public void setLocationDescription(String value) { this.LocationDescription = value; }
    public void setLevel(String value) { this.Level = value; }
    public void setDescription(String value) { this.Description = value; }
    public void setSerialNo(String value) { this.SerialNo = value; }
    public void setModel(String value) { this.Model = value; }
    public void setBattExpiry(String value) { this.BattExpiry = value; }
    public void setPadExpiry(String value) { this.PadExpiry = value; }
    public void setNextServicingDate(String value) { this.NextServicingDate = value; }
    public void setName(String value) { this.Name = value; }
    public void setStatus(String value) { this.Status = value; }
    /**
     * Stores the int as given; no check limits it to 0 or 1.
     */
    public void setIsAvailable(int value) { this.IsAvailable = value; }
}
