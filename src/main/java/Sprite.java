/**
 * Enemy type that adds nothing to ChaseEnemy and passes its int argument to that constructor.
 */
public final class Sprite extends ChaseEnemy {
    public Sprite(int n) {
        super(n);
    }
}
