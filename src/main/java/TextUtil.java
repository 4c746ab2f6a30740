/*
 * Breaks text into lines that fit a pixel width for a given Font, and draws text with a one-pixel
 * edge by passing it on to GameUtil.drawTintedText.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into lines and draws it.
 */
public final class TextUtil {

    /**
     * Each '|' ends a line; a line wider than width is broken between characters.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int end;
        // Only text closed by a '|' becomes lines, and two '|' in a row give an empty line.
        while ((end = text.indexOf('|', start)) >= 0) {
            int lineStart = start;
            for (int i = start; i < end; i++) {
                // The width counts character i, so a character that would overflow starts the next
                // line, and the i > lineStart guard keeps one over-wide character alone on its own
                // line.
                if (i > lineStart && font.substringWidth(text, lineStart, i - lineStart + 1) > width) {
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i;
                }
            }
            lines.addElement(text.substring(lineStart, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawText(Graphics g, Font font, String text, int color, int x, int y, int anchor, int edgeColor) {
        GameUtil.drawTintedText(g, font, text, color, x, y, anchor, edgeColor);
    }
}
