/*
 * Models one fighting unit as a sprite-driven state machine with level-based stats, with behaviour
 * branching on whether the unit is a Monster or a ChaseEnemy. loadKind reads the unit's table row,
 * builds its body sprite and base stats, and loadEffectSprites then loads the skill effect sprites
 * and particle images. recalcStatsForLevel, applyEquipment and setRank rebuild the derived stats.
 * Each frame, update() advances timers, regeneration, movement and animation, and enters
 * pendingAction when a one-shot animation ends; input handlers and trySkill change behaviour only
 * through setState, which reloads every per-state flag from the tables. Combat runs from
 * tryApplyHit (effect-box collision, recorded once per animation) to takeDamage, which starts
 * knockback, stun and invincibility that updateKnockback and resetState later unwind.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are public. The derived stats (strength through evasion, maxHpValue, maxMpValue,
 * hpRegen, mpRegen, statPoints, upgradePoints) are overwritten by every recalcStatsForLevel call,
 * so lasting changes go into the base, bonus or equip inputs.
 */
public class BattleUnit extends Actor2 implements ConfigTable,GameData,Fonts {
    /**
     * Shared source of randomness for damage rolls, particle placement and hit-effect jitter.
     */
    public GameUtil random = new GameUtil();
    /**
     * 0 or 1, added to twice the table action to pick the mirrored animation. onRightPress sets 0
     * and moves toward +x; onLeftPress sets 1 and moves toward -x.
     */
    public int facing;
    /**
     * Row index into stateActions and stateFlags. From the code: 2 rises, 3 falls, 4 follows a
     * fast landing, 5 follows a long walk, 8 to 10 chain attacks, 11 is the air attack, 12 the
     * attack from states 6 or 7, 13 a skill, 14 a hit reaction, 16 a dash; entering 15 through
     * pendingAction kills the unit.
     */
    public int state;
    /**
     * State entered by update() once a non-looping animation finishes; -1 means none. Loaded from
     * stateActions by setState and overridden by combo presses and trySkill.
     */
    public int pendingAction;
    /**
     * Always table action * 2 + facing; update() replays the animation whenever this differs from
     * sprite.currentAction.
     */
    public int animIndex;
    public boolean animLoop;
    /**
     * This flag and the six that follow are copied from stateFlags on every setState, so they
     * describe what the current state allows rather than persistent abilities.
     */
    public boolean attackEnabled;
    public boolean moveEnabled;
    public boolean switchEnabled;
    public boolean jumpEnabled;
    public boolean blockEnabled;
    public boolean dashEnabled;
    public boolean doubleJumpEnabled;
    /**
     * Both flags are cleared when updateVertical lands the unit, allowing one double jump and one
     * air attack per airborne period.
     */
    public boolean doubleJumped;
    public boolean airAttacked;
    /**
     * Spawn point stored by setAnchor and reused by reviveIfReady.
     */
    public int anchorX;
    public int anchorY;
    /**
     * World coordinates; drawX and drawY add the camera offset passed to updatePosition.
     */
    public int posX;
    public int posY;
    public int drawX;
    public int drawY;
    /**
     * Mirrored into sprite.visible by update(); toggled each updateKnockback call to make a dead
     * unit blink.
     */
    public boolean visible;
    /**
     * Hit bounds in world coordinates, recomputed by updatePosition from the body sprite and any
     * visible effect sprite.
     */
    public int hitLeft;
    public int hitRight;
    public int hitTop;
    public int hitBottom;
    public AnimSprite sprite;
    /**
     * Indexed by effect code / 100 from effectTable; slots are null when no code uses that index.
     */
    public AnimSprite[] effectSprites;
    public AnimSprite[] bottomEffects;
    /**
     * Shared hit-flash sprite, played by takeDamage and ticked and painted only for units that are
     * not Monsters.
     */
    public AnimSprite hitEffect;
    public Image[] effectImages;
    // particles as int[6]: image, frame, base x, base y, draw x, draw y
    public Vector effectList;
    /**
     * Time of the last particle step; updateEffects advances particles at most once every 50 ms.
     */
    public long lastEffectTime;
    /**
     * Horizontal distance per move press or attack lunge; setLevelTiers may double it.
     */
    public int moveSpeed;
    /**
     * Overwritten by updateVertical with the magnitude of the current jump step.
     */
    public int stepSize;
    /**
     * Pending destination, set as an offset from the current position by setTargetX and applied by
     * updateHorizontal.
     */
    public int targetX;
    public int targetY;
    public int patrolLeft;
    public int patrolRight;
    public int reach;
    public int rangeValue;
    /**
     * Set with the goal point by markHit.
     */
    public boolean hasPendingHit;
    /**
     * Byte counter, so it wraps from 127 to -128.
     */
    public byte hitCount;
    public int goalX;
    public int goalY;
    /**
     * AI roll weights assigned by setRank from the tier.
     */
    public int wanderChance;
    public int approachChance;
    public int attackChance;
    public int skillChance;
    /**
     * Smallest frame height found by computeHurtBoxHeight; used to place the hit flash near the
     * body's middle.
     */
    public int hurtBoxHeight;
    /**
     * These movement-permission flags, along with fallsOffEdges and snapToTarget, are only read in
     * this class; updateHorizontal and updateVertical depend on them being kept current from
     * outside.
     */
    public boolean moving;
    public boolean leftOpen;
    public boolean rightOpen;
    public boolean roomAbove;
    public boolean roomBelow;
    public boolean fallsOffEdges;
    /**
     * Ticks spent moving; idleOrWalk switches to state 5 after more than 20.
     */
    public int walkTicks;
    public boolean snapToTarget;
    /**
     * 0 grounded, 1 rising, 2 falling.
     */
    public int jumpPhase;
    /**
     * jumpIndex walks ConfigTable.jumpSteps; it is reset to restJumpIndex (5, set in loadKind) on
     * landing and on a double jump.
     */
    public int restJumpIndex;
    public int jumpIndex;
    public int unitKind;
    /**
     * Compared against hit record field 1 so that one target is counted once per animation.
     */
    public int ownerId;
    /**
     * Upgrade grid; for Monsters, row 3 + i column 0 holds skill i's level, and the sum of all
     * cells drives upgradePoints.
     */
    public int[][] upgradeLevels;
    /**
     * Taken from stateActions or skillTable; picks the particleSpawns row and, for Monsters,
     * whether drawSecondary is set.
     */
    public int moveCategory;
    /**
     * Column into effectTable[unitKind] and bottomEffectTable[unitKind]; -1 means no effect, and
     * every effect access first checks it is in range.
     */
    public int skillSlot;
    /**
     * Remaining milliseconds per skill, allocated only for Monsters by loadKind and counted down
     * by updateCooldowns.
     */
    public int[] cooldowns;
    public long lastUpdateTime;
    /**
     * When false, updateSprites does not tick the bottom effect, though drawUnit still paints it.
     */
    public boolean drawSecondary;
    // hit records as int[3]: unit kind, target owner id, 1 for the front effect or -1 for the bottom effect
    public Vector hitRecords = new Vector();
    public Vector contactRecords = new Vector();
    /**
     * While set, updateKnockback drives knockback, stun expiry and the return to normal through
     * resetState.
     */
    public boolean interrupted;
    public boolean knockBack;
    public int knockTargetX;
    public boolean knockBackY;
    public int knockTargetY;
    /**
     * Stun and invincibility are wall-clock timers in milliseconds, measured from their start
     * times with System.currentTimeMillis.
     */
    public boolean stunned;
    public int stunDuration;
    public long stunStart;
    public boolean invincible;
    public int invincibleDuration;
    public long invincibleStart;
    /**
     * Loaded from stateFlags for Monsters; tryApplyHit refuses to hit a target while it is set.
     */
    public boolean immuneToPush;
    /**
     * Both are set by setLevelTiers and scale the stats of units that are not Monsters in
     * recalcStatsForLevel.
     */
    public int attackLevel;
    public int rank;
    public String displayName = "";
    /**
     * Tint passed to drawTintedText, chosen by setRank from the tier.
     */
    public int nameColor;
    public int level;
    /**
     * Experience carried toward expToNext, which recalcStatsForLevel sets from expForLevel.
     */
    public int expProgress;
    public int expToNext;
    public int hp;
    public int maxHpValue;
    public int baseHp;
    public int mp;
    public int maxMpValue;
    public int baseMp;
    public int attack;
    public int defense;
    public int accuracy;
    public int evasion;
    public int strength;
    public int vitality;
    public int agility;
    public int intellect;
    /**
     * Starting points for the four primary stats before level, bonus and equipment terms are
     * added.
     */
    public int baseStrength = 5;
    public int baseVitality = 2;
    public int baseAgility = 0;
    public int baseIntellect = 3;
    public int baseSpeed = 5;
    public int baseHpRegen = 0;
    /**
     * Regeneration is kept in hundredths of a point per second; regenTick carries the fractional
     * part in the remainder fields.
     */
    public int hpRegen = 0;
    public int hpRegenRemainder;
    public int baseMpRegen = 0;
    public int mpRegen = 0;
    public int mpRegenRemainder;
    /**
     * Unspent points: three per level after the first minus bonus stats, and five per level minus
     * upgrade cells.
     */
    public int statPoints;
    public int upgradePoints;
    /**
     * Player-assigned stat increments, accumulated by addBonus.
     */
    public int bonusStrength;
    public int bonusVitality;
    public int bonusAgility;
    public int bonusIntellect;
    public int bonusHp;
    public int bonusMp;
    /**
     * Totals rebuilt from scratch by applyEquipment through clearEquipBonus.
     */
    public int equipAttack;
    public int equipDefense;
    public int equipAccuracy;
    public int equipEvasion;
    public int equipStrength;
    public int equipVitality;
    public int equipAgility;
    public int equipIntellect;
    public int equipSpeed;
    public int equipHpRegen = 0;
    public int equipHpRegenPercent = 0;
    public int equipMpRegen = 0;
    public int equipMpRegenPercent = 0;
    /**
     * Latched by setHp when a set value falls to two thirds or one third of max HP; nothing in
     * this class clears them.
     */
    public boolean reachedTwoThirdsHp;
    public boolean reachedThirdHp;
    /**
     * Zero means regenTick has not started its one-second clock.
     */
    public long lastRegenTime;
    public boolean dead;
    /**
     * Counts update() calls after death, capped at 100; reviveIfReady acts above 50.
     */
    public int deadTicks;
    /**
     * 0 is an ordinary unit, 1 to 9 and 10 are ranked tiers that change the name prefix, stats,
     * damage, experience and knockback.
     */
    public int tier;


    /**
     * Returns column 0 of the kind's unitTable row, or 3 for any kind outside the table.
     */
    public static int getKindOf(int kind) {
        return kind >= 0 && kind < unitTable.length ? unitTable[kind][0] : 3;
    }


    public final void setDoubleJumpEnabled(boolean enabled) {
        // Only Monsters track doubleJumpEnabled; other units ignore the call.
        if (this instanceof Monster) {
            this.doubleJumpEnabled = enabled;
        }

    }


    /**
     * Stores the two tiers read by recalcStatsForLevel. For units that are not Monsters at rank 2
     * or more, the doubling applies to the current speeds on each call, and loadKind reloads them
     * from the table, so call this after loadKind.
     */
    public final void setLevelTiers(int attackTier, int levelTier) {
        this.attackLevel = attackTier;
        this.rank = levelTier;
        if (this.rank >= 2 && !(this instanceof Monster)) {
            this.moveSpeed *= 2;
            this.stepSize *= 2;
        }

    }


    /**
     * Resets the unit to table kind kind: builds the body sprite, enters state 0, and loads speed,
     * range, name and base HP/MP. Derived stats are not computed here, so recalcStatsForLevel must
     * run before maxHpValue means anything.
     */
    public void loadKind(int kind) {
        unitKind = kind;
        int spriteId = unitTable[kind][1];
        int imageId = unitTable[kind][2];
        // Body sprite files are named from columns 1 and 2 of the kind's row, e.g. ids 4 and 7
        // give /character/c_4.sprite and /character/c_7.png.
        sprite = new AnimSprite(new StringBuffer("/character/c_").append(spriteId).append(".sprite").toString(), new StringBuffer("/character/c_").append(imageId).append(".png").toString());
        setState(0);
        visible = true;
        setAnimation(animIndex, animLoop);
        // A zero camera offset sets the sprite position and the first hit bounds.
        updatePosition(0, 0);
        restJumpIndex = 5;
        jumpPhase = 0;
        // setFacing acts only if state 0's switch flag is set, and it resets walkTicks as well.
        setFacing(0);
        walkTicks = 0;
        loadStatsFromTable();
        // This scan leaves the sprite on its last scanned action; update() restores animIndex on
        // its next call because currentAction then differs.
        computeHurtBoxHeight();
        skillSlot = -1;
        moveCategory = -1;
        drawSecondary = true;
        displayName = unitNames[kind];
        // Speeds are read after setState and setFacing, so any doubling from an earlier
        // setLevelTiers call is lost.
        moveSpeed = unitTable[kind][5];
        stepSize = unitTable[kind][6];
        rangeValue = unitTable[kind][4];
        // Only Monsters get skill cooldowns and a particle list; code that touches cooldowns or
        // effectList assumes a Monster.
        if (this instanceof Monster) {
            cooldowns = new int[3];

            for (int slot = 0; slot < cooldowns.length; ++slot) {
                cooldowns[slot] = 0;
            }

            effectList = new Vector();
        }

    }


    /**
     * Loads only the base HP and MP; the growth tables are applied in recalcStatsForLevel.
     */
    private void loadStatsFromTable() {
        baseHp = baseHpTable[unitKind];
        baseMp = baseMpTable[unitKind];
    }


    /**
     * Scans each frame of the first six actions (or fewer) for the smallest sprite height, then
     * trims 15 when that exceeds 30. For example, a minimum of 48 gives 33, while 30 stays 30.
     */
    private void computeHurtBoxHeight() {
        hurtBoxHeight = 9999;
        int actions;
        if ((actions = sprite.actionCount) > 6) {
            actions = 6;
        }

        for (int action = 0; action < actions; ++action) {
            sprite.playAction(action, false);
            int frames = sprite.getFrameCount();
            int frame = 0;

            while (frame < frames) {
                sprite.setFrame(frame);
                if (sprite.getHeight() < hurtBoxHeight) {
                    hurtBoxHeight = sprite.getHeight();
                }

                ++frame;
            }
        }

        if (hurtBoxHeight > 30) {
            hurtBoxHeight -= 15;
        }

    }


    /**
     * Copies only the outer array, so the row arrays stay shared with the caller and later edits
     * to a row show up here.
     */
    public final void setUpgradeLevels(int[][] grid) {
        upgradeLevels = new int[grid.length][];
        System.arraycopy(grid, 0, upgradeLevels, 0, grid.length);
    }


    /**
     * Reads unitKind, so it depends on loadKind having run. Effect codes encode the sprite index
     * as code / 100 and the action as code % 100; each array is sized to the largest index plus
     * one, and each index is loaded once from /effect/f<n> or /effect/b<n>.
     */
    public final void loadEffectSprites() {
        int imageCount;
        // Particle images /effect/l0.png onward are loaded only for Monsters, one per
        // particleFrames entry, so image indices line up with particleFrames.
        if (this instanceof Monster && (imageCount = particleFrames.length) > 0) {
            effectImages = new Image[imageCount];

            for (int index = 0; index < effectImages.length; ++index) {
                effectImages[index] = GameUtil.loadImage(new StringBuffer("/effect/l").append(index).append(".png").toString());
            }
        }

        // Loaded once and kept across later calls.
        if (hitEffect == null) {
            hitEffect = new AnimSprite("/effect/hitEffect.sprite", "/effect/hitEffect.png");
        }

        // Entries of -1 are skipped. For example, codes 5, 103 and 205 give indices 0, 1 and 2, so
        // three slots are allocated.
        int frontCount = 0;

        int index;
        for (index = 0; index < effectTable[unitKind].length; ++index) {
            if (effectTable[unitKind][index] != -1 && effectTable[unitKind][index] / 100 >= frontCount) {
                frontCount = effectTable[unitKind][index] / 100 + 1;
            }
        }

        effectSprites = new AnimSprite[frontCount];

        for (index = 0; index < effectSprites.length; ++index) {
            effectSprites[index] = null;
        }

        int bottomCount = 0;

        for (index = 0; index < bottomEffectTable[unitKind].length; ++index) {
            if (bottomEffectTable[unitKind][index] != -1 && bottomEffectTable[unitKind][index] / 100 >= bottomCount) {
                bottomCount = bottomEffectTable[unitKind][index] / 100 + 1;
            }
        }

        bottomEffects = new AnimSprite[bottomCount];

        for (index = 0; index < bottomEffects.length; ++index) {
            bottomEffects[index] = null;
        }

        String frontPrefix = "/effect/f";
        int effectId;

        // The null check loads each sprite file once even when several skill slots share an index.
        for (index = 0; index < effectTable[unitKind].length; ++index) {
            if (effectTable[unitKind][index] != -1 && effectSprites[effectTable[unitKind][index] / 100] == null) {
                effectId = effectTable[unitKind][index] / 100;
                effectSprites[effectTable[unitKind][index] / 100] = new AnimSprite(new StringBuffer(String.valueOf(frontPrefix)).append(effectId).append(".sprite").toString(), new StringBuffer(String.valueOf(frontPrefix)).append(effectId).append(".png").toString());
            }
        }

        String bottomPrefix = "/effect/b";

        for (index = 0; index < bottomEffectTable[unitKind].length; ++index) {
            if (bottomEffectTable[unitKind][index] != -1 && bottomEffects[bottomEffectTable[unitKind][index] / 100] == null) {
                effectId = bottomEffectTable[unitKind][index] / 100;
                bottomEffects[bottomEffectTable[unitKind][index] / 100] = new AnimSprite(new StringBuffer(String.valueOf(bottomPrefix)).append(effectId).append(".sprite").toString(), new StringBuffer(String.valueOf(bottomPrefix)).append(effectId).append(".png").toString());
            }
        }

    }

    /**
     * Handles at most one level per call; any excess above the new expToNext stays in expProgress
     * until the next addExp.
     */
    public final void addExp(int exp) {
        expProgress += exp;
        if (expProgress >= expToNext) {
            levelUp();
        }
    }

    /**
     * Carries over surplus experience, rebuilds stats for the new level, then refills HP and MP to
     * the new maxima.
     */
    public final void levelUp() {
        expProgress -= expToNext;
        ++level;
        recalcStatsForLevel(level);
        setHp(maxHpValue);
        setMp(maxMpValue);
    }

    /**
     * Rebuilds every derived stat from level, base, bonus, equipment, tier, rank and attackLevel.
     * The result does not depend on the previous derived values, so repeated calls are idempotent.
     */
    public final void recalcStatsForLevel(int lv) {
        level = lv;
        expToNext = expForLevel(lv);
        strength = equipStrength + baseStrength + bonusStrength + lv * 1;
        vitality = equipVitality + baseVitality + bonusVitality + lv * 1;
        agility = equipAgility + baseAgility + bonusAgility + lv * 1;
        intellect = equipIntellect + baseIntellect + bonusIntellect + lv * 1;

        // 1 for tier 0, 2 for tiers 1 to 9, 3 for tier 10; any other tier value also gives 1.
        int hpFactor;
        hpFactor = 1;
        if (this.tier > 0 && this.tier < 10) {
            hpFactor = 2;
        } else if (this.tier == 10) {
            hpFactor = 3;
        }

        // For Monsters, max HP is computed from the level-times-one intellect above; the tenfold
        // strength and intellect set next only feed attack, defense and accuracy.
        if (this instanceof Monster) {
            this.maxHpValue = this.baseHp + this.bonusHp + this.intellect * 10;
            this.maxHpValue += lv * ConfigTable.hpGrowth[this.unitKind];
            this.maxMpValue = this.baseMp + this.bonusMp + this.agility * 2;
            this.maxMpValue += lv * ConfigTable.mpGrowth[this.unitKind];
            this.strength = this.equipStrength + this.baseStrength + this.bonusStrength + lv * 10;
            this.intellect = this.equipIntellect + this.baseIntellect + this.bonusIntellect + lv * 10;
        } else {

            // Same tier mapping as hpFactor, so HP is scaled by the tier factor twice. For
            // example, a base max HP of 100 at tier 5, rank 1 and attackLevel 0 becomes 100 * 2 =
            // 200, then 200 * (2 * 1 * 2) = 800.
            int tierFactor;
            tierFactor = 1;
            if (this.tier > 0 && this.tier < 10) {
                tierFactor = 2;
            } else if (this.tier == 10) {
                tierFactor = 3;
            }

            this.maxHpValue = this.baseHp + this.bonusHp + this.intellect * 10;
            this.maxHpValue += lv * ConfigTable.hpGrowth[this.unitKind];
            this.maxHpValue *= hpFactor;
            this.maxMpValue = this.baseMp + this.bonusMp + this.agility * 2;
            this.maxMpValue += lv * ConfigTable.mpGrowth[this.unitKind];
            this.maxHpValue *= (this.rank + 1) * (this.attackLevel * 2 + 1) * tierFactor;
            this.maxMpValue = this.maxMpValue * ((this.rank + 1) * (this.attackLevel + 1)) * tierFactor;
            this.strength *= this.rank + 1;
            this.vitality *= this.rank + 1;
            this.agility *= (this.rank + 1) * tierFactor;
            this.intellect *= (this.rank + 1) * tierFactor;
        }

        // Only the Monster branch adds the equip* combat terms; the other branch derives the four
        // combat stats from the scaled primaries alone.
        if (this instanceof Monster) {
            this.attack = this.equipAttack + this.strength * 2;
            this.defense = this.equipDefense + this.intellect + this.vitality / 10;
            this.accuracy = this.equipAccuracy + this.vitality * 2 + this.intellect / 2;
            this.evasion = this.equipEvasion + this.vitality / 2;
        } else {
            this.attack = this.strength / 2;
            this.defense = this.intellect / 2;
            this.accuracy = this.vitality + this.intellect / 2;
            this.evasion = this.vitality / 2;
        }

        // For example, at level 4 with 2 bonus points assigned, 4 * 3 - 2... that is (4 - 1) * 3 -
        // 2 = 7 points remain; spent upgrades come from getUpgradePointsSpent.
        this.statPoints = (lv - 1) * 3 - (this.bonusStrength + this.bonusVitality + this.bonusAgility + this.bonusIntellect);
        this.upgradePoints = (lv - 1) * 5 - this.getUpgradePointsSpent();
        // Values are in hundredths per second. For example, base 0, equip 300 and 50 percent give
        // 300 + 150 = 450, which is 4.5 HP per second.
        this.hpRegen = this.baseHpRegen + this.equipHpRegen + (this.baseHpRegen + this.equipHpRegen) * this.equipHpRegenPercent / 100;
        this.mpRegen = this.baseMpRegen + this.equipMpRegen + (this.baseMpRegen + this.equipMpRegen) * this.equipMpRegenPercent / 100;
    }

    /**
     * The arguments add to the stored bonuses, then all stats are rebuilt at the current level;
     * statPoints drops by their sum.
     */
    public final void addBonus(int strength, int vitality, int agility, int intellect) {
        bonusStrength += strength;
        bonusVitality += vitality;
        bonusAgility += agility;
        bonusIntellect += intellect;
        recalcStatsForLevel(level);
    }

    /**
     * Sums every cell of the upgrade grid and subtracts 4; with no grid the result is 0.
     */
    public final int getUpgradePointsSpent() {
        int total = 0;
        if (upgradeLevels == null) {
            return 0;
        } else {
            for (int row = 0; row < upgradeLevels.length; ++row) {
                for (int column = 0; column < upgradeLevels[row].length; ++column) {
                    total += upgradeLevels[row][column];
                }
            }
            return total - 4;
        }
    }

    /**
     * Experience needed to leave level lv: level 1 needs 12 + 63 - 69 + 24 = 30, and level 2 needs
     * 96 + 252 - 138 + 24 = 234.
     */
    private static int expForLevel(int lv) {
        return 12 * lv * lv * lv + 63 * lv * lv - 69 * lv + 24;
    }

    /**
     * When this unit is at or above the other's level, the bonus term 5 * diff / 100 uses integer
     * division and is 0 until the gap reaches 20. For example, level 30 against level 10 gives 55
     * * 2 = 110. Below the other's level, the gap divided by getLevelTier decides between full
     * reward and 0: level 5 against 8 gives 53, and level 5 against 12 gives (1 - 7 / 5) = 0.
     */
    public final int calcExpReward(BattleUnit other) {
        int reward;
        if (level >= other.level) {
            reward = (other.level + 45) * (1 + 5 * (level - other.level) / 100);
        } else {
            int divisor = getLevelTier(level);
            reward = (other.level + 45) * (1 - (other.level - level) / divisor);
            if (reward < 0) {
                reward = 0;
            }
        }

        // Ranked units multiply the reward by their tier value.
        if (tier > 0) {
            reward *= tier;
        }

        return reward;
    }

    /**
     * Divisor used by calcExpReward, rising in steps from 5 at levels 1 to 7 up to 17 for 60 and
     * above. Levels below 1 also fall through to 17.
     */
    public static int getLevelTier(int lv) {
        int v = 0;
        if (lv >= 1 && lv <= 7) {
            v = 5;
        } else if (lv >= 8 && lv <= 9) {
            v = 6;
        } else if (lv >= 10 && lv <= 11) {
            v = 7;
        } else if (lv >= 12 && lv <= 15) {
            v = 8;
        } else if (lv >= 16 && lv <= 19) {
            v = 9;
        } else if (lv >= 20 && lv <= 29) {
            v = 11;
        } else if (lv >= 30 && lv <= 39) {
            v = 12;
        } else if (lv >= 40 && lv <= 44) {
            v = 13;
        } else if (lv >= 45 && lv <= 49) {
            v = 14;
        } else if (lv >= 50 && lv <= 54) {
            v = 15;
        } else if (lv >= 55 && lv <= 59) {
            v = 16;
        } else {
            v = 17;
        }

        return v;
    }

    /**
     * Ignored once dead, so revival must clear dead before refilling HP. The value is clamped to
     * [0, maxHpValue], and reaching 0 marks the unit dead; the threshold flags compare the raw
     * value. For example, with max HP 300, setHp(200) latches the two-thirds flag.
     */
    public final void setHp(int value) {
        if (!dead) {
            hp = value;
            if (hp > maxHpValue) {
                hp = maxHpValue;
            }

            if (hp <= 0) {
                hp = 0;
                dead = true;
            }

            if (value <= maxHpValue * 2 / 3 && !reachedTwoThirdsHp) {
                reachedTwoThirdsHp = true;
            }

            if (value <= maxHpValue / 3 && !reachedThirdHp) {
                reachedThirdHp = true;
            }

        }
    }

    /**
     * Clamps to [0, maxMpValue] and is ignored once dead; unlike setHp, zero MP has no other
     * effect.
     */
    public final void setMp(int value) {
        if (!dead) {
            mp = value;
            if (mp > maxMpValue) {
                mp = maxMpValue;
            }

            if (mp <= 0) {
                mp = 0;
            }

        }
    }

    /**
     * Rebuilds all equip* totals from the slots, where column 0 is an item id (-1 means empty) and
     * column 2 scales the stats, then recomputes stats. Only items whose itemTable column 2 equals
     * 1 contribute.
     */
    public final void applyEquipment(int[][] items) {
        clearEquipBonus();

        for (int slot = 0; slot < items.length; ++slot) {
            if (items[slot][0] != -1) {
                int itemIndex = findEquipIndex(items[slot][0]);
                if (itemTable[itemIndex][2] == 1) {
                    int stats = itemTable[itemIndex][1];
                    // Each point in column 2 adds a tenth of the base stat, rounded down. For
                    // example, attack 30 with column 2 equal to 5 adds 30 + 150 / 10 = 45.
                    equipAttack += equipStats[stats][5] + equipStats[stats][5] * items[slot][2] / 10;
                    equipDefense += equipStats[stats][6] + equipStats[stats][6] * items[slot][2] / 10;
                    equipAccuracy += equipStats[stats][7] + equipStats[stats][7] * items[slot][2] / 10;
                    equipEvasion += equipStats[stats][8] + equipStats[stats][8] * items[slot][2] / 10;
                    equipStrength += equipStats[stats][9] + equipStats[stats][9] * items[slot][2] / 10;
                    equipVitality += equipStats[stats][10] + equipStats[stats][10] * items[slot][2] / 10;
                    equipAgility += equipStats[stats][11] + equipStats[stats][11] * items[slot][2] / 10;
                    equipIntellect += equipStats[stats][12] + equipStats[stats][12] * items[slot][2] / 10;
                    equipSpeed += equipStats[stats][13];
                    // Flat regeneration is stored multiplied by 100 to match the hundredths used
                    // by hpRegen and regenTick.
                    equipHpRegen += equipStats[stats][14] * 100;
                    equipHpRegenPercent += equipStats[stats][15];
                    equipMpRegen += equipStats[stats][16] * 100;
                    equipMpRegenPercent += equipStats[stats][17];
                    mpRegenRemainder = 0;
                    hpRegenRemainder = 0;
                }
            }
        }

        recalcStatsForLevel(level);
    }

    /**
     * Applies at most one second's worth of regeneration per call, however long the gap. Amounts
     * below 100 carry over: with hpRegen 250, the first tick gains 2 and keeps 50, and the next
     * gains 3 and keeps 0. The first call only starts the clock.
     */
    private void regenTick() {
        int gain;
        if (lastRegenTime == 0L) {
            lastRegenTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastRegenTime >= 1000L) {
                lastRegenTime = System.currentTimeMillis();
                gain = (hpRegen + hpRegenRemainder) / 100;
                hpRegenRemainder = (hpRegen + hpRegenRemainder) % 100;
                setHp(hp + gain);
                gain = (mpRegen + mpRegenRemainder) / 100;
                mpRegenRemainder = (mpRegen + mpRegenRemainder) % 100;
                setMp(mp + gain);
            }

        }
    }

    private void clearEquipBonus() {
        equipAttack = 0;
        equipDefense = 0;
        equipAccuracy = 0;
        equipEvasion = 0;
        equipStrength = 0;
        equipVitality = 0;
        equipAgility = 0;
        equipIntellect = 0;
        equipSpeed = 0;
        equipHpRegen = 0;
        equipHpRegenPercent = 0;
        equipMpRegen = 0;
        equipMpRegenPercent = 0;
    }

    /**
     * Linear search of itemTable column 0; returns -1 when no row has the id.
     */
    private static int findEquipIndex(int itemId) {
        int found = -1;

        for (int index = 0; index < itemTable.length; ++index) {
            if (itemId == itemTable[index][0]) {
                found = index;
                break;
            }
        }

        return found;
    }


    /**
     * The spread is plus or minus a tenth of the base, passed to random.range. For example, level
     * 10, attack 30 and defense 20 give base 20 and a range of 18 to 22; a base of 5 gives 5 to 5,
     * and any base of 0 or less rolls 0 to 30. Ranked units multiply level by tier first.
     */
    public int rollDamage(BattleUnit other) {
        int base = level + attack - other.defense;
        if (tier > 0) {
            base = level * tier + attack - other.defense;
        }
        int damage;
        if (base <= 0) {
            damage = random.range(0, 30);
        } else {
            damage = random.range(base - base / 10, base + base / 10);
        }

        return damage;
    }

    public int getBaseSpeed() {
        return baseSpeed;
    }


    /**
     * Overridable defaults; this class returns fixed values for range, special cost and knockback.
     */
    public int getMaxRange() {
        return 200;
    }

    public int getSpecialCost() {
        return 0;
    }

    public int getKnockback() {
        return 0;
    }

    public final int calcHitRate(BattleUnit other) {
        // Hit rate is a percentage, 0 to 100, of this unit's accuracy*level against both units'
        // weighted sums; the call throws if both products are zero.
        return this.accuracy * this.level * 100 / (this.accuracy * this.level + other.evasion * other.level);
    }

    /**
     * Prefixes the display name for tiers 1 to 9 and 10, sets AI weights, rebuilds stats and picks
     * the name tint. The prefix is prepended to the current name on every call. Tier 0 gives
     * weights of 20, 15, 15 and 10, each times scaleFactor(10, 3).
     */
    public final void setRank(int newTier) {
        tier = newTier;
        if (tier > 0 && tier < 10) {
            displayName = new StringBuffer("精英 ").append(displayName).toString();
        } else if (tier == 10) {
            displayName = new StringBuffer("领主 ").append(displayName).toString();
        }

        wanderChance = 20 * (tier + 1) * GameUtil.scaleFactor(10, 3);
        approachChance = 5 * (tier + 1 + 2) * GameUtil.scaleFactor(10, 3);
        attackChance = approachChance;
        skillChance = 10 * (tier + 1) * GameUtil.scaleFactor(10, 3);
        recalcStatsForLevel(level);
        nameColor = 0;
        if (tier >= 1 && tier < 10) {
            nameColor = 9044223;
        } else if (tier == 10) {
            nameColor = 16363022;
        }

    }

    /**
     * Plays the body action, then restarts the skill's front and bottom effects from frame 0 with
     * action (code % 100) * 2 + facing. For example, code 205 while facing 1 plays action 11 on
     * front sprite 2.
     */
    public final void setAnimation(int action, boolean loop) {

        sprite.playAction(action, loop);
        if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null) {
            effectSprites[effectTable[unitKind][skillSlot] / 100].playAction(effectTable[unitKind][skillSlot] % 100 * 2 + facing, loop);
            effectSprites[effectTable[unitKind][skillSlot] / 100].setFrame(0);
            effectSprites[effectTable[unitKind][skillSlot] / 100].visible = true;
        }

        if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null) {
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].playAction(bottomEffectTable[unitKind][skillSlot] % 100 * 2 + facing, loop);
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].setFrame(0);
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].visible = true;
        }

    }

    /**
     * Stores the patrol bounds and resets the goal to the current position.
     */
    public final void setMoveTarget(int left, int right, int reach) {
        patrolLeft = left;
        patrolRight = right;
        reach = reach;
        goalX = posX;
        goalY = posY;
    }

    /**
     * Empty hook; this class runs no AI itself.
     */
    public void updateAi(BattleUnit opponent) {
    }

    /**
     * Returns true for at most one new contact per call. The front effect is tried first, and a
     * front hit stops the bottom loops because they also test !hit. Each hit is recorded in
     * hitRecords with its side, so the same attacker kind, target and side cannot score again
     * until update() clears the records on the next animation change.
     */
    public final boolean tryApplyHit(BattleUnit target) {
        if (!target.invincible && !target.immuneToPush) {
            if (target instanceof Summon) {
                return false;
            } else {
                boolean hit = false;
                int recorded;
                int index;
                int field;
                int[] record;
                if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null) {

                    for (int box = 0; box < effectSprites[effectTable[unitKind][skillSlot] / 100].getBoxCount() && !hit; ++box) {
                        for (int targetBox = 0; targetBox < target.sprite.getBoxCount() && !hit; ++targetBox) {
                            recorded = 0;

                            // Existing records for this unit kind and target on the front side
                            // (field 2 equal to 1) skip the collision test.
                            for (index = 0; index < hitRecords.size(); ++index) {
                                if ((record = (int[]) hitRecords.elementAt(index))[2] == 1 && unitKind == record[0] && target.ownerId == record[1]) {
                                    recorded = 1;
                                    break;
                                }
                            }

                            if (recorded == 0) {
                                if (effectSprites[effectTable[unitKind][skillSlot] / 100].collides(
                                        target.sprite,
                                        box,
                                        targetBox
                                )) {
                                    hit = true;
                                    field = 0;
                                    record = new int[3];
                                    record[field++] = unitKind;
                                    record[field++] = target.ownerId;
                                    record[field++] = 1;
                                    hitRecords.addElement(record);
                                }
                            }
                        }
                    }
                }

                // Same check for the bottom effect, whose records carry -1 in field 2 so front and
                // bottom hits are tracked separately.
                if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null) {

                    for (int box = 0; box < bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].getBoxCount() && !hit; ++box) {
                        for (int targetBox = 0; targetBox < target.sprite.getBoxCount() && !hit; ++targetBox) {
                            recorded = 0;

                            for (index = 0; index < hitRecords.size(); ++index) {
                                if ((record = (int[]) hitRecords.elementAt(index))[2] == -1 && unitKind == record[0] && target.ownerId == record[1]) {
                                    recorded = 1;
                                    break;
                                }
                            }

                            if (recorded == 0) {
                                if (bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].collides(
                                        target.sprite,
                                        box,
                                        targetBox
                                )) {
                                    hit = true;
                                    field = 0;
                                    record = new int[3];
                                    record[field++] = unitKind;
                                    record[field++] = target.ownerId;
                                    record[field++] = -1;
                                    hitRecords.addElement(record);
                                }
                            }
                        }
                    }
                }

                return hit;
            }
        } else {
            return false;
        }
    }

    /**
     * Overridable default that treats no unit as targetable.
     */
    public boolean isTargetable(BattleUnit unit) {
        return false;
    }

    /**
     * Paint order sets layering: bottom effect under the body, front effect over it, then the
     * nameplate for ranked units, particles for Monsters, and the hit flash for other units.
     */
    public final void drawUnit(Graphics graphics) {

        if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null) {
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].paint(graphics);
        }

        if (sprite != null) {
            sprite.paint(graphics);
        }

        if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null) {
            effectSprites[effectTable[unitKind][skillSlot] / 100].paint(graphics);
        }

        if (tier > 0) {
            drawNameplate(graphics);
        }

        if (this instanceof Monster) {
            drawEffects(graphics);
        }

        if (!(this instanceof Monster) && hitEffect != null && hitEffect.visible) {
            hitEffect.paint(graphics);
        }

    }

    /**
     * Each particle uses its screen position (fields 4 and 5), and particles whose image or frame
     * index is beyond the loaded tables are skipped.
     */
    private void drawEffects(Graphics graphics) {
        if (effectList == null) return;

        for (int index = 0; index < effectList.size(); ++index) {
            int[] particle = (int[]) effectList.elementAt(index);
            int image = particle[0];
            int frame = particle[1];
            int x = particle[4];
            int y = particle[5];
            if (effectImages != null && image < effectImages.length) {
                if (image < particleFrames.length) {
                    if (frame < particleFrames[image].length) {
                        // The clip restricts drawing to one frame rectangle of the image.
                        // particleFrames[image][frame] holds the frame's x and y within the image
                        // and its width and height, and the image is shifted back by the frame's
                        // offset. The anchor value 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.setClip(x, y, particleFrames[image][frame][2], particleFrames[image][frame][3]);
                        graphics.drawImage(
                                effectImages[image],
                                x - particleFrames[image][frame][0],
                                y - particleFrames[image][frame][1],
                                20
                        );
                    }
                }
            }
        }

    }

    /**
     * Draws only for ChaseEnemy units that are alive with a positive max HP. The text "<name>
     * Lv<level>" is centred on drawX, 40 pixels above the sprite height measured from drawY.
     */
    public void drawNameplate(Graphics graphics) {
        if (dead || maxHpValue <= 0) return;

        if (this instanceof ChaseEnemy) {
            int x = drawX - (Fonts.font.stringWidth(new StringBuffer(String.valueOf(displayName)).append(" Lv").append(level).toString()) >> 1);
            int y = drawY - sprite.getHeight();

            // Widens the clip, since drawEffects narrows it to one particle frame at a time.
            graphics.setClip(0, 0, 555, 555);
            GameUtil.drawTintedText(
                    graphics,
                    Fonts.font,
                    new StringBuffer(String.valueOf(displayName)).append(" Lv").append(level).toString(),
                    16777215,
                    x,
                    y - 10 - 30,
                    20,
                    nameColor
            );
        }
    }


    /**
     * Sets both the respawn point and the current position, clearing any pending movement.
     */
    public final void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
        setPosition(x, y);
    }


    /**
     * Respawns only ordinary (tier 0) ChaseEnemy units more than 50 update() calls after death.
     * dead is cleared before setHp and setMp because both ignore dead units.
     */
    public final void reviveIfReady() {
        if (this instanceof ChaseEnemy && tier == 0 && dead && deadTicks > 50) {
            dead = false;
            visible = true;
            deadTicks = 0;
            setPosition(anchorX, anchorY);
            setHp(maxHpValue);
            setMp(maxMpValue);
            setState(0);
        }

    }


    /**
     * Both targets are set to the new position itself (offset 0), so no movement is pending
     * afterwards.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        setTargetX(0);
        setTargetY(0);
    }


    /**
     * offsetX and offsetY are the camera offset. The body and effect sprites move to screen
     * positions, and the hit bounds are taken from the sprite and then widened by a visible effect
     * sprite when it is repositioned.
     */
    public final void updatePosition(int offsetX, int offsetY) {
        if (this instanceof Monster) {
            shiftEffects(offsetX, offsetY);
        }

        drawX = posX + offsetX;
        drawY = posY + offsetY;
        // The sprite is only moved when its position differs, avoiding needless repositioning.
        if (drawX != sprite.posX || drawY != sprite.posY) {
            sprite.setPosition(drawX, drawY);
        }

        hitLeft = sprite.getLeft();
        hitRight = sprite.getRight();
        hitTop = sprite.getTop();
        hitBottom = sprite.getBottom();
        if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null && (drawX != effectSprites[effectTable[unitKind][skillSlot] / 100].posX || drawY != effectSprites[effectTable[unitKind][skillSlot] / 100].posY)) {
            effectSprites[effectTable[unitKind][skillSlot] / 100].setPosition(drawX, drawY);
            if (effectSprites[effectTable[unitKind][skillSlot] / 100].visible) {
                hitLeft = GameUtil.min(hitLeft, effectSprites[effectTable[unitKind][skillSlot] / 100].getLeft());
                hitRight = GameUtil.max(hitRight, effectSprites[effectTable[unitKind][skillSlot] / 100].getRight());
                hitTop = GameUtil.min(hitTop, effectSprites[effectTable[unitKind][skillSlot] / 100].getTop());
                hitBottom = GameUtil.max(hitBottom, effectSprites[effectTable[unitKind][skillSlot] / 100].getBottom());
            }
        }

        if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null && (drawX != bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].posX || drawY != bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].posY)) {
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].setPosition(drawX, drawY);
            if (bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].visible) {
                hitLeft = GameUtil.min(hitLeft, bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].getLeft());
                hitRight = GameUtil.max(hitRight, bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].getRight());
                hitTop = GameUtil.min(hitTop, bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].getTop());
                hitBottom = GameUtil.max(hitBottom, bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].getBottom());
            }
        }

        // Offsets are taken back out so the hit bounds stay in world coordinates.
        hitLeft -= offsetX;
        hitRight -= offsetX;
        hitTop -= offsetY;
        hitBottom -= offsetY;
    }


    /**
     * Screen position is recomputed from the stored base position each time, so the offset never
     * accumulates.
     */
    private void shiftEffects(int dx, int dy) {
        if (effectList == null) {
            return;
        }

        for (int index = 0; index < effectList.size(); ++index) {
            int[] particle = (int[]) effectList.elementAt(index);
            particle[4] = particle[2] + dx;
            particle[5] = particle[3] + dy;
        }

    }

    /**
     * Per-frame step. The order matters: timers and regeneration first, then movement, then an
     * animation restart if setState changed animIndex, then visibility sync and sprite ticks, and
     * finally the checks for a finished animation and invincibility expiry.
     */
    public final void update() {
        // Counts up to 100 so reviveIfReady can measure time since death.
        if (dead && deadTicks < 100) {
            ++deadTicks;
        }

        if (this instanceof Monster) {
            updateEffects();
        }

        if (!(this instanceof Monster) && hitEffect != null && hitEffect.visible) {
            hitEffect.tick();
        }

        regenTick();
        updateHorizontal();
        updateVertical();
        // A new animation also clears hitRecords, which lets the next attack hit targets already
        // struck by the previous one.
        if (animIndex != sprite.currentAction) {
            setAnimation(animIndex, animLoop);
            hitRecords.removeAllElements();
        }

        // Changes to visible are pushed to the body and the current effect sprites only when it
        // differs from the sprite.
        if (visible != sprite.visible) {
            sprite.visible = visible;
            if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null) {
                effectSprites[effectTable[unitKind][skillSlot] / 100].visible = visible;
            }

            if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null) {
                bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].visible = visible;
            }
        }

        updateSprites();
        // A finished air attack (state 11) chooses its follow-up from jumpPhase, so the next check
        // returns it to rising (2), falling (3) or idle (0).
        if (!sprite.looping && sprite.finished && state == 11) {
            if (jumpPhase == 1) {
                pendingAction = 2;
            } else if (jumpPhase == 2) {
                pendingAction = 3;
            } else if (jumpPhase == 0) {
                pendingAction = 0;
            }
        }

        // pendingAction 15 does not enter a state; it sets HP to 0 and marks the unit dead
        // directly.
        if (!sprite.looping && sprite.finished && pendingAction != -1) {
            if (pendingAction != 15) {
                setState(pendingAction);
            } else {
                hp = 0;
                dead = true;
            }
        }

        long now = System.currentTimeMillis();
        // Invincibility ends only for living units, and ending it restores visibility.
        if (invincible && !dead && now - invincibleStart > invincibleDuration) {
            invincible = false;
            visible = true;
        }

    }


    /**
     * Advances each particle one frame per 50 ms and removes it once its frame count reaches the
     * length of its particleFrames row.
     */
    private void updateEffects() {
        if (effectList == null) {
            return;
        }

        long now;
        if ((now = System.currentTimeMillis()) - lastEffectTime < 50L) {
            return;
        }

        lastEffectTime = now;

        for (int index = 0; index < effectList.size(); ++index) {
            int[] particle = (int[]) effectList.elementAt(index);
            int image;
            if ((image = particle[0]) < particleFrames.length) {
                if (particle[1] < particleFrames[image].length) {
                    particle[1]++;
                } else {
                    // A finished particle is removed in place and the index is stepped back so the
                    // next element is not skipped.
                    effectList.removeElementAt(index);
                    --index;
                }
            }
        }

    }

    /**
     * Subtracts the time since the last call from every running cooldown, clamping at 0, then
     * stores now. Cooldowns must exist, which loadKind ensures only for Monsters. For example, 800
     * ms left with 300 ms elapsed leaves 500.
     */
    public final void updateCooldowns(long now) {
        long elapsed = now - lastUpdateTime;

        for (int slot = 0; slot < cooldowns.length; ++slot) {
            if (cooldowns[slot] > 0) {
                cooldowns[slot] = (int) ((long) cooldowns[slot] - elapsed);
            }

            if (cooldowns[slot] < 0) {
                cooldowns[slot] = 0;
            }
        }

        lastUpdateTime = now;
    }


    /**
     * Called apart from update(). When the unit is not interrupted it only hides dead units;
     * otherwise it expires the stun, eases knockback, blinks dead units, and calls resetState once
     * stun and both knockbacks are over. State 15 additionally waits for its animation to finish.
     */
    public final void updateKnockback() {
        int step;
        if (!interrupted) {
            if (dead) {
                visible = false;
            }

        } else {
            long now = System.currentTimeMillis();
            if (stunned && now - stunStart > stunDuration) {
                stunned = false;
            }

            if (knockBack) {
                // The push runs toward knockTargetX, whichever way the unit faces.
                if (knockTargetX <= posX) {
                    if (posX > knockTargetX) {
                        // Each call moves half the remaining distance, capped at 16 and at least
                        // 1. For example, posX 100 toward 40 steps 16 to 84, and a gap of 3 steps
                        // 1.
                        if ((step = (posX - knockTargetX) / 2) > 16) {
                            step = 16;
                        } else if (step <= 0) {
                            step = 1;
                        }
                        this.setTargetX(-step);
                    } else {
                        knockBack = false;
                    }
                } else if (posX < knockTargetX) {
                    if ((step = (knockTargetX - posX) / 2) > 16) {
                        step = 16;
                    } else if (step <= 0) {
                        step = 1;
                    }
                    this.setTargetX(step);
                } else {
                    knockBack = false;
                }
            }

            if (knockBackY) {
                if (posY > knockTargetY) {
                    // Vertical knockback only moves toward smaller y, capped at the size of the
                    // first jump step, and stops once posY reaches the target.
                    if ((step = (posY - knockTargetY) / 2) > GameUtil.abs(ConfigTable.jumpSteps[0])) {
                        step = GameUtil.abs(ConfigTable.jumpSteps[0]);
                    }
                    this.setTargetY(-step);
                } else {
                    knockBackY = false;
                }
            }

            if (dead && state != 15) {
                visible = !visible;
            }

            if (!stunned && !knockBack && !knockBackY) {
                if (state != 15) {
                    resetState();
                } else if (sprite.finished) {
                    resetState();
                }

            }
        }
    }

    /**
     * Leaves the interrupted mode. A hit reaction (state 14) returns to 0, 2 or 3 by jumpPhase;
     * any other state is re-entered to reload its flags. contactRecords is emptied here.
     */
    private void resetState() {
        interrupted = false;
        stunned = false;
        knockBack = false;
        contactRecords.removeAllElements();
        if (state == 14) {
            if (jumpPhase == 0) {
                setState(0);
            } else if (jumpPhase == 1) {
                setState(2);
            } else if (jumpPhase == 2) {
                setState(3);
            }
        } else {
            setState(state);
        }

        if (dead) {
            visible = false;
        }

    }

    /**
     * Ticks the body and the current skill effects; the bottom effect ticks only while
     * drawSecondary is set.
     */
    public final void updateSprites() {
        sprite.tick();
        if (skillSlot >= 0 && skillSlot < effectTable[unitKind].length && effectTable[unitKind][skillSlot] != -1 && effectTable[unitKind][skillSlot] / 100 >= 0 && effectTable[unitKind][skillSlot] / 100 < effectSprites.length && effectSprites[effectTable[unitKind][skillSlot] / 100] != null) {
            effectSprites[effectTable[unitKind][skillSlot] / 100].tick();
        }

        if (skillSlot >= 0 && skillSlot < bottomEffectTable[unitKind].length && bottomEffectTable[unitKind][skillSlot] != -1 && bottomEffectTable[unitKind][skillSlot] / 100 >= 0 && bottomEffectTable[unitKind][skillSlot] / 100 < bottomEffects.length && bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100] != null && drawSecondary) {
            bottomEffects[bottomEffectTable[unitKind][skillSlot] / 100].tick();
        }

        // spawn the skill's particles once its trigger frame is reached
        int[] row;
        // The spawn fires only while the particle list is empty, so a skill produces one burst at
        // a time. When facing 1 the box is mirrored: posX 100, offset 20 and width 40 span 120 to
        // 160 facing 0, and 40 to 80 facing 1.
        if (this instanceof Monster && (row = findParticleSpawn(moveCategory)) != null && sprite.currentFrame == row[1] && effectList != null && effectList.size() == 0) {
            int x = posX + row[3];
            if (facing == 1) {
                x = posX - row[3] - row[5];
            }

            spawnEffects(row[2], x, posY + row[4], row[5], row[6], row[7]);
        }

    }

    /**
     * Returns the first particleSpawns row whose column 0 matches the category, or null. Row
     * layout as used: category, trigger frame, image, x offset, y offset, width, height, count.
     */
    private static int[] findParticleSpawn(int category) {
        for (int index = 0; index < particleSpawns.length; ++index) {
            if (particleSpawns[index][0] == category) {
                return particleSpawns[index];
            }
        }

        return null;
    }

    /**
     * Moves straight to targetX when the side is open. A blocked move stops on the 16-pixel grid
     * and cancels horizontal knockback. With no movement, walkTicks resets and any knockback ends,
     * unless snapToTarget forces the jump to targetX.
     */
    public void updateHorizontal() {
        if (this.targetX < this.posX && this.moving && this.leftOpen) {
            this.posX = this.targetX;
            this.targetX = this.posX;
            ++this.walkTicks;
        } else if (this.targetX < this.posX && this.moving && !this.leftOpen) {
            // Blocked on the left, posX stops one pixel past the grid cell of the target. For
            // example, target 37 gives 37 / 16 * 16 + 17 = 49.
            this.posX = this.targetX / 16 * 16 + 16 + 1;
            if (this.knockBack) {
                this.knockTargetX = this.posX;
                this.knockBack = false;
            }

            this.targetX = this.posX;
            ++this.walkTicks;
        } else if (this.targetX > this.posX && this.moving && this.rightOpen) {
            this.posX = this.targetX;
            this.targetX = this.posX;
            ++this.walkTicks;
        } else if (this.targetX > this.posX && this.moving && !this.rightOpen) {
            // Blocked on the right, posX stops one pixel before the cell boundary. For example,
            // target 70 gives 64 - 1 = 63.
            this.posX = this.targetX / 16 * 16 - 1;
            if (this.knockBack) {
                this.knockTargetX = this.posX;
                this.knockBack = false;
            }

            this.targetX = this.posX;
            ++this.walkTicks;
        } else if (snapToTarget) {
            this.posX = this.targetX;
            this.targetX = this.posX;
            this.knockTargetX = this.posX;
        } else {
            this.walkTicks = 0;
            if (this.knockBack) {
                this.knockTargetX = this.posX;
                this.knockBack = false;
            }
        }

    }

    /**
     * Rising adds jumpSteps[jumpIndex] and advances the index until the table ends, then switches
     * to falling. Falling subtracts the step while walking the index back two entries at a time,
     * down to 0. Landing picks state 4 or 0, resets jumpIndex to restJumpIndex and clears the air
     * flags.
     */
    public void updateVertical() {
        if (this.jumpPhase == 1) {
            if (this.roomAbove) {
                // During vertical knockback the rise jumps straight to targetY, set by
                // updateKnockback, instead of following the jump table.
                if (this.knockBackY) {
                    if (this.posY > this.targetY) {
                        this.posY = this.targetY;
                    } else {
                        this.jumpPhase = 2;
                    }
                } else {
                    this.posY += ConfigTable.jumpSteps[this.jumpIndex];
                    this.stepSize = GameUtil.abs(ConfigTable.jumpSteps[this.jumpIndex]);
                    if (this.jumpIndex < ConfigTable.jumpSteps.length - 1) {
                        ++this.jumpIndex;
                    } else {
                        this.jumpPhase = 2;
                        if (this.state == 2) {
                            this.setState(3);
                        }
                    }
                }

                this.targetY = this.posY;
            } else {
                this.jumpPhase = 2;
                if (this.knockBackY) {
                    this.knockBackY = false;
                    this.knockTargetY = this.posY;
                    this.targetY = this.posY;
                } else if (this.state == 2) {
                    this.setState(3);
                }
            }
        } else if (this.jumpPhase == 0 || this.jumpPhase == 2) {
            // Walking or idling (states 0 or 1) over open ground with fallsOffEdges set turns into
            // a fall in state 3.
            if (this.roomBelow) {
                if (this.fallsOffEdges) {
                    if (!this.knockBackY) {
                        if (this.state == 0 || this.state == 1) {
                            this.setState(3);
                            this.jumpPhase = 2;
                        }
                    }
                }

                // For example, a fall from rest uses indices 5, 3, 1, then 0 repeatedly.
                this.posY -= ConfigTable.jumpSteps[this.jumpIndex];
                this.stepSize = GameUtil.abs(ConfigTable.jumpSteps[this.jumpIndex]);
                if (this.jumpIndex > 0) {
                    this.jumpIndex -= 2;
                    if (this.jumpIndex < 0) {
                        this.jumpIndex = 0;
                    }
                }

                this.targetY = this.posY;
            } else {
                if (this.knockBackY) {
                    this.knockBackY = false;
                    this.knockTargetY = this.posY;
                    this.targetY = this.posY;
                } else if (this.state == 3) {
                    // Landing with jumpIndex below restJumpIndex, meaning the fall reached the
                    // faster early steps, plays state 4; otherwise the unit goes straight to idle.
                    if (this.jumpIndex < this.restJumpIndex) {
                        this.setState(4);
                    } else {
                        this.setState(0);
                    }
                }

                this.jumpPhase = 0;
                this.jumpIndex = this.restJumpIndex;
                this.airAttacked = false;
                this.doubleJumped = false;
            }
        }

    }

    /**
     * Jumping starts rising in state 2 from the current jumpIndex, which landing leaves at
     * restJumpIndex. In state 7 the press returns to state 0. In states 2 or 3, a double jump
     * restarts the rise from restJumpIndex.
     */
    public void onJumpPress() {
        if (!this.dead) {
            if (this.jumpEnabled) {
                this.jumpPhase = 1;
                this.setState(2);
            } else if (this.state == 7) {
                this.setState(0);
            } else if ((this.state == 2 || this.state == 3) && this.doubleJumpEnabled) {
                // Only one double jump per airborne period; doubleJumped is cleared on landing.
                if (this.doubleJumped) {
                    return;
                }

                this.jumpPhase = 1;
                this.jumpIndex = this.restJumpIndex;
                this.setState(2);
                this.doubleJumped = true;
            }
        }
    }

    public void onGuardPress() {
        if (!this.dead) {
            if (this.blockEnabled) {
                this.setState(6);
            }
        }
    }

    /**
     * Turning happens only if the state allows it, since setFacing checks switchEnabled. The dash
     * branch therefore fires only when the turn was refused: the unit still faces 0 and slides 40
     * pixels to -x through the knockback machinery, which then ends via resetState.
     */
    public void onLeftPress() {
        if (!this.dead) {
            if (this.facing == 0) {
                this.setFacing(1);
            }

            if (this.moveEnabled) {
                if (this.jumpPhase == 0) {
                    this.setState(1);
                }

                this.setTargetX(-this.moveSpeed);
            }

            if (this.dashEnabled && this.facing == 0) {
                this.setState(16);
                this.knockBack = true;
                this.interrupted = true;
                this.knockTargetX = this.posX - 40;
            }
        }
    }

    /**
     * Mirror of onLeftPress: it turns to facing 0, walks toward +x, and a refused turn while
     * facing 1 dashes 40 pixels toward +x.
     */
    public void onRightPress() {
        if (!this.dead) {
            if (this.facing == 1) {
                this.setFacing(0);
            }

            if (this.moveEnabled) {
                if (this.jumpPhase == 0) {
                    this.setState(1);
                }

                this.setTargetX(this.moveSpeed);
            }

            if (this.dashEnabled && this.facing == 1) {
                this.setState(16);
                this.knockBack = true;
                this.interrupted = true;
                this.knockTargetX = this.posX + 40;
            }
        }
    }

    /**
     * Combo queuing needs the current animation to be past frame 0, so a press on the frame the
     * attack starts is ignored.
     */
    public final void onAttackPress() {
        if (!this.dead) {
            if (this.attackEnabled) {
                // On the ground (states 0, 1, 5) an attack is a forward lunge; in the air it is a
                // single air attack; from guard (states 6, 7) it is a counter. When attacks are
                // disabled, pressing during states 8 or 9 after the first frame queues the next
                // combo step.
                if (this.state != 0 && this.state != 1 && this.state != 5) {
                    if (this.state != 2 && this.state != 3) {
                        if (this.state == 7 || this.state == 6) {
                            this.setState(12);
                        }
                    } else if (!this.airAttacked) {
                        this.setState(11);
                        this.airAttacked = true;
                    }
                } else {
                    this.setState(8);
                    if (this.facing == 0) {
                        // The lunge moves by moveSpeed in the facing direction.
                        this.setTargetX(this.moveSpeed);
                    } else {
                        this.setTargetX(-this.moveSpeed);
                    }
                }
            } else if (this.state == 8 && this.sprite.currentFrame > 0) {
                this.pendingAction = 9;
            } else if (this.state == 9 && this.sprite.currentFrame > 0) {
                this.pendingAction = 10;
            }
        }
    }

    /**
     * Adds count particles at random points within the box, each starting at frame 0 with
     * identical base and screen positions, and restarts the 50 ms particle clock.
     */
    private void spawnEffects(int image, int x, int y, int width, int height, int count) {
        if (effectList == null) {
            return;
        }
        this.lastEffectTime = System.currentTimeMillis();

        for (int index = 0; index < count; ++index) {
            int particleX = this.random.range(x, x + width);
            int particleY = this.random.range(y, y + height);
            int[] particle = new int[]{image, 0, particleX, particleY, particleX, particleY};
            this.effectList.addElement(particle);
        }
    }

    /**
     * Result codes: 1 dead, 2 non-zero index on a unit that is not a Monster, 999 no upgrade row,
     * 3 skill not learned, 4 cooling down, 5 not enough MP. 0 is returned in all other cases,
     * including when attacks are disabled or the unit is airborne and nothing starts.
     */
    public final int trySkill(int index) {
        if (dead) {
            return 1;
        }
        if (index > 0 && !(this instanceof Monster)) {
            return 2;
        }
        if (index >= 0 && this instanceof Monster) {
            // Skill index maps to upgradeLevels row 3+index, and column 0 of that row is the skill's
            // level. The result code 999 means the grid has no row for this skill.
            if (3 + index >= upgradeLevels.length) {
                return 999;
            }
            if (upgradeLevels[3 + index][0] <= 0) {
                return 3;
            }
            if (cooldowns[index] > 0) {
                return 4;
            }
        }
        if (attackEnabled) {
            int cost = 45;
            if (this instanceof Monster) {
                // Monster cost is base plus level times per-level cost from skillTable. For
                // example, 20 + 3 * 5 = 35. Units that are not Monsters always pay 45.
                cost = skillTable[index][0] + upgradeLevels[3 + index][0] * skillTable[index][1];
            }

            if (mp < cost) {
                return 5;
            }

            if (jumpPhase == 0 && mp >= cost) {
                // setState(13) loads the table's skill animation; for Monsters, animIndex,
                // moveCategory and skillSlot are then overridden from skillTable, so update()
                // replays the skill's own animation.
                setState(13);
                if (this instanceof Monster) {
                    animIndex = 2 * skillTable[index][2] + facing;
                    moveCategory = skillTable[index][3];
                    skillSlot = skillTable[index][4];
                    cooldowns[index] = skillCooldowns[index];
                }

                mp -= cost;
                // Kinds 11 and 14 queue pendingAction 15, so the unit dies when the skill
                // animation ends.
                if (unitKind == 11 || unitKind == 14) {
                    pendingAction = 15;
                }
            }
        }

        return 0;
    }

    /**
     * Records that a hit landed and where.
     */
    public final void markHit(int x, int y) {
        hasPendingHit = true;
        hitCount++;
        goalX = x;
        goalY = y;
    }


    /**
     * Knockback pushes away from the attacker along x and upward along y (starting a rise). Death
     * supplies 60 for any zero knockback. ChaseEnemy deaths with more than 30 sprite actions and
     * any ranked unit get no knockback. Every call ends with 3000 ms of invincibility, during
     * which tryApplyHit skips this unit.
     */
    public final void takeDamage(int hitDamage, int hitKnockBackX, int hitKnockBackY, BattleUnit attacker) {
        // HP is lowered directly rather than through setHp, so the reachedTwoThirdsHp and
        // reachedThirdHp flags are not updated by damage.
        hp -= hitDamage;
        if (hp <= 0) {
            hp = 0;
            dead = true;
            if (hitKnockBackX == 0) {
                hitKnockBackX = 60;
            }
            if (hitKnockBackY == 0) {
                hitKnockBackY = 60;
            }
        }
        // Only units that are not Monsters show the hit flash, placed within 20 pixels
        // horizontally and 30 pixels vertically of the hurt box's middle.
        if (hitDamage > 0 && !(this instanceof Monster) && hitEffect != null) {
            hitEffect.playAction(0, false);
            hitEffect.setFrame(0);
            hitEffect.setPosition(drawX + random.range(-20, 20),
                    drawY - (hurtBoxHeight >> 1) + random.range(-30, 30));
            hitEffect.visible = true;
        }
        interrupted = true;
        boolean noKnock = false;
        if (this instanceof ChaseEnemy && dead && sprite.actionCount > 30) {
            noKnock = true;
        }
        if (noKnock) {
            hitKnockBackX = 0;
            hitKnockBackY = 0;
        }
        if (tier > 0) {
            hitKnockBackX = 0;
            hitKnockBackY = 0;
        }
        if (hitKnockBackX > 0) {
            knockBack = true;
            if (posX < attacker.posX) {
                knockTargetX = posX - hitKnockBackX;
            } else {
                knockTargetX = posX + hitKnockBackX;
            }
        }
        if (hitKnockBackY > 0) {
            knockBackY = true;
            knockTargetY = posY - hitKnockBackY;
            jumpPhase = 1;
        }
        if (this instanceof ChaseEnemy && tier == 0) {
            // Ordinary ChaseEnemy units are stunned for 1500, 1000, 500 or 0 ms at rank 0, 1, 2 or
            // 3.
            setStun(1500 - rank * 500);
        }
        // Only tier 0 units enter the hit reaction state; state 15 set just below replaces it for
        // the no-knockback death.
        if ((knockBack || stunned || knockBackY) && tier == 0) {
            setState(14);
        }
        if (noKnock) {
            setState(15);
        }
        setInvincible(3000);
    }


    /**
     * Starts a stun that updateKnockback ends after time milliseconds.
     */
    public final void setStun(int time) {
        stunned = true;
        stunDuration = time;
        stunStart = System.currentTimeMillis();
    }


    /**
     * Starts invincibility that update() ends after time milliseconds, unless the unit is dead.
     */
    public void setInvincible(int time) {
        invincible = true;
        invincibleDuration = time;
        invincibleStart = System.currentTimeMillis();
    }

    /**
     * No-op unless the current state allows turning. Re-entering the state recomputes animIndex
     * for the new facing but also reloads pendingAction and the other flags; the current frame is
     * kept so turning does not restart the animation.
     */
    public final void setFacing(int newFacing) {
        if (!switchEnabled) {
            return;
        }
        facing = newFacing;
        setState(state);
        int currentFrame = sprite.currentFrame;
        setAnimation(animIndex, animLoop);
        sprite.setFrame(currentFrame);
        walkTicks = 0;
    }


    /**
     * Both setters take an offset from the current position, not an absolute coordinate.
     */
    public final void setTargetX(int offset) {
        targetX = posX + offset;
    }

    public final void setTargetY(int offset) {
        targetY = posY + offset;
    }

    /**
     * Ends a grounded walk: more than 20 walk ticks go to state 5, fewer to idle. Airborne, dead
     * or non-walking units are left alone.
     */
    public final void idleOrWalk() {
        if (!dead) {
            if (jumpPhase == 0) {
                if (state == 1) {
                    if (walkTicks > 20) {
                        setState(5);
                    } else {
                        setState(0);
                    }
                }
            }
        }

    }


    /**
     * Every state change goes through here, reloading the animation, follow-up state, move
     * category, skill slot and all permission flags from the state's table rows.
     */
    public final void setState(int newState) {
        state = newState;
        // For example, table action 3 with facing 1 gives animIndex 7.
        animIndex = stateActions[state][0] * 2 + facing;
        animLoop = stateFlags[state][0];
        attackEnabled = stateFlags[state][1];
        pendingAction = stateActions[state][1];
        moveEnabled = stateFlags[state][2];
        switchEnabled = stateFlags[state][3];
        jumpEnabled = stateFlags[state][4];
        blockEnabled = stateFlags[state][5];
        moveCategory = stateActions[state][2];
        skillSlot = stateActions[state][3];
        // Dash and push immunity come from the table only for Monsters; other units never dash and
        // keep their previous immuneToPush.
        if (this instanceof Monster) {
            dashEnabled = stateFlags[state][6];
            immuneToPush = stateFlags[state][7];
        } else {
            dashEnabled = false;
        }
        // For Monsters, drawSecondary ends up true only when the move category is 3.
        if (this instanceof Monster) {
            drawSecondary = false;
            if (moveCategory == 1 || moveCategory == 2) {
                drawSecondary = false;
            } else if (moveCategory == 3) {
                drawSecondary = true;
            }
        }
    }



}
