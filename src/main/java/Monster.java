/**
 * A battle unit built from a kind number whose combat values are adjusted by the upgrade levels of
 * its current move category. For a category that has a row in ConfigTable.upgradeBonus, column 0
 * of upgradeLevels scales damage as a percentage, column 1 adds speed and column 2 adds range,
 * each level times that column's step; other categories use unmodified values. Categories 2 and 4
 * push back, and category 3 costs more. isTargetable checks sprite hit boxes and records each kind
 * pair it hits in contactRecords, so later checks skip that pair while the record remains.
 */
public final class Monster extends BattleUnit {
    public Monster(int kind) {
        this.loadKind(kind);
        this.baseMpRegen = 500;
    }

    /**
     * Damage is attack raised by a percentage bonus from the upgrade table, minus the target's
     * defense, then ±10% random and scaled by half the level tier.
     */
    public final int rollDamage(BattleUnit target) {
        int bonus = 0;
        // The bounds check guards the array lookups; any category outside the table, including a
        // negative one, leaves the bonus at zero.
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            bonus = this.upgradeLevels[this.moveCategory][0] * ConfigTable.upgradeBonus[this.moveCategory][0][0];
        }
        // For example, attack 100 with a 20% bonus against defense 50 gives 70 before the
        // random spread.
        int base = this.attack + this.attack * bonus / 100 - target.defense;
        int damage = 0;
        // When defense meets or exceeds the boosted attack, damage falls back to a small random
        // amount from range(0, 30) instead of going to zero or below.
        if (base <= 0) {
            damage = this.random.range(0, 30);
        } else {
            // Spreads base by a tenth each way, so 70 becomes a value from range(63, 77); below 10
            // the tenth rounds to zero and there is no spread.
            base = this.random.range(base - base / 10, base + base / 10);
            int levelTier = BattleUnit.getLevelTier(this.level);
            // Multiplies before the integer division, so tier 3 turns 70 into 105 and tier 1
            // halves it to 35.
            damage = base * levelTier / 2;
        }
        return damage;
    }

    /**
     * Speed is base plus equipment speed, plus the upgrade level times the column 1 step when the
     * category has an upgrade row.
     */
    public final int getBaseSpeed() {
        int speed = this.baseSpeed + this.equipSpeed;
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            speed = this.baseSpeed + this.equipSpeed + this.upgradeLevels[this.moveCategory][1] * ConfigTable.upgradeBonus[this.moveCategory][1][0];
        }
        return speed;
    }

    /**
     * Range starts at 150 and grows by the column 2 step per level; for example, level 2 with a
     * step of 25 gives 200.
     */
    public final int getMaxRange() {
        int range = 150;
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            range = 150 + this.upgradeLevels[this.moveCategory][2] * ConfigTable.upgradeBonus[this.moveCategory][2][0];
        }
        return range;
    }

    /**
     * Special moves cost 20 unless the move category is 3, which costs 100.
     */
    public final int getSpecialCost() {
        int cost = 20;
        if (this.moveCategory == 3) {
            cost = 100;
        }
        return cost;
    }

    /**
     * Knockback is 100 for category 2, 200 for category 4 and 0 for any other category.
     */
    public final int getKnockback() {
        int knockback = 0;
        if (this.moveCategory == 2) {
            knockback = 100;
        }
        if (this.moveCategory == 4) {
            knockback = 200;
        }
        return knockback;
    }

    /**
     * Returns false at once if this monster is invincible or immune to push; otherwise it returns
     * true on the first overlapping box pair for a kind pair not already recorded.
     */
    public final boolean isTargetable(BattleUnit other) {
        if (this.invincible || this.immuneToPush) {
            return false;
        }
        boolean hit = false;
        int box = 0;
        while (box < this.sprite.getBoxCount() && !hit) {
            int otherBox = 0;
            while (otherBox < other.sprite.getBoxCount() && !hit) {
                boolean recorded = false;
                int index = 0;
                // skip pairs that were already hit
                while (index < this.contactRecords.size()) {
                    int[] record = (int[])this.contactRecords.elementAt(index);
                    // Records match on unit kinds, not instances, so one record blocks every unit
                    // with the same pair of kinds.
                    if (this.unitKind == record[0] && other.unitKind == record[1]) {
                        recorded = true;
                        break;
                    }
                    ++index;
                }
                // Adding the record here means the next call with the same kinds skips the
                // collision test.
                if (!recorded && this.sprite.collides(other.sprite, box, otherBox)) {
                    hit = true;
                    int[] record = new int[]{this.unitKind, other.unitKind};
                    this.contactRecords.addElement(record);
                }
                ++otherBox;
            }
            ++box;
        }
        return hit;
    }
}
