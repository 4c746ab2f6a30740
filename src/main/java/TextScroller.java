/*
 * Loads a dialogue script and types it out one character per call, a fixed number of lines per
 * page, one script line (section) at a time. The resource is UTF-16LE text after a two-byte mark,
 * and each newline-separated line holds a numeric speaker id, a colon and the text, which is
 * wrapped to the box width. The caller calls advance each tick and paint each frame. skip either
 * completes the current line or, once the page is full, starts an upward scroll that leads to the
 * next page or section. finished becomes true after the last section scrolls away.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    public TextUtil textUtil = new TextUtil();
    /**
     * Per section, [0] holds the speaker id read before ':' and [1] a side flag that flips between
     * 0 and 1 whenever the speaker changes.
     */
    public int[][] speakerIds;
    /**
     * Wrapped lines per section, indexed [section][line].
     */
    public String[][] lines;
    public int charIndex;
    public int lineIndex;
    public int pageIndex;
    public int sectionIndex;
    /**
     * 1 while a page is scrolling out, otherwise 0.
     */
    public int scrollState;
    /**
     * Pixel shift, zero or negative, applied to drawn lines during the scroll.
     */
    public int scrollOffset;
    public boolean pageFull;
    public boolean finished;
    public int linesPerPage = 2;
    public int x;
    public int y;
    public int width;
    public int height;
    public Font font;
    public int lineSpacing;

    public TextScroller(String path, Font font, int x, int y, int width, int height, int lineSpacing) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.lineSpacing = lineSpacing;
        this.loadText(path, font, width);
    }

    /**
     * Restarts typing and scrolling at the top of a section; sectionIndex is left for the caller
     * to set.
     */
    private void resetPage() {
        this.charIndex = 0;
        this.lineIndex = 0;
        this.pageIndex = 0;
        this.pageFull = false;
        this.scrollState = 0;
        this.scrollOffset = 0;
        this.finished = false;
    }

    /**
     * On the last section this sets finished instead, which makes paint draw nothing.
     */
    private void nextSection() {
        if (this.sectionIndex < this.lines.length - 1) {
            ++this.sectionIndex;
            this.resetPage();
        } else {
            this.finished = true;
        }
    }

    public final void paint(Graphics graphics, int color, int edgeColor) {
        if (!this.finished) {
            graphics.setClip(this.x, this.y, this.width, this.height);
            int line = 0;
            while (line < this.linesPerPage) {
                // Lines before lineIndex are drawn whole, the current line up to charIndex, and
                // later lines on the page not at all.
                if (this.pageIndex * this.linesPerPage + line < this.lineIndex) {
                    TextUtil.drawText(graphics, this.font, this.lines[this.sectionIndex][this.pageIndex * this.linesPerPage + line], color, this.x + 1, this.y + 1 + line * this.lineSpacing + this.scrollOffset, 0, edgeColor);
                } else if (this.pageIndex * this.linesPerPage + line == this.lineIndex) {
                    TextUtil.drawText(graphics, this.font, this.lines[this.sectionIndex][this.lineIndex].substring(0, this.charIndex), color, this.x + 1, this.y + 1 + line * this.lineSpacing + this.scrollOffset, 0, edgeColor);
                }
                ++line;
            }
        }
    }

    public final boolean advance() {
        if (this.charIndex < this.lines[this.sectionIndex][this.lineIndex].length()) {
            ++this.charIndex;
        } else if (this.lineIndex < this.lines[this.sectionIndex].length - 1) {
            if (this.lineIndex < (this.pageIndex + 1) * this.linesPerPage - 1) {
                ++this.lineIndex;
                this.charIndex = 0;
            } else {
                this.pageFull = true;
            }
        } else {
            this.pageFull = true;
        }
        this.updateScroll();
        return this.finished;
    }

    /**
     * Scrolling advances only through advance calls, 3 pixels each, until the page has moved by
     * its shown lines: lineSpacing 12 with two lines shown reaches -24 after 8 calls and finishes
     * on the next.
     */
    private void updateScroll() {
        if (this.scrollState == 1) {
            if (this.scrollOffset > -this.lineSpacing * (this.lineIndex + 1 - this.pageIndex * this.linesPerPage)) {
                this.scrollOffset -= 3;
            } else {
                this.scrollState = 0;
                this.scrollOffset = 0;
                // If lines remain beyond this page, the next page begins with the line after the
                // last one shown; otherwise the next section starts.
                if (((this.pageIndex + 1) * this.linesPerPage < this.lines[this.sectionIndex].length)) {
                    ++this.lineIndex;
                    this.charIndex = 0;
                    ++this.pageIndex;
                    this.pageFull = false;
                } else {
                    this.nextSection();
                }
            }
        }
    }

    /**
     * Before the page is full, sets charIndex one short of the end so the next advance shows the
     * last character: a 10-character line jumps to 9.
     */
    public final void skip() {
        if (this.pageFull) {
            this.scrollState = 1;
        } else {
            this.charIndex = this.lines[this.sectionIndex][this.lineIndex].length() - 1;
        }
    }

    /**
     * Counts sections as newlines plus one, decoding little-endian UTF-16 byte pairs; loadText
     * uses this to size its arrays.
     */
    private int countLines(String path) {
        int count = 0;
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            // skip the two-byte byte order mark of the UTF-16LE file
            inputStream.read();
            inputStream.read();
            int low;
            while ((low = inputStream.read()) >= 0) {
                char c = (char)(low | (inputStream.read() << 8));
                if (c == '\n') {
                    ++count;
                }
            }
            inputStream.close();
            System.gc();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return count + 1;
    }

    private void loadText(String path, Font font, int width) {
        try {
            this.lines = new String[this.countLines(path)][];
            this.speakerIds = new int[this.lines.length][2];
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            // skip the two-byte byte order mark of the UTF-16LE file
            inputStream.read();
            inputStream.read();
            int low;
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            int section = 0;
            while ((low = inputStream.read()) >= 0) {
                char c = (char)(low | (inputStream.read() << 8));
                if (c == ':') {
                    // Text read before ':' is parsed as the speaker id and cleared from the
                    // buffer.
                    this.speakerIds[section][0] = Integer.parseInt(stringBuffer.toString());
                    // The first section takes side 0, so ids 5, 5, 7, 5 give sides 0, 0, 1, 0.
                    if (section == 0) {
                        this.speakerIds[section][1] = 0;
                    } else if (this.speakerIds[section][0] != this.speakerIds[section - 1][0]) {
                        this.speakerIds[section][1] = 1 - this.speakerIds[section - 1][1];
                    } else {
                        this.speakerIds[section][1] = this.speakerIds[section - 1][1];
                    }
                    stringBuffer.delete(0, stringBuffer.length());
                    continue;
                }
                if (c == '\n') {
                    line = stringBuffer.toString();
                    // Drops the last character before the newline (a carriage return when lines
                    // end in CRLF) and appends '|' before wrapping.
                    this.lines[section] = TextUtil.wrapText(new StringBuffer(String.valueOf(line.substring(0, stringBuffer.length() - 1))).append("|").toString(), font, width);
                    ++section;
                    stringBuffer.delete(0, stringBuffer.length());
                    continue;
                }
                stringBuffer.append(c);
            }
            // The final line has no newline after it, so no character is dropped before wrapping
            // it.
            line = stringBuffer.toString();
            this.lines[section] = TextUtil.wrapText(new StringBuffer(String.valueOf(line.substring(0, stringBuffer.length()))).append("|").toString(), font, width);
            stringBuffer.delete(0, stringBuffer.length());
            inputStream.close();
            System.gc();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }
}
