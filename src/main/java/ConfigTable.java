/**
 * Unit, state, effect and skill tables. Unit kinds: 0 the hero, 1..21 enemies, 22..25 the realms'
 * bosses; an action in these tables is a pair of sprite actions, one per facing.
 */
public interface ConfigTable {
	/** {category (0 ChaseEnemy, 1 ChasingSprite, 2 IdleSprite, 3 Sprite), sprite, image, 0, range, move speed, step} */
	static final int[][] unitTable = {
		{0,0,0,0,100,5,4},
		{0,1,1,0,80,2,2},{0,1,1,0,90,3,2},{3,1,1,0,100,3,2},{0,1,1,0,110,4,2},{0,1,1,0,100,3,2},
		{0,1,1,0,90,2,2},{0,1,1,0,120,4,2},{3,1,1,0,100,3,2},{1,1,1,0,120,3,3},{2,1,1,0,100,2,2},
		{0,1,1,0,90,4,2},{0,1,1,0,100,3,2},{0,1,1,0,100,3,2},{0,1,1,0,100,4,2},{0,1,1,0,100,3,2},
		{0,1,1,0,100,3,2},{0,1,1,0,100,3,2},{0,1,1,0,100,3,2},{0,1,1,0,100,3,2},{0,1,1,0,100,3,2},
		{0,1,1,0,100,3,2},
		{0,2,2,0,140,3,2},{0,2,2,0,140,3,2},{0,2,2,0,150,4,2},{0,2,2,0,160,4,2}
	};
	/**
	 * This and the four stat tables hold 26 entries, one per unit kind, and must stay aligned with
	 * unitTable.
	 */
	static final String[] unitNames = {
		"勇者",
		"史莱姆","哥布林","骷髅兵","狼人","石像鬼","毒蘑菇","恶魔","幽灵","蝙蝠","食人花",
		"爆炸虫","暗影兵","蜥蜴人","自爆蛛","巨魔","冰妖","火妖","雷妖","石巨人","死灵",
		"黑骑士",
		"森林魔王","冥界魔王","凰界魔王","混沌魔王"
	};
	static final int[] baseHpTable = {
		100,
		20,30,35,40,45,30,60,40,30,50,20,55,60,20,70,65,65,65,90,70,
		80,
		400,600,800,1000
	};
	static final int[] baseMpTable = {
		30,
		20,20,20,20,20,20,30,30,20,20,20,30,30,20,30,30,30,30,30,30,
		30,
		60,80,100,120
	};
	static final int[] hpGrowth = {
		20,
		8,10,10,12,12,10,14,10,8,12,6,14,14,6,16,14,14,14,18,14,
		16,
		40,50,60,70
	};
	static final int[] mpGrowth = {
		5,
		5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
		5,
		10,10,10,10
	};
	/** States 0..16: {action, next state or -1, move category, skill slot} */
	static final int[][] stateActions = {
		{0,-1,-1,-1},{1,-1,-1,-1},{2,-1,-1,-1},{3,-1,-1,-1},{4,0,-1,-1},{1,0,-1,-1},
		{5,7,-1,-1},{5,0,-1,-1},{6,0,0,0},{7,0,0,1},{8,0,2,2},{9,-1,1,3},{8,0,4,4},
		{10,0,3,5},{11,-1,-1,-1},{12,-1,-1,-1},{13,0,-1,-1}
	};
	/** States 0..16: {loop, attack, move, turn, jump, guard, dash, immune} */
	static final boolean[][] stateFlags = {
		{true,true,true,true,true,true,false,false},
		{true,true,true,true,true,true,false,false},
		{true,true,true,true,false,false,false,false},
		{true,true,true,true,false,false,false,false},
		{false,false,false,false,false,false,false,false},
		{false,true,true,true,true,true,false,false},
		{false,true,false,false,false,false,false,true},
		{false,true,false,false,false,false,true,true},
		{false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,false},
		{false,false,true,false,false,false,false,false},
		{false,false,false,false,false,false,false,true},
		{false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,true}
	};
	/**
	 * Indexed by skill slot 0..7; slots 5..7 are the ones skillTable uses.
	 */
	static final int[] HERO_EFFECTS = {0,1,2,3,4,5,6,7};
	/**
	 * 100 is effect sprite 1, action 0 and 101 is sprite 1, action 1; enemies only have slots
	 * 0..5.
	 */
	static final int[] ENEMY_EFFECTS = {100,-1,-1,-1,-1,101};
	/**
	 * Only the skill slots 5..7 have a ground effect: sprite 0, actions 0..2.
	 */
	static final int[] HERO_GROUND_EFFECTS = {-1,-1,-1,-1,-1,0,1,2};
	static final int[] NO_EFFECTS = {-1};
	/** By unit kind, then skill slot: effect sprite * 100 + action, or -1 */
	static final int[][] effectTable = {
		HERO_EFFECTS,
		ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,
		ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,
		ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,
		ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS,ENEMY_EFFECTS
	};
	/**
	 * Rows share the same arrays, so changing ENEMY_EFFECTS or NO_EFFECTS changes every row that
	 * uses it.
	 */
	static final int[][] bottomEffectTable = {
		HERO_GROUND_EFFECTS,
		NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,
		NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,
		NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,
		NO_EFFECTS,NO_EFFECTS,NO_EFFECTS,NO_EFFECTS
	};
	/** By particle image /effect/lN.png, then frame: {x, y, width, height} in the image */
	static final int[][][] particleFrames = {
		{{0,0,8,8},{8,0,8,8},{16,0,8,8}}
	};
	/** {move category, body frame, image, dx, dy, width, height, count} */
	static final int[][] particleSpawns = {
		{3,2,0,10,-30,50,24,6}
	};
	/** Hero skills: {cost, cost per level, action, move category, skill slot} */
	static final int[][] skillTable = {
		{10,5,14,3,5},{15,5,15,3,6},{20,5,16,3,7}
	};
	/**
	 * One per skillTable row, in the same order.
	 */
	static final int[] skillCooldowns = {2000,4000,6000};
	/** Pixels per tick of a jump, largest first; a jump rises from index 5 on. */
	static final int[] jumpSteps = {-16,-15,-14,-13,-12,-11,-10,-8,-6,-4,-3,-2,-1};
	/** By move category: {damage %}, {speed}, {range} per point of the hero's grid */
	static final int[][][] upgradeBonus = {
		{{20},{1},{10}},{{20},{1},{10}},{{30},{1},{10}}
	};
	/**
	 * Same order as strength, vitality, agility, intellect in the attribute menu and in addBonus.
	 */
	static final String[] kindNames = {"力量","体质","敏捷","智力"};
}
