public final class Monster extends BattleUnit {
    public Monster(int n) {
        this.loadKind(n);
        this.baseMpRegen = 500;
    }

    /**
     * Damage is attack raised by a percentage bonus from the upgrade table, minus the target's
     * defense, then ±10% random and scaled by half the level tier.
     */
    public final int rollDamage(BattleUnit battleUnit) {
        int n = 0;
        // Upgrade bonuses apply only when moveCategory indexes ConfigTable.upgradeBonus.
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            n = this.upgradeLevels[this.moveCategory][0] * ConfigTable.upgradeBonus[this.moveCategory][0][0];
        }
        // For example, attack 100 with a 20% bonus against defense 50 gives 70 before the
        // random spread.
        int n2 = this.attack + this.attack * n / 100 - battleUnit.defense;
        n = 0;
        // When defence meets or exceeds attack, a random amount between 0 and 30 is still dealt.
        if (n2 <= 0) {
            n = this.random.range(0, 30);
        } else {
            n2 = this.random.range(n2 - n2 / 10, n2 + n2 / 10);
            int n3 = BattleUnit.getLevelTier(this.level);
            n = n2 * n3 / 2;
        }
        return n;
    }

    public final int getBaseSpeed() {
        int n = this.baseSpeed + this.equipSpeed;
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            n = this.baseSpeed + this.equipSpeed + this.upgradeLevels[this.moveCategory][1] * ConfigTable.upgradeBonus[this.moveCategory][1][0];
        }
        return n;
    }

    public final int getMaxRange() {
        int n = 150;
        if (this.moveCategory >= 0 && this.moveCategory < ConfigTable.upgradeBonus.length) {
            n = 150 + this.upgradeLevels[this.moveCategory][2] * ConfigTable.upgradeBonus[this.moveCategory][2][0];
        }
        return n;
    }

    public final int getSpecialCost() {
        int n = 20;
        if (this.moveCategory == 3) {
            n = 100;
        }
        return n;
    }

    public final int getKnockback() {
        int n = 0;
        if (this.moveCategory == 2) {
            n = 100;
        }
        if (this.moveCategory == 4) {
            n = 200;
        }
        return n;
    }

    /**
     * Reports only the first box pair that overlaps, and records the unit-kind pair so the same
     * pairing never counts again.
     */
    public final boolean isTargetable(BattleUnit battleUnit) {
        if (this.invincible || this.immuneToPush) {
            return false;
        }
        boolean bl = false;
        int n = 0;
        while (n < this.sprite.getBoxCount() && !bl) {
            int n2 = 0;
            while (n2 < battleUnit.sprite.getBoxCount() && !bl) {
                boolean bl2 = false;
                int n3 = 0;
                // skip pairs that were already hit
                while (n3 < this.contactRecords.size()) {
                    int[] nArray = (int[])this.contactRecords.elementAt(n3);
                    // The check matches on unit kinds, not on instances.
                    if (this.unitKind == nArray[0] && battleUnit.unitKind == nArray[1]) {
                        bl2 = true;
                        break;
                    }
                    ++n3;
                }
                if (!bl2 && this.sprite.collides(battleUnit.sprite, n, n2)) {
                    bl = true;
                    int[] nArray = new int[]{this.unitKind, battleUnit.unitKind};
                    this.contactRecords.addElement(nArray);
                }
                ++n2;
            }
            ++n;
        }
        return bl;
    }
}
