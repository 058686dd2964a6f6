/*
 * Tests the track engine: tile lookup with wrapping, a scrolled draw compared pixel by pixel with
 * the sheet, and checks that run over all five shipped tracks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameImage;

@RunWith(HostRunner.class)
public class TileMapTest {

    /** A 2x2 map of tiles 3, 20, 42 and 6 (types slide, jump, rail, crash) */
    static final byte[] square = {2, 2, 3, 20, 42, 6};

    @Test
    public void tileUnderMapPixelWrapsAroundTheMap() {
        TileMap map = new TileMap(new GameImage("snowtile.mbp"), square, 3);
        assertEquals(3, map.getTileAt(0, 0));
        // (31, 15) is column 1, row 0: byte 2 + 0 * 2 + 1 = 3, tile 20.
        assertEquals(20, map.getTileAt(31, 15));
        assertEquals(42, map.getTileAt(15, 16));
        assertEquals(6, map.getTileAt(16, 16));
        // (48, 80) is column 3 % 2 = 1 and row 5 % 2 = 1, wrapping to byte 5, tile 6.
        assertEquals(6, map.getTileAt(48, 80));
    }

    @Test
    public void drawPaintsTheScrolledViewWithEachTilesColour() {
        GameImage sheet = new GameImage("snowtile.mbp");
        short[] sheetPixels = sheet.getPixels();
        TileMap map = new TileMap(sheet, square, 3);
        map.scrollX = 8;
        map.scrollY = 20;
        GameImage view = new GameImage(128, 128, false);
        map.draw(view.getGraphics(), 0, 0);
        short[] pixels = view.getPixels();
        // (0, 0) shows map pixel (8, 20): tile 42; (8, 0) shows (16, 20): tile 6; (8, 12) shows (16, 32): tile 20
        assertEquals(sheetPixels[16 * 5 * 128 + 16 * 2], pixels[0]);
        // With 8 tiles to a sheet row and 128 pixels a row, tile t starts at (t >> 3) * 16 * 128 +
        // (t & 7) * 16; tile 6 is row 0, column 6.
        assertEquals(sheetPixels[16 * 6], pixels[8]);
        assertEquals(sheetPixels[16 * 2 * 128 + 16 * 4], pixels[12 * 128 + 8]);
    }

    @Test
    public void shippedTracksHaveEveryTileTypeAndAClearStart() {
        for (int track = 1; track <= 5; track++) {
            TileMap map = new TileMap(new GameImage("snowtile.mbp"), null, 3);
            map.loadMap("track" + track + ".map");
            boolean[] seen = new boolean[6];
            // One sample a tile over 16 columns and 64 rows; the first 8 rows, 128 pixels, must
            // all be type 0, and every type from 0 to 5 must appear.
            for (int y = 0; y < 64 * 16; y += 16) {
                for (int x = 0; x < 16 * 16; x += 16) {
                    seen[GameScreen.tileTypes[map.getTileAt(x, y)]] = true;
                    if (y < 8 * 16) {
                        assertEquals(0, GameScreen.tileTypes[map.getTileAt(x, y)]);
                    }
                }
            }
            for (int type = 0; type < 6; type++) {
                assertTrue("track " + track + " type " + type, seen[type]);
            }
        }
    }
}
