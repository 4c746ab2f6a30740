/*
 * Starts the game, checks the two title menu items, then chooses item 1 and expects
 * MicroEmulator's current MIDlet to have changed.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
    @Test
    public void titleMenuShowsAndExitDestroysTheMidlet() {
        GameCanvas canvas = Game.start();
        assertTrue(Game.menuOpen(GameCanvas.TITLE));
        assertEquals("开始游戏", canvas.popupMenu.items[0].text);
        assertEquals("退出游戏", canvas.popupMenu.items[1].text);
        Game.choose(1);
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
