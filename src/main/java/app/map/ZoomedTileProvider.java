/*
 * Serves map tiles for a MapInfo, fetching images through a UrlTileProvider built from the map's
 * URL template and filling zoom levels the server lacks. From one level below minZoom up to one
 * below maxZoom, each tile is stitched from the four tiles of the next level. At maxZoom the
 * server tile is passed through, and above it a piece is cut out of the maxZoom tile. Any other
 * level gives null.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ZoomedTileProvider implements TileProvider {
    private static final String TAG = ZoomedTileProvider.class.getSimpleName();

    private MapInfo mapInfo;
    /**
     * Does the actual fetching; getTile calls it for every image it needs, always at a level from
     * minZoom through maxZoom.
     */
    private UrlTileProvider urlTileProvider;

    /**
     * Declared size of every served tile, and of each quadrant in a stitched image.
     */
    private int tileWidth;
    private int tileHeight;

    public ZoomedTileProvider(int tileWidth, int tileHeight, MapInfo mapInfo) {
        this.mapInfo = mapInfo;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        this.urlTileProvider = new UrlTileProvider(tileWidth, tileHeight) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                String template = ZoomedTileProvider.this.mapInfo.urlTemplate;
                // Each placeholder becomes %d and is formatted at once; a literal % in the
                // template (percent-encoding) is doubled first so that it stays as it is.
                // Example: ".../{z}/{x}/{y}.png" with zoom 5, x 3, y 7 gives ".../5/3/7.png".
                template = template.replace("%", "%%").replace("{z}", "%d");
                template = String.format(Locale.US, template, zoom);
                // Placeholders are filled in the order z, x, y. Each format turns %% back into %,
                // so the doubling is repeated before the next format to keep literal percent
                // signs.
                template = template.replace("%", "%%").replace("{x}", "%d");
                template = String.format(Locale.US, template, x);
                template = template.replace("%", "%%").replace("{y}", "%d");
                template = String.format(Locale.US, template, y);
                URL url = null;
                try {
                    url = new URL(template);
                } catch (MalformedURLException e) {
                    // A template that does not yield a valid URL throws an AssertionError instead
                    // of returning null.
                    throw new AssertionError(e);
                }
                return url;
            }
        };
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        ZoomRange zoomRange = mapInfo.zoomRange;
        // Range minZoom-1 to maxZoom-1. Example: zoom 3, x 2, y 5 fetches (4,10), (5,10), (4,11)
        // and (5,11) at zoom 4, placed top-left, top-right, bottom-left and bottom-right.
        if (zoom <= zoomRange.maxZoom - 1 && zoom >= zoomRange.minZoom - 1) {
            // Combine the four tiles of the next zoom level into one tile
            Bitmap combinedBitmap = Bitmap.createBitmap(tileWidth * 2, tileHeight * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(combinedBitmap);
            Tile tile0 = this.urlTileProvider.getTile(2 * x, 2 * y, zoom + 1);
            // A missing child tile leaves its quadrant transparent, since the bitmap starts empty.
            if (tile0 != null) {
                byte[] tile0Bytes = tile0.data;
                Bitmap bitmap0 = BitmapFactory.decodeByteArray(tile0Bytes, 0, tile0Bytes.length);
                canvas.drawBitmap(bitmap0, 0, 0, null);
                // Frees the decoded pixels right after drawing, before the next fetch.
                bitmap0.recycle();
            }
            Tile tile1 = this.urlTileProvider.getTile(2 * x + 1, 2 * y, zoom + 1);
            if (tile1 != null) {
                byte[] tile1Bytes = tile1.data;
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(tile1Bytes, 0, tile1Bytes.length);
                canvas.drawBitmap(bitmap1, tileWidth, 0, null);
                bitmap1.recycle();
            }
            Tile tile2 = this.urlTileProvider.getTile(2 * x, 2 * y + 1, zoom + 1);
            if (tile2 != null) {
                byte[] tile2Bytes = tile2.data;
                Bitmap bitmap2 = BitmapFactory.decodeByteArray(tile2Bytes, 0, tile2Bytes.length);
                canvas.drawBitmap(bitmap2, 0, tileHeight, null);
                bitmap2.recycle();
            }
            Tile tile3 = this.urlTileProvider.getTile(2 * x + 1, 2 * y + 1, zoom + 1);
            if (tile3 != null) {
                byte[] tile3Bytes = tile3.data;
                Bitmap bitmap3 = BitmapFactory.decodeByteArray(tile3Bytes, 0, tile3Bytes.length);
                canvas.drawBitmap(bitmap3, tileWidth, tileHeight, null);
                bitmap3.recycle();
            }
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] imageBytes = byteStream.toByteArray();
            // The image is twice the declared size in each direction, so the four child tiles keep
            // their full resolution.
            return new Tile(tileWidth, tileHeight, imageBytes);
        } else if (zoom == zoomRange.maxZoom) {
            return this.urlTileProvider.getTile(x, y, zoom);
        } else if (zoom > zoomRange.maxZoom) {
            // Cut the matching part out of the tile at the maximum zoom level
            double pow = Math.pow(2, zoom - zoomRange.maxZoom);
            int extended = (int) pow;
            int max = mapInfo.zoomRange.maxZoom;
            int divX = x / extended;
            int divY = y / extended;
            int modX = x % extended;
            int modY = y % extended;
            Tile tile = urlTileProvider.getTile(divX, divY, max);
            // No tile at maxZoom means nothing to cut from, so null is returned.
            if (tile == null) {
                return null;
            }
            byte[] tileBytes = tile.data;
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
            int width = tile.width;
            int height = tile.height;
            // Integer division; once extended exceeds the tile width, the slice is the one source
            // pixel that the tile lies in.
            int modWidth = Math.max(1, width / extended);
            int modHeight = Math.max(1, height / extended);
            Bitmap modifiedBitmap = Bitmap.createBitmap(originalBitmap, width * modX / extended, height * modY / extended, modWidth, modHeight, null, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            modifiedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] imageBytes = byteStream.toByteArray();
            // The slice keeps its smaller pixel size but is declared as a full tile, so it is
            // scaled up to fill the cell.
            return new Tile(width, height, imageBytes);
        }
        // Reached only below minZoom-1.
        return null;
    }
}
