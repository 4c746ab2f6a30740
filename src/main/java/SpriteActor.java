import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends Actor2 implements EntityAssets {
    public AnimSprite sprite;
    public int kind;
    public int baseX;
    public int baseY;
    public int x;
    public int y;

    /**
     * kind indexes both spritePaths and pngPaths.
     */
    public SpriteActor(int n, int n2, int n3) {
        this.kind = n;
        this.setup(n, n2, n3);
    }

    private void setup(int n, int n2, int n3) {
        this.baseX = n2;
        this.baseY = n3;
        this.x = n2;
        this.y = n3;
        this.sprite = new AnimSprite(spritePaths[n], pngPaths[n]);
        this.sprite.playAction(0, true);
        this.sprite.visible = true;
        this.sprite.setPosition(this.x, this.y);
    }

    /**
     * Positions are offsets from the base point, and the sprite moves only when its position
     * actually changes.
     */
    public final void moveTo(int n, int n2) {
        this.x = this.baseX + n;
        this.y = this.baseY + n2;
        if (this.x != this.sprite.posX || this.y != this.sprite.posY) {
            this.sprite.setPosition(this.x, this.y);
        }
    }

    public final void paint(Graphics graphics) {
        this.sprite.paint(graphics);
    }

    public final boolean collidesWith(AnimSprite animSprite) {
        boolean bl = false;
        int n = 0;
        while (n < this.sprite.getBoxCount() && !bl) {
            int n2 = 0;
            while (n2 < animSprite.getBoxCount() && !bl) {
                if (this.sprite.collides(animSprite, n, n2)) {
                    bl = true;
                }
                ++n2;
            }
            ++n;
        }
        return bl;
    }

    public final void update() {
        this.sprite.tick();
    }
}
