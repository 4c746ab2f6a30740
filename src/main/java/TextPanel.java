/*
 * A bordered text box that slides and grows toward a target rectangle, then wraps its text into
 * pages once it arrives. The owner calls setText and setTarget, then animate each frame until
 * left, top, width and height match the target. Only then are lines built and textReady set, so
 * paint starts drawing text. The frame is tiled from a square image whose quadrants give the
 * corner, edges and fill, or is drawn as nested filled rectangles when no usable image is given.
 * padX and padY serve as both the border thickness and the text inset, and pageIndex selects which
 * page paint shows.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {
    public int left;
    public int top;
    public int width;
    public int height;
    public int padX;
    public int padY;
    /**
     * Pixel step between text lines; it is also the panel's initial inner height.
     */
    public int lineHeight;
    public int targetX;
    public int targetY;
    public int targetWidth;
    public int targetHeight;
    /**
     * Direction of travel along each axis, set by setTarget; it stays zero until a target differs,
     * and a zero axis is not animated.
     */
    public byte dirX;
    public byte dirY;
    /**
     * Affects only the inner fill colour of the plain frame.
     */
    public boolean selected;
    public Image bgImage;
    public Font font;
    public String text;
    /**
     * Pages of wrapped lines, indexed [page][line]; a short last page has null trailing entries,
     * which paint skips.
     */
    public String[][] lines;
    public int align;
    /**
     * Set once by animate on reaching the target; paint draws no text before that.
     */
    public boolean textReady;
    public TextUtil scrollAnim = new TextUtil();
    public int pageIndex;

    /**
     * An image is used only if it is square with an even side, so 16x16 gives 8-pixel padding;
     * otherwise padding is 10 by 4 and paint draws a plain frame. The panel starts sized for one
     * line of contentWidth.
     */
    public TextPanel(Image image, Font font, int contentWidth, int lineHeight, int screenWidth, int screenHeight) {
        if (image == null || image.getWidth() != image.getHeight() || image.getWidth() % 2 != 0) {
            this.padX = 10;
            this.padY = 4;
        } else {
            this.bgImage = image;
            this.padX = image.getWidth() >> 1;
            this.padY = image.getHeight() >> 1;
        }
        this.font = font;
        this.lineHeight = lineHeight;
        this.width = contentWidth + (this.padX << 1);
        this.height = lineHeight + (this.padY << 1);
    }

    /**
     * Only stores the values; wrapping waits for animate and happens only while lines is null.
     */
    public final void setText(String text, int left, int top, int align) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.align = align;
    }

    public final void paint(Graphics graphics) {
        if (this.bgImage != null) {
            this.drawFrame(graphics);
        } else {
            // Without an image, draws black outer and inset rectangles, then a red rounded band,
            // then an inner fill whose colour depends on selected.
            graphics.setClip(this.left, this.top, this.width, this.height);
            graphics.setColor(0);
            graphics.fillRect(this.left, this.top, this.width, this.height);
            graphics.setColor(0);
            graphics.fillRoundRect(this.left + 1, this.top + 1, this.width - 2, this.height - 2, 5, 5);
            graphics.setColor(0xFF0000);
            graphics.fillRoundRect(this.left + 2, this.top + 2, this.width - 4, this.height - 4, 5, 5);
            if (!this.selected) {
                graphics.setColor(0xFF);
            } else {
                graphics.setColor(0xB0D8);
            }
            graphics.fillRoundRect(this.left + 3, this.top + 3, this.width - 6, this.height - 6, 5, 5);
        }
        // Text waits until animate has wrapped it; the null and empty checks cover text that has
        // not been wrapped.
        if (!this.textReady) {
            return;
        }
        if (this.lines == null) {
            return;
        }
        if (this.lines.length <= 0) {
            return;
        }
        if (this.lines[0] == null) {
            return;
        }
        // Clips to the inner area so text does not spill over the border.
        graphics.setClip(this.left + this.padX, this.top + this.padY, this.width - (this.padX << 1), this.height - (this.padY << 1));
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.font);
        int line = 0;
        while (line < this.lines[this.pageIndex].length) {
            if (this.lines[this.pageIndex][line] != null) {
                // An align of -1 anchors at the inner left edge, 1 at the inner right edge and 0
                // at the centre; any other value draws nothing.
                switch (this.align) {
                    case -1: {
                        graphics.drawString(this.lines[this.pageIndex][line], this.left + this.padX, this.top + this.padY + line * this.lineHeight, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    case 1: {
                        graphics.drawString(this.lines[this.pageIndex][line], this.left + this.width - this.padX, this.top + this.padY + line * this.lineHeight, Graphics.RIGHT | Graphics.TOP);
                        break;
                    }
                    case 0: {
                        graphics.drawString(this.lines[this.pageIndex][line], this.left + (this.width >> 1), this.top + this.padY + line * this.lineHeight, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                }
            }
            ++line;
        }
    }

    /**
     * Direction per axis comes from the current position; an axis already at its target keeps its
     * old direction, and animate then finds no gap to close.
     */
    public final void setTarget(int x, int y, int width, int height) {
        this.targetX = x;
        if (this.targetX > this.left) {
            this.dirX = 1;
        } else if (this.targetX < this.left) {
            this.dirX = -1;
        }
        this.targetY = y;
        if (this.targetY > this.top) {
            this.dirY = 1;
        } else if (this.targetY < this.top) {
            this.dirY = -1;
        }
        this.targetWidth = width;
        this.targetHeight = height;
    }

    /**
     * Each axis closes half the remaining gap per call and snaps once within 2 pixels: left 0
     * moving toward 100 goes 50, 75, 87, 93, 96, 98, then 100.
     */
    public final void animate() {
        if (this.dirX > 0) {
            if (this.left < this.targetX - 2) {
                this.left += this.targetX - this.left >> 1;
            } else if (this.left != this.targetX) {
                this.left = this.targetX;
            }
        } else if (this.dirX < 0) {
            if (this.left > this.targetX + 2) {
                this.left -= this.left - this.targetX >> 1;
            } else if (this.left != this.targetX) {
                this.left = this.targetX;
            }
        }
        if (this.dirY > 0) {
            if (this.top < this.targetY - 2) {
                this.top += this.targetY - this.top >> 1;
            } else if (this.top != this.targetY) {
                this.top = this.targetY;
            }
        } else if (this.dirY < 0) {
            if (this.top > this.targetY + 2) {
                this.top -= this.top - this.targetY >> 1;
            } else if (this.top != this.targetY) {
                this.top = this.targetY;
            }
        }
        // Width and height only ease upward; a target smaller than the current size is taken in
        // one step.
        if (this.width < this.targetWidth - 2) {
            this.width += this.targetWidth - this.width >> 1;
        } else if (this.width != this.targetWidth) {
            this.width = this.targetWidth;
        }
        if (this.height < this.targetHeight - 2) {
            this.height += this.targetHeight - this.height >> 1;
        } else if (this.height != this.targetHeight) {
            this.height = this.targetHeight;
        }
        // Text is laid out only on the call where every dimension matches, so wrapping uses the
        // final inner size.
        if (!this.textReady && this.left == this.targetX && this.top == this.targetY && this.width == this.targetWidth && this.height == this.targetHeight) {
            this.textReady = true;
            if (this.lines == null) {
                int page;
                // Wraps to the inner width less 2 pixels, with '|' appended to the text, as
                // TextScroller also does before wrapping.
                String[] stringArray = TextUtil.wrapText(new StringBuffer(String.valueOf(this.text)).append("|").toString(), this.font, this.width - (this.padX << 1) - 2);
                // Lines per page come from the final inner height; height 60, padY 8 and
                // lineHeight 14 give (60 - 16) / 14 = 3.
                int linesPerPage = (this.height - (this.padY << 1)) / this.lineHeight;
                if (stringArray.length <= linesPerPage) {
                    this.lines = new String[1][stringArray.length];
                    System.arraycopy(stringArray, 0, this.lines[0], 0, stringArray.length);
                } else {
                    // Rounds the page count up: 7 lines at 3 per page make 3 pages, with the last
                    // holding 7 % 3 = 1 line.
                    int pageCount = stringArray.length / linesPerPage;
                    if (stringArray.length % linesPerPage != 0) {
                        ++pageCount;
                    }
                    this.lines = new String[pageCount][linesPerPage];
                    page = 0;
                    while (page < this.lines.length) {
                        int count = linesPerPage;
                        // Only the final partial page can overrun, so count is then the remainder;
                        // an exact multiple never takes this branch.
                        if (page * linesPerPage + linesPerPage > stringArray.length) {
                            count = stringArray.length % linesPerPage;
                        }
                        System.arraycopy(stringArray, page * linesPerPage, this.lines[page], 0, count);
                        ++page;
                    }
                }
            }
        }
    }

    /**
     * Shifts the current and target positions together so animate does not pull the panel back.
     */
    public final void moveUp(int distance) {
        this.top -= distance;
        this.targetY -= distance;
    }

    /**
     * Same as moveUp in the other direction.
     */
    public final void moveDown(int distance) {
        this.top += distance;
        this.targetY += distance;
    }

    /**
     * Stops at the first page.
     */
    public final void prevPage() {
        if (this.pageIndex > 0) {
            --this.pageIndex;
        }
    }

    /**
     * Does nothing before the text is wrapped, and stops at the last page.
     */
    public final void nextPage() {
        if (this.lines == null) {
            return;
        }
        if (this.lines.length <= 0) {
            return;
        }
        if (this.lines[0] == null) {
            return;
        }
        if (this.pageIndex < this.lines.length - 1) {
            ++this.pageIndex;
        }
    }

    /**
     * Wrapper over drawRegion, used where a quadrant must be mirrored or rotated.
     */
    private static void drawTile(Graphics graphics, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        graphics.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    /**
     * Treats bgImage as 2x2 quadrants of padX by padY: top-left is the corner, top-right the top
     * edge, bottom-left the left edge and bottom-right the fill. Other sides reuse these through
     * Sprite transforms, where 2 mirrors, 1 flips vertically, 3 rotates 180 and 6 rotates 270.
     * Each tile is drawn through a clip, so a partial last tile is cut off.
     */
    private void drawFrame(Graphics graphics) {
        int n;
        int n2;
        int n3 = this.left + this.padX;
        int n4 = this.top + this.padY;
        // Fills the interior column by column: n4 steps down by padY and, once the next step would
        // reach the bottom border, n3 moves one column right and n4 restarts at the top.
        while (n3 + this.padX < this.left + this.width) {
            n2 = this.padX;
            n = this.padY;
            // Trims the clip of the last column or row so the fill never covers the right or
            // bottom border.
            if (n3 + n2 > this.left + this.width - this.padX) {
                n2 = this.left + this.width - this.padX - n3;
            }
            if (n4 + n > this.top + this.height - this.padY) {
                n = this.top + this.height - this.padY - n4;
            }
            graphics.setClip(n3, n4, n2, n);
            graphics.drawImage(this.bgImage, n3 - this.padX, n4 - this.padY, 0);
            if (n4 + this.padY < this.top + this.height - this.padY) {
                n4 += this.padY;
                continue;
            }
            n3 += this.padX;
            n4 = this.top + this.padY;
        }
        int n5 = this.left;
        // Left edge: the bottom-left quadrant, stepped down between the corners.
        int n6 = this.top + this.padY;
        while (n6 + this.padY < this.top + this.height) {
            n = this.padY;
            if (n6 + n > this.top + this.height - this.padY) {
                n = this.top + this.height - this.padY - n6;
            }
            graphics.setClip(n5, n6, this.padX, n);
            graphics.drawImage(this.bgImage, n5, n6 - this.padY, 0);
            n6 += this.padY;
        }
        // Right edge: the same quadrant, mirrored horizontally.
        int n7 = this.left + this.width - this.padX;
        int n8 = this.top + this.padY;
        while (n8 + this.padY < this.top + this.height) {
            n = this.padY;
            if (n8 + n > this.top + this.height - this.padY) {
                n = this.top + this.height - this.padY - n8;
            }
            graphics.setClip(n7, n8, this.padX, n);
            TextPanel.drawTile(graphics, this.bgImage, 0, this.padY, this.padX, this.padY, 2, n7, n8, 0);
            n8 += this.padY;
        }
        // Top edge: the top-right quadrant, stepped across between the corners.
        int n9 = this.left + this.padX;
        int n10 = this.top;
        while (n9 + this.padX < this.left + this.width) {
            n2 = this.padX;
            if (n9 + n2 > this.left + this.width - this.padX) {
                n2 = this.left + this.width - this.padX - n9;
            }
            graphics.setClip(n9, n10, n2, this.padY);
            graphics.drawImage(this.bgImage, n9 - this.padX, n10, 0);
            n9 += this.padX;
        }
        // Bottom edge: the top-right quadrant, flipped vertically.
        int n11 = this.left + this.padX;
        int n12 = this.top + this.height - this.padY;
        while (n11 + this.padX < this.left + this.width) {
            n2 = this.padX;
            if (n11 + n2 > this.left + this.width - this.padX) {
                n2 = this.left + this.width - this.padX - n11;
            }
            graphics.setClip(n11, n12, n2, this.padY);
            TextPanel.drawTile(graphics, this.bgImage, this.padX, 0, this.padX, this.padY, 1, n11, n12, 0);
            n11 += this.padX;
        }
        // Corners: the top-left quadrant is drawn as is at top-left and is mirrored or rotated for
        // the other three.
        graphics.setClip(this.left + this.width - this.padX, this.top, this.padX, this.padY);
        TextPanel.drawTile(graphics, this.bgImage, 0, 0, this.padX, this.padY, 2, this.left + this.width - this.padX, this.top, 0);
        graphics.setClip(this.left + this.width - this.padX, this.top + this.height - this.padY, this.padX, this.padY);
        TextPanel.drawTile(graphics, this.bgImage, 0, 0, this.padX, this.padY, 3, this.left + this.width - this.padX, this.top + this.height - this.padY, 0);
        graphics.setClip(this.left, this.top + this.height - this.padY, this.padX, this.padY);
        TextPanel.drawTile(graphics, this.bgImage, 0, 0, this.padX, this.padY, 6, this.left, this.top + this.height - this.padY, 0);
        graphics.setClip(this.left, this.top, this.padX, this.padY);
        graphics.drawImage(this.bgImage, this.left, this.top, 0);
    }
}
