/*
 * Exercises the building blocks of the screens one at a time inside the emulator, which is started
 * once for the class: sprites and their hit boxes, menus, tile maps, stat and damage rules, the
 * message board and SMS payment. Each case builds its own objects and checks their results from
 * known inputs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts that the screens are built from, run inside the emulator (real Image and Font).
 */
public class SupportTest {
    @BeforeClass
    public static void startPhone() {
        Game.start();
    }

    @Test
    public void aSpriteLoadsAnimatesAndCollides() {
        AnimSprite enemy = new AnimSprite("/character/c_1.sprite", "/character/c_1.png");
        assertEquals(28, enemy.actionCount);
        // Action 12 has four frames played once: three ticks reach frame 3, and only the fourth
        // marks it finished while it stays on frame 3.
        enemy.playAction(2 * 6, false);
        assertEquals(4, enemy.getFrameCount());
        for (int i = 0; i < 3; i++) {
            enemy.tick();
        }
        assertEquals(3, enemy.currentFrame);
        assertFalse(enemy.finished);
        enemy.tick();
        assertEquals(3, enemy.currentFrame);
        assertTrue(enemy.finished);
        // A looping four-frame action wraps back to frame 0 after four ticks.
        enemy.playAction(2 * 1, true);
        for (int i = 0; i < 4; i++) {
            enemy.tick();
        }
        assertEquals(0, enemy.currentFrame);
        enemy.setPosition(100, 100);
        assertEquals(28, enemy.getHeight());
        // At (100, 100) the sprite is 28 high, so its top is 100 - 28 = 72 and y is its bottom;
        // its left edge lies 10 pixels left of x.
        assertEquals(90, enemy.getLeft());
        assertEquals(72, enemy.getTop());

        AnimSprite slash = new AnimSprite("/effect/f1.sprite", "/effect/f1.png");
        slash.playAction(1, false);
        slash.setPosition(120, 100);
        // The slash has no hit boxes until its first tick. It hits the enemy from x 120 but not
        // from x 80, and never hits an invisible target.
        assertEquals(0, slash.getBoxCount());
        slash.tick();
        assertEquals(1, slash.getBoxCount());
        assertTrue(slash.collides(enemy, 0, 0));
        slash.setPosition(80, 100);
        assertFalse(slash.collides(enemy, 0, 0));
        slash.setPosition(120, 100);
        enemy.visible = false;
        assertFalse(slash.collides(enemy, 0, 0));
        // The enemy's right edge lies past 105 and no further than 110.
        assertTrue(enemy.overlaps(105, 95, 16, 16));
        assertFalse(enemy.overlaps(110, 95, 16, 16));
    }

    @Test
    public void aMenuMovesWrapsPagesAndKeepsItsAmountInBounds() {
        MenuPanel menu = new MenuPanel();
        menu.setup(0, 0, new String[]{"a", "b", "c"}, new Actor[]{GameCanvas.CLOSE, GameCanvas.CLOSE, GameCanvas.CLOSE}, Game.canvas);
        // Three items: two moves reach the last, a third wraps to 0, and moving back wraps to 2.
        // Activating a CLOSE action finishes the menu.
        menu.selectNext();
        menu.selectNext();
        assertEquals(2, menu.cursor);
        menu.selectNext();
        assertEquals(0, menu.cursor);
        assertTrue(menu.items[0].selected);
        menu.selectPrevious();
        assertEquals(2, menu.cursor);
        menu.activate();
        assertTrue(menu.finished);

        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            text.append("很长的消息文本");
        }
        // A mode 1 message long enough to need several lines after the update calls. increase
        // turns to page 1, and two decreases stop at page 0.
        menu.setup(1, 0, new String[]{text.toString(), "返回"}, new Actor[]{GameCanvas.CLOSE}, Game.canvas);
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        assertTrue(menu.items[0].lines.length > 1);
        menu.increase();
        assertEquals(1, menu.items[0].pageIndex);
        menu.decrease();
        menu.decrease();
        assertEquals(0, menu.items[0].pageIndex);

        menu.setup(3, 0, new String[]{"", "确定"}, new Actor[]{GameCanvas.CLOSE}, Game.canvas);
        // The value is set to 1 within 1 to 2. An increase before the update calls has no effect;
        // afterwards two increases stop at 2 and the label follows the value.
        menu.setValue(1, 1, 2);
        menu.increase();
        assertEquals(1, menu.value);
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        menu.increase();
        menu.increase();
        assertEquals(2, menu.value);
        assertEquals("数量 2", menu.items[0].lines[0][0]);
        menu.decrease();
        menu.decrease();
        assertEquals(1, menu.value);
        // Painting onto a 240 by 320 offscreen image must not throw.
        menu.paint(Image.createImage(240, 320).getGraphics(), null, 240, 320);

        String[] rows = new String[21];
        Actor[] actions = new Actor[20];
        rows[0] = "标题";
        for (int i = 1; i < rows.length; i++) {
            rows[i] = "第" + i + "项";
            actions[i - 1] = GameCanvas.CLOSE;
        }
        // A mode 2 list with a title row and 20 entries is too long to show at once. Moving up
        // from the first entry wraps to entry 20 and scrolls the view, so selected must be 21 -
        // visibleCount.
        menu.setup(2, 0, rows, actions, Game.canvas);
        assertTrue(menu.visibleCount < 20);
        menu.selectPrevious();
        assertEquals(20, menu.cursor);
        assertEquals(21 - menu.visibleCount, menu.selected);
    }

    @Test
    public void aMapDecodesFromItsLzssFile() {
        TileMap map = new TileMap(176, 220, 16);
        map.load("/map/0.map", GameUtil.loadImage("/map/tiles.png"), false);
        assertEquals(80, map.mapCols);
        assertEquals(40, map.mapRows);
        // With 16-pixel tiles, row 33 is open and row 34 solid at column 5. Column 13 is a wall,
        // column 0 is solid, and column -1, off the map, counts as open.
        assertTrue(map.isOpen(5, 33));
        assertFalse(map.isOpen(5, 34));
        assertFalse(map.isOpen(13, 33));
        assertFalse(map.isOpen(0, 10));
        assertTrue(map.isOpen(-1, 10));
        // Examples: 40 with 20 clamps to 34 and 46, while 3 and 75 are held at 1 and 78, inside
        // the 80 columns.
        assertEquals(34, map.clampLeft(40, 20));
        assertEquals(46, map.clampRight(40, 20));
        assertEquals(1, map.clampLeft(3, 20));
        assertEquals(78, map.clampRight(75, 20));
        // Ten markers sorted by their first element, running from kind 0 at (20, 33) to kind 4.
        int[][] markers = map.collectSpecialTiles();
        assertEquals(10, markers.length);
        assertArrayEquals(new int[]{0, 20, 33}, markers[0]);
        for (int i = 1; i < markers.length; i++) {
            assertTrue(markers[i - 1][0] <= markers[i][0]);
        }
        assertEquals(4, markers[markers.length - 1][0]);

        TileMap wide = new TileMap(176, 220, 16);
        // Loading with true reads a 130-column map whose row 0 is open up to column 128.
        wide.load("/map/wide.map", GameUtil.loadImage("/map/tiles.png"), true);
        assertEquals(130, wide.mapCols);
        assertTrue(wide.isOpen(128, 0));
        assertFalse(wide.isOpen(129, 0));
        assertFalse(wide.isOpen(0, 1));
    }

    @Test
    public void levelsExpDamageHitRateAndKnockbackFollowTheirRules() {
        Monster hero = new Monster(0);
        hero.setUpgradeLevels(new int[][]{{1, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1}, {1}, {1}});
        hero.recalcStatsForLevel(1);
        assertEquals(30, hero.expToNext);
        assertEquals(0, hero.statPoints);
        // Level 1 needs 30 exp, so 40 exp gives level 2 with 40 - 30 = 10 carried over, a refilled
        // hp and 3 stat points.
        hero.addExp(40);
        assertEquals(2, hero.level);
        assertEquals(10, hero.expProgress);
        assertEquals(hero.maxHpValue, hero.hp);
        assertEquals(3, hero.statPoints);

        ChaseEnemy low = new ChaseEnemy(2);
        low.level = 2;
        low.setRank(0);
        // An enemy at level 2 pays 47 exp to this hero, and one at level 9 pays nothing.
        assertEquals(47, hero.calcExpReward(low));
        ChaseEnemy high = new ChaseEnemy(2);
        high.level = 9;
        high.setRank(0);
        assertEquals(0, hero.calcExpReward(high));

        hero.accuracy = 30;
        low.evasion = 10;
        // Accuracy 30 against evasion 10 gives a hit rate of 75.
        assertEquals(75, hero.calcHitRate(low));
        low.defense = 1000;
        for (int i = 0; i < 20; i++) {
            // Even against a defence of 1000, each roll stays within 0 to 30.
            int damage = hero.rollDamage(low);
            assertTrue(damage >= 0 && damage <= 30);
        }

        low.setHp(low.maxHpValue);
        low.setPosition(100, 200);
        hero.setPosition(80, 200);
        // A 10-damage hit with knockback 40 from a hero on the left takes 10 hp and sets
        // knockTargetX to 100 + 40 = 140 and state 14.
        low.takeDamage(10, 40, 0, hero);
        assertEquals(low.maxHpValue - 10, low.hp);
        assertTrue(low.knockBack);
        assertEquals(140, low.knockTargetX);
        assertEquals(14, low.state);
        low.takeDamage(low.hp, 0, 0, hero);
        assertTrue(low.dead);
        // The lethal hit pushes the target to 160 and adds a vertical throw.
        assertEquals(160, low.knockTargetX);
        assertTrue(low.knockBackY);

        ChaseEnemy boss = new ChaseEnemy(22);
        boss.level = 5;
        // Rank 10 gives the boss name prefix, and no hit knocks a boss back.
        boss.setRank(10);
        assertEquals("领主 " + ConfigTable.unitNames[22], boss.displayName);
        boss.setHp(boss.maxHpValue);
        boss.takeDamage(10, 40, 40, hero);
        assertFalse(boss.knockBack);
        assertFalse(boss.knockBackY);
    }

    @Test
    public void theBoardKeepsOneWarningOfAKindAndDropsArrivedEntries() {
        ItemEffectBoard board = new ItemEffectBoard();
        Monster hero = new Monster(0);
        hero.setPosition(100, 200);
        board.addMessage(-5, 0, hero);
        // The second -5 is dropped as a duplicate, so two entries remain, and all are gone after
        // 100 updates.
        board.addMessage(-5, 0, hero);
        board.addMessage(-3, 50, hero);
        assertEquals(2, board.items.size());
        for (int i = 0; i < 100; i++) {
            board.update();
        }
        assertEquals(0, board.items.size());
    }

    @Test
    public void paymentFailsWithoutSmsAndSendsItsCodeWhenAccepted() {
        // pay returns 2 while the emulated SMS connection refuses and 0 once it accepts. The
        // finally block puts the static flag back, so later cases see refusal again.
        org.microemu.cldc.sms.Connection.accepting = false;
        assertEquals(2, new SmsSender().pay((byte) 2));
        org.microemu.cldc.sms.Connection.accepting = true;
        try {
            assertEquals(0, new SmsSender().pay((byte) 2));
        } finally {
            org.microemu.cldc.sms.Connection.accepting = false;
        }
        assertEquals("sms://SMS_SERVICE_NUMBER", org.microemu.cldc.sms.Connection.address);
        assertEquals("J 236G12W3PS7PM2", org.microemu.cldc.sms.Connection.payload);
    }
}
