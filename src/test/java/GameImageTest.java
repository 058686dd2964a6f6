/*
 * Checks image decoding against hand-written tables: expected rebuilds the 16-bit pixels each test
 * should read back, with the mask as the top nibble, and the tests compare it with a decoded
 * image, a crop, the palette, the short reader and a drawn frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameImage;
import app.engine.PixelBuffer;
import app.engine.ResourceUtil;

/**
 * The engine's .mbp decoding, drawn through the Nokia stand-in and read back.
 * test.mbp: 16x2, 2 bits a pixel, the palette of test.pal, a 1-bit mask.
 */
@RunWith(HostRunner.class)
public class GameImageTest {

    /** test.pal in 4444: 15-bit colours, red in the low bits, to 4 bits a channel */
    static final short[] palette = {0x0A53, 0x0F00, 0x00F0, 0x000F};
    static final int[][] indices = {
        {0, 1, 2, 3, 3, 2, 1, 0, 1, 1, 2, 2, 3, 3, 0, 0},
        {2, 2, 2, 2, 1, 1, 1, 1, 0, 1, 2, 3, 0, 1, 2, 3}
    };
    static final int[][] mask = {
        {1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
        {1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    /**
     * Builds the 2-row strip starting at column x, width wide; x + width must not pass 16.
     */
    static short[] expected(int x, int width) {
        short[] pixels = new short[width * 2];
        for (int y = 0; y < 2; y++) {
            for (int i = 0; i < width; i++) {
                // A mask bit becomes alpha 0 or 0xF000 over the palette colour: (1, 0), index 1
                // and mask 1, gives 0xFF00; (8, 0), masked, gives 0x0F00.
                pixels[y * width + i] = (short) (mask[y][x + i] * 0xF000 | palette[indices[y][x + i]]);
            }
        }
        return pixels;
    }

    @Test
    public void imageDecodesPaletteAndMask() {
        GameImage image = new GameImage("test.mbp");
        assertEquals(16, image.getWidth());
        assertArrayEquals(expected(0, 16), image.getPixels());
    }

    @Test
    public void cropKeepsOpaquePixelsAndLeavesMaskedOnesClear() {
        short[] pixels = new GameImage("test.mbp").crop(4, 0, 8, 2).getPixels();
        short[] want = expected(4, 8);
        for (int i = 0; i < want.length; i++) {
            // Alpha must match everywhere, but colour bits are compared only where the pixel is
            // opaque.
            assertEquals(want[i] & 0xF000, pixels[i] & 0xF000);
            if ((want[i] & 0xF000) != 0) {
                assertEquals(want[i], pixels[i]);
            }
        }
    }

    @Test
    public void paletteFileIsOpaque() {
        short[] colours = ResourceUtil.loadPalette("test.pal", 4);
        for (int i = 0; i < 4; i++) {
            assertEquals((short) (0xF000 | palette[i]), colours[i]);
        }
    }

    @Test
    public void shortsTakeTheHighByteFirstAndTheLowByteUnsigned() {
        // 0x12, 0x80 give 0x1280 only when the low byte counts as 128, not -128; two 0xFF bytes
        // give 0xFFFF.
        short[] values = ResourceUtil.toShortArray(new byte[] {0x12, (byte) 0x80, -1, -1}, 4);
        assertArrayEquals(new short[] {0x1280, (short) 0xFFFF}, values);
    }

    @Test
    public void frameCutFromPixelBufferDrawsWithPaletteAndMask() {
        // Columns 8 to 15; the comparison below is exact, so masked pixels here keep their palette
        // colour under zero alpha.
        PixelBuffer frame = new PixelBuffer("test.mbp").crop(8, 0, 8, 2);
        GameImage sprite = new GameImage(8, 2, true);
        sprite.drawFrame(frame, ResourceUtil.loadPalette("test.pal", 4));
        assertArrayEquals(expected(8, 8), sprite.getPixels());
    }
}
