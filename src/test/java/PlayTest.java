/*
 * Checks play on a stage against the real game: loading a chosen layer, walking into a wall,
 * jumping, and the level gate on realms. Each case starts from a fresh first stage, sends keys
 * through the Game helper, and waits on conditions the game's ticks must reach.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private GameCanvas canvas;

    @Before
    public void firstStage() {
        canvas = Game.freshStage();
    }

    @Test
    public void aLayerChosenFromTheTitleLoadsItsStageWithTheHeroAtItsStart() {
        // Key code -6 opens the pause menu; its fifth entry leads back to the title, from which
        // layer 2 is entered.
        canvas.keyPressed(-6);
        Game.choose(4);
        Game.enterStage(2);
        assertEquals(0, canvas.realm);
        assertEquals(2, canvas.layer);
        assertEquals(80, canvas.tileMap.mapCols);
        // The hero starts at 5 * 16 + 8 = 88, the centre of column 5, and stands at 34 * 16 = 544,
        // the top of ground row 34.
        assertEquals(5 * 16 + 8, canvas.hero.posX);
        assertEquals(34 * 16, canvas.hero.posY);
        assertEquals(7, canvas.enemies.size());
        // The seventh enemy is the realm's boss, with tier 10.
        BattleUnit boss = (BattleUnit) canvas.enemies.elementAt(6);
        assertEquals(WorldData.bossIds[0][0], boss.unitKind);
        assertEquals(10, boss.tier);
        assertNotNull(canvas.npc);
        assertEquals(2, canvas.entities.size());
    }

    @Test
    public void walkingRightMovesTheHeroUntilTheWallStopsHim() {
        Game.press(Canvas.RIGHT);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.hero.posX > 5 * 16 + 8 && canvas.hero.state == 1;
            }
        }));
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                // 13 * 16 - 1 = 207 is the last pixel before column 13, which SupportTest shows is
                // solid.
                return canvas.hero.posX == 13 * 16 - 1;
            }
        }));
        // After 300 ms of holding RIGHT the hero must not have passed the wall.
        Game.sleep(300);
        assertEquals(13 * 16 - 1, canvas.hero.posX);
        Game.release(Canvas.RIGHT);
        assertTrue(canvas.hero.state == 0 || canvas.hero.state == 5);
        // A negative offsetX means the map has scrolled as the hero walked.
        assertTrue(canvas.tileMap.offsetX < 0);
    }

    @Test
    public void aJumpRisesAndLandsBackOnTheGround() {
        Game.key(Canvas.UP);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                // 34 * 16 - 32 = 512, two tiles above the ground line.
                return canvas.hero.posY < 34 * 16 - 32;
            }
        }));
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.hero.posY == 34 * 16 && canvas.hero.jumpPhase == 0;
            }
        }));
    }

    @Test
    public void aRealmAboveTheHerosLevelAnswersWithAMessage() {
        canvas.keyPressed(-6);
        Game.choose(4);
        Game.menuOpen(GameCanvas.TITLE);
        Game.key(Canvas.FIRE);
        assertTrue(Game.menuOpen(GameCanvas.WORLD));
        // Realm 1 needs level 10, so the choice opens a mode 2 message instead of the area menu;
        // FIRE then returns to the world menu.
        Game.choose(1);
        assertEquals(2, canvas.popupMenu.mode);
        assertEquals("等级达到10级才能进入" + WorldData.realmNames[1] + "！", Game.menuText());
        Game.key(Canvas.FIRE);
        assertTrue(Game.menuOpen(GameCanvas.WORLD));
        assertEquals(WorldData.realmNames[0], canvas.popupMenu.items[0].text);
    }
}
