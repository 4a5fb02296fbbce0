/*
 * A named map location with a zip code, exposed as Locatable; the one-argument constructor gives
 * an empty name.
 */
package unnamed;

/**
 * Place wrapper
 */
public class Place implements Locatable {

    private String name;
    private GeoPoint location;
    private String zipCode;

    public Place(GeoPoint _location) {
        name = "";
        location = _location;
        // The literal "noZipCode" stays until setZipCode is called, so the zip code starts out
        // non-null.
        zipCode = "noZipCode";
    }

    public Place(String _name, GeoPoint _location) {
        name = _name;
        location = _location;
        zipCode = "noZipCode";
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    /**
     * Reads straight from location, so a null location throws NullPointerException here and in
     * getX.
     */
    public double getY() {
        return location.y;
    }

    public double getX() {
        return location.x;
    }

    @Override
    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint coordinate) {
        location = coordinate;
    }

    public void setZipCode(String code) {
        zipCode = code;
    }

    public String getZipCode() {
        return zipCode;
    }


}
