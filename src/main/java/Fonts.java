/*
 * Holds the small plain system font as a shared constant; the initialized flag exists to request
 * the medium and large sizes as well.
 */
import javax.microedition.lcdui.Font;

public interface Fonts {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    boolean initialized = initialize();

    static boolean initialize() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        return true;
    }
}
