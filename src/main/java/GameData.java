/**
 * Item and reward tables. An item id is also its reward id.
 */
public interface GameData {
	/** {item id, equipStats row, 1 if equipment} */
	static final int[][] itemTable = {
		{1,0,1},{2,1,1},{3,2,0},{4,3,1}
	};
	/**
	 * Columns 5..17: attack, defence, accuracy, evasion, strength, vitality,
	 * agility, intellect, speed, HP regen, HP regen %, MP regen, MP regen %.
	 */
	static final int[][] equipStats = {
		{0,0,0,0,0,10,0,5,0,2,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,8,0,4,0,2,0,0,0,1,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,20,0,10,0,4,0,0,0,1,0,0,0,0}
	};
	/** {reward id, colour, kind, 0, 0, image slot} */
	static final int[][] rewardRows = {
		{1,0,0,0,0,0},{2,0,1,0,0,1},{3,0,2,0,0,2},{4,1,0,0,0,0}
	};
	/** By kind, then colour: {name} */
	static final String[][][] rewardTexts = {
		{{"铁剑"},{"精钢剑"}},
		{{"皮甲"}},
		{{"药水"}}
	};
}
