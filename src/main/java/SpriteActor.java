/*
 * Wraps an animated sprite, loaded from the EntityAssets path tables for a kind, at a fixed base
 * position that callers offset each frame. moveTo places it relative to that base, update advances
 * the animation, paint draws it, and collidesWith tests its hit boxes against another sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends Actor2 implements EntityAssets {
    public AnimSprite sprite;
    public int kind;
    public int baseX;
    public int baseY;
    public int x;
    public int y;

    public SpriteActor(int kind, int x, int y) {
        this.kind = kind;
        this.setup(kind, x, y);
    }

    /**
     * Starts action 0 looping and visible at the given point; kind must index both spritePaths and
     * pngPaths.
     */
    private void setup(int kind, int x, int y) {
        this.baseX = x;
        this.baseY = y;
        this.x = x;
        this.y = y;
        this.sprite = new AnimSprite(spritePaths[kind], pngPaths[kind]);
        this.sprite.playAction(0, true);
        this.sprite.visible = true;
        this.sprite.setPosition(this.x, this.y);
    }

    /**
     * Offsets are from the construction point, not the current position, so moveTo(0, 0) returns
     * there; base (40, 60) with offset (5, -3) gives (45, 57).
     */
    public final void moveTo(int offsetX, int offsetY) {
        this.x = this.baseX + offsetX;
        this.y = this.baseY + offsetY;
        // Skips setPosition when the sprite already sits there.
        if (this.x != this.sprite.posX || this.y != this.sprite.posY) {
            this.sprite.setPosition(this.x, this.y);
        }
    }

    public final void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }

    /**
     * Stops scanning at the first overlapping box pair.
     */
    public final boolean collidesWith(AnimSprite other) {
        boolean hit = false;
        int box = 0;
        while (box < this.sprite.getBoxCount() && !hit) {
            int otherBox = 0;
            while (otherBox < other.getBoxCount() && !hit) {
                if (this.sprite.collides(other, box, otherBox)) {
                    hit = true;
                }
                ++otherBox;
            }
            ++box;
        }
        return hit;
    }

    public final void update() {
        this.sprite.tick();
    }
}
