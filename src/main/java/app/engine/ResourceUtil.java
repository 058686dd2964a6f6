/*
 * Static helpers for reading bundled resources and converting image data. readResourceRange opens
 * the resource afresh on every call and reads one block at a given offset, which is how GameImage
 * and PixelBuffer walk their packed files; the rest crop and convert images, palettes and byte
 * arrays.
 */
package app.engine;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceUtil
{
    public static Image createImageFromBytes(byte[] imageData, int offset, int length)
    {
        return DirectUtils.createImage(imageData, offset, length);
    }

    public static Image cropImage(Image src, int x, int y, int width, int height)
    {
        // A mutable MIDP image starts opaque white, so uncovered areas stay white, unlike
        // GameImage.crop.
        Image result = Image.createImage(width, height);
        result.getGraphics().drawImage(src, -x, -y, Graphics.LEFT | Graphics.TOP);
        return result;
    }

    public static byte[] copyRange(byte[] source, int offset, int length)
    {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
        {
            // Throws if offset+length runs past source.
            result[i] = source[i + offset];
        }
        return result;
    }

    public static short[] loadPalette(String resourcePath, int numColors)
    {
        short[] palette = null;
        try
        {
            // Reads the palette from the start of a separate resource, two little-endian bytes per
            // colour.
            byte[] imageBytes = readResourceRange(resourcePath, numColors << 1, 0);
            palette = new short[numColors];
            for (int i = 0; i < numColors; i++)
            {
                int value = (imageBytes[i << 1] & 255) + ((imageBytes[(i << 1) + 1] & 255) << 8);
                // 15-bit colour reduced to opaque 4444
                palette[i] = (short) (0xF000 | ((value >> 10) & 0x1F) >> 1 | ((value >> 5) & 0x1F) >> 1 << 4 | (value & 0x1F) >> 1 << 8);
            }
            imageBytes = null;
            System.gc();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        return palette;
    }

    public static byte[] imageToBits(Image mask)
    {
        byte[] pixels;
        try
        {
            // getGraphics only works on mutable images, so an immutable mask is first copied onto
            // one.
            if (!mask.isMutable())
            {
                Image newMask = Image.createImage(mask.getWidth(), mask.getHeight());
                newMask.getGraphics().drawImage(mask, 0, 0, Graphics.LEFT | Graphics.TOP);
                mask = newMask;
            }
            DirectGraphics dg = DirectUtils.getDirectGraphics(mask.getGraphics());
            // One bit per pixel, so a 16x16 mask yields 32 bytes.
            pixels = new byte[(mask.getWidth() * mask.getHeight()) >> 3];
            dg.getPixels(pixels, null, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight(), DirectGraphics.TYPE_BYTE_1_GRAY);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            return null;
        }
        return pixels;
    }

    public static short[] toShortArray(byte[] b1, int length)
    {
        short[] s = new short[length >> 1];

        for (int i = 0; i < (length >> 1); i++)
        {
            // Pairs are big-endian; e.g. 0x12,0x34 gives 0x1234, and an odd length drops the last
            // byte.
            s[i] = (short) ((b1[i << 1] << 8) + (b1[(i << 1) + 1] & 255));
        }

        return s;
    }

    public static byte[] readResourceRange(String resource, int length, int offset)
    {
        byte[] ret = null;
        try
        {
            // The resource name gets a leading slash, so paths are absolute from the classpath
            // root.
            InputStream in = new Object().getClass().getResourceAsStream("/" + resource);
            ret = new byte[length];
            DataInputStream data = new DataInputStream(in);
            // Errors are swallowed; because ret is allocated before reading, a failed read returns
            // an array whose unread bytes are zero, and null only if the allocation itself fails.
            data.skipBytes(offset);
            data.readFully(ret);
            in.close();
        }
        catch (Exception ex) { }
        return ret;
    }


    public static byte[] readResource(String resource)
    {
        byte[] ret = null;
        try
        {
            InputStream in = new Object().getClass().getResourceAsStream("/" + resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies byte by byte until end of stream; any error returns null.
            int c = in.read();
            while (c >= 0)
            {
                out.write(c);
                c = in.read();
            }
            return out.toByteArray();
        }
        catch (Exception ex) { }
        return ret;
    }
}
