/*
 * Pairs a tile with a zoom level to identify one map tile.
 */
package unnamed;

public class TileKey {
    static public TileKey of(TileCoord tileCoord, ZoomLevel zoomLevel) {
        return new TileKey(tileCoord, zoomLevel);
    }

    /**
     * Tile x and y are compared by value with null handling, but zoom is compared with ==, and
     * ZoomLevel does not override equals. Two keys therefore match only when they share the same
     * ZoomLevel instance.
     */
    static public boolean isSameTile(TileKey a, TileKey b) {
        return a.zoom == b.zoom &&
               (a.tile.tileX == null ? b.tile.tileX == null : a.tile.tileX.equals(b.tile.tileX)) &&
               (a.tile.tileY == null ? b.tile.tileY == null : a.tile.tileY.equals(b.tile.tileY));
    }

    private TileKey(TileCoord tile, ZoomLevel zoom) {
        this.tile = tile;
        this.zoom = zoom;
    }

    public TileCoord tile;
    public ZoomLevel zoom;
}
