/**
 * A unit fighting on the hero's side; attacks never hit it.
 */
public class Summon extends BattleUnit {
}
