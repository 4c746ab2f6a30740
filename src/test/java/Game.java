import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real AppMIDlet once per test JVM inside MicroEmulator, with no display, and drives
 * its canvas as the phone does: key events, while the game's own thread ticks every 50 ms.
 */
public final class Game {
    public static AppMIDlet midlet;
    public static GameCanvas canvas;

    /** A state of the game that its ticks are to bring about. */
    public interface Condition {
        boolean holds();
    }

    public static GameCanvas start() {
        if (canvas == null) {
            // The emulator starts only once per JVM; every test shares this MIDlet, so each test
            // resets the state it relies on.
            Headless.main(new String[]{"--usesystemclassloader", "AppMIDlet"});
            midlet = (AppMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
        }
        return canvas;
    }

    public static void key(int gameAction) {
        press(gameAction);
        release(gameAction);
    }

    public static void press(int gameAction) {
        // Key codes come from game actions through getKeyCode, so the test follows the emulated
        // device's key mapping.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    public static void release(int gameAction) {
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Moves the open menu's cursor down, then chooses. */
    public static void choose(int down) {
        for (int i = 0; i < down; i++) {
            key(Canvas.DOWN);
        }
        key(Canvas.FIRE);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to five seconds for the condition; true when it came about. */
    public static boolean await(Condition condition) {
        // 500 rounds of 10 ms come to about five seconds, plus the time the checks take.
        for (int i = 0; i < 500; i++) {
            // The condition is read under the canvas lock, and the sleep happens outside it, so
            // the game thread can tick in between.
            synchronized (canvas) {
                if (condition.holds()) {
                    return true;
                }
            }
            sleep(10);
        }
        // A timeout returns false instead of failing; callers decide whether to assert.
        return false;
    }

    public static boolean menuOpen(final int screen) {
        return await(new Condition() {
            public boolean holds() {
                return canvas.screen == screen && canvas.popupMenu != null && !canvas.popupMenu.finished;
            }
        });
    }

    /** The first line of the open menu: a popup's message. */
    public static String menuText() {
        return canvas.popupMenu.items[0].text;
    }

    /** The first stage, entered anew (through the menus the first time), no menu open. */
    public static GameCanvas freshStage() {
        start();
        // Only the first call goes through the menus; after that, enterStage(0, 0, 0) reloads the
        // stage directly.
        if (canvas.screen != GameCanvas.PLAY) {
            enterStage(0);
        }
        synchronized (canvas) {
            canvas.enterStage(0, 0, 0);
            canvas.popupMenu = null;
        }
        return canvas;
    }

    /** From the title (or the world menu): the first realm, area and layer. */
    public static void enterStage(int layer) {
        start();
        if (canvas.screen == GameCanvas.TITLE) {
            menuOpen(GameCanvas.TITLE);
            key(Canvas.FIRE);
        }
        menuOpen(GameCanvas.WORLD);
        // The two FIREs pick the first realm and then the first area; choose(layer) then moves
        // down to the wanted layer.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        choose(layer);
        // A timeout is ignored here; callers check canvas.screen themselves.
        await(new Condition() {
            public boolean holds() {
                return canvas.screen == GameCanvas.PLAY;
            }
        });
    }
}
