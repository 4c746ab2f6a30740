/*
 * Plays a one-shot dust animation. start loads the sprite for the chosen kind and places it at a
 * base point. tick advances it and clears active when the animation reports finished. render
 * paints it only while active. moveTo shifts the sprite relative to the base point kept by start.
 */
import javax.microedition.lcdui.Graphics;

public final class DustEffect {
    public static final int KIND_SMALL = 1;
    public static final int KIND_BIG = 0;
    public static final int KIND_ROLLER = -1;
    public int kind;
    public int baseX;
    public int baseY;
    public int x;
    public int y;
    public AnimSprite sprite;
    public boolean active;

    public final void start(int kind, int baseX, int baseY) {
        this.kind = kind;
        this.baseX = baseX;
        this.baseY = baseY;
        x = baseX;
        y = baseY;
        active = true;
        // The previous sprite is released, and a collection is requested, before the next sprite
        // is loaded.
        if (sprite != null) {
            sprite = null;
            System.gc();
        }
        switch (kind) {
            case KIND_BIG:
                sprite = new AnimSprite("/dust0.sprite", "/dust0.png");
                sprite.playAction(0, false);
                break;
            case KIND_SMALL:
                sprite = new AnimSprite("/dust1.sprite", "/dust1.png");
                sprite.playAction(0, false);
                break;
            // The roller kind uses the same files as the small dust but plays action 1.
            case KIND_ROLLER:
                sprite = new AnimSprite("/dust1.sprite", "/dust1.png");
                sprite.playAction(1, false);
                break;
        }
        sprite.setFrame(0);
        sprite.visible = true;
        sprite.setPosition(x, y);
    }

    public final void moveTo(int xo, int yo) {
        x = baseX + xo;
        y = baseY + yo;
        // setPosition is called only when the offset actually changes the position.
        if (sprite.posX != x || sprite.posY != y) {
            sprite.setPosition(x, y);
        }
    }

    public final void render(Graphics g) {
        if (active) {
            sprite.paint(g);
        }
    }

    public final void tick() {
        if (!active) {
            return;
        }
        sprite.tick();
        if (sprite.finished) {
            sprite.visible = false;
            active = false;
        }
    }
}
