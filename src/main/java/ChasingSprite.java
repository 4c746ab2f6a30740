/**
 * A ChaseEnemy steered by updateAi, which each call turns a goal point (goalX, goalY) into
 * simulated left, right, up and down presses and may face the hero and fire a skill or an attack.
 * The press handlers only set pending targetX/targetY through setTargetX/setTargetY.
 * updateHorizontal and updateVertical then copy those targets into posX/posY, so a move lands only
 * once they run. Arrival on both axes clears hasPendingHit, which reopens the checks that chase or
 * strike the hero.
 */
public final class ChasingSprite extends ChaseEnemy {
    public ChasingSprite(int index) {
        super(index);
    }

    /**
     * Each call steps toward (goalX,goalY). When the sprite is on the point, it may pick a new
     * wander point. After it arrives on both axes it may pick a hero-relative point and attack.
     */
    public final void updateAi(BattleUnit hero) {
        if (interrupted) {
            return;
        }
        boolean arriveX = false;
        boolean arriveY = false;
        if (posX < goalX) {
            onRightPress();
            // Once the pending target is within one moveSpeed of the goal, the goal snaps onto it.
            // After updateHorizontal copies targetX into posX, posX then equals goalX exactly, so
            // the sprite stops instead of stepping past the goal and back.
            if (targetX >= goalX - moveSpeed && targetX <= goalX + moveSpeed) {
                goalX = targetX;
            }
        } else if (posX > goalX) {
            onLeftPress();
            if (targetX >= goalX - moveSpeed && targetX <= goalX + moveSpeed) {
                goalX = targetX;
            }
        } else {
            arriveX = true;
            // occasionally pick a new horizontal wander target
            if (GameUtil.range(0, 10000) < wanderChance) {
                // -1 marks "no destination chosen". With posX 100, patrolRight 200, patrolLeft 20
                // and moveSpeed 4, a point in 100..200 is drawn first, and then a coin flip may
                // replace it with one in 20..100.
                int destX = -1;
                if (patrolRight > posX + moveSpeed) {
                    destX = GameUtil.range(posX, patrolRight);
                }
                // This runs after the rightward pick, so a successful flip overrides it. If
                // neither side has more than moveSpeed of room, destX stays -1 and the goal is
                // left alone.
                if (GameUtil.range(0, 100) < 50 && patrolLeft < posX - moveSpeed) {
                    destX = GameUtil.range(patrolLeft, posX);
                }
                if (destX != -1) {
                    goalX = destX;
                }
            }
        }
        if (posY < goalY) {
            onGuardPress();
            // The snap window is one-sided: only a target at the goal or past it by up to stepSize
            // is taken.
            if (targetY >= goalY && targetY <= goalY + stepSize) {
                goalY = targetY;
            }
        } else if (posY > goalY) {
            onJumpPress();
            if (targetY >= goalY - stepSize && targetY <= goalY) {
                goalY = targetY;
            }
        } else {
            arriveY = true;
            if (GameUtil.range(0, 10000) < wanderChance) {
                // The hop is a multiple of stepSize, so whole steps can reach it. With stepSize 4
                // and a draw of 5, the goal moves 20 up or down.
                int destY = stepSize * GameUtil.range(3, 10);

                int dir = -1;
                if (GameUtil.range(0, 100) < 50) {
                    dir = 1;
                }
                goalY = posY + dir * destY;
            }
        }

        // hasPendingHit is cleared only while the sprite sits on its goal on both axes. While it
        // stays set, every hero reaction below is skipped.
        if (arriveX && arriveY) {
            hasPendingHit = false;
        }
        if (!hasPendingHit) {
            // A new horizontal goal near the hero needs the hero within rangeValue on both axes.
            // The vertical goal below needs only the vertical distance, and each takes its own
            // roll.
            if (GameUtil.abs(hero.posX - posX) <= rangeValue &&
                    GameUtil.abs(hero.posY - posY) <= rangeValue) {
                // approachChance, attackChance and skillChance are chances out of 10000.
                if (GameUtil.range(0, 10000) < approachChance) {
                    goalX = GameUtil.range(hero.posX - reach, hero.posX + reach);
                }
            }
            if (GameUtil.abs(hero.posY - posY) <= rangeValue) {
                if (GameUtil.range(0, 10000) < approachChance) {
                    goalY = GameUtil.range(hero.posY - reach, hero.posY + reach);
                }
            }
            if (hero.posX >= posX - reach && hero.posX <= posX + reach) {
                // The hero's top (posY minus hurtBoxHeight) must be at or above this sprite's
                // posY, and the hero's posY must be at or below hitTop.
                if (hero.posY - hero.hurtBoxHeight <= posY && hero.posY >= hitTop) {
                    // One roll serves both chances. With skillChance 300 and attackChance 1000, a
                    // roll of 200 fires both the skill and the attack, a roll of 500 fires only
                    // the attack, and a roll of 1500 fires neither.
                    int roll = GameUtil.range(0, 10000);
                    if (roll < skillChance) {
                        // The sprite turns toward the hero first. Facing 0 goes with rightward
                        // presses and 1 with leftward, as in onRightPress/onLeftPress. An equal x
                        // keeps the current facing.
                        if (hero.posX > posX) {
                            if (facing == 1) {
                                setFacing(0);
                            }
                        } else if (hero.posX < posX) {
                            if (facing == 0) {
                                setFacing(1);
                            }
                        }
                        trySkill(0);
                    }
                    if (roll < attackChance) {
                        if (hero.posX > posX) {
                            if (facing == 1) {
                                setFacing(0);
                            }
                        } else if (hero.posX < posX) {
                            if (facing == 0) {
                                setFacing(1);
                            }
                        }
                        onAttackPress();
                    }
                }
            }
        }
    }

    public final void updateHorizontal() {
        // Commits the pending target, then re-bases it on the new position.
        posX = targetX;
        targetX = posX;
    }

    public final void updateVertical() {
        posY = targetY;
        targetY = posY;
        if (knockBackY) {
            // Knockback ends once posY is no more than 2 below knockTargetY.
            if (posY <= knockTargetY + 2) {
                knockBackY = false;
            }
        }
    }

    /**
     * A negative y step moves up. Like each press here, it does nothing when the sprite is dead or
     * moveEnabled is false, and it enters state 1 if not already there.
     */
    public final void onJumpPress() {
        if (dead) {
            return;
        }
        if (!moveEnabled) {
            return;
        }
        setTargetY(-stepSize);
        if (state != 1) {
            setState(1);
        }
    }

    public final void onGuardPress() {
        if (dead) {
            return;
        }
        if (!moveEnabled) {
            return;
        }
        // A positive y step moves down the screen.
        setTargetY(stepSize);
        if (state != 1) {
            setState(1);
        }
    }

    public final void onLeftPress() {
        if (dead) {
            return;
        }
        if (!moveEnabled) {
            return;
        }
        if (facing == 0) {
            setFacing(1);
        }
        setTargetX(-moveSpeed);

        if (state != 1) {
            setState(1);
        }
    }

    public final void onRightPress() {
        if (dead) {
            return;
        }
        if (!moveEnabled) {
            return;
        }
        if (facing == 1) {
            setFacing(0);
        }
        setTargetX(moveSpeed);

        if (state != 1) {
            setState(1);
        }
    }

}
