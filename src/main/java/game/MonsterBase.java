/*
 * A table-driven unit. stage.phaseTable holds one row per phase (stateId) with its tick rate,
 * pattern row choices, transition count at entry 4 and the transitions themselves;
 * stage.patternTable holds attack sequences of animation, power and interval. takeDamage applies
 * damage by type and counts hits, misses and attacks, and after a set number of non-lethal hits it
 * triggers a reaction state. Those counters, together with health, stateTimer and player values,
 * feed conditionHolds, which advancePhase checks from draw to switch phases. onNewTarget steps
 * through the current pattern row, and setState maps state signals to animator2 sequences.
 */
package game;

import app.sprite.ShadowSprite;
import com.core.util.RandomRange;
import com.qualeren.lib_v1.AnimatedSprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MonsterBase extends Unit
{
	public MonsterBase(AnimatedSprite renderer, int[] resId)
	{
		super(0, 1, resId, true, false);
		
		animator2 = renderer;
		
	}
	
	/**
	 * After each frame, step mirrors animator2's position, which handleDeath compares with the
	 * sequence length; then onAnimEvent runs.
	 */
	protected final void onFrameAdvance()
	{
		animator2.nextFrame();
		
		step = animator2.getSequenceIndex();
		
		onAnimEvent();
	}
	
	public void updateMotion()
	{
	}
	
	public void anchor()
	{
	}
	
	public void onAnimEvent()
	{
	}

    /**
     * An argument of -1 removes the scene effect keyed by random and finishes at once. Any other
     * value finishes only when step has reached the last index of the current sequence, and also
     * sets delay to 1. setState(7) calls this with 9 right after switching to sequence 9.
     */
    public final void handleDeath(byte fwd)
    {
        animFrame = 9;
        
        if (fwd == -1)
        {
        	stage.gameView.sceneRenderer.removeEffect(random);
        	
        	finished = true;
        }
        else if (step >= animator2.getSequenceLength() - 1)
        {
            delay = 1;
            
            if (finished == false)
            {
                finished = true;
            }
        }
    }
    
    public final boolean isFinished()
    {
        return finished;
    }
    
    /**
     * speedOffset 0.45 lowers the per-frame tick that draw computes; e.g. a phase rate entry of
     * 100 gives 1.0 - 0.45 = 0.55. Sequence 14 plays when a target exists, 0 otherwise.
     */
    public void idleFor(float hitTarget)
    {
    	stage.playSoundWithPan(idleAnim, posX, scale2);
        
        speedOffset = 0.45f;
        
        if (targetUnit != null)
        {
            animFrame = 14;
        }
        else
        {
            animFrame = 0;
        }
        
        animator2.setSequence(animFrame);
        
        super.idleFor(hitTarget);
    }
    
    public final void onMove(float newX, float newOffset)
    {
    	posX = newX;
    	
    	offsetY = newOffset;
    	
    	// While invulnerableTimer is positive, takeDamage ignores hits.
    	invulnerableTimer = 1;
    }
    
    public final void setState(int signal)
    {
    	// Every signal locks actions until onNewTarget unlocks them; state and step are set after
    	// the switch, so the cases still see the previous state.
    	actionLocked = true;
    	
        
        switch (signal)
        {
        case 0:
        case 1:
        case 2:
            animFrame = 0;
            
            break;
        
        case 3:
        case 4:
            // Drops the blocking unit and walks again with sequence 3 through resumeSteering.
            blockingUnit = null;
            
            resumeSteering();
            
            break;
        
        case 5:
            // A zero offset gives draw's tick the phase's full rate.
            speedOffset = 0.0f;
            
            animFrame = 1;
            
            break;
        
        case 6:
            speedOffset = 0.0f;
            
            animFrame = 1;
            
            break;
        
        case 7:
            animFrame = 9;
            
            animator2.setSequence(animFrame);
            
            handleDeath((byte) 9);
            
            break;
        
        case 8:
            // takeDamage ignores hits while animFrame is 8.
            animFrame = 8;
            
            animator2.setSequence(animFrame);
            
            stopBounce();
            
            break;
        
        case 21:
        case 22:
            // Sequence 15 when randomInt(0, 2) returns 1, otherwise 16; pauseTimer is set to that
            // sequence's length.
            animFrame = (byte) (RandomRange.randomInt(0, 2) == 1 ? 15 : 16);
            
            animator2.setSequence(animFrame);
            
            pauseTimer = animator2.getSequenceLength();
            
            break;
        }
        
        state = signal;
        
        step = 0;
    }
    
    /**
     * Damage is applied as type 1, so armorLeft takes half while it is positive, and the hit
     * counts as a hit or a miss according to critical.
     */
    public final void performAttack(int dmg, byte critical, byte hitFlag, int pushX, int pushY, byte explosion)
    {
        // A lethal hit keeps the death state that takeDamage set.
        if (takeDamage(dmg, (byte) 1, critical, true, explosion))
        {
            return;
        }
        
        // A surviving target enters reaction state 21 but shows sequence 7 instead of the 15 or 16
        // chosen there, keeping the pauseTimer from that choice.
        setState(21);
        
        animFrame = 7;
        
        animator2.setSequence(animFrame);
    }
    
    public final void steer(ArrayList enemies)
    {
        super.steer(enemies);
        
    }
    
    public final void draw(ArrayList enemies, float origin)
    {
        super.draw(enemies, origin);
        
        // The per-frame tick is entry 3 of the phase row read as a percent, minus speedOffset.
        tick = stage.phaseTable[stateId][3] * 0.01f - speedOffset;
        
        updateMotion();
        
        // advancePhase runs while tickCounter is a multiple of 1000 and the unit is not finished;
        // only the other branch increments the counter.
        if (!finished && tickCounter % 1000 == 0)
        {
            advancePhase();
        }
        else
        {
            tickCounter++;
        }
    }
    
    public void render(GL10 g, Camera c, float bgScale)
    {
        tickAnim();
        
        // Same culling band as BossMonster, but drawn 100 units higher.
        if (posX - c.viewX > -300f && posX - c.viewX < 1100f)
        {
            animator2.setScale(zoom * scale2, 1f * scale2);
            
            animator2.setOffset(posX - c.viewX, posY - c.viewY - offsetY - 100f);
            
            // statusEffect 1 overrides the phase tint with a pale blue; phases 1 to 3 each have
            // their own tint, and any other phase draws untinted.
            if (statusEffect == 1)
            {
                animator2.drawTinted(g, 0.7f, 0.7f, 1f, 1f);
            }
            else
            {
                switch (stateId)
                {
	                case 1:
	                	animator2.drawTinted(g, 0.36f, 0.29f, 0.14f, 1f);
	                	
	                	break;
	                case 2:
	                	animator2.drawTinted(g, 0.12f, 0.08f, 0.41f, 1f);
	                	
	                	break;
	                case 3:
	                	animator2.drawTinted(g, 0.30f, 0.30f, 0.30f, 1f);
	                	
	                	break;
	                default:
	                	animator2.draw(g);
	                	
	                	break;
                }
            }
        }
        
        // anchor runs even when the unit is culled.
        anchor();
    }
    
    public final boolean takeDamage(int dmg, byte type, byte critical, boolean miss, byte explosion)
    {
    	int[] effectFrames = { 3 };
    	
        // Non-positive damage, and any hit during sequence 5 or 8, is ignored and returns false.
        if (dmg <= 0 || animFrame == 8 || animFrame == 5)
        {
        	return false;
        }
        else if (state == 8 || state == 7)
        {
        	
        	// A unit already in state 7 or 8 reports true, as if killed, without taking more
        	// damage.
        	return true;
        }
        else if (invulnerableTimer <= 0)
        {
            // Non-critical hits count as hits and may show a spark; critical ones count only as
            // misses; both count as attacks.
            if (critical == 0)
            {
                // The spark's x offset is zoom times a random value from 0.4 * bodyWidth to
                // bodyWidth, e.g. randomInt(24, 60) for a bodyWidth of 60; type 0 centres it and
                // type 1 mirrors it to the other side.
                float when = stage.settings[1] ? zoom * RandomRange.randomInt((int) (bodyWidth * 0.4), (int) bodyWidth) : 0f;
                
                if (type == 0)
                {
                    when = 0f;
                }
                else if (type == 1)
                {
                    when = -when;
                }
                
                if (stage.settings[1])
                {
                    ShadowSprite shadow = new ShadowSprite(stage.messageSprite, effectFrames);
                    
                    shadow.skipNearFloor = false;
                    
                    shadow.offsetY = RandomRange.randomInt(0, (int) (attackRange * 0.7));
                    
                    shadow.rotation = RandomRange.randomInt(0, 360);
                    
                    shadow.setLife(8f);
                    
                    shadow.init((byte) 1, when + posX, posY + 1f, 0, 0, zoom);
                    
                    stage.addEntity(shadow);
                }
                
                ++hitCounter;
            }
            else
            {
                ++missCounter;
            }
            
            ++attackCounter;
            
            // Type 0 goes straight to health. Types 1 and 2 also drain shield by the full damage
            // while shield is positive. While armorLeft (type 1) or shieldLeft (type 2) is
            // positive, half the damage, truncated, goes to that pool and the same half to health,
            // so dmg 7 costs 3 of each. Other types leave health unchanged but still count and set
            // invulnerability.
            switch (type)
            {
                case 0:
                    health -= dmg;
                    
                    break;
                
                case 1:
                    if (shield > 0)
                    {
                        shield -= dmg;
                    }
                    
                    if (armorLeft > 0)
                    {
                    	int carry = (int) (dmg * 0.5f);
                        
                        armorLeft -= carry;
                        
                        health -= carry;
                    }
                    else
                    {
                        health -= dmg;
                    }
                    
                    break;
                
                case 2:
                    shield -= shield > 0 ? dmg : 0;
                    
                    if (shieldLeft > 0)
                    {
                    	int carry = (int) (dmg * 0.5f);
                        
                        shieldLeft -= carry;
                        
                        health -= carry;
                    }
                    else
                    {
                        health -= dmg;
                    }
                    
                    break;
            }
            
            // Every accepted hit starts invulnerability, whether lethal or not.
            lastHitTime = System.currentTimeMillis();
            invulnerableTimer = 1;
            
            if (health <= 0)
            {
            	
                // On death, hitEffect plays, the unit enters state 7 and true is returned.
                stage.playSoundWithPan(hitEffect, posX, scale2);
                
                setState(7);
                
                return true;
            }
            else
            {
                // attackCooldown starts at 80. The 81st non-lethal hit triggers a reaction, then the
                // timer resets to reactionInterval.
                if (attackCooldown > 0)
                {
                	
                    --attackCooldown;
                }
                else
                {
                	
                	// The reaction plays deathAnim, restarts the countdown, picks a random pattern
                	// row from the phase row's first entries, and enters state 21 when shielded or
                	// 22 otherwise.
                	stage.playSoundWithPan(deathAnim, posX, scale2);
                	
                    attackCooldown = reactionInterval;
                    
                    frameCounter = 0;
                    
                    animSet = stage.phaseTable[stateId][RandomRange.randomInt(0, 3)];
                    
                    if (shielded)
                    {
                        setState(21);
                    }
                    else
                    {
                        setState(22);
                    }
                }
            }
            
            return false;
        }
        
        return false;
    }
    
    protected final void setStateAndAnim(byte anim)
    {
        // Sets state 26 directly, bypassing setState, so step and actionLocked are left as they
        // are.
        animFrame = anim;
        
        animator2.setSequence(animFrame);
        
        state = 26;
    }
    
    protected final void endAttack(float when)
    {
    	step = 0;
    	
    	actionLocked = true;
        
        // A non-positive time skips the base cooldown but still resets step and locks actions.
        if (when <= 0f)
        {
        }
        else
        {
            super.endAttack(when);
        }
    }
    
    public final void panic(int hitTarget)
    {
        // Damage goes in as type 0, straight to health, with critical 3, so it counts as a miss
        // and shows no spark; statusEffect 7 is set whatever the outcome.
        applyStun(1.0f);
        
        takeDamage(hitTarget, (byte) 0, (byte) 3, false, (byte) 5);
        
        statusEffect = 7;
    }
    
    public final void resetPhases()
    {
    	// Returns to phase 0 with full health and cleared counters, then runs advancePhase at
    	// once, so phase 0 transitions that already hold apply before the first draw.
    	health = maxHealth;
        
        attackCounter = 0;
        
        hitCounter = 0;
        
        missCounter = 0;
        
        stateTimer = 0L;
        
        
        targetMode = 1;
        
        state = 0;
        
        stateId = 0;
        
        tickCounter = 0;
        
        animFrame = -1;
        
        finished = false;
        
        lastAction = -1;
        
        advancePhase();
    }
    
    public final void resumeSteering()
    {
        // Uses the same speedOffset as idleFor; walking plays sequence 3.
        speedOffset = 0.45f;
        
        animFrame = 3;
        
        animator2.setSequence(animFrame);
        
        super.resumeSteering();
    }
    
    // Moves to the next phase whose transition conditions both hold
    private void advancePhase()
    {
    	
        // Phase before the scan, kept to detect a change.
        byte id = stateId;
        
        // The transition count comes from the starting row, but stateId is replaced inside the
        // loop, so later iterations read conditions and targets from the new phase's row, and a
        // later matching transition overrides an earlier one.
        for (int i = 0, size = stage.phaseTable[stateId][4]; i < size; ++i)
        {
            if (conditionHolds(i, 0))
            {
                if (conditionHolds(i, 1))
                {
                    // Transition i occupies entries i*7+5 to i*7+11, with its target last; e.g. i
                    // = 1 reads conditions at 12..17 and its target at 18.
                    stateId = (byte) stage.phaseTable[stateId][i * 7 + 11];
                }
            }
        }
        
        if (id != stateId)
        {
            // A new phase restarts its timer and takes its attack pattern from the row's entry 1.
            animSet = stage.phaseTable[stateId][1];
            
            stateTimer = 0L;
            
            frameCounter = 0;
        }
    }
    
    // Each transition takes 7 ints, each of its two conditions 3: value kind, lower bound, upper bound
    private boolean conditionHolds(int slot, int bound)
    {
        // e.g. slot 0 with bound 1 reads entries 8, 9 and 10.
        int type = stage.phaseTable[stateId][slot * 7 + bound * 3 + 5];
        
        int lt = stage.phaseTable[stateId][slot * 7 + bound * 3 + 6];
        
        int gt = stage.phaseTable[stateId][slot * 7 + bound * 3 + 7];
        
        // Equal bounds make the condition open-ended, so only the lower bound is checked.
        boolean eq = lt == gt;
        
        int percent = 0;
        
        switch (type)
        {
            case 0:
                percent = health;
                
                // Health bounds are percents of maxHealth; maxHealth 2000 with bounds 25 and 50
                // gives 500..1000.
                lt = (int) (maxHealth * 0.01 * lt);
                
                gt = (int) (maxHealth * 0.01 * gt);
                
                break;
            
            case 1:
                percent = attackCounter;
                
                break;
            
            case 2:
                percent = hitCounter;
                
                break;
            
            case 3:
                percent = missCounter;
                
                break;
            
            case 4:
                percent = (int) stateTimer;
                
                break;
            
            case 5:
                percent = stage.playerInfo.cpuScore;
                
                break;
            
            case 6:
                percent = stage.playerInfo.waveIndex;
                
                break;
        }
        
        // An unknown kind compares 0 against the bounds.
        if (eq)
        {
            return percent >= lt;
        }
        
        return percent >= lt && percent <= gt;
    }
    
    protected final void timeSinceStop()
    {
        updateTargetPoint();
    }
    
    public void stopBounce()
    {
    }
    
    public final void onMoveEnd()
    {
        offsetY = 0f;
        
        delay = 0;
        
        // Landing clears the lift and delay and shakes the camera.
        stage.gameView.camera.shake(6f, 20f);
    }
    
    protected void onStateChange()
    {
    }
    
    protected final void resetTurnCounts()
    {
    }
    
    protected final void onNewTarget()
    {
    	
        // After more than two combos, the combo count resets and the unit walks again.
        if (comboCount > 2)
        {
            comboCount = 0;
            
            resumeSteering();
        }
        else
        {
            
            // In a pattern row, entry 0 is the step count, and step k takes entries 3k+1 to 3k+3
            // for sequence, attackPower and attackInterval; e.g. frameCounter 2 reads entries 7, 8
            // and 9.
            int base = frameCounter * 3;
            
            animFrame = (byte) stage.patternTable[animSet][base + 1];
            
            attackPower = stage.patternTable[animSet][base + 2];
            
            attackInterval = stage.patternTable[animSet][base + 3];
            
            ++frameCounter;
            
            // After the last step the pattern restarts with a random row chosen from the phase
            // row.
            if (frameCounter >= stage.patternTable[animSet][0])
            {
                frameCounter = 0;
                
                animSet = stage.phaseTable[stateId][RandomRange.randomInt(0, 3)];
            }
            
            onStateChange();
            
            
            // animIndexTable maps the sequence to its attack frame, so it needs an entry for every
            // sequence a pattern names.
            setAttackFrame(animIndexTable[animFrame]);
            
            animator2.setSequence(animFrame);
            
            step = 0;
            
            // Releases the lock set by setState and endAttack.
            actionLocked = false;
        }
    }
    
    protected byte idleAnim;
    
    protected byte deathAnim;
    
    protected byte hitEffect;
    
    protected int[] stateFrames;
    
    /**
     * Compared by kind 4 conditions and reset to 0 on each phase change.
     */
    public long stateTimer;
    
    protected int[] frameTable;
    
    /**
     * The current animator2 sequence; takeDamage ignores hits while it is 5 or 8, and onNewTarget
     * uses it to index animIndexTable.
     */
    public byte animFrame;
    
    
    protected int[] animIndexTable;
    
    protected int animStep;
    
    protected boolean actionLocked;
    
    protected int comboCount;
	
    /**
     * Counters read by conditionHolds kinds 1, 2 and 3; only resetPhases zeroes them.
     */
    private int attackCounter;
    
    private int hitCounter;
    
    private int missCounter;
    
    /**
     * Row index into stage.phaseTable.
     */
    private byte stateId;
    
    private int tickCounter;
    
    /**
     * Set by handleDeath; once set, it stops the phase checks in draw.
     */
    private boolean finished;
    
    /**
     * Subtracted from the phase tick; 0.45 while idle or walking, 0 in states 5 and 6.
     */
    protected float speedOffset;
    
    private int lastAction;
    
    /**
     * Step within the current patternTable row.
     */
    private int frameCounter;
    /**
     * The current patternTable row.
     */
    private int animSet = 0;
    
    /**
     * Non-lethal hits allowed between reactions.
     */
    protected int reactionInterval = 80;
    
	/**
	 * Takes reactionInterval's value as declared. A later change to reactionInterval does not affect
	 * this starting count.
	 */
	protected int attackCooldown = reactionInterval;
	// walk step and slide factor of the bosses (Boss 5, BossEnemy 6)
	protected int hitTimer;
    
	protected AnimatedSprite animator2;
    
    /**
     * While positive, each absorbs half of type 1 and type 2 damage respectively.
     */
    private int armorLeft;
    private int shieldLeft;
}
