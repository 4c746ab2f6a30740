/**
 * A ChaseEnemy whose onJumpPress does nothing.
 */
public final class IdleSprite extends ChaseEnemy {
    public IdleSprite(int index) {
        super(index);
    }

    public final void onJumpPress() {
    }
}
