/*
 * Bounding box given by its north-east and south-west corners. With no constructor or setters, the
 * corners stay null unless they are set by reflection.
 */
package app.model;

public class Bounds {
    private Double northEastLat;
    private Double northEastLon;
    private Double southWestLat;
    private Double southWestLon;

    public Double getNorthEastLat() {
        return northEastLat;
    }

    public Double getNorthEastLon() {
        return northEastLon;
    }

    public Double getSouthWestLat() {
        return southWestLat;
    }

    public Double getSouthWestLon() {
        return southWestLon;
    }
}
