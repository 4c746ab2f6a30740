/**
 * 追逐敌人类
 * <p>
 * 实现具有追逐行为的游戏敌人单位
 */
public class ChaseEnemy extends BattleUnit
{
    /**
     * 构造函数
     *
     * @param kind 敌人类型
     */
    public ChaseEnemy( int kind )
    {
        loadKind( kind );
    }

    public final void setInvincible( int time )
    {

    }

    /**
     * 根据角色位置更新敌人的行为
     *
     * @param unit 角色对象
     */
    public void updateAi( BattleUnit unit )
    {
        // 如果处于中断状态，直接返回
        if ( interrupted )
        {
            // An interrupted unit skips walking, wandering, approaching and attacking for this
            // call.
            return;
        }
        //追逐移动
        if ( this.posX < this.goalX )
        {
            onRightPress();

            // Snaps goalX onto targetX when targetX lies within one moveSpeed step past goalX,
            // e.g. goalX 100, moveSpeed 4 and targetX 103 make goalX 103.
            if ( ( this.targetX >= this.goalX )
                 && ( this.targetX <= this.goalX + this.moveSpeed ) )
            {
                this.goalX = this.targetX;
            }
        }
        else if ( this.posX > this.goalX )
        {
            onLeftPress();
            // Mirror of the rightward snap: a targetX between goalX - moveSpeed and goalX replaces
            // goalX.
            if ( ( this.targetX >= this.goalX - this.moveSpeed )
                 && ( this.targetX <= this.goalX ) )
            {
                this.goalX = this.targetX;
            }
        }
        else
        {
            // wanderChance is a chance out of 10000 of picking a new patrol point between
            // patrolLeft and patrolRight.
            if ( random.range( 0, 10000 ) < this.wanderChance )
            {
                // -1 means no destination; a side is used only when it has more than one moveSpeed
                // of room beyond posX.
                int destX = -1;
                if ( this.patrolRight > this.posX + this.moveSpeed )
                {
                    destX = random.range( this.posX, this.patrolRight );
                }
                // With room on both sides, this coin flip lets the left pick replace the right one
                // about half the time.
                if ( random.range( 0, 100 ) < 50 )
                {
                    if ( this.patrolLeft < this.posX - this.moveSpeed )
                    {
                        destX = random.range( this.patrolLeft, this.posX );
                    }
                }
                if ( destX != -1 )
                {
                    this.goalX = destX;
                }
            }
            else
            {
                // Reached only while standing on goalX when the wander roll fails.
                idleOrWalk();
            }
        }
        //向角色附近移动
        if ( ( GameUtil.abs( unit.posX - this.posX ) <= this.rangeValue )
             && ( unit.posY <= this.posY ) && ( unit.posY >= this.posY - this.hurtBoxHeight )
             && ( unit.posX - this.reach >= this.patrolLeft ) && ( unit.posX + this.reach <= this.patrolRight ) )
        {
            // Runs when the unit is within rangeValue horizontally, its posY lies between posY -
            // hurtBoxHeight and posY, and its whole reach window fits inside the patrol range;
            // approachChance is out of 10000, so 2500 sets a new goal near the unit on about a
            // quarter of calls.
            if ( random.range( 0, 10000 ) < this.approachChance )
            {
                this.goalX = random.range( unit.posX - this.reach, unit.posX + this.reach );
            }
        }
        //攻击
        if ( ( unit.posX >= this.posX - this.reach )
             && ( unit.posX <= this.posX + this.reach )
             && ( unit.posY - unit.hurtBoxHeight <= this.posY ) && ( unit.posY >= this.hitTop ) )
        {
            //攻击随机数
            int roll = random.range( 0, 10000 );

            //技能攻击
            if ( roll < this.skillChance )
            {
                // One roll serves both checks, so a roll below both thresholds triggers skill and
                // attack on the same call, e.g. skillChance 300 and attackChance 1000: roll 200
                // does both, roll 500 only attacks.
                if ( ( unit.posX > this.posX ) && ( this.facing == 1 ) )
                {
                    this.setFacing( 0 );
                }
                else if ( ( unit.posX < this.posX ) && ( this.facing == 0 ) )
                {
                    this.setFacing( 1 );
                }
                this.trySkill( 0 );
            }
            //特殊攻击
            if ( roll < this.attackChance )
            {
                // Turns toward the unit before acting: facing 1 becomes 0 when the unit's posX is
                // larger, facing 0 becomes 1 when it is smaller, and equal posX keeps the facing.
                if ( ( unit.posX > this.posX ) && ( this.facing == 1 ) )
                {
                    this.setFacing( 0 );
                }
                else if ( ( unit.posX < this.posX ) && ( this.facing == 0 ) )
                {
                    this.setFacing( 1 );
                }
                onAttackPress();
            } // end if

        } // end if

    } // end method






}
