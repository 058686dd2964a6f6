/*
 * Wraps an LCDUI Image and fills it from a colour, a 4444 ARGB short array, or a packed resource
 * read as header, optional palette, pixel data and optional 1-bit mask, which decodePixels
 * expands. Pixel access uses the Nokia DirectGraphics 4444 ARGB format, so getPixels, setPixels,
 * setMonoBits and drawFrame all exchange one short per pixel in row order. setBackground, and
 * drawFrame when a mask exists, replace the wrapped image, so a Graphics taken earlier from
 * getGraphics then draws to the old one.
 */
package app.engine;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameImage
{
    protected Image image;
    public static final int FLIP_HORIZONTAL = DirectGraphics.FLIP_HORIZONTAL;
    public static final int FLIP_VERTICAL = DirectGraphics.FLIP_VERTICAL;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;


    public GameImage crop(int x, int y, int width, int height)
    {
        // ARGB 0 makes the new image fully transparent; drawing at -x,-y moves source pixel (x,y)
        // to the origin, so only that window lands.
        Image img = DirectUtils.createImage(width, height, 0);
        img.getGraphics().drawImage(image, -x, -y, Graphics.LEFT | Graphics.TOP);

        return new GameImage(img);
    }

    public void draw(Graphics g, int x, int y)
    {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public GameImage(int width, int height, boolean transparent)
    { 
		if (transparent){
			image = DirectUtils.createImage(width, height, 0);
			}
		else {
			image = DirectUtils.createImage(width, height, 0xFF000000);
			}

    }

    public GameImage(Image image)
    { 
        this.image = image;
    }

    public GameImage(int width, int height, short bgColor)
    {
	
		 // Each 12-bit nibble becomes the top half of its 8-bit channel with full alpha; e.g.
		 // 0x0F80 gives 0xFFF08000.
		 image = DirectUtils.createImage(width, height, 0xFF000000 | (((bgColor >> 8) & 0xF) << 20) | (((bgColor >> 4) & 0xF) << 12) | ((bgColor & 0xF) << 4));

    }

	public GameImage(short[] pixels, int width, int height, boolean hasAlpha)

	{
		image = DirectUtils.createImage(width, height, 0xFF000000);
		DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
		// hasAlpha tells drawPixels whether the alpha nibbles carry transparency; pixels needs
		// width*height entries in row order.
		dg.drawPixels(pixels, hasAlpha, 0, width, 0, 0, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
	
	public GameImage(String imagePath)
	{
		try
		{
            // The 7-byte header holds little-endian 16-bit width and height, colour bits per
            // pixel, mask bits per pixel and flags; curPos then advances past each block in turn.
            int curPos = 0;
            byte[] buf = ResourceUtil.readResourceRange(imagePath, 7, curPos);
            curPos+=7;

            // e.g. bytes 0x40,0x01 give width 320.
            int w = (buf[0] & 255) + ((buf[1] & 255) << 8);
            int h = (buf[2] & 255) + ((buf[3] & 255) << 8);
            int bpp = (buf[4] & 255);
            int mbpp = (buf[5] & 255);
            int flags = (buf[6] & 255);

            short[] palette = null;

            // Flag bit 6 marks a palette of two bytes per entry: 4 entries at 2 bpp, 16 at 4 bpp,
            // 256 otherwise.
            if ((flags & (1<<6)) > 0)
            {
                //Load palette.

                int numColors = 256;
                if (bpp == 2)
                {
                    numColors = 4;
                }
                if (bpp == 4)
                {
                    numColors = 16;
                }
                byte[] imageBytes = ResourceUtil.readResourceRange(imagePath, numColors << 1, curPos);
                curPos += numColors << 1;
                palette = new short[numColors];
                for (int i = 0; i < numColors; i++)
                {
                    int value = (imageBytes[i << 1] & 255) + ((imageBytes[(i << 1) + 1] & 255) << 8);
                    // Each 5-bit field drops its low bit; bits 10-14 land in the low nibble, bits
                    // 5-9 in the next, bits 0-4 in bits 8-11, and alpha stays zero unless
                    // decodePixels applies a mask.
                    palette[i] = (short) (((value >> 10) & 0x1F) >> 1 | ((value >> 5) & 0x1F) >> 1 << 4 | (value & 0x1F) >> 1 << 8);
                }
                imageBytes = null;
            }
            // e.g. 16x16 at 4 bpp is 128 bytes.
            int dataLength = (w * h * bpp) >> 3;
            byte[] imageBytes = ResourceUtil.readResourceRange(imagePath, dataLength, curPos);
            curPos+=dataLength;

            boolean hasMask = (flags & (1<<7)) > 0;
            byte[] maskBytes = null;
            int maskLength = (w * h * mbpp) >> 3;
            if (hasMask)
            {
                maskBytes = ResourceUtil.readResourceRange(imagePath, maskLength, curPos);
                curPos+=maskLength;
            }
            // The byte arrays are dropped and gc requested before the image is allocated, so they
            // are not held alongside it.
            short[] pixels = decodePixels(imageBytes, 0, maskBytes, 0, w*h, palette, bpp, hasMask);
            imageBytes = null;
            maskBytes = null;
            System.gc();

            image = DirectUtils.createImage(w, h, 0xFFFF00);
            DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
            dg.drawPixels(pixels, hasMask, 0, w, 0, 0, w, h, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            pixels = null;
            palette = null;
            System.gc();
		}
		catch (Exception e)
		{
            // Failures are only printed; if the failure comes before the image is created, image
            // stays null.
            System.out.println(e.toString());
		}
	}
	

    public void drawTransformed(Graphics g, int x, int y, int flags)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP, flags);
    }
	
    /**
     * ORs alpha 0xF into each pixel whose bit is 1, eight pixels per byte, most significant bit
     * leftmost; 0 bits keep the existing alpha. A 16x8 image reads 16 bytes.
     */
    public void setMonoBits(byte[] bitData)
    {
		int x = 0;
        short[] pixels = getPixels();
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < (w * h) >> 3; y++)
        {
            byte mask = bitData[y];
            pixels[x++] |= ((mask & 0x80) >> 7) * 0xF000;
            pixels[x++] |= ((mask & 0x40) >> 6) * 0xF000;
            pixels[x++] |= ((mask & 0x20) >> 5) * 0xF000;
            pixels[x++] |= ((mask & 0x10) >> 4) * 0xF000;
            pixels[x++] |= ((mask & 0x08) >> 3) * 0xF000;
            pixels[x++] |= ((mask & 0x04) >> 2) * 0xF000;
            pixels[x++] |= ((mask & 0x02) >> 1) * 0xF000;
            pixels[x++] |= (mask & 0x01) * 0xF000;
        }
        setPixels(pixels);
        pixels = null;
        System.gc();

    }

    public byte[] getAlphaBytes()
    {

        return null;
    }

    /**
     * pixelOffset counts bytes; 4 bpp unpacks the high nibble first and 2 bpp the top bits first.
     * Other depths leave every pixel zero, as does any remainder when length is not a multiple of
     * the pixels per byte.
     */
    public short[] decodePixels(byte[] pixelData, int pixelOffset, byte[] alphaData, int alphaOffset, int length, short[] palette, int pixelDepth, boolean hasAlpha)
    {
        int x = 0;
        short[] pixels = new short[length];
		
        if (pixelDepth == 8)
        {
            for (int n = 0; n < length; n++)
            {
                pixels[n] = palette[pixelData[n + pixelOffset] & 255];
            }
        }

        if (pixelDepth == 4)
        {
            for (int n = 0; n < length >> 1; n++)
            {
                int val = pixelData[n + pixelOffset];
                pixels[x++] = palette[(val & 255) >> 4];
                pixels[x++] = palette[(val & 0x0F)];
            }
        }

        if (pixelDepth == 2)
        {
            for (int n = 0; n < length >> 2; n++)
            {
                int val = pixelData[n + pixelOffset];
                pixels[x++] = palette[((val & 255) >> 6) & 3];
                pixels[x++] = palette[((val & 255) >> 4) & 3];
                pixels[x++] = palette[((val & 255) >> 2) & 3];
                pixels[x++] = palette[(val & 3)];
            }
        }
        if (hasAlpha)
        {
            int pos = 0;
			// alphaOffset is taken as a bit count, e.g. 64 becomes byte 8.
			alphaOffset >>= 3;
            for (int n = 0; n < length >> 3; n++)
            {

                byte val = alphaData[n + alphaOffset];
                // The left index is evaluated before pos++, so each line rewrites one pixel:
                // colour bits kept, alpha 0xF for a 1 bit or 0 for a 0 bit. Pixels past the last
                // whole byte keep their palette alpha.
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x80) >> 7) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x40) >> 6) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x20) >> 5) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x10) >> 4) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x08) >> 3) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x04) >> 2) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | (((val & 0x02) >> 1) * 0xF000));
                pixels[pos] = (short) ((pixels[pos++] & 0xFFF) | ((val & 0x01) * 0xF000));
            }
        }
        palette = null;
        return pixels;
    }

    public void setPixels(short[] data)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
		int w = image.getWidth();
		dg.drawPixels(data, true, 0, w, 0, 0, w, image.getHeight(), 0, DirectGraphics.TYPE_USHORT_4444_ARGB);

    }

    /**
     * Returns a new width*height array in the row-order layout that setPixels expects.
     */
    public short[] getPixels()
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
        int w = image.getWidth();
		int h = image.getHeight();
		short[] data = new short[w*h];
        dg.getPixels(data, 0, w, 0, 0, w, h, DirectGraphics.TYPE_USHORT_4444_ARGB);
		return data;
    }
	
	
    public Graphics getGraphics()
    {
        return image.getGraphics();
    }

    /**
     * With a mask the image is first replaced by a transparent one sized to the buffer; without
     * one the frame is drawn over the existing image, keeping its size.
     */
    public void drawFrame(PixelBuffer data, short[] palette)
    {

		short[] decodedFrame;

		if (data.mask == null) {
			decodedFrame = decodePixels(data.pixels, 0, null, 0, data.width * data.height, palette, data.depth, false);
			}
        else {
			decodedFrame = decodePixels(data.pixels, 0, data.mask, 0, data.width * data.height, palette, data.depth, true);
			}
		if (data.mask != null) {
			image = DirectUtils.createImage(data.width, data.height, 0);
			}
        System.gc();
        DirectGraphics dg = DirectUtils.getDirectGraphics(image.getGraphics());
		dg.drawPixels(decodedFrame, true, 0, data.width, 0, 0, data.width, data.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		decodedFrame = null;
		palette = null;
        System.gc();
    }


    public int getHeight()
    {
        return image.getHeight();
    }
	

    public void setBackground(short color)
    {
        // Discards the contents; color uses the same nibble expansion as the short constructor.
        image = DirectUtils.createImage(image.getWidth(), image.getHeight(), 0xFF000000 | (((color >> 8) & 0xF) << 20) | (((color >> 4) & 0xF) << 12) | ((color & 0xF) << 4));
        System.gc();
    }

    public int getWidth()
    {
        return image.getWidth();
    }

}
