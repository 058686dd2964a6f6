import javax.microedition.lcdui.Graphics;

import app.engine.GameImage;
import app.engine.ResourceUtil;

/*
 * CLASS FUNCTION:
 * The track engine: a map of 16x16 tiles cut from the tile sheet, drawn as a scrolling 128x128 window.
 * A map file is its width and height in tiles (a byte each), then a tile index a byte, row by row;
 * the map wraps around its edges.
 */
public class TileMap {

    /** Map pixel at the top left of the view */
    public int scrollX;
    public int scrollY;

    /** Tiles cut from the sheet, in sheet order */
    GameImage[] tiles;

    /** The map file's bytes */
    byte[] map;

    /*
     * MEMBER FUNCTION: TileMap
     * Cuts the sheet into tiles, 1 << sheetShift to a row; map is a map file's bytes, or null until loadMap
     */
    public TileMap(GameImage sheet, byte[] map, int sheetShift) {
        int perRow = 1 << sheetShift;
        // A shift of 3 gives 8 tiles a row. Tile i sits at column i & 7, row i >> 3, so tile 42 is
        // cut at pixel (32, 80).
        this.tiles = new GameImage[perRow * (sheet.getHeight() >> 4)];
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = sheet.crop((i & (perRow - 1)) << 4, (i >> sheetShift) << 4, 16, 16);
        }
        this.map = map;
    }

    public void loadMap(String filename) {
        this.map = ResourceUtil.readResource(filename);
    }

    /*
     * MEMBER FUNCTION: getTileAt
     * Returns the tile index under map pixel (px, py)
     */
    public int getTileAt(int px, int py) {
        // Sizes are read as unsigned bytes, so up to 255; a size of 0 makes % throw
        // ArithmeticException.
        int width = this.map[0] & 255;
        int height = this.map[1] & 255;
        // The modulo wraps the map: on a 2x2 map, pixel (48, 80) is column 3 % 2 = 1, row 5 % 2 =
        // 1, so byte 2 + 1 * 2 + 1 = 5.
        return this.map[2 + (py >> 4) % height * width + (px >> 4) % width];
    }

    /*
     * MEMBER FUNCTION: draw
     * Paints the view at (scrollX, scrollY) onto g at (x, y)
     */
    public void draw(Graphics g, int x, int y) {
        // Nine rows and columns, because a 128-pixel view shifted by scroll & 15 covers part of a
        // ninth tile.
        for (int row = 0; row <= 8; row++) {
            for (int col = 0; col <= 8; col++) {
                this.tiles[this.getTileAt(this.scrollX + (col << 4), this.scrollY + (row << 4))]
                        .draw(g, x + (col << 4) - (this.scrollX & 15), y + (row << 4) - (this.scrollY & 15));
            }
        }
    }

    /*
     * MEMBER FUNCTION: scrollTo
     * Moves the view to where the player starts: distance is in sixteenths of a pixel and
     * scrollX follows scrollY, as in the game's update; baseY, the player's ground line, moves nothing.
     */
    public void scrollTo(int baseY, int distance) {
        // A distance of 1600 puts the view at scrollY 100.
        this.scrollY = distance >> 4;
        this.scrollX = this.scrollY;
    }

    /*
     * MEMBER FUNCTION: clear
     * Drops the tiles and the map
     */
    public void clear() {
        this.tiles = null;
        this.map = null;
    }
}
