/*
 * A boss unit that draws one sprite frame chosen by its damage level. In draw it scans the passed
 * entity list for opposing units and, through updateAttack, fires a bullet at the first one in
 * sight range. takeDamage lowers health, moves the frame on at each lost quarter, passes each 10%
 * step to playerInfo.selectWave, spawns two effect sprites per accepted hit and calls kill on a
 * lethal hit. A critical hit sets invulnerableTimer, which blocks takeDamage until draw clears it.
 */
package game;

import app.sprite.ShadowSprite;
import com.core.util.RandomRange;
import com.qualeren.lib_v1.AnimatedSprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class BossMonster extends Unit
{
    /**
     * Starts at damageStage 0, the full-health frame, with no steps reported and all ten step
     * flags set; stats come later from initStats.
     */
    public BossMonster(AnimatedSprite sprite, int id, int[] resId, boolean team)
    {
        super(0, id, resId, team, false);
        
        isBoss = true;
        
    	attackRange = 70;
    	bodyWidth = 60;
    	bodyHalfSize = 10;
        
        bodySprite = sprite;
        
        damageStage = 0;
        
        shieldHits = 0;
        
        unitType = -1;
        
        shieldSlots = new boolean[10];
        
        for (int s = 0; s < 10; ++s)
        {
            shieldSlots[s] = true;
        }
    }
    
    protected final void onFrameAdvance()
    {
    }
    
    /**
     * Health starts equal to maxHealth, so the damage thresholds in takeDamage are measured from
     * full.
     */
    public final void initStats(int hp, int pwr, float scan, float rate)
    {
        int initialHealth = hp;
        
        maxHealth = initialHealth;
        
        health = initialHealth;
        
        attackPower = pwr;
        
        sightRange = scan;
        
        attackInterval = rate;
    }
    
    public final void draw(ArrayList enemies, float origin)
    {
        long now = System.currentTimeMillis();
        
        // Once a critical hit sets invulnerableTimer to 1, the first draw at least one millisecond
        // after lastHitTime sets it back to 0, and takeDamage accepts hits again.
        if (now - lastHitTime >= invulnerableTimer * 1)
        {
            invulnerableTimer = 0;
        }
        
        // Once stateDuration has elapsed it is zeroed, which opens the scan below; while it stays
        // 0 this branch refreshes stateStartTime on each call.
        if (now - stateStartTime >= stateDuration)
        {
            stateStartTime = now;
            stateDuration = 0;
        }
        
        if (stateDuration == 0)
        {
            // Because the best distance starts at engageRange, only an enemy closer than
            // engageRange can become targetUnit, and each later pick must be closer still.
            float enemyDistance = engageRange;
            
            float detectionRange = sightRange * scale2;
            
            for (int i = 0, enemyCount = enemies.size(); i < enemyCount; ++i)
            {
                Entity entity = (Entity) enemies.get(i);
                
                // Only type 1 entities reach the Unit cast below.
                if (entity.getType() != 1)
                {
                    continue;
                }
                
                Unit enemy = (Unit) entity;
                
                // State 7 is the state MonsterBase.setState enters when health reaches zero, so
                // such units are not engaged.
                if (enemy == this || enemy.state == 7)
                {
                    continue;
                }
                
                float enemyRight = enemy.getHitMaxX();
                
                float enemyLeft = enemy.getHitMinX();
                
                // Gap between the facing hit-box edges, negative when they overlap; e.g. a boss
                // box of 100..160 and an enemy box of 200..240 give 200 - 160 = 40.
                float temp = posX < enemy.posX ? enemyLeft - hitMaxX : hitMinX - enemyRight;
                
                // A unit engages only units whose active flag differs from its own.
                if (active != enemy.active)
                {
                    if (targetMode == 1 && temp < engageRange && temp < enemyDistance)
                    {
                        targetUnit = enemy;
                        enemyDistance = temp;
                    }
                    
                    // The first opposing unit within sightRange * scale2 becomes blockingUnit and
                    // draws fire; returning here ends the scan, so later units in the list are not
                    // weighed for targetUnit this frame.
                    if (temp <= detectionRange)
                    {
                        blockingUnit = enemy;
                        updateAttack();
                        
                        return;
                    }
                }
            }
        }
    }
    
    public final void render(GL10 g, Camera c, float individualScale)
    {
        tickAnim();
        
        // Drawn only when its screen-relative x lies between -300 and 1100.
        if (posX - c.viewX > -300 && posX - c.viewX < 1100)
        {
            bodySprite.setSequence(0);
            
            // The frame index is damageStage, 0 at full health up to 3 at a quarter or less.
            bodySprite.setFrame(damageStage);
            
            bodySprite.setScale(zoom * scale2, 1f * scale2);
            
            bodySprite.setOffset(posX - c.viewX, posY - c.viewY - offsetY);
            
            bodySprite.draw(g);
        }
    }
    
    public final boolean takeDamage(int dmg, byte type, byte critical, boolean miss, byte explosion)
    {
        // While invulnerable a hit does nothing: no damage, no step report and no effects, and
        // false is returned.
        if (invulnerableTimer > 0)
        {
            return false;
        }
        else
        {
            boolean dead = false;
            
            // Notify once for each 10% health step lost below 90%
            if (active && shieldHits < 10)
            {
                // Uses health from before this hit and advances at most one step per call; e.g.
                // with shieldHits 3 the step fires once health is below 60%, and when one hit
                // drops health past several steps, the rest are reported on later hits.
                if (shieldSlots[shieldHits] == true && ((float) health / (float) maxHealth) * 100 < (9 - shieldHits) * 10)
                {
                	stage.playerInfo.selectWave(shieldHits);
                    
                    shieldSlots[shieldHits] = false;
                    
                    ++shieldHits;
                }
            }
            
            health -= dmg;
            
            if (health <= 0)
            {
                dead = true;
            }
            else
            {
                // Example: maxHealth 1000 with health 400 fails the 250 test but passes 500,
                // giving frame 2; above 750 the frame stays as it was.
                if (health <= maxHealth * 0.25f)
                {
                    damageStage = 3;
                }
                else if (health <= maxHealth * 0.50f)
                {
                    damageStage = 2;
                }
                else if (health <= maxHealth * 0.75f)
                {
                    damageStage = 1;
                }
            }

            // Only a critical hit starts invulnerability, which draw clears again.
            if (critical != 0)
            {
                lastHitTime = System.currentTimeMillis();
                invulnerableTimer = 1;
            }
            
            // Both effects share one random spot within 50 of posX and one height offset drawn by
            // randomInt(1, 80), and they appear on every accepted hit, the lethal one included.
            float explosionX = posX + RandomRange.randomInt(-50, 50);
            float explosionY = posY;
            
            float offset = RandomRange.randomInt(1, 80);
            
            int pick = 1;
            
            ShadowSprite shadow = new ShadowSprite(bodySprite, new int[] { pick });
            
            shadow.setLife(RandomRange.randomInt(25, 35));
            
            shadow.setScale(1f, 0.5f);
            
            shadow.init((byte) 0, explosionX, explosionY, 100, 600, zoom);
            
            shadow.offsetY = offset;
            
            stage.addEntity(shadow);
            
            // The second effect uses a frame from randomInt(3, 5) and lives 9 when that frame is
            // 3, 12 otherwise.
            pick = RandomRange.randomInt(3, 5);
            
            shadow = new ShadowSprite(bodySprite, new int[] { pick });
            
            shadow.skipNearFloor = false;
            
            shadow.setLife(pick == 3 ? 9 : 12);
            
            shadow.init((byte) 1 , explosionX, explosionY, 0, 0, zoom);
            
            shadow.offsetY = offset;
            
            stage.addEntity(shadow);
            
            if (dead)
            {
                // kill runs after the effects are queued, so the killing hit still shows them.
                kill();
            }
            
            return dead;
        }
    }
    
    public final void updateAttack()
    {
        // No bullet is fired and no cooldown starts when attackPower plus bonusPower is 0.
        if (attackPower + bonusPower != 0)
        {
            
            // The bullet starts zoom * 250 left of posX and aims at blockingUnit's position, so
            // blockingUnit must be set first, as draw does before calling this.
            stage.playerInfo.spawner.spawnBullet(stage, attackPower + bonusPower, posX - zoom * 250, blockingUnit.getY(), blockingUnit.getX(), active);
            
            // The cooldown is attackInterval scaled by speedMult.
            endAttack(attackInterval * speedMult);
        }
    }
    
    private AnimatedSprite bodySprite;
    
    /**
     * One flag per 10% step, cleared when that step is reported.
     */
    private boolean[] shieldSlots;
    
    /**
     * Frame of bodySprite, raised by takeDamage as health falls by quarters.
     */
    private int damageStage;
    
    /**
     * Steps reported so far, 0 to 10; it is also the index of the next flag in shieldSlots.
     */
    private int shieldHits;
}
