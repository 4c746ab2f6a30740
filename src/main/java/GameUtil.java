import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Random numbers, small integer helpers, image loading and the drawing helpers the screens share.
 */
public final class GameUtil {
    private static final Random random = new Random();

    /**
     * A random int from low to high, both included; high at or below low gives low.
     */
    public static int range(int low, int high) {
        // A span of one or less returns early, which also keeps the modulo below from dividing by
        // zero or a negative span.
        if (high <= low) {
            return low;
        }
        // The unsigned shift clears the sign bit, so the remainder is never negative and the
        // result stays within low..high; range(3, 5) takes the remainder modulo 3 and adds it to
        // 3.
        return low + (random.nextInt() >>> 1) % (high - low + 1);
    }

    public static int abs(int value) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return value < 0 ? -value : value;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * The multiplier that turns the tables' small chance figures into chances out of 10000.
     */
    public static int scaleFactor(int base, int factor) {
        // For example, base 5 and factor 100 give 500.
        return base * factor;
    }

    /**
     * Returns null when the image is absent or unreadable.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static void drawText(Graphics g, Font font, String text, int color, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the text over a one-pixel edge in the second colour.
     */
    public static void drawTintedText(Graphics g, Font font, String text, int color, int x, int y, int anchor, int edgeColor) {
        // The four edge copies go down first so that the main colour, drawn last, sits on top of
        // them.
        drawText(g, font, text, edgeColor, x - 1, y, anchor);
        drawText(g, font, text, edgeColor, x + 1, y, anchor);
        drawText(g, font, text, edgeColor, x, y - 1, anchor);
        drawText(g, font, text, edgeColor, x, y + 1, anchor);
        drawText(g, font, text, color, x, y, anchor);
    }

    /**
     * Draws one frame of a horizontal strip of square frames, the frame as wide as the strip is
     * high.
     */
    public static void drawImage(Graphics g, Image image, int frame, int x, int y) {
        int size = image.getHeight();
        // The clip is still set when this returns, so later drawing on g stays inside this square
        // until the caller resets it.
        g.setClip(x, y, size, size);
        // The strip is shifted left by whole frames so the chosen frame lands at x; frame 2 of a
        // 16-pixel strip is drawn from x - 32.
        g.drawImage(image, x - frame * size, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        g.setColor(color);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
}
