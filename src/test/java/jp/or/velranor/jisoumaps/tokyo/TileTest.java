package jp.or.velranor.jisoumaps.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;

import host.Backend;

/** Tiles outside the source zoom range (10 to 16 for the Tokyo survey). */
public class TileTest extends AppHarness {

    static Bitmap image(Tile tile) {
        return BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
    }

    static int color(int z, int x, int y) {
        return Backend.tileColor(z, x, y).getRGB();
    }

    @Test
    public void tilesComposedFetchedCroppedOrNone() {
        fetchMaps();
        selectMap(SelectMapTest.TOKYO, "Tokyo survey");
        TileProvider provider = map().tileOverlays.get(1).getTileProvider();
        int x = 58210, y = 25804;

        // at maxZoom: the source tile
        Tile fetched = provider.getTile(x, y, 16);
        assertEquals(256, image(fetched).getWidth());
        assertEquals(color(16, x, y), image(fetched).getPixel(128, 128));

        // below maxZoom: the four tiles of the next level, side by side
        Bitmap composed = image(provider.getTile(x / 2, y / 2, 15));
        assertEquals(512, composed.getWidth());
        assertEquals(color(16, x, y), composed.getPixel(100, 100));
        assertEquals(color(16, x + 1, y), composed.getPixel(400, 100));
        assertEquals(color(16, x, y + 1), composed.getPixel(100, 400));
        assertEquals(color(16, x + 1, y + 1), composed.getPixel(400, 400));
        // down to minZoom - 1, then none
        assertEquals(512, image(provider.getTile(x >> 7, y >> 7, 9)).getWidth());
        assertNull(provider.getTile(x >> 8, y >> 8, 8));

        // above maxZoom: the matching quarter slice of the source tile, two levels up
        Tile cropped = provider.getTile(4 * x + 3, 4 * y + 1, 18);
        assertEquals(256, cropped.width);
        assertEquals(64, image(cropped).getWidth());
        assertEquals(color(16, x, y), image(cropped).getPixel(32, 32));
        // nine levels up a source pixel spans two tiles: a one-pixel slice
        Tile deep = provider.getTile(512 * x + 511, 512 * y, 25);
        assertEquals(1, image(deep).getWidth());
        assertEquals(color(16, x, y), image(deep).getPixel(0, 0));
    }

    @Test
    public void percentEncodedTemplateLoads() {
        fetchMaps();
        selectMap("Flood hazard " + MapListTest.yearsAgo(2011), "Flood hazard");
        Tile tile = map().tileOverlays.get(1).getTileProvider().getTile(29105, 12902, 15);
        assertEquals(color(15, 29105, 12902), image(tile).getPixel(128, 128));
    }
}
