/**
 * Reloads this unit as the given kind: it builds the sprite data and image paths from the kind
 * number, calls setState(0) and the animation setup, moves it to the origin, clears jump and walk
 * counters and turns on secondary drawing.
 */
public final class Npc extends BattleUnit {
	public final void loadKind(final int kind) {
		unitKind = kind;
		final String key = new StringBuffer("/character/npc_").append(unitKind)
				.append(".sprite").toString();
		sprite = new AnimSprite(key, new StringBuffer("/character/npc_")
				.append(unitKind).append(".png").toString());
		setState(0);
		visible = true;
		setAnimation(animIndex, animLoop);
		updatePosition(0, 0);
		jumpPhase = 0;
		walkTicks = 0;
		drawSecondary = true;
	}
}
