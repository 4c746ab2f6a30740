/*
 * Keeps a list of floating combat and status labels and icons that drift away from a unit and
 * vanish on arrival. addMessage and addLabel append int arrays that hold a start point, a target
 * and a direction, and update eases each entry toward its target once per call. draw renders each
 * entry by its kind slot: non-negative kinds index the caller's image array, and negative kinds
 * select fixed text. The frame counter, advanced by update, makes kind -7 flash.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemEffectBoard implements ConfigTable, GameData {
    // each entry: {kind, value, x, y, targetX, targetY, dir[, attrIndex, max]}
    public Vector items;
    public GameUtil helper;
    /**
     * frame cycles 0, 1, 2, and draw paints kind -7 white on frame 0 and red otherwise.
     */
    public int frame = 0;

    public ItemEffectBoard() {
        items = new Vector();
        helper = new GameUtil();
    }

    public final void draw(Graphics g, Image images[], int offsetX, int offsetY) {
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            // Negative kinds, and kinds past the end of images, go to the text branches. A value
            // that no branch matches draws nothing.
            if (item[0] < 0 || item[0] >= images.length) {
                if (item[0] == -1) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "闪躲！", 0x00FFFF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -2) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawTintedText(g, Fonts.font, "等级提升！", 0x00FFFF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP, 0x00FF0000);
                } else if (item[0] == -3) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "获得" + item[1] + "经验", 0x0000FF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -4) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "获得" + item[1] + "金币", 0x0000FF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -5) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "包裹已满！", 0x0000FF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -6) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "魔法值不足！", 0x000000FF, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -7) {
                    // Slots 7 and 8 exist only in entries built by addLabel.
                    String attr = ConfigTable.kindNames[item[7]];
                    g.setClip(0, 0, 555, 555);
                    int color = 0x00FF0000;
                    if (frame == 0) {
                        color = 0x00FFFFFF;
                    }
                    GameUtil.drawText(g, Fonts.font, attr + " " + item[1] + "/" + item[8], color, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -8) {
                    g.setClip(0, 0, 555, 555);
                    GameUtil.drawText(g, Fonts.font, "技能冷却中！", 0x00FF0000, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                } else if (item[0] == -9) {
                    g.setClip(0, 0, 555, 555);
                    // The stored value is an id that indexOf maps to a rewardRows row. Column 2 of
                    // that row picks the rewardTexts group and column 1 the entry within it.
                    int index = GameCanvas.indexOf(item[1]);
                    int kind = GameData.rewardRows[index][2];
                    int colorIndex = GameData.rewardRows[index][1];
                    GameUtil.drawTintedText(g, Fonts.font, "得到" + GameData.rewardTexts[kind][colorIndex][0], 0x00FFFFFF, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP, 0x00FF0000);
                }
            } else {
                // When the image slot is empty, the value is printed as a number instead: red when
                // it is 2, otherwise yellow.
                if (images[item[0]] != null) {
                    GameUtil.drawImage(g, images[item[0]], item[1], item[2] + offsetX, item[3] + offsetY);
                } else {
                    if (item[1] == 2) {
                        GameUtil.drawText(g, Fonts.font, item[1] + "", 0x00FF0000, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        GameUtil.drawText(g, Fonts.font, item[1] + "", 0x00FFFF00, item[2] + offsetX, item[3] + offsetY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
    }

    public final void addMessage(int kind, int value, BattleUnit hero) {
        int flyX = hero.posX;
        // The entry starts at the top of the hero's hurt box.
        int flyY = hero.posY - hero.hurtBoxHeight;

        // A random target gives the default drift. dir records which way x must move so update
        // knows when it has arrived; it is set once the start and target are final.
        int targetX = hero.posX + helper.range(-50, 50);
        int targetY = hero.posY - helper.range(50, 100);

        int dir = 1;
        boolean exists = false;


        if (kind >= 0) {
            // Non-negative kinds rise straight up to 50 pixels above the top of the hurt box.
            targetX = flyX;
            targetY = hero.posY - hero.hurtBoxHeight - 50;
        } else if (kind == -2) { // 等级提升
            // Text is centred on the hero. With posX 100 and a text width of 40, flyX is 80.
            // targetX equals flyX, so the text only moves vertically.
            targetX = flyX = hero.posX - (Fonts.font.stringWidth("等级提升") >> 1);
            targetY = hero.posY - hero.hurtBoxHeight - 100;
        } else if (kind == -3) { //英雄获得经验
            String exp = "获得" + value + "经验";
            // Kinds -3 and -4 start centred but keep the random target, so they drift sideways as
            // they rise.
            flyX = hero.posX - (Fonts.font.stringWidth(exp) >> 1);
        } else if (kind == -4) { //英雄获得金币
            String coins = "获得" + value + "金币";
            flyX = hero.posX - (Fonts.font.stringWidth(coins) >> 1);
        } else if (kind == -5) { // 包裹已满
            // Kinds -5, -6 and -8 are deduplicated: while an entry of the same kind is still on
            // the board, nothing new is added.
            for (int i = 0; i < items.size(); i++) {
                int[] item = (int[]) items.elementAt(i);
                if (item[0] == -5) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                targetX = flyX = hero.posX - (Fonts.font.stringWidth("包裹已满！") >> 1);
                targetY = hero.posY - hero.hurtBoxHeight - 100;
            }
        } else if (kind == -6) { //魔法值不足
            for (int i = 0; i < items.size(); i++) {
                int[] item = (int[]) items.elementAt(i);
                if (item[0] == -6) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                targetX = flyX = hero.posX - (Fonts.font.stringWidth("魔法值不足！") >> 1);
                targetY = hero.posY - hero.hurtBoxHeight - 100;
            }
        } else if (kind == -8) { //技能冷却中！
            for (int i = 0; i < items.size(); i++) {
                int[] item = (int[]) items.elementAt(i);
                if (item[0] == -8) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                targetX = flyX = hero.posX - (Fonts.font.stringWidth("技能冷却中！") >> 1);
                targetY = hero.posY - hero.hurtBoxHeight - 100;
            }
        } else if (kind == -9) {
            int index = GameCanvas.indexOf(value);
            int itemKind = GameData.rewardRows[index][2];
            int colorIndex = GameData.rewardRows[index][1];
            targetX = flyX = hero.posX - (Fonts.font.stringWidth("得到" + GameData.rewardTexts[itemKind][colorIndex][0]) >> 1);
            targetY = hero.posY - hero.hurtBoxHeight - 100;
        }
        // dir tells update which way x must travel. An equal x keeps 1, and since the x test is
        // then already met, x counts as arrived.
        if (targetX < flyX) {
            dir = -1;
        }
        // exists is true only when a duplicate warning was found, and in that case nothing is
        // added.
        if (!exists) {
            int[] item = new int[]{kind, value, flyX, flyY, targetX, targetY, dir};
            items.addElement(item);
        }
    }

    /**
     * Adds a 9-slot entry. Only kind -7 is centred and rises straight up; other values keep the
     * random sideways drift.
     */
    public final void addLabel(int kind, int attribute, int value, int max, BattleUnit hero) {
        int flyX = hero.posX;
        // Unlike addMessage, the start is the hero's posY, not the top of the hurt box.
        int flyY = hero.posY;
        int targetX = hero.posX + helper.range(-50, 50);
        int targetY = hero.posY - helper.range(50, 100);
        int dir = 1;
        String attr = ConfigTable.kindNames[attribute];
        // dir is fixed before the -7 override. For -7, targetX equals flyX, so whichever dir was
        // drawn, x counts as arrived on the first update.
        if (targetX < flyX) {
            dir = -1;
        }

        if (kind == -7) {
            targetX = flyX = hero.posX - (Fonts.font.stringWidth(attr + " " + value + "/" + max) >> 1);
            targetY = hero.posY - hero.hurtBoxHeight - 100;
        }
        // Slots 7 and 8 (attribute, max) are read by the -7 branch of draw.
        int[] item = new int[]{kind, value, flyX, flyY, targetX, targetY, dir, attribute, max};
        items.addElement(item);
    }

    public final void update() {
        if (frame < 2) {
            frame++;
        } else {
            frame = 0;
        }
        // Each entry eases separately on x and y. An entry is removed only when both axes have
        // arrived.
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            boolean xarrives = false;
            boolean yarrives = false;
            if (item[6] == -1) {
                // Moves a quarter of the remaining distance while more than 4 pixels away. From x
                // 100 toward 20 the steps give 80, 65, 54 and so on, until x is within 4 of the
                // target.
                if (item[2] > item[4] + 4) {
                    item[2] -= (item[2] - item[4]) / 4;
                } else {
                    xarrives = true;
                }
            } else if (item[6] == 1) {
                if (item[2] < item[4] - 4) {
                    item[2] += (item[4] - item[2]) / 4;
                } else {
                    xarrives = true;
                }
            }

            // y only ever moves upward. An entry that starts no more than 4 above its target
            // counts as arrived at once. Kinds -2 and -5 rise 3 pixels per update, -6 rises 2 and
            // -7 rises 5, while all others ease by a quarter.
            if (item[3] > item[5] + 4) {
                if (item[0] == -2 || item[0] == -5) {
                    item[3] -= 3;
                } else if (item[0] == -6) {
                    item[3] -= 2;
                } else if (item[0] == -7) {
                    item[3] -= 5;
                } else {
                    item[3] -= (item[3] - item[5]) / 4;
                }
            } else {
                yarrives = true;
            }

            if (xarrives && yarrives) {
                items.removeElementAt(i);
            }
        }
    }
}
