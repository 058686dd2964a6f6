/*
 * Holds an image in its packed resource form, raw bytes at depth bits per pixel plus an optional
 * mask, without decoding; GameImage.drawFrame later expands it through a palette. The resource
 * constructor reads the same header layout GameImage reads and skips any embedded palette, and
 * crop copies byte-aligned sub-rectangles into a new buffer.
 */
package app.engine;

public class PixelBuffer
{
    public int width;
    public int height;
    public int depth;
    public byte[] pixels;
    public byte[] mask;

    /**
     * Works on whole bytes, so x*depth and targetWidth*depth must be multiples of 8. E.g. width 32
     * at 4 bpp: rows are 16 bytes, x=8 starts at byte 4, and targetWidth 16 copies 8 bytes per
     * row.
     */
    public PixelBuffer crop(int x, int y, int targetWidth, int targetHeight)
    {
        byte[] dstPixels = new byte[(targetWidth * targetHeight * depth) >> 3];

        int srcWidth = (width * depth) >> 3;

        int xoff = (x * depth) >> 3;

        int rowLen = targetWidth * depth >> 3;

        for (int row = 0; row < targetHeight; row++)
        {
            System.arraycopy(pixels, xoff + ((y + row) * srcWidth), dstPixels, row * rowLen, rowLen);
        }

        byte[] dstMask = null;
        if (mask != null)
        {
            // The mask is copied at one bit per pixel, so x and targetWidth must be multiples of 8
            // here as well.
            dstMask = new byte[(targetWidth * targetHeight) >> 3];

            for (int row = 0; row < targetHeight; row++)
            {
                System.arraycopy(mask, ((x + ((y + row) * width)) >> 3), dstMask, ((row * targetWidth) >> 3), targetWidth >> 3);
            }
        }

        return new PixelBuffer(targetWidth, targetHeight, depth, dstPixels, dstMask);
    }

    public PixelBuffer(String imagePath)
    {
        try
        {
            int imageDataOffset = 0;
            byte[] buf = ResourceUtil.readResourceRange(imagePath, 7, imageDataOffset);
            imageDataOffset += 7;

            width = (buf[0] & 255) + ((buf[1] & 255) << 8);
            height = (buf[2] & 255) + ((buf[3] & 255) << 8);
            depth = (buf[4] & 255);
            int maskbpp = (buf[5] & 255);
            int flags = (buf[6] & 255);
            buf = null;
            System.gc();

            if ((flags & (1 << 6)) > 0)
            {
                //Skip palette.

                int numColors = 256;
                if (depth == 2)
                {
                    numColors = 4;
                }
                if (depth == 4)
                {
                    numColors = 16;
                }

                // Palette entries are two bytes each, so 16 colours skip 32 bytes.
                imageDataOffset += numColors << 1;
            }

            int dataLength = (width * height * depth) >> 3;
            pixels = ResourceUtil.readResourceRange(imagePath, dataLength, imageDataOffset);
            int dataOffset = imageDataOffset + dataLength;


            boolean hasMask = (flags & (1 << 7)) > 0;
            int maskSize = (width * height * maskbpp) >> 3;
            if (hasMask)
            {
                mask = ResourceUtil.readResourceRange(imagePath, maskSize, dataOffset);
                dataOffset += maskSize;

            }
            else
            {
                mask = null;
            }
            System.gc();

        }
        catch (Exception e)
        {
            // On failure the fields read so far are kept and the rest stay at their defaults.
            System.out.println(e.toString());
        }

    }

    public PixelBuffer(int width, int height, int depth, byte[] pixels, byte[] mask)
    {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.pixels = pixels;
        this.mask = mask;
    }
}
