/**
 * Declares a single action applied to a MenuPanel and a GameCanvas.
 */
public interface Actor {
    public abstract void apply(MenuPanel menu, GameCanvas map);
}
