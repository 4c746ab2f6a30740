/*
 * Runs icons that pop out of a unit, fall to the ground and wait there to be collected. spawn adds
 * an effect to the shared static list. updateAll moves each effect through its rise, fall and rest
 * phases and converts its map position to screen coordinates. drawAll paints the icons, and findAt
 * returns those overlapping the hero so the caller can remove them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapEffect implements GameData {
    public int originX;
    public int originY;
    public int screenX;
    public int screenY;
    public int speed;
    public Image icon;
    public GameCanvas map;
    public int phase;
    public int type;
    public int variant;
    public int level;
    /**
     * One static list is shared by all instances and maps.
     */
    public static Vector effects = new Vector();

    public static void spawn(BattleUnit ref, int type, int variant, int level, GameCanvas map) {
        MapEffect effect = new MapEffect();
        effect.originX = ref.posX;
        effect.originY = ref.posY;
        effect.speed = 20;
        effect.type = type;
        effect.variant = variant;
        effect.level = level;
        effect.map = map;
        // The icon comes from map.images at the index in rewardRows column 5. If the array, index
        // or slot is missing, the icon stays null: nothing is drawn, but the effect still counts
        // in findAt.
        int index = GameData.rewardRows[GameCanvas.indexOf(type)][5];
        if (map.images != null) {
            if (index < map.images.length) {
                if (map.images[index] != null) {
                    effect.icon = map.images[index];
                }
            }
        }
        effect.phase = 0;
        effects.addElement(effect);
    }

    public final void clear() {
        effects.removeAllElements();
        icon = null;
        System.gc();
    }

    public static MapEffect[] findAt(BattleUnit hero) {
        Vector hits = new Vector();
        for (int i = 0; i < effects.size(); i++) {
            MapEffect effect = (MapEffect) effects.elementAt(i);
            // Each effect is hit-tested as a 16 by 16 box at its screen position.
            if (hero.sprite.overlaps(effect.screenX, effect.screenY, 16, 16)) {
                hits.addElement(effect);
            }
        }
        // null, not an empty array, signals that nothing was hit.
        if (hits.size() == 0) {
            return null;
        }
        MapEffect[] result = new MapEffect[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (MapEffect) hits.elementAt(i);
        }
        return result;
    }

    public static void remove(MapEffect effect) {
        effects.removeElement(effect);
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            MapEffect effect = (MapEffect) effects.elementAt(i);
            if (effect.icon != null) {
                g.drawImage(effect.icon, effect.screenX, effect.screenY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public static void updateAll(GameCanvas map) {
        for (int i = 0; i < effects.size(); i++) {
            MapEffect effect = (MapEffect) effects.elementAt(i);
            effect.map = map;
            switch (effect.phase) {
                // The rise slows by half each update: it moves 20, 10, 5, 2 and 1, 38 pixels in
                // all. When speed reaches 0 it is reset to 1 and the fall begins.
                case 0:
                    effect.originY -= effect.speed;
                    effect.speed /= 2;
                    if (effect.speed == 0) {
                        effect.speed = 1;
                        effect.phase = 1;
                    }
                    break;
                case 1:
                    effect.originY += effect.speed;
                    // The fall speed doubles from 1 through 2, 4 and 8, and stays at 8.
                    if ((effect.speed * 2) < 16) {
                        effect.speed *= 2;
                    }
                    // Checks the tile just below the icon's bottom edge (originY plus 16 plus 1).
                    // When that tile is not open, originY snaps down to its tile's top edge and
                    // phase 2 stops all movement.
                    if (!map.tileMap.isOpen(effect.originX / map.tileMap.tileSize, (effect.originY + 16 + 1) / map.tileMap.tileSize)) {
                        effect.originY = (effect.originY / map.tileMap.tileSize) * map.tileMap.tileSize;
                        effect.phase = 2;
                    }
                    break;
            }
            // The screen x is shifted left by half of 16 to centre the icon on the unit.
            effect.screenX = effect.originX + effect.map.tileMap.offsetX - (16 >> 1);
            effect.screenY = effect.originY + effect.map.tileMap.offsetY;
        }
    }
}
