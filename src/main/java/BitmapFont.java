import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.engine.GameImage;

/*
 * CLASS FUNCTION:
 * Writes text into a GameImage, each character in an 8-pixel cell, in the device's small font
 */
public class BitmapFont {

    /** One colour for all text, light on the screens' dark backgrounds */
    static final int textColor = 0xFFFFFF;

    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /*
     * MEMBER FUNCTION: drawString
     * Writes the text from (x, y), one cell a character
     */
    public void drawString(GameImage image, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            this.drawChar(image, x + (i << 3), y, text.charAt(i));
        }
    }

    /*
     * MEMBER FUNCTION: drawChar
     * Writes one character centred in the cell at (x, y), standing on its bottom row
     */
    public void drawChar(GameImage image, int x, int y, char c) {
        Graphics g = image.getGraphics();
        g.setFont(this.font);
        g.setColor(textColor);
        g.drawChar(c, x + 4, y + 7, Graphics.BASELINE | Graphics.HCENTER);
    }
}
