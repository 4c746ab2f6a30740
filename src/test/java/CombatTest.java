/*
 * Drives the real game through the Game helper to check combat: hits, kills and their rewards,
 * drops and pickup, contact damage and respawn. Each case starts from a fresh first stage and
 * changes state only while holding the canvas lock, the lock Game.await takes to check its
 * conditions. It then sends keys and waits for conditions that the game's own ticks must bring
 * about.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
    private GameCanvas canvas;
    private BattleUnit enemy;

    /** A fresh first stage, an empty bag, the hero away from the NPC, an unranked enemy before him. */
    @Before
    public void freshStage() {
        // Every bag slot gets item id -1, so a drop can land in the first slot, as the pickup
        // check below expects.
        canvas = Game.freshStage();
        synchronized (canvas) {
            for (int i = 0; i < canvas.itemSlots.length; i++) {
                canvas.itemSlots[i] = new int[]{-1, 0, 0};
            }
            // x = 8 * 16 + 8 = 136 is the centre of tile column 8 with 16-pixel tiles; the
            // vertical position stays as it is.
            canvas.hero.setPosition(8 * 16 + 8, canvas.hero.posY);
            // Clears invincibility and contact records left by an earlier case, so contact damage
            // starts from the same hero state each time.
            canvas.hero.invincible = false;
            canvas.hero.contactRecords.removeAllElements();
            enemy = (BattleUnit) canvas.enemies.elementAt(0);
            // Knockback and respawn differ for ranked units, as SupportTest shows with a tier 10
            // boss, so these cases need tier 0.
            assertEquals(0, enemy.tier);
            // Level 1 fixes the coin reward checked below, and zero evasion takes the enemy's
            // dodge out of the hit roll.
            enemy.level = 1;
            enemy.evasion = 0;
        }
    }

    /** Once the hero stands idle and plays his idle action: the enemy just before him, then FIRE. */
    private int attack() {
        // The enemy is moved and FIRE sent only once the hero is idle: state 0, playing the action
        // at animIndex.
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.hero.state == 0 && canvas.hero.sprite.currentAction == canvas.hero.animIndex;
            }
        }));
        synchronized (canvas) {
            // Puts the enemy 24 pixels right of the hero with its goal on its own spot. Facing 1
            // is the opposite of the from-behind case, which uses 0.
            enemy.setPosition(canvas.hero.posX + 24, canvas.hero.posY);
            enemy.goalX = enemy.posX;
            enemy.facing = 1;
            Game.key(Canvas.FIRE);
            // Returns the enemy's start x, so callers can check it was pushed right.
            return enemy.posX;
        }
    }

    /**
     * Board entries are int arrays whose element 0 is the kind.
     */
    private boolean boardShows(int kind) {
        for (int i = 0; i < canvas.board.items.size(); i++) {
            if (((int[]) canvas.board.items.elementAt(i))[0] == kind) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHerosAttackHurtsAndAKillPaysExpCoinsAndADropThatLandsAndIsPickedUp() {
        // 1000 hp cannot fall to one hit, so the hit state 14 and the hit's board entry can be
        // seen before any kill.
        enemy.hp = 1000;
        attack();
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return enemy.hp < 1000;
            }
        }));
        assertEquals(14, enemy.state);
        assertTrue(boardShows(canvas.images.length - 1));
        int level = canvas.hero.level;
        int progress = canvas.hero.expProgress;
        // One hp makes the next attack lethal.
        enemy.hp = 1;
        final int x = attack();
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return enemy.dead;
            }
        }));
        // Knockback is checked either by its flag or by the enemy already being right of its
        // start.
        assertTrue(enemy.knockBack || enemy.posX > x);
        assertTrue(canvas.hero.level > level || canvas.hero.expProgress > progress);
        // With the level 1 set above this is 5 coins, which means the count must start at zero on
        // a fresh stage.
        assertEquals(enemy.level * 5, canvas.coins);
        assertTrue(boardShows(-3) && boardShows(-4));
        // MapEffect.effects is static, so exactly one effect means the kill spawned exactly one
        // drop.
        assertEquals(1, MapEffect.effects.size());
        final MapEffect drop = (MapEffect) MapEffect.effects.elementAt(0);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return enemy.posX > x && drop.phase == 2;
            }
        }));
        // 33 * 16 = 528 is the top of row 33, the open row above the solid ground row 34 that
        // SupportTest checks.
        assertEquals(33 * 16, drop.originY);
        // RIGHT is held down until the hero walks into the drop, then released.
        Game.press(Canvas.RIGHT);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.itemSlots[0][0] == drop.type;
            }
        }));
        Game.release(Canvas.RIGHT);
        assertEquals(0, MapEffect.effects.size());
        assertTrue(boardShows(-9));
    }

    @Test
    public void aKillFromBehindThrowsTheEnemyAwayFromTheHero() {
        final int x;
        synchronized (canvas) {
            enemy.setPosition(canvas.hero.posX + 24, canvas.hero.posY);
            enemy.goalX = enemy.posX;
            enemy.facing = 0;
            x = enemy.posX;
            // The hero stands left of the enemy, and the lethal hit comes with no knockback
            // figures, yet the body must still fly more than 30 pixels right.
            enemy.takeDamage(enemy.hp, 0, 0, canvas.hero);
        }
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return enemy.dead && enemy.posX > x + 30;
            }
        }));
    }

    @Test
    public void aDropStaysWhenTheBagIsFull() {
        synchronized (canvas) {
            for (int i = 0; i < canvas.itemSlots.length; i++) {
                // Every slot holds item 3, so the bag has no room, and the drop is spawned on the
                // hero so that pickup is tried at once.
                canvas.itemSlots[i] = new int[]{3, 0, 0};
            }
            MapEffect.spawn(canvas.hero, 1, 0, 0, canvas);
        }
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return boardShows(-5);
            }
        }));
        assertEquals(1, MapEffect.effects.size());
        assertEquals(3, canvas.itemSlots[0][0]);
    }

    @Test
    public void anEnemysTouchHurtsTheHeroWhoIsThenInvincibleForAWhile() {
        final int hp = canvas.hero.hp;
        synchronized (canvas) {
            // Anchoring the enemy on the hero keeps the two in contact. Attack 50 and zero hero
            // evasion make the touch land.
            enemy.setAnchor(canvas.hero.posX, canvas.hero.posY);
            enemy.attack = 50;
            canvas.hero.evasion = 0;
        }
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.hero.hp < hp;
            }
        }));
        assertTrue(canvas.hero.invincible);
        int hurt = canvas.hero.hp;
        // Half a second of continued contact must do no further damage while invincible.
        Game.sleep(500);
        assertEquals(hurt, canvas.hero.hp);
        synchronized (canvas) {
            // Moving the anchor 200 pixels away ends the contact, and invincibility must then wear
            // off within await's five seconds.
            enemy.setAnchor(canvas.hero.posX + 200, canvas.hero.posY);
        }
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return !canvas.hero.invincible;
            }
        }));
    }

    @Test
    public void anUnrankedEnemyComesBackAfterItsTime() {
        synchronized (canvas) {
            enemy.takeDamage(enemy.hp, 0, 0, canvas.hero);
        }
        assertTrue(enemy.dead);
        // The enemy must still be dead after one second and back within the next five, at its
        // anchor with full hp.
        Game.sleep(1000);
        assertTrue(enemy.dead);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return !enemy.dead;
            }
        }));
        assertEquals(enemy.anchorX, enemy.posX);
        assertEquals(enemy.maxHpValue, enemy.hp);
    }
}
