/**
 * An enemy that wanders between points and chases and attacks the hero when the hero is in range.
 */
public final class ChasingSprite extends ChaseEnemy {
    public ChasingSprite(int index) {
        super(index);
    }

    /**
     * Each call steps toward (lastX,lastY). When the sprite is on the point, it may pick a new
     * wander point. After it arrives on both axes it may pick a hero-relative point and attack.
     */
    public final void onHit(BattleUnit hero) {
        if (interrupted) {
            return;
        }
        boolean arriveX = false;
        boolean arriveY = false;
        if (posX < lastX) {
            onRightPress();
            // Snaps the goal onto the step position when it is within one moveSpeed, so the sprite
            // cannot overshoot and oscillate.
            if (targetX >= lastX - moveSpeed && targetX <= lastX + moveSpeed) {
                lastX = targetX;
            }
        } else if (posX > lastX) {
            onLeftPress();
            if (targetX >= lastX - moveSpeed && targetX <= lastX + moveSpeed) {
                lastX = targetX;
            }
        } else {
            arriveX = true;
            // occasionally pick a new horizontal wander target
            if (GameUtil.range(0, 10000) < maxHp) {
                int destX = -1;
                if (pushY > posX + moveSpeed) {
                    destX = GameUtil.range(posX, pushY);
                }
                if (GameUtil.range(0, 100) < 50 && pushX < posX - moveSpeed) {
                    destX = GameUtil.range(pushX, posX);
                }
                if (destX != -1) {
                    lastX = destX;
                }
            }
        }
        if (posY < lastY) {
            onGuardPress();
            if (targetY >= lastY && targetY <= lastY + stepSize) {
                lastY = targetY;
            }
        } else if (posY > lastY) {
            onAttackPress();
            if (targetY >= lastY - stepSize && targetY <= lastY) {
                lastY = targetY;
            }
        } else {
            arriveY = true;
            if (GameUtil.range(0, 10000) < maxHp) {
                // Picks a vertical hop of 3–10 steps in a random direction.
                int destY = stepSize * GameUtil.range(3, 10);

                int dir = -1;
                if (GameUtil.range(0, 100) < 50) {
                    dir = 1;
                }
                lastY = posY + dir * destY;
            }
        }

        if (arriveX && arriveY) {
            hasPendingHit = false;
        }
        if (!hasPendingHit) {
            if (GameUtil.abs(hero.posX - posX) <= rangeValue &&
                    GameUtil.abs(hero.posY - posY) <= rangeValue) {
                // maxMp, currentMp and maxRage are used here as chances out of 10000.
                if (GameUtil.range(0, 10000) < maxMp) {
                    lastX = GameUtil.range(hero.posX - pushZ, hero.posX + pushZ);
                }
            }
            if (GameUtil.abs(hero.posY - posY) <= rangeValue) {
                if (GameUtil.range(0, 10000) < maxMp) {
                    lastY = GameUtil.range(hero.posY - pushZ, hero.posY + pushZ);
                }
            }
            if (hero.posX >= posX - pushZ && hero.posX <= posX + pushZ) {
                if (hero.posY - hero.hurtBoxHeight <= posY && hero.posY >= hitRight) {
                    // A single roll decides both actions, so any roll below both thresholds fires
                    // the skill and the special press in the same tick.
                    int ran = GameUtil.range(0, 10000);
                    if (ran < maxRage) {
                        // Faces the hero before acting. Facing 0 is right and facing 1 is left, as
                        // in onLeftPress and onRightPress.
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
                    if (ran < currentMp) {
                        if (hero.posX > posX) {
                            if (facing == 1) {
                                setFacing(0);
                            }
                        } else if (hero.posX < posX) {
                            if (facing == 0) {
                                setFacing(1);
                            }
                        }
                        onSpecialPress();
                    }
                }
            }
        }
    }

    /**
     * Commits the position set by setTargetX. Horizontal knockback is not tracked here.
     */
    public final void updateHorizontal() {
        posX = targetX;
        targetX = posX;
    }

    public final void updateVertical() {
        posY = targetY;
        targetY = posY;
        // Vertical knockback ends once the sprite is within 2 px of knockTargetY.
        if (knockBackY) {
            if (posY <= knockTargetY + 2) {
                knockBackY = false;
            }
        }
    }

    /**
     * Moves one stepSize in negative y; onGuardPress moves the opposite way. Neither changes
     * facing.
     */
    public final void onAttackPress() {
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
