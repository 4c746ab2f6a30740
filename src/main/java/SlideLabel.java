/*
 * Slides a text string, and an optional image, into place as two copies that meet at one target
 * coordinate. setup records the font metrics and mode and picks start positions. Each animate call
 * moves both copies toward targetPos. paint clips each copy to a different half so that together
 * they form one whole label. In mode IN, left and right copies move horizontally and the clip
 * splits upper and lower rows; in mode HORIZONTAL, top and bottom copies move vertically and the
 * clip splits left and right halves.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideLabel {// 文字滑动类
	public static final int IN = 1;
	private static final int HORIZONTAL = 2;
	/**
	 * Distance from targetPos within which animate jumps straight to the target instead of
	 * halving.
	 */
	private static final int STEP = 2;
	public Image image;
	public Font font;
	public String text;
	public int mode;
	public int color;
	public int tint;
	public int topY;
	public int leftX;
	public int bottomY;
	public int rightX;
	public int targetPos;
	public int textWidth;
	public int textHeight;
	public GameUtil painter = new GameUtil();

	public final void setup(final int p_mode, final String tex, final int targetX,
			final int targetY, final int spread, final int baseY,
			final Font fontName, final int txColor, final int bgTint) {
		// A null text leaves every field as it was.
		if (tex == null)
			return;
		font = fontName;
		text = tex;
		textWidth = fontName.stringWidth(text);
		textHeight = fontName.getHeight() + 3;
		mode = p_mode;
		targetPos = targetX;
		color = txColor;
		tint = bgTint;
		// A mode other than IN or HORIZONTAL sets no start positions, so the old ones stay.
		switch (mode) {
		case IN:
			// The left copy starts one text width to the left of zero, so it is fully off the left
			// edge; the right copy starts at spread.
			leftX = 0 - textWidth;
			rightX = spread;
			topY = bottomY = targetY;
			break;
		case HORIZONTAL:
			// The top copy starts one textHeight above zero; the bottom copy starts at baseY.
			topY = 0 - textHeight;
			bottomY = baseY;
			rightX = leftX = targetX;
			break;
		}
	}

	public final void paint(final Graphics g) {
		if (image != null) {
			final int w = textWidth;
			// In mode IN the first copy shows only the upper h rows and the second the rest; with
			// height 15, h is 7 and the lower part 8 rows.
			final int h = textHeight >> 1;
			if (mode == IN) {
				g.setClip(leftX, topY, w, h);
				g.drawImage(image, leftX, topY, Graphics.TOP | Graphics.LEFT);
				g.setClip(rightX, bottomY + h, w, textHeight - h);
				g.drawImage(image, rightX, bottomY, Graphics.TOP | Graphics.LEFT);
			} else if (mode == HORIZONTAL) {
				final int halfW = textWidth >> 1;
				final int fullH = textHeight;
				g.setClip(leftX, topY, halfW, fullH);
				g.drawImage(image, leftX, topY, Graphics.TOP | Graphics.LEFT);
				// This clip shows only the columns from halfW onward of the bottom copy, and the
				// previous clip showed only the first halfW columns of the top copy.
				g.setClip(rightX + halfW, bottomY, textWidth - halfW, fullH);
				g.drawImage(image, rightX, bottomY, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (text != null) {
			g.setFont(font);
			final int w = textWidth;
			final int h = textHeight >> 1;
			if (mode == IN) {
				g.setClip(leftX, topY, w, h);
				// A tint of -1 selects plain drawText; any other value is passed to
				// drawTintedText.
				if (tint == -1)
					GameUtil.drawText(g, font, text, color,
							leftX, topY, Graphics.TOP | Graphics.LEFT);
				else
					GameUtil.drawTintedText(g, font, text, color,
							leftX, topY, Graphics.TOP | Graphics.LEFT, tint);
				g.setClip(rightX, bottomY + h, w, textHeight - h);
				if (tint == -1)
					GameUtil.drawText(g, font, text, color,
							rightX, bottomY, Graphics.TOP | Graphics.LEFT);
				else
					GameUtil.drawTintedText(g, font, text, color,
							rightX, bottomY, Graphics.TOP | Graphics.LEFT, tint);
			} else if (mode == HORIZONTAL) {
				final int halfW = textWidth >> 1;
				final int fullH = textHeight;
				g.setClip(leftX, topY, halfW, fullH);
				if (tint == -1)
					GameUtil.drawText(g, font, text, color,
							leftX, topY, Graphics.TOP | Graphics.LEFT);
				else
					GameUtil.drawTintedText(g, font, text, color,
							leftX, topY, Graphics.TOP | Graphics.LEFT, tint);
				g.setClip(rightX + halfW, bottomY, textWidth - halfW, fullH);
				if (tint == -1)
					GameUtil.drawText(g, font, text, color,
							rightX, bottomY, Graphics.TOP | Graphics.LEFT);
				else
					GameUtil.drawTintedText(g, font, text, color,
							rightX, bottomY, Graphics.TOP | Graphics.LEFT, tint);
			}
		}
	}

	/**
	 * Each call moves a copy by half its remaining distance. For leftX -40 and target 20, leftX
	 * goes -10, 5, 12, 16, 18 and then 20.
	 */
	public final void animate() {
		int step;
		switch (mode) {
		case IN:
			if (leftX < targetPos - STEP) {
				if ((step = (targetPos - leftX) >> 1) == 0)
					step = 1;
				leftX += step;
			} else if (leftX != targetPos) {
				leftX = targetPos;
			}
			if (rightX > targetPos + STEP) {
				if ((step = (rightX - targetPos) >> 1) == 0)
					step = 1;
				rightX -= step;
			} else if (rightX != targetPos) {
				rightX = targetPos;
			}
			break;
		case HORIZONTAL:
			// In this mode topY and bottomY converge on targetPos, which setup took from targetX.
			if (topY < targetPos - STEP) {
				if ((step = (targetPos - topY) >> 1) == 0)
					step = 1;
				topY += step;
			} else if (topY != targetPos) {
				topY = targetPos;
			}

			if (bottomY > targetPos + STEP) {
				if ((step = (bottomY - targetPos) >> 1) == 0)
					step = 1;
				bottomY -= step;
			} else if (bottomY != targetPos) {
				bottomY = targetPos;
			}
			break;
		}
	}
}
