import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a .sprite file and drawn from one PNG. The file holds, per action, its
 * frames: the region in the PNG, the anchor that sits on (posX, posY) and the collision boxes,
 * all as big-endian shorts. Actions come in pairs, one per facing (action * 2 + facing).
 */
public final class AnimSprite {
    /**
     * Null when the PNG fails to load; paint then draws nothing, while the bounds and boxes still
     * work from the frame data.
     */
    public Image image;
    // frames[action][frame] = {rx, ry, rw, rh, ax, ay, boxCount, bx, by, bw, bh, ...}
    public short[][][] frames;
    public int actionCount;
    public int currentAction;
    public int currentFrame;
    public boolean looping;
    public boolean finished;
    public boolean visible = true;
    public int posX;
    public int posY;

    public AnimSprite(String spritePath, String pngPath) {
        image = GameUtil.loadImage(pngPath);
        try {
            InputStream in = getClass().getResourceAsStream(spritePath);
            DataInputStream data = new DataInputStream(in);
            actionCount = data.readShort();
            frames = new short[actionCount][][];
            for (int a = 0; a < actionCount; a++) {
                frames[a] = new short[data.readShort()][];
                for (int f = 0; f < frames[a].length; f++) {
                    // The seven-short head is read first because its last entry, the box count,
                    // sizes the rest of the frame.
                    short[] head = new short[7];
                    for (int i = 0; i < head.length; i++) {
                        head[i] = data.readShort();
                    }
                    // Four shorts per box after the head: a frame with 2 boxes is 7 + 2 * 4 = 15
                    // shorts.
                    short[] frame = new short[7 + head[6] * 4];
                    System.arraycopy(head, 0, frame, 0, head.length);
                    for (int i = head.length; i < frame.length; i++) {
                        frame[i] = data.readShort();
                    }
                    frames[a][f] = frame;
                }
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always restarts at frame 0 and clears finished, even when the same action is already
     * playing.
     */
    public final void playAction(int action, boolean loop) {
        currentAction = action;
        currentFrame = 0;
        looping = loop;
        finished = false;
    }

    /**
     * Clamps into 0..count-1: with 5 frames, setFrame(9) gives 4 and setFrame(-2) gives 0.
     */
    public final void setFrame(int frame) {
        int last = getFrameCount() - 1;
        currentFrame = frame > last ? last : frame;
        if (currentFrame < 0) {
            currentFrame = 0;
        }
    }

    public final int getFrameCount() {
        return frames[currentAction].length;
    }

    /**
     * One frame on; a looping action starts over, any other stops on its last frame and sets
     * finished.
     */
    public final void tick() {
        // A finished non-looping action stays on its last frame, and every later tick sets
        // finished again.
        if (currentFrame < getFrameCount() - 1) {
            currentFrame++;
        } else if (looping) {
            currentFrame = 0;
        } else {
            finished = true;
        }
    }

    private short[] frame() {
        return frames[currentAction][currentFrame];
    }

    public final void paint(Graphics g) {
        short[] f = frame();
        // A zero width or height marks an empty frame: nothing is drawn, but its boxes still
        // collide.
        if (!visible || image == null || f[2] == 0 || f[3] == 0) {
            return;
        }
        // Replaces any clip the caller had set, so callers reset the clip after drawing sprites.
        g.setClip(0, 0, 555, 555);
        // The anchor lands on the position: anchor x 12 at posX 100 draws the region from x 88.
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, posX - f[4], posY - f[5], Graphics.LEFT | Graphics.TOP);
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getHeight() {
        return frame()[3];
    }

    public final int getLeft() {
        return posX - frame()[4];
    }

    public final int getRight() {
        return getLeft() + frame()[2];
    }

    public final int getTop() {
        return posY - frame()[5];
    }

    public final int getBottom() {
        return getTop() + frame()[3];
    }

    public final int getBoxCount() {
        return frame()[6];
    }

    /**
     * Box against box, both on screen; a sprite that is not visible touches nothing.
     */
    public final boolean collides(AnimSprite other, int box, int otherBox) {
        if (!visible || !other.visible) {
            return false;
        }
        short[] b = other.frame();
        int i = 7 + otherBox * 4;
        return overlaps(box, other.posX + b[i], other.posY + b[i + 1], b[i + 2], b[i + 3]);
    }

    /**
     * Any box of the current frame against a rectangle on screen.
     */
    public final boolean overlaps(int x, int y, int w, int h) {
        // A frame with no boxes overlaps nothing.
        for (int box = 0; box < getBoxCount(); box++) {
            if (overlaps(box, x, y, w, h)) {
                return true;
            }
        }
        return false;
    }

    private boolean overlaps(int box, int x, int y, int w, int h) {
        short[] f = frame();
        int i = 7 + box * 4;
        int left = posX + f[i];
        int top = posY + f[i + 1];
        // Strict comparisons, so edges that only touch do not count: a box spanning x 0..10 misses
        // a rectangle starting at x 10.
        return left < x + w && x < left + f[i + 2] && top < y + h && y < top + f[i + 3];
    }
}
