package unnamed;

/**
 * A data loader whose feed belongs to one point on the map.
 */
public abstract class LocationFeed extends DataLoader {

    protected GeoPoint location;

    public LocationFeed(GeoPoint location) {
        this.location = location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }
}
