/*
 * Checks the pause menu against the real game: reinforcing equipment with coins, spending stat
 * points through the quantity menu, and a failed paid upgrade. Each case empties the bag, puts in
 * one item and a coin count, and opens the menu with key code -6. It then walks the menus with
 * Game.choose, where the argument is how many rows down from the cursor's start to move.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PauseTest {
    private GameCanvas canvas;

    /** The first stage, away from the NPC, with one item in the bag and the pause menu open. */
    private void pauseWith(int itemId, int coins) {
        canvas = Game.freshStage();
        synchronized (canvas) {
            for (int i = 0; i < canvas.itemSlots.length; i++) {
                canvas.itemSlots[i] = new int[]{-1, 0, 0};
            }
            canvas.itemSlots[0][0] = itemId;
            canvas.coins = coins;
            // Stats are recomputed from the new bag, so the attack read later starts from what
            // this item gives.
            canvas.hero.applyEquipment(canvas.itemSlots);
            canvas.keyPressed(-6);
        }
        assertEquals("继续游戏", canvas.popupMenu.items[0].text);
    }

    /** Pause, items, the first item, reinforce. */
    private void reinforce(int itemId, int coins) {
        pauseWith(itemId, coins);
        // Rows: the second pause entry, then the first item, which must open a mode 1 menu, then
        // its first action.
        Game.choose(1);
        Game.choose(0);
        assertEquals(1, canvas.popupMenu.mode);
        Game.choose(0);
    }

    @Test
    public void reinforcingCarriedEquipmentCostsCoinsAndRaisesItsLevelAndTheHerosStats() {
        reinforce(1, 500);
        int attack = canvas.hero.attack;
        // The message names item 1's reward text from GameData and prices the step to +1 at 100
        // coins.
        assertEquals("将铁剑强化到+1|需要100金币，现有500金币", Game.menuText());
        Game.choose(0);
        assertEquals(1, canvas.itemSlots[0][2]);
        // 500 - 100 = 400 coins left. Slot element 2 holds the reinforcement level.
        assertEquals(400, canvas.coins);
        assertEquals(attack + 1, canvas.hero.attack);
    }

    @Test
    public void reinforcingWithoutEnoughCoinsShowsTheMessageAndChangesNothing() {
        // 99 coins is one short of the 100 the first step costs.
        reinforce(1, 99);
        Game.choose(0);
        assertEquals("强化条件不满足，无法强化！", Game.menuText());
        assertEquals(0, canvas.itemSlots[0][2]);
        assertEquals(99, canvas.coins);
    }

    @Test
    public void anItemThatIsNotEquipmentCannotBeReinforced() {
        // Item 3's itemTable flag is 0, so the game refuses before any coin check.
        reinforce(3, 500);
        assertEquals("该物品无法强化！", Game.menuText());
        assertEquals(500, canvas.coins);
    }

    @Test
    public void pointsSpentThroughTheQuantityMenuRaiseTheAttribute() {
        pauseWith(-1, 0);
        synchronized (canvas) {
            // Level 3 gives the hero points to spend.
            canvas.hero.recalcStatsForLevel(3);
        }
        int points = canvas.hero.statPoints;
        int strength = canvas.hero.strength;
        Game.choose(2);
        Game.choose(0);
        assertEquals(3, canvas.popupMenu.mode);
        // The quantity menu ignores RIGHT until its first item has grown to full width, as
        // SupportTest shows, so the keys wait for that.
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.popupMenu.items[0].width == canvas.popupMenu.items[0].targetWidth;
            }
        }));
        Game.key(Canvas.RIGHT);
        Game.key(Canvas.RIGHT);
        // Starting from 1, two RIGHT presses give 3.
        assertEquals(3, canvas.popupMenu.value);
        Game.choose(0);
        assertEquals(3, canvas.hero.bonusStrength);
        assertEquals(points - 3, canvas.hero.statPoints);
        assertEquals(strength + 3, canvas.hero.strength);
    }

    @Test
    public void anUnpaidUpgradeShowsTheMessageAndKeepsTheLevel() {
        pauseWith(-1, 0);
        int level = canvas.hero.level;
        // The fourth pause entry is the paid upgrade; with the payment failing, the level must
        // stay the same.
        Game.choose(3);
        Game.choose(0);
        assertEquals("支付未成功，等级没有提升！", Game.menuText());
        assertEquals(level, canvas.hero.level);
    }
}
