/*
 * Stand-in for the Nokia UI API's DirectUtils, on MicroEmulator: images that keep per-pixel alpha
 * and the DirectGraphics that reads and writes their pixels. The host's own mutable images are opaque
 * (an RGB BufferedImage in the private field img of its J2SEMutableImage), so createImage swaps in an
 * ARGB one; the host's classes are reached by reflection, as the MIDlet class loader keeps its own copies.
 */
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    public static Image createImage(int width, int height, int argb)
    {
        Image image = Image.createImage(width, height);
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] fill = new int[width * height];
        for (int i = 0; i < fill.length; i++)
        {
            fill[i] = argb;
        }
        pixels.setRGB(0, 0, width, height, fill, 0, width);
        try
        {
            Field img = image.getClass().getDeclaredField("img");
            img.setAccessible(true);
            img.set(image, pixels);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        return image;
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength)
    {
        Image source = Image.createImage(imageData, imageOffset, imageLength);
        Image image = createImage(source.getWidth(), source.getHeight(), 0);
        image.getGraphics().drawImage(source, 0, 0, Graphics.LEFT | Graphics.TOP);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new PixelGraphics(g);
    }

    /** DirectGraphics on the host's Graphics: 4444 ARGB pixels, 1-bit grey pixels, flipped and rotated images. */
    static class PixelGraphics implements DirectGraphics
    {
        private final Graphics g;

        PixelGraphics(Graphics g)
        {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation)
        {
            int w = img.getWidth();
            int h = img.getHeight();
            int[] src = new int[w * h];
            img.getRGB(src, 0, w, 0, 0, w, h);
            int degrees = manipulation & 0xFFF;
            boolean turned = degrees == 90 || degrees == 270;
            int dw = turned ? h : w;
            int[] dst = new int[w * h];
            for (int sy = 0; sy < h; sy++)
            {
                for (int sx = 0; sx < w; sx++)
                {
                    int fx = (manipulation & FLIP_HORIZONTAL) != 0 ? w - 1 - sx : sx;
                    int fy = (manipulation & FLIP_VERTICAL) != 0 ? h - 1 - sy : sy;
                    // Counter-clockwise rotation after the flips
                    int dx = fx, dy = fy;
                    if (degrees == 90) { dx = fy; dy = w - 1 - fx; }
                    if (degrees == 180) { dx = w - 1 - fx; dy = h - 1 - fy; }
                    if (degrees == 270) { dx = h - 1 - fy; dy = fx; }
                    dst[dy * dw + dx] = src[sy * w + sx];
                }
            }
            g.drawImage(Image.createRGBImage(dst, dw, w * h / dw, true), x, y, anchor);
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
        {
            int[] argb = new int[width * height];
            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    int p = pixels[offset + row * scanlength + col];
                    argb[row * width + col] = ((p >> 12 & 15) * 17) << 24 | ((p >> 8 & 15) * 17) << 16 | ((p >> 4 & 15) * 17) << 8 | (p & 15) * 17;
                }
            }
            // The host's drawRGB replaces the pixels; without transparency it makes them opaque.
            g.drawRGB(argb, 0, width, x, y, width, height, transparency);
        }

        public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format)
        {
            int[] argb = readArgb(x, y, width, height);
            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    int c = argb[row * width + col];
                    pixels[offset + row * scanlength + col] = (short) ((c >>> 28) << 12 | (c >> 20 & 15) << 8 | (c >> 12 & 15) << 4 | (c >> 4 & 15));
                }
            }
        }

        public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int format)
        {
            int[] argb = readArgb(x, y, width, height);
            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    int c = argb[row * width + col];
                    int bit = offset + row * scanlength + col;
                    // One bit a pixel, first pixel in the top bit, 1 for a dark (black) pixel
                    if ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255) < 384)
                    {
                        pixels[bit >> 3] |= (byte) (0x80 >> (bit & 7));
                    }
                    else
                    {
                        pixels[bit >> 3] &= (byte) ~(0x80 >> (bit & 7));
                    }
                }
            }
        }

        private int[] readArgb(int x, int y, int width, int height)
        {
            int[] argb = new int[width * height];
            try
            {
                // The host's Graphics on an image: its getImage() is the image it draws on
                Image image = (Image) g.getClass().getMethod("getImage").invoke(g);
                image.getRGB(argb, 0, width, x, y, width, height);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e.toString());
            }
            return argb;
        }
    }
}
