/*
 * MIDlet entry point that builds one GameCanvas at construction, shows it on each start, closes
 * its MIDI player when paused and reports destruction only when asked unconditionally.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AppMIDlet extends MIDlet {
    public GameCanvas canvas;
    public Display display = Display.getDisplay(this);

    public AppMIDlet() {
        canvas = new GameCanvas(this, display);
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        if (unconditional) {
            notifyDestroyed();
        }
    }

    public void pauseApp() {
        // Closes and drops the player, so music has to be started again with play after resuming.
        canvas.midiPlayer.stop();
    }

    public void startApp() throws MIDletStateChangeException {
        display.setCurrent(canvas);
    }
}
