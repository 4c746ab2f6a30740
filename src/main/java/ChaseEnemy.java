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

    /**
     * Does nothing for this enemy type.
     */
    public final void setInvincible( int index )
    {

    }

    /**
     * 根据角色位置更新敌人的行为
     *
     * @param unit 角色对象
     */
    public void onHit( BattleUnit unit )
    {
        // 如果处于中断状态，直接返回
        if ( interrupted )
        {
            return;
        }
        //追逐移动
        if ( this.posX < this.lastX )
        {
            onRightPress();

            if ( ( this.targetX >= this.lastX )
                 && ( this.targetX <= this.lastX + this.moveSpeed ) )
            {
                this.lastX = this.targetX;
            }
        }
        else if ( this.posX > this.lastX )
        {
            onLeftPress();
            if ( ( this.targetX >= this.lastX - this.moveSpeed )
                 && ( this.targetX <= this.lastX ) )
            {
                this.lastX = this.targetX;
            }
        }
        else
        {
            // maxHp is used here as a chance out of 10000 of picking a new patrol point between
            // pushX and pushY.
            if ( random.range( 0, 10000 ) < this.maxHp )
            {
                int dir = -1;
                if ( this.pushY > this.posX + this.moveSpeed )
                {
                    // The right-side pick needs more than one step of room; the left side, 50% of
                    // the time, may override it.
                    dir = random.range( this.posX, this.pushY );
                }
                if ( random.range( 0, 100 ) < 50 )
                {
                    if ( this.pushX < this.posX - this.moveSpeed )
                    {
                        dir = random.range( this.pushX, this.posX );
                    }
                }
                if ( dir != -1 )
                {
                    this.lastX = dir;
                }
            }
            else
            {
                idleOrWalk();
            }
        }
        //向角色附近移动
        if ( ( GameUtil.abs( unit.posX - this.posX ) <= this.rangeValue )
             && ( unit.posY <= this.posY ) && ( unit.posY >= this.posY - this.hurtBoxHeight )
             && ( unit.posX - this.pushZ >= this.pushX ) && ( unit.posX + this.pushZ <= this.pushY ) )
        {
            if ( random.range( 0, 10000 ) < this.maxMp )
            {
                this.lastX = random.range( unit.posX - this.pushZ, unit.posX + this.pushZ );
            }
        }
        //攻击
        if ( ( unit.posX >= this.posX - this.pushZ )
             && ( unit.posX <= this.posX + this.pushZ )
             && ( unit.posY - unit.hurtBoxHeight <= this.posY ) && ( unit.posY >= this.hitRight ) )
        {
            //攻击随机数
            int level = random.range( 0, 10000 );

            //技能攻击
            if ( level < this.maxRage )
            {
                // Facing 0 is taken when the target is to the right and 1 when it is to the left,
                // before the attack starts.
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
            if ( level < this.currentMp )
            {
                if ( ( unit.posX > this.posX ) && ( this.facing == 1 ) )
                {
                    this.setFacing( 0 );
                }
                else if ( ( unit.posX < this.posX ) && ( this.facing == 0 ) )
                {
                    this.setFacing( 1 );
                }
                onSpecialPress();
            } // end if

        } // end if

    } // end method






}
