/*
 * Category entry with an ID, a name, an active flag, a last-updated stamp and a parent ID, all but
 * the flag kept as strings. It is built whole by the constructor or empty and then filled through
 * the setters. Nothing here checks that ParentID names an existing category.
 */
package app.model;

public class Category {
    private String CategoryID;
    private String CategoryName;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean CategoryStatus;
    /**
     * Kept as text; comparing two stamps as strings only orders them correctly if they share one
     * fixed-width format.
     */
    private String LastUpdatedTime;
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

    /**
     * Arguments run ID, name, status, time, parent; the two ID strings sit at either end and are
     * easy to swap.
     */
    public Category(String categoryID, String categoryName, Boolean categoryStatus, String lastUpdatedTime, String parentID) {
        CategoryID = categoryID;
        CategoryName = categoryName;
        CategoryStatus = categoryStatus;
        LastUpdatedTime = lastUpdatedTime;
        ParentID = parentID;
    }

    // Setters used by the DAO's readEntity(Cursor, entity, offset).
    public void setCategoryID(String value) { this.CategoryID = value; }
    public void setCategoryName(String value) { this.CategoryName = value; }
    public void setCategoryStatus(Boolean value) { this.CategoryStatus = value; }
    public void setLastUpdatedTime(String value) { this.LastUpdatedTime = value; }
    public void setParentID(String value) { this.ParentID = value; }
}
