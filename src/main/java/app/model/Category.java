package app.model;

public class Category {
    private String CategoryID;
    private String CategoryName;
    /**
     * Boxed Boolean, so getCategoryStatus can return null; unboxing that into boolean throws
     * NullPointerException.
     */
    private Boolean CategoryStatus;
    private String LastUpdatedTime;
    /**
     * Held as a String; nothing here checks that it matches an existing CategoryID.
     */
    private String ParentID;


    public Category() {
    }


    public String getCategoryID() {
        return CategoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public Boolean getCategoryStatus() {
        return CategoryStatus;
    }

    public String getLastUpdatedTime() {
        return LastUpdatedTime;
    }

    public String getParentID() {
        return ParentID;
    }

    public Category(String categoryID, String categoryName, Boolean categoryStatus, String lastUpdatedTime, String parentID) {
        CategoryID = categoryID;
        CategoryName = categoryName;
        CategoryStatus = categoryStatus;
        LastUpdatedTime = lastUpdatedTime;
        ParentID = parentID;
    }
}
