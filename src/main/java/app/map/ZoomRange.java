/*
 * Holds a map's minimum and maximum tile zoom levels, read by ZoomedTileProvider.
 */
package app.map;

public class ZoomRange {

    public int minZoom;

    public int maxZoom;
}
