/*
 * Each test gets its own canvas from Game.freshStage and drives it through Game's key helpers,
 * then checks the canvas's public fields. Pressing FIRE next to the npc opens a TALK screen that
 * ends back in PLAY. Pressing FIRE farther away sets hero state 8. Walking right after
 * MapEffect.spawn loads layer 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class TalkTest {
    private GameCanvas canvas;

    @Before
    public void freshStage() {
        canvas = Game.freshStage();
    }

    @Test
    public void fireBesideTheNpcOpensADialogueThatTypesPagesAndEnds() {
        // The stage must start with the hero 32 pixels right of the npc, or FIRE would not reach
        // it.
        assertEquals(32, canvas.hero.posX - canvas.npc.posX);
        Game.key(Canvas.FIRE);
        assertEquals(GameCanvas.TALK, canvas.screen);
        assertEquals(0, canvas.hero.state);
        final TextScroller talk = canvas.talk;
        assertEquals(4, talk.lines.length);
        assertEquals(1, talk.speakerIds[1][1]);
        // Passes only while between 3 characters and all but one of the first line are shown, so
        // the first line must appear gradually.
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return talk.charIndex >= 3 && talk.charIndex < talk.lines[0][0].length();
            }
        }));
        // FIRE every 300 ms, at most 40 times, stops as soon as the screen leaves TALK.
        for (int i = 0; i < 40 && canvas.screen == GameCanvas.TALK; i++) {
            Game.key(Canvas.FIRE);
            Game.sleep(300);
        }
        assertTrue(talk.finished);
        assertEquals(GameCanvas.PLAY, canvas.screen);
        assertNull(canvas.talk);
    }

    @Test
    public void fireAwayFromTheNpcAttacks() {
        // Holding the canvas lock keeps other code that synchronizes on it out between the move,
        // the key and the state check.
        synchronized (canvas) {
            canvas.hero.setPosition(canvas.npc.posX + 64, canvas.hero.posY);
            Game.key(Canvas.FIRE);
            assertEquals(8, canvas.hero.state);
        }
        assertEquals(GameCanvas.PLAY, canvas.screen);
    }

    @Test
    public void walkingIntoTheDoorLoadsTheNextLayer() {
        synchronized (canvas) {
            canvas.hero.setPosition(75 * 16, canvas.hero.posY);
            MapEffect.spawn(canvas.hero, 1, 0, 0, canvas);
        }
        Game.press(Canvas.RIGHT);
        assertTrue(Game.await(new Game.Condition() {
            public boolean holds() {
                return canvas.layer == 1;
            }
        }));
        Game.release(Canvas.RIGHT);
        // Only the upper bound is checked: posX must be below 5*16+8+16 = 104.
        assertTrue(canvas.hero.posX - (5 * 16 + 8) < 16);
        assertEquals(34 * 16, canvas.hero.posY);
        assertEquals(0, MapEffect.effects.size());
        assertEquals(WorldData.layerNames[1], canvas.labels[2].text);
    }
}
