/*
 * Simulates one battlefield unit. Each frame, draw advances a numeric state machine; steer moves
 * the unit toward a target point or enemy while keeping clear of same-side units; takeDamage and
 * performAttack apply hits, stagger, knockback and death. Knockback arcs run in the MoveSprite
 * animator, which calls onMove on each step and onMoveEnd on landing, where the unit may bounce
 * again with a smaller box. Units read each other's hitMinX, hitMaxX, leftEdge and rightEdge,
 * which hold the values from the last updateScale call. Status effects are started by the apply
 * methods and expired in draw, and render tints the sprite per effect and may add an overlay from
 * the stage's shared messageSprite.
 */
package game;

import app.model.GameObject;
import app.sprite.Animation;
import app.sprite.MoveListener;
import app.sprite.MoveSprite;
import app.sprite.Projectile;
import app.sprite.ShadowSprite;
import com.common.util.RandomUtil;
import com.belvira.GameLogic;

import android.graphics.Point;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unit driven once per frame by draw and drawn by render. State numbers come in pairs chosen by
 * shielded: 3/4 steer, 5/6 attack, 10/11 timed pause, 21/22 stagger, 23/24 thrown. States 7 and 8
 * run handleDeath, 9 counts down a panic, and 0, 1 or 2 wait out stateDuration before steering
 * again. zoom is the facing sign: 1 after moving toward smaller x, -1 after moving toward larger
 * x.
 */
public class Unit extends Sprite implements MoveListener
{
	// animation frame on which a melee hit lands, per unit type
	private static int hitFrames[];
	// animation frame on which an attack ends, per unit type
	private static int attackEndFrames[];
	static 
	{
		// Both tables are indexed by unitType, so a type must be 0..15. The constructor reads
		// hitFrames[type] at once, and updateAttack reads attackEndFrames[unitType] on every
		// attack frame.
		hitFrames = new int[] {
			3, 3, 3, 3, 11, 6, 6, 6, 4, 3, 9, 10, 10, 5, 6, 8
		};
		attackEndFrames = new int[] {
			6, 7, 7, 7, 23, 15, 8, 8, 6, 6, 16, 11, 11, 9, 9, 9
		};
	}
	/**
	 * Enemy being chased in targetMode 1. steer picks the nearest opposing unit inside
	 * engageRange, and endAttack, updateTargetPoint and a knockback clear it.
	 */
	public Unit targetUnit;
    /**
     * Opposing unit in contact that the current swing hits. steer sets it just before entering
     * state 5 or 6, and setState(3 or 4) clears it.
     */
    public Unit blockingUnit;
    /**
     * Counts horizontal steps taken against the current facing. The sixth such step in a row flips
     * zoom, and a horizontal step the other way resets it.
     */
    private int flipCount;
    public boolean active2;
    public int state;
    /**
     * 1 stun, 3 speed boost, 4 power buff, 5 armor buff, 6 poison as tested by applyPoison. draw
     * expires values 1 to 6 after statusDuration ms.
     */
    public int statusEffect;
    private long statusStartTime;
    private float statusDuration;
    /**
     * Vertical half-extent at the current scale, bodyHalfSize * scale2, set by updateScale.
     */
    private float halfWidth;
    /**
     * Order in which steer tries directions: 0 up (smaller y), 1 down, 2 left (smaller x), 3
     * right. chooseDirections refills it on every grid step.
     */
    protected byte[] basePriority;
    public int targetMode;
    /**
     * hitType of the blow that took health to 0 or below. handleDeath skips the death effect when
     * it is 1 or 3.
     */
    private byte lastHitType;
    protected int bonusPower;
    /**
     * Latch that lets a swing land only once. updateAttack clears it on the hit frame and
     * endAttack sets it again.
     */
    protected boolean canRetarget;
    /**
     * Direction steer used last, with 4 meaning no move. It feeds the tie cases of
     * chooseDirections and the turn counting.
     */
    protected byte lastDir;
    /**
     * A surviving hit staggers the unit when RandomUtil.range(0, 100) falls below this, or
     * whenever the hit is critical.
     */
    private int dodgeChance;
    /**
     * posY at the start of the last steer call. updateScale recomputes the scale-based sizes only
     * when posY differs from it, and -100 makes the first call compute them.
     */
    private float cachedY;
    /**
     * true makes steer move by the four-direction priority stepping. It becomes false only when
     * canSteer returns true, and an overlap of the straight next point with a same-side unit sets
     * it back.
     */
    private boolean isPathClear;
    // distance to move per direction: up, down, left, right
    private float moveAmounts[];
    /**
     * Margin at the unit's own end of the 0..2000 field: active units cannot step left below
     * wallInset + bodyWidth, others cannot step right above 2000 minus that.
     */
    public float wallInset;
    /**
     * Length of the overlay sequence. The overlay is drawn while trailFrame < trailFrames, and
     * onFrameAdvance advances trailFrame up to trailFrames + 1.
     */
    private int trailFrames;
    protected int trailFrame;
    public int unitType;
    /**
     * Read only by the constructor to set the first facing: side 0 starts at zoom -1.
     */
    private int side;
    /**
     * Multiplies steer's step size and the idle time after a swing. Status changes put it back to
     * 1.
     */
    protected float speedMult;
    protected boolean shielded;
    private boolean hasTarget;
    public boolean isBoss;
    /**
     * When true, handleDeath moves no score or supply counters.
     */
    private boolean noReward;
    protected int attackPower;
    /**
     * Each point of defense plus armorBonus takes 10% off incoming damage, capped at 10 points for
     * zero damage.
     */
    private int defense;
    /**
     * data[5] * 0.1. It is the base move speed in steer and the spacing kept from same-side units.
     */
    protected float separation;
    public int cost;
    protected int shield;
    private int maxShield;
    /**
     * Includes the shield: the constructor adds shield, and takeDamage subtracts from both on
     * shielded routes.
     */
    protected int health;
    protected int maxHealth;
    /**
     * Sets the attack reach (sightRange * scale2) that triggers a swing, and the lead distance for
     * types 11 and above.
     */
    protected float sightRange;
    /**
     * Largest edge gap, and also the largest vertical distance, at which an enemy can become
     * targetUnit.
     */
    protected float engageRange;
    /**
     * Idle time in ms after each swing, multiplied by speedMult in updateAttack.
     */
    protected float attackInterval;
    public float attackRange;
    /**
     * Unscaled horizontal half-width. hitRadius = bodyWidth * scale2.
     */
    protected float bodyWidth;
    protected float bodyHalfSize;
    public Point targetPoint;
    /**
     * Plays knockback falls and reports them back through onMove and onMoveEnd.
     */
    public MoveSprite animator;
    protected int attackFrame;
    private float trailX;
    private float trailY;
    /**
     * Horizontal extent posX + hitRadius, refreshed by every updateScale call and read by other
     * units in steer and onMoveEnd.
     */
    protected float hitMaxX;
    protected float hitMinX;    
    /**
     * Frame counter for states 9 and 21 to 24, decremented once per frame.
     */
    protected float pauseTimer;
    protected long lastHitTime;    
    /**
     * While above 0, takeDamage ignores hits. draw zeroes it once at least this many ms have
     * passed since lastHitTime.
     */
    protected float invulnerableTimer;
    /**
     * Start time in ms and length of the idle or pause states 0, 1, 2, 10 and 11.
     */
    protected long stateStartTime;
    protected float stateDuration;
    private float hitRadius;
    private int armorBonus;
    /**
     * Unit position minus goal position, so the direction to move is the negation of this vector.
     */
    private float candidateDx;
    private float candidateDy;
    /**
     * Width and height of the current knockback, halved or cut to a fifth on each landing by
     * onMoveEnd.
     */
    private int boxW;
    private int boxH;    
    /**
     * Upper y bound posY - halfWidth. rightEdge is the lower bound posY + halfWidth.
     */
    private float leftEdge;
    private float rightEdge;
    private int frameIndex;
    /**
     * Cosine and sine of the heading to the goal, used only when canSteer allows straight moves.
     */
    private double cosEpsilon;
    private double sinEpsilon;
    /**
     * Set when a vertical step is blocked: true means sidestep left first. preferUp does the same
     * for blocked horizontal steps.
     */
    private boolean preferLeft;
    private boolean preferUp;
    /**
     * turnCount counts back-and-forth direction changes and steadyCount counts other steps. steer
     * uses them to detect a stuck unit.
     */
    private int turnCount;
    private int steadyCount;
    // per direction: whether the unit blocking that way is standing still
    protected boolean[] blockerIdle;
    /**
     * Extra vertical distance, before scaling, at which an enemy still counts as in contact for an
     * attack.
     */
    protected int contactPadding;
    /**
     * data holds stats by index: 0 health, 1 shield, 2 attack, 3 sight, 4 attack interval, 5 speed
     * in tenths, 6 defense, 16 cost, 22 engage range, so it needs at least 23 entries. type must
     * index hitFrames, so it must be 0..15.
     */
    public Unit(int type, int side, int[] data, boolean active, boolean noReward)
    {
      super((byte)1);
      this.targetUnit = null;
      this.blockingUnit = null;
      this.flipCount = 0;
      this.basePriority = new byte[] { 0, 1, 2, 3 };
      this.lastDir = 4;
      this.lastHitType = 0;
      this.dodgeChance = 20;
      this.canRetarget = true;
      this.cachedY = -100.0F;
      this.contactPadding = 2;
      this.isPathClear = true;
      this.moveAmounts = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
      this.wallInset = 0.0F;
      this.blockerIdle = new boolean[] { true, true, true, true };
      this.trailFrames = 0;
      this.trailFrame = this.trailFrames;
      this.unitType = type;
      this.side = side;
      if (side == 0) {
        this.zoom = -1.0F;
      } else {
        this.zoom = 1.0F;
      }
      this.velocity = 0.0F;
      this.speedMult = 1.0F;
      this.active = active;
      this.shielded = true;
      this.hasTarget = false;
      this.isBoss = false;
      this.noReward = noReward;
      this.attackPower = data[2];
      this.defense = data[6];
      this.separation = (data[5] * 0.1F);
      this.cost = data[16];
      this.shield = data[1];
      this.maxShield = this.shield;
      this.health = (data[0] + this.shield);
      this.maxHealth = this.health;
      this.sightRange = data[3];
      this.engageRange = data[22];
      this.attackInterval = data[4];
      this.attackRange = 45.0F;
      this.bodyWidth = 28.0F;
      this.bodyHalfSize = 5.0F;
      this.targetPoint = new Point();
      // Active units start aimed at the left base point and others at the right one, the same
      // points updateTargetPoint picks for targetMode 1.
      if (active)
      {
        this.targetPoint.x = ((int)GameLogic.leftX);
        this.targetPoint.y = ((int)GameLogic.leftY);
      }
      else
      {
        this.targetPoint.x = ((int)GameLogic.rightX);
        this.targetPoint.y = ((int)GameLogic.rightY);
      }
      for (int i = 0; i < this.moveAmounts.length; i++) {
        this.moveAmounts[i] = this.separation;
      }
      this.animator = new MoveSprite();
      this.animator.listener = this;
      // The renderer effect returned here is what syncRenderer keeps posed and handleDeath
      // removes.
      this.random = stage.gameView.sceneRenderer.addEffect((byte)0, stage.stageSprite);
      this.attackFrame = hitFrames[type];
      // state is still 0 here, so this only resets step.
      setState(this.state);
    }
    
    /**
     * power goes to the Projectile constructor, while layer is written to its damage field.
     */
    public static void spawnProjectile(boolean friendly, int kind, int layer, int power, byte style, float speed, float targetX, float targetY)
    {
      Projectile projectile = new Projectile(friendly, kind, power, style, stage.stageSheets[0]);
      projectile.setFacing(speed);
      projectile.setTarget(targetX, targetY);
      projectile.damage = layer;
      stage.addEntity(projectile);
    }
    
    private void anchor()
    {
      this.trailFrame = this.trailFrames;
    }
    
    /**
     * duration is in ms. draw checks it against stateStartTime in states 10 and 11 and then calls
     * resumeSteering.
     */
    private void startPause(float duration)
    {
      if (this.shielded) {
        this.state = 10;
      } else {
        this.state = 11;
      }
      this.stateStartTime = System.currentTimeMillis();
      this.stateDuration = duration;
    }
    
    /**
     * With false, attackBlocker always deals melee damage. A subclass returning true routes the
     * hit through onTouch instead.
     */
    public boolean isRanged()
    {
      return false;
    }
    
    /**
     * Runs for stagger and thrown states. The timer counts down only on frames when animator
     * reports no active motion, so a thrown unit first finishes its fall.
     */
    protected void tickPause()
    {
      if (this.pauseTimer <= 0.0F)
      {
        this.pauseTimer = 0.0F;
        resumeSteering();
      }
      else
      {
        this.animator.step();
        if (!this.animator.isActive()) {
          this.pauseTimer -= 1.0F;
        }
      }
    }
    
    /**
     * State 25 calls this each frame. Here it does nothing.
     */
    protected void updateSpecial()
    {
      
    }
    
    /**
     * State 26 calls this each frame. Here it does nothing.
     */
    protected void updateIntro()
    {
      
    }
    
    /**
     * Called when a shield breaks. Moves the current state to its shielded == false counterpart
     * (3→4, 0/1→2, 5→6, 10→11, 21→22). Clearing shielded makes every later state choice take that
     * branch as well. State 23 is left unchanged.
     */
    public final void breakShield()
    {
      switch (this.state)
      {
      case 3: 
        this.state = 4;
        break;
      case 0: 
      case 1: 
        this.state = 2;
        break;
      case 5: 
        this.state = 6;
        break;
      case 10: 
        this.state = 11;
        break;
      case 21: 
        this.state = 22;
        break;
      }
      this.shielded = false;
      // After the state switch, a 40-frame effect using frame 18 of image2 is added at the unit's
      // position and facing.
      int[] frames = { 18 };
      Animation animation = new Animation(this.image2, frames);
      animation.setLife(40.0F);
      animation.init((byte)0, this.posX, this.posY, 150, 450, this.zoom);
      this.stage.addEntity(animation);
    }
    
    /**
     * Ignored while stunned. Starts a 10 s double-speed effect and clears power and armor bonuses,
     * so only one buff holds at a time. draw puts speedMult back to 1 when it expires.
     */
    public final void applySpeedBoost()
    {
      if (this.statusEffect != 1)
      {
        this.statusEffect = 3;
        this.statusStartTime = System.currentTimeMillis();
        this.speedMult = 2.0F;
        this.bonusPower = 0;
        this.armorBonus = 0;
        this.statusDuration = 10000.0F;
      }
    }
    
    public final float getHealth()
    {
      return this.health;
    }
    
    public final float getMaxHealth()
    {
      return this.maxHealth;
    }
    
    public final float getLeftEdge()
    {
      return this.leftEdge;
    }
    
    public final float getRightEdge()
    {
      return this.rightEdge;
    }
    
    public final float getHitMinX()
    {
      return this.hitMinX;
    }
    
    public final float getHitMaxX()
    {
      return this.hitMaxX;
    }
    
    public final float getHitRadius()
    {
      return this.hitRadius;
    }
    
    /**
     * Scaled by scale2, so units deeper on screen reach further.
     */
    public final float getAttackRange()
    {
      return this.attackRange * this.scale2;
    }
    
    @Override
    protected void onFrameAdvance()
    {
      if (this.trailFrame <= this.trailFrames) {
        this.trailFrame += 1;
      }
    }
    
    /**
     * draw calls this every frame in states 7 and 8 with the state as cause, and takeDamage calls
     * it once with -1 on a critical kill, which removes the unit at once.
     */
    public void handleDeath(byte cause)
    {
      if ((this.lastHitType != 3) && (this.lastHitType != 1)) {
        if ((cause == -1) || (this.step == 6))
        {
          GameObject effect = this.stage.gameView.sceneRenderer.addEffect((byte)2, this.stage.stageSprite);
          effect.sequence = RandomUtil.range(16, 19);
          effect.frameTime = 0.0F;
          effect.frameStep = 0.4F;
          effect.scaleX = effect.scaleY = this.scale2;
          // Number of draws needed to play the sequence once: for example 8 frames at 0.4 per draw
          // give 20.
          effect.drawsLeft = ((int)(effect.sprite.getFrameCount(effect.sequence) * (1.0F / effect.frameStep)));
          effect.rotation = this.zoom;
          effect.posX = this.posX;
          effect.posY = this.posY;
        }
      }
      // Removal happens two frames before the end of the death animation: in a 10-frame sequence,
      // at step 8.
      if ((cause == -1) || (this.step >= this.image2.getFrameCount(this.state) - 2))
      {
        kill();
        // Detaches the dead unit from animator callbacks and drops its renderer effect.
        this.animator.listener = null;
        this.stage.gameView.sceneRenderer.removeEffect(this.random);
        // Rewards go to the other side: an active unit's death raises playerScore, lowers
        // cpuBuilds and returns its unitSupply to cpuResource3, capped by column 7 of the level
        // row. An inactive unit's death does the mirror with column 3.
        if ((!this.noReward) && (this.unitType != -1)) {
          if (this.active)
          {
            this.stage.playerInfo.playerScore += 1;
            this.stage.playerInfo.cpuBuilds -= 1;
            int i = this.stage.levelData[this.stage.playerInfo.getLevel()][7];
            this.stage.playerInfo.cpuResource3 += this.stage.playerInfo.unitSupply(this.unitType);
            if (this.stage.playerInfo.cpuResource3 > i) {
              this.stage.playerInfo.cpuResource3 = i;
            }
          }
          else
          {
            this.stage.playerInfo.cpuScore += 1;
            this.stage.playerInfo.playerBuilds -= 1;
            int j = this.stage.levelData[this.stage.playerInfo.getLevel()][3];
            this.stage.playerInfo.playerResource3 += this.stage.playerInfo.unitSupply(this.unitType);
            if (this.stage.playerInfo.playerResource3 > j) {
              this.stage.playerInfo.playerResource3 = j;
            }
          }
        }
      }
    }
    
    /**
     * Waits duration ms in an idle state: shielded units pick 0 or 1 at random, others use 2.
     */
    public void idleFor(float duration)
    {
      if (this.shielded) {
        this.state = RandomUtil.range(0, 1);
      } else {
        this.state = 2;
      }
      this.stateStartTime = System.currentTimeMillis();
      this.stateDuration = duration;
    }
    
    @Override
    public void onMove(float x, float height)
    {
      // velocity is passed as the rotation to drawTintedRotated, so each call adds 0.2 until
      // onMoveEnd zeroes it.
      this.invulnerableTimer = 1.0F;
      this.posX = x;
      // The arc height goes into offsetY, which render subtracts from the draw y, while posY stays
      // on the ground line for scale and sorting.
      this.offsetY = (-height);
      this.velocity += 0.2F;
      syncRenderer();
    }
    
    /**
     * Cases 3 and 4 fall through on purpose: they also drop blockingUnit, and every state resets
     * step. Code that assigns state directly skips both.
     */
    public void setState(int newState)
    {
      switch (newState)
      {
      case 3: 
      case 4: 
        this.blockingUnit = null;
      default: 
        this.state = newState;
        this.step = 0;
      }
    }
    
    /**
     * boxW and boxH are kept for onMoveEnd, which shrinks them on each landing.
     */
    public void performAttack(int damage, byte hitType, byte targetType, int hitWidth, int hitHeight, byte extra)
    {
      this.boxW = hitWidth;
      this.boxH = hitHeight;
      // Type 1 only deals damage, always as a critical hit. Types 0 and 2 throw the unit along an
      // arc sized by the box, and type 3 launches it almost straight up 35 to 70 plus hitHeight.
      switch (targetType)
      {
      case 1: 
        takeDamage(damage, (byte)1, hitType, true, extra);
        break;
      case 0: 
      case 2: 
        // Counts as critical when damage is at least current health, before doubling and defense.
        // That doubles the damage and selects the critical death in takeDamage.
        if (!takeDamage(damage, (byte)1, (byte)5, this.health <= damage, extra))
        {
          this.animator.setFall((int)this.posX, (int)this.offsetY, hitWidth, 20 + hitWidth, hitHeight, this.zoom);
          this.pauseTimer = 1.0F;
          this.step = 0;
          if (this.shielded) {
            // Overrides any stagger state takeDamage just set. tickPause then waits for the fall
            // to end.
            this.state = 23;
          } else {
            this.state = 24;
          }
          this.targetUnit = null;
          this.blockingUnit = null;
          // Ends any running overlay so the next startOverlay can start one.
          anchor();
        }
        break;
      case 3: 
        if (!takeDamage(damage, (byte)1, (byte)5, false, extra))
        {
          this.animator.setFall((int)this.posX, (int)this.offsetY, 1, 2, RandomUtil.range(35, 70) + hitHeight, this.zoom);
          this.pauseTimer = 1.0F;
          this.step = 0;
          if (this.shielded) {
            this.state = 23;
          } else {
            this.state = 24;
          }
          this.targetUnit = null;
          this.blockingUnit = null;
          anchor();
        }
        break;
      }
      // Very high knockbacks also leave a short looping ground effect built from 2 or 3 frames of
      // the stage sprite, from 13 up.
      if (hitHeight > 400)
      {
        int j = RandomUtil.range(2, 3);
        int[] frames = new int[j];
        for (int k = 0; k < j; k++) {
          frames[k] = (RandomUtil.range(0, 2) + 13);
        }
        Animation animation = new Animation(this.stage.stageSprite, frames);
        animation.loop = true;
        animation.setLife(18.0F);
        animation.setScale(1.0F, 1.02F);
        animation.init((byte)0, this.posX, this.posY + 1.0F, 450, 450, 1.0F);
        this.stage.addEntity(animation);
      }
    }
    
    /**
     * messageSprite is shared by all units, so only the sequence length is read here. render
     * selects frameIndex again each time it draws.
     */
    public final void startOverlay(int frame, float x, float y)
    {
      // a new overlay effect only starts once the previous one has finished
      if (this.trailFrame < this.trailFrames) {
        return;
      }
      this.frameIndex = frame;
      this.stage.messageSprite.setSequence(this.frameIndex);
      this.trailFrames = this.stage.messageSprite.getSequenceLength();
      this.trailFrame = 0;
      this.trailX = x;
      this.trailY = y;
    }
    
    public void onTouch(Unit other)
    {
      
    }
    
    /**
     * Takes one movement step per call. It builds a goal vector from targetMode, scales the step
     * to speed and depth, and blocks directions at field bounds and near same-side units. An enemy
     * in contact switches the unit to attack instead. It then moves by the first open direction in
     * basePriority, or straight along the heading when canSteer allows.
     */
    public void steer(ArrayList oldUnits)
    {
      // Captured before moving, so the next updateScale sees a changed posY and recomputes sizes.
      this.cachedY = this.posY;
      this.isPathClear = true;
      float nearest = this.engageRange;
      int moving = 1;
      float lead = 0.0F;
      // Types 11 and above that are far from their target aim beside it. For example, with
      // sightRange 200 and zoom 1 the lead is 160, so the goal x becomes target x + 160 and the
      // unit stops on the larger-x side facing it.
      if ((this.targetUnit != null) && (this.unitType >= 11) && (Math.abs(this.posX - this.targetUnit.getX()) >= this.sightRange * 0.4F)) {
        lead = this.sightRange * 0.8F * this.zoom;
      }
      this.candidateDx = 0.0F;
      this.candidateDy = 0.0F;
      switch (this.targetMode)
      {
      // Mode 0 holds position: no step is taken.
      case 0: 
        moving = 0;
        break;
      case 1: 
        if (this.targetUnit != null)
        {
          // A target that has started dying in state 7 is dropped and the unit re-aims at its base
          // point.
          if (this.targetUnit.state == 7)
          {
            updateTargetPoint();
          }
          else
          {
            this.candidateDx = (this.posX - this.targetUnit.getX() - (int)lead);
            this.candidateDy = (this.posY - this.targetUnit.getY());
          }
        }
        else
        {
          this.candidateDx = (this.posX - this.targetPoint.x);
          this.candidateDy = (this.posY - this.targetPoint.y);
        }
        break;
      case 2: 
        // Mode 2 ignores targetUnit and heads for a base point: right for active units, left for
        // others.
        if (this.active)
        {
          this.candidateDx = (this.posX - GameLogic.rightX);
          this.candidateDy = (this.posY - GameLogic.rightY);
        }
        else
        {
          this.candidateDx = (this.posX - GameLogic.leftX);
          this.candidateDy = (this.posY - GameLogic.leftY);
        }
        break;
      }
      if (moving != 0)
      {
        // For example, separation 3, speedMult 1 and scale2 1 give 1.2: up 0.96, down 1.44, left
        // and right 1.2.
        float stepSize = this.separation * this.speedMult * this.scale2 * 0.4F;
        this.moveAmounts[0] = (0.8F * stepSize);
        this.moveAmounts[1] = (1.2F * stepSize);
        this.moveAmounts[2] = stepSize;
        this.moveAmounts[3] = stepSize;
        float topY = this.posY - this.moveAmounts[0];
        float bottomY = this.posY + this.moveAmounts[1];
        // Scales at the positions one vertical step away, used to size the probe boxes there.
        float topScale = scaleFor(topY);
        float bottomScale = scaleFor(bottomY);
        float attackReach = this.sightRange * this.scale2;
        float topWidth = this.bodyWidth * topScale;
        float bottomWidth = this.bodyWidth * bottomScale;
        float topHeight = topScale * this.bodyHalfSize;
        float bottomHeight = bottomScale * this.bodyHalfSize;
        float rightLimit = this.posX + bottomWidth;
        float leftLimit = this.posX - bottomWidth;
        float maxXAfterStep = this.hitMaxX + stepSize;
        float minXAfterStep = this.hitMinX - stepSize;
        float topLimit = topY - topHeight;
        float bottomLimit = bottomY + bottomHeight;
        float nextX;
        float nextY;
        float nextWidth;
        float nextHeight;
        // Here canSteer returns false, so units use the four-direction stepping unless a subclass
        // allows straight moves.
        if (canSteer())
        {
          this.isPathClear = false;
          double angle = Math.atan2(-this.candidateDy, -this.candidateDx);
          this.cosEpsilon = Math.cos(angle);
          this.sinEpsilon = Math.sin(angle);
          float dy = (float)(stepSize * this.sinEpsilon);
          // Keeps y inside the 290..410 band: a straight move that would go further out loses its
          // vertical part.
          if ((this.posY < 290.0F) && (dy < 0.0F)) {
            dy = 0.0F;
          } else if ((this.posY > 410.0F) && (dy > 0.0F)) {
            dy = 0.0F;
          }
          nextX = (float)(this.posX + stepSize * this.cosEpsilon);
          nextY = dy + this.posY;
          float nextScale = scaleFor(nextY);
          nextHeight = this.bodyHalfSize * nextScale;
          nextWidth = nextScale * this.bodyWidth;
        }
        else
        {
          nextX = 0.0F;
          nextWidth = 0.0F;
          nextHeight = 0.0F;
          nextY = 0.0F;
        }
        // true while the direction (up, down, left, right) is still free
        boolean[] open = new boolean[] { true, true, true, true, true };
        // The band limits block the vertical direction that would leave it.
        if (this.posY < 290.0F) {
          open[0] = false;
        } else if (this.posY > 410.0F) {
          open[1] = false;
        }
        if (this.active)
        {
          if (this.posX < this.wallInset + this.bodyWidth) {
            open[2] = false;
          }
        }
        else if (this.posX > 2000.0F - this.wallInset - this.bodyWidth) {
          open[3] = false;
        }
        int count = oldUnits.size();
        for (int k = 0; k < count; k++)
        {
          Entity entity = (Entity)oldUnits.get(k);
          if (entity.getType() == 1)
          {
            Unit other = (Unit)entity;
            // Dead units and units more than a body width outside the 0..2000 field are ignored.
            if ((other != this) && (other.state != 7) && !(other.getX() < -other.bodyWidth) && !(other.getX() > 2000.0F + other.bodyWidth))
            {
              float otherMaxX = other.hitMaxX;
              float otherMinX = other.hitMinX;
              float otherTop = other.leftEdge;
              float otherBottom = other.rightEdge;
              float distY = Math.abs(this.posY - other.posY);
              float gap;
              // Horizontal distance between the facing edges. It is negative when the two overlap.
              if (this.posX < other.posX) {
                gap = otherMinX - this.hitMaxX;
              } else {
                gap = this.hitMinX - otherMaxX;
              }
              if (this.active != other.active)
              {
                // nearest starts at engageRange and shrinks with each pick, so the enemy with the
                // smallest gap in this pass wins.
                if ((this.targetMode == 1) && (gap < this.engageRange) && (gap < nearest) && (distY < this.engageRange)) {
                  this.targetUnit = other;
                  nearest = gap;
                }
                boolean inField = this.active ? this.posX < 2000.0F - this.wallInset : this.posX > this.wallInset;
                if (inField)
                  if (distY < (other.bodyHalfSize + this.bodyHalfSize + this.contactPadding) * this.scale2) {
                    if (gap <= attackReach)
                    {
                      if (this.shielded) {
                        setState(5);
                      } else {
                        setState(6);
                      }
                      this.blockingUnit = other;
                      return;
                    }
                  }
              }
              else
              {
                // With all four directions blocked, steer returns without moving, and lastDir and
                // the turn counters stay as they were.
                if ((!open[0]) && (!open[1]) && (!open[2]) && (!open[3])) {
                  return;
                }
                // Allies more than separation away after a step cannot block. A zero step size
                // leaves nothing to move.
                if (!(gap - stepSize > this.separation))
                {
                  if (stepSize == 0.0F) {
                    return;
                  }
                  float distX = Math.abs(this.posX - other.posX);
                  float otherRadius = other.hitRadius;
                  // When the straight next point would overlap this ally, the unit falls back to
                  // the four-direction stepping.
                  if ((!this.isPathClear) && (Math.abs(nextX - other.posX) <= nextWidth + otherRadius) && (Math.abs(nextY - other.posY) <= nextHeight + otherRadius)) {
                    this.isPathClear = true;
                  }
                  // Side blocks apply only when the vertical bands overlap. The step then shrinks
                  // to the exact gap, so the unit stops flush with the ally.
                  if (distY <= this.halfWidth + other.halfWidth)
                  {
                    if ((open[3]) && (this.hitMaxX < otherMinX) && (maxXAfterStep >= otherMinX))
                    {
                      open[3] = false;
                      this.blockerIdle[3] = (other.state != 3 && other.state != 4);
                      this.moveAmounts[3] = (otherMinX - this.hitMaxX);
                      // True when the unit sits more toward smaller y than the ally, so a sidestep
                      // goes that way.
                      this.preferUp = (Math.abs(this.leftEdge - otherBottom) > Math.abs(this.rightEdge - otherTop));
                    }
                    if ((open[2]) && (this.hitMinX > otherMaxX) && (minXAfterStep <= otherMaxX))
                    {
                      open[2] = false;
                      this.blockerIdle[2] = (other.state != 3 && other.state != 4);
                      this.moveAmounts[2] = (this.hitMinX - otherMaxX);
                      this.preferUp = (Math.abs(this.leftEdge - otherBottom) > Math.abs(this.rightEdge - otherTop));
                    }
                  }
                  // Up is blocked when the ally's lower edge lies between this unit's top after
                  // and before the step.
                  if ((open[0]) && (distX <= topWidth + otherRadius) && (this.leftEdge > otherBottom) && (topLimit <= otherBottom))
                  {
                    open[0] = false;
                    this.blockerIdle[0] = (other.state != 3 && other.state != 4);
                    this.moveAmounts[0] = (this.leftEdge - otherBottom);
                    this.preferLeft = (Math.abs(this.hitMinX - otherMaxX) > Math.abs(this.hitMaxX - otherMinX));
                  }
                  if (open[1])
                  {
                    if ((distX <= bottomWidth + otherRadius) && (this.rightEdge < otherTop) && (bottomLimit >= otherTop))
                    {
                      open[1] = false;
                      this.blockerIdle[1] = (other.state != 3 && other.state != 4);
                      this.moveAmounts[1] = (otherTop - this.rightEdge);
                      this.preferLeft = (Math.abs(this.hitMinX - otherMaxX) > Math.abs(this.hitMaxX - otherMinX));
                    }
                    // Down is also blocked when stepping down would bring an ally on either side
                    // within this unit's lower width.
                    if ((Math.abs(this.posY + stepSize - other.posY) <= other.halfWidth + bottomHeight) && ((this.hitMinX > otherMaxX) && (leftLimit <= otherMaxX)
                        || (this.hitMaxX < otherMinX) && (rightLimit >= otherMinX)))
                    {
                      open[1] = false;
                      this.blockerIdle[1] = (other.state != 3 && other.state != 4);
                      this.moveAmounts[1] = (otherTop - this.rightEdge);
                      this.preferLeft = (Math.abs(this.hitMinX - otherMaxX) > Math.abs(this.hitMaxX - otherMinX));
                    }
                  }
                }
              }
            }
          }
        }
        // The loop ends on the first open direction in priority order by moving limit to it. If
        // none is open, dir stays 4 and the unit does not move.
        int limit = open.length - 1;
        byte dir;
        if (this.isPathClear)
        {
          chooseDirections(this.candidateDx, this.candidateDy);
          dir = 4;
          for (int i1 = 0; i1 < limit; i1++) {
            if ((this.basePriority[i1] <= 3) && (this.basePriority[i1] >= 0) && (open[this.basePriority[i1]])) {
              dir = this.basePriority[i1];
              limit = i1;
            }
          }
          switch (dir)
          {
          case 0: 
            this.posY -= this.moveAmounts[0];
            break;
          case 1: 
            this.posY += this.moveAmounts[1];
            break;
          case 2: 
            this.posX -= this.moveAmounts[2];
            // Facing flips only after flipCount reaches 5, which stops single jittery steps from
            // mirroring the sprite.
            if ((this.zoom == -1.0F) && (this.flipCount < 5)) {
              this.flipCount += 1;
            } else {
              this.flipCount = 0;
              this.zoom = 1.0F;
            }
            break;
          case 3: 
            this.posX += this.moveAmounts[3];
            if ((this.zoom == 1.0F) && (this.flipCount < 5)) {
              this.flipCount += 1;
            } else {
              this.flipCount = 0;
              this.zoom = -1.0F;
            }
            break;
          }
          // Restores full step sizes and clears the idle flags for the next call.
          for (int i = 0; i < this.moveAmounts.length; i++)
          {
            this.moveAmounts[i] = stepSize;
            this.blockerIdle[i] = true;
          }
        }
        else
        {
          // In the straight mode the facing flips at once, and dir is taken from the larger axis
          // of movement for turn counting.
          if (nextX > this.posX) {
            this.zoom = -1.0F;
          } else if (nextX < this.posX) {
            this.zoom = 1.0F;
          }
          if (Math.abs(nextY - this.posY) > Math.abs(nextX - this.posX)) {
            if (nextY > this.posY) {
              dir = 1;
            } else if (nextY < this.posY) {
              dir = 0;
            } else {
              dir = 4;
            }
          } else if (nextX > this.posX) {
            dir = 3;
          } else if (nextX < this.posX) {
            dir = 2;
          } else {
            dir = 4;
          }
          this.posX = nextX;
          this.posY = nextY;
        }
        // Types 11 and above always face their target after moving, whatever the step direction
        // was.
        if ((this.targetUnit != null) && (this.unitType >= 11)) {
          this.zoom = (this.posX - this.targetUnit.posX > 0.0F ? 1 : -1);
        }
        // repeated back-and-forth turning means the unit is stuck
        if (this.turnCount > 2)
        {
          this.turnCount = 0;
          timeSinceStop();
        }
        else if (Math.abs(this.lastDir - dir) == 1)
        {
          this.turnCount += 1;
        }
        else if (this.steadyCount < 10)
        {
          this.steadyCount += 1;
        }
        else
        {
          resetTurnCounts();
        }
        this.lastDir = dir;
      }
    }
    
    @Override
    public void draw(ArrayList list, float deltaTime)
    {
      long l = System.currentTimeMillis();
      // invulnerableTimer counts ms from lastHitTime.
      if ((l - lastHitTime) >= invulnerableTimer * 1.0F) invulnerableTimer = 0.0F;
      switch (statusEffect)
      {
      case 1: 
        // A stun sets delay to 1 on each frame, then falls through to the shared expiry check.
        delay = 1;
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
        if (l - statusStartTime >= statusDuration)
        {
          switch (statusEffect)
          {
          case 1:
            delay = 0;
            break;
          case 2:
          case 3:
            speedMult = 1.0F;
            statusDuration = 0.0F;
            break;
          case 4:
            bonusPower = 0;
            break;
          case 5:
            armorBonus = 0;
            break;
          }
          statusEffect = 0;
          // Any expiry puts tick back to 0.4, undoing the 1.0 that applyBuffBonus sets.
          tick = 0.4F;
          statusDuration = 0.0F;
        }
        break;
      default: 
        break;
      }
      switch (this.state)
      {
      case 9: 
        // Panic lasts pauseTimer frames. Then roughly half the time the unit pauses a further 50
        // ms before steering, otherwise it steers at once.
        if (this.pauseTimer <= 0.0F)
        {
          this.pauseTimer = 0.0F;
          if (RandomUtil.range(0, 10) < 5)
          {
            this.invulnerableTimer = 0.0F;
            startPause(50.0F);
          }
          else
          {
            resumeSteering();
          }
        }
        else
        {
          this.pauseTimer -= 1.0F;
        }
        break;
      case 0:
      case 1:
      case 2: 
      case 10: 
      case 11: 
        if (l - this.stateStartTime >= this.stateDuration)
        {
          this.stateStartTime = l;
          this.stateDuration = 0.0F;
          resumeSteering();
        }
        break;
      case 3: 
      case 4: 
        // A stunned unit in states 3 and 4 neither steers nor updates its renderer effect.
        if (this.statusEffect != 1)
        {
          steer(list);
          syncRenderer();
        }
        break;
      case 5: 
      case 6: 
        updateAttack();
        break;
      case 25: 
        updateSpecial();
        break;
      case 26: 
        updateIntro();
        break;
      case 7: 
      case 8: 
        handleDeath((byte)this.state);
        break;
      case 22: 
      case 23: 
      case 24: 
      case 21: 
        tickPause();
        break;
      default: 
        break;
      }
    }
    
    @Override
    public void render(GL10 gl, Camera camera, float deltaTime)
    {
        tickAnim();
        // The state number also selects the animation sequence in image2, so step wraps to that
        // sequence's length.
        step %= image2.getFrameCount(state);
        // Units outside -100..900 of camera x are not drawn, though the animation still advanced
        // above.
        if (!((posX - camera.viewX > -100.0F) && (posX - camera.viewX < 900.0F))) {
          return;
        }
        int anim = state;
        // keep the walking animation while pushed by a moving unit
        if ((!blockerIdle[0]) || (!blockerIdle[1]) || (!blockerIdle[2]) || (!blockerIdle[3]))
        {
          // Idle states show the walking sequence: 0 and 1 use 3, and 2 uses 4.
          switch (state)
          {
          case 0: 
            anim = 3;
            break;
          case 1: 
            anim = 3;
            break;
          case 2: 
            anim = 4;
          }
        }
        float tintR;
        float tintG;
        float tintB;
        // Status 2, status 6 and no effect draw untinted.
        switch (statusEffect)
        {
        default: 
          tintB = 1.0F;
          tintG = 1.0F;
          tintR = 1.0F;
          break;
        case 1: 
          tintB = 1.0F;
          tintG = 0.7F;
          tintR = 0.7F;
          break;
        case 3: 
          tintB = 0.7F;
          tintG = 1.0F;
          tintR = 0.7F;
          break;
        case 4: 
          tintB = 0.7F;
          tintG = 0.7F;
          tintR = 1.0F;
          break;
        case 5: 
          tintB = 0.7F;
          tintG = 1.0F;
          tintR = 1.0F;
          break;
        }
        
        // The horizontal scale uses scale2 * zoom, so zoom mirrors the sprite.
        image2.drawTintedRotated(gl, posX - camera.viewX, posY - camera.viewY - offsetY, anim, step, velocity, tintR, tintG, tintB, 1.0F, scale2 * zoom, scale2 * 1.0F);
        if (trailFrame < trailFrames)
        {
          // The overlay follows the unit in x but keeps the y given to startOverlay.
          trailX = posX;
          stage.messageSprite.setSequence(frameIndex);
          stage.messageSprite.setScale(zoom * scale2, 1.0F * scale2);
          stage.messageSprite.setOffset(trailX - camera.viewX, trailY - camera.viewY - offsetY);
          stage.messageSprite.setFrame(trailFrame % stage.messageSprite.getSequenceLength());
          stage.messageSprite.draw(gl);
        }
    }
    
    /**
     * Returns true only when the hit kills. An ignored or survived hit returns false. For example,
     * amount 20 as a critical is 40, and defense 3 plus armor 2 keeps half, so 20 is dealt.
     */
    public boolean takeDamage(int amount, byte route, byte hitType, boolean critical, byte extra) {
      int i = amount;
      if (invulnerableTimer <= 0.0F)
      {
        if (critical) {
          i *= 2;
        }
        int j = defense + armorBonus;
        float f = 0.1F * (10 - (j > 10 ? 10 : j));
        i = (int)(i * f);
        switch (route)
        {
        // Route 0 bypasses the shield and never calls breakShield.
        case 0: 
          health -= i;
          break;
        case 1: 
        case 2: 
          // Routes 1 and 2 behave alike. Damage comes off the shield while any is left and always
          // comes off health, since health includes the shield. breakShield() fires on the hit that takes
          // the shield to 0 or below.
          if (shield > 0)
          {
            shield -= i;
            if (shield <= 0)
            {
              breakShield();
            }
          }
          health -= i;
        }
        if (health <= 0)
        {
          stage.playSoundWithPan((byte)RandomUtil.range(5, 10), posX, scale2);
          lastHitType = hitType;
          // Hit types 1 and 3 use death state 8. Others use state 7, and a critical one removes
          // the unit at once with a burst of three looping frames from 12 up.
          switch (hitType)
          {
          case 1: 
          case 3: 
            setState(8);
            break;
          default: 
            if (critical)
            {
              state = 7;
              handleDeath((byte)-1);
              int start = RandomUtil.range(0, 5);
              int[] frames = new int[3];
              int frame = start;
              for (int idx = 0; frame < start + 3; frame++) {
                frames[(idx++)] = (frame + 12);
              }
              Animation animation = new Animation(image2, frames);
              animation.loop = true;
              animation.setLife(RandomUtil.range(40, 50));
              animation.init((byte)0, posX, posY, 200, 700, zoom);
              stage.addEntity(animation);
              stage.gameView.hudManager.spawnTyped(stage, (byte)1, (byte)0, posX, posY + 1.0F, 300, 500, zoom, 6, 18, 0.95F, 0.0F, 0.0F, 0.9F);
            }
            else
            {
              setState(7);
            }
            break;
          }
          return true;
        }
        // A survived hit that is not critical and misses the roll only shows overlay 8, and only
        // for hitType 0. Otherwise the unit staggers for 10 frames with brief invulnerability.
        boolean bool = RandomUtil.range(0, 100) < dodgeChance;
        if ((!bool) && (!critical))
        {
          if (hitType == 0) {
            startOverlay(8, posX, posY);
          }
        }
        else
        {
          pauseTimer = 10.0F;
          if (shielded) {
            state = 21;
          } else {
            state = 22;
          }
          lastHitTime = System.currentTimeMillis();
          invulnerableTimer = 1.0F;
          step = 0;
          // settings[1] gates the extra hit effect placed up to 70% of attackRange above the unit.
          if (stage.settings[1])
          {
            int[] frames = { 3 };
            ShadowSprite shadow = new ShadowSprite(stage.messageSprite, frames);
            shadow.skipNearFloor = false;
            shadow.offsetY = RandomUtil.range(0, (int)(attackRange * 0.7D));
            shadow.rotation = RandomUtil.range(0, 360);
            shadow.setLife(8.0F);
            shadow.init((byte)1, posX, posY + 1.0F, 0, 0, zoom);
            stage.addEntity(shadow);
          }
        }
      }
      return false;
    }
    
    /**
     * Returning true lets steer move straight along the heading instead of using four-direction
     * steps.
     */
    protected boolean canSteer()
    {
      return false;
    }
    
    /**
     * Runs each frame in states 5/6. Step 0 calls onNewTarget. At attackFrame the hit lands once,
     * because canRetarget stays false until endAttack. At attackEndFrames[unitType] the swing ends,
     * even without a blocker.
     */
    public void updateAttack()
    {
      if (blockingUnit != null)
      {
        if (step == 0) {
          onNewTarget();
        } else if ((step == attackFrame) && (canRetarget)) {
            // Turns to face the blocker on the frame the hit lands.
            zoom = (posX > blockingUnit.posX ? 1.0F : -1.0F);
            canRetarget = false;
            attackBlocker();
          }
        if (posX > blockingUnit.posX) {
          zoom = 1.0F;
        } else {
          zoom = -1.0F;
        }
      }
      if (step == attackEndFrames[unitType]) {
        endAttack(attackInterval * speedMult);
      }
    }
    
    /**
     * Idles for duration ms, then re-aims at the base point and drops the target. canRetarget is
     * set again so the next swing can land.
     */
    protected void endAttack(float duration)
    {
      idleFor(duration);
      updateTargetPoint();
      targetUnit = null;
      canRetarget = true;
    }
    
    /**
     * dx and dy are position minus goal, so a positive dy puts the goal at smaller y and up comes
     * first. For example, dx -50 and dy 10 put right first and left last. The middle slots are
     * sidesteps chosen by preference when the unit is already moving along that axis, otherwise
     * lastDir and then its opposite.
     */
    protected void chooseDirections(float dx, float dy)
    {
      if (Math.abs(dy) > Math.abs(dx))
      {
        if (dy > 0.0F) {
          basePriority[0] = 0;
        } else if (dy < 0.0F) {
          basePriority[0] = 1;
        } else {
          basePriority[0] = lastDir;
        }
      }
      else if (dx > 0.0F) {
        basePriority[0] = 2;
      } else if (dx < 0.0F) {
        basePriority[0] = 3;
      } else {
        basePriority[0] = lastDir;
      }
      // last choice is the opposite of the first
      basePriority[3] = (byte)(basePriority[0] == 0 ? 1 : basePriority[0] == 1 ? 0 : basePriority[0] == 2 ? 3 : basePriority[0] == 3 ? 2 : basePriority[0]);
      if ((lastDir == basePriority[0]) || (lastDir == basePriority[3])) {
        switch (basePriority[0])
        {
        case 0: 
        case 1: 
          if (preferLeft)
          {
            basePriority[1] = 2;
            basePriority[2] = 3;
          }
          else
          {
            basePriority[1] = 3;
            basePriority[2] = 2;
          }
          break;
        case 2: 
        case 3: 
          if (preferUp)
          {
            basePriority[1] = 0;
            basePriority[2] = 1;
          }
          else
          {
            basePriority[1] = 1;
            basePriority[2] = 0;
          }
          break;
        }
      } else {
        basePriority[1] = lastDir;
        switch (lastDir)
        {
        case 0: 
          basePriority[2] = 1;
          break;
        case 1: 
          basePriority[2] = 0;
          break;
        case 2: 
          basePriority[2] = 3;
          break;
        case 3: 
          basePriority[2] = 2;
        }
      }
    }
    
    /**
     * Runs only when fully vulnerable. The damage skips the shield, and a kill uses death state 8.
     * For example, amount 20 gives 20 frames of panic and 10 ms of invulnerability, and the panic
     * also ends any stun.
     */
    public void panic(int amount)
    {
      if (invulnerableTimer == 0.0F)
      {
        state = 9;
        takeDamage(amount, (byte)0, (byte)3, false, (byte)5);
        invulnerableTimer = (amount * 0.5F);
        pauseTimer = amount;
        if (statusEffect == 1) {
          statusEffect = 0;
        }
      }
    }
    
    protected float attackBlocker()
    {
      if (!isRanged()) {
        // Route 2 when both face the same way, route 1 otherwise. takeDamage treats the two alike.
        blockingUnit.takeDamage(attackPower + bonusPower, zoom == blockingUnit.zoom ? (byte)2 : (byte)1, (byte)0, false, (byte)0);
      } else {
        onTouch(this);
      }
      return 0.0F;
    }
    
    public final void setAttackFrame(int frame)
    {
      attackFrame = frame;
    }
    
    /**
     * Health is capped at maxHealth, which includes the starting shield. The shield itself is not
     * restored.
     */
    public final void heal(int amount)
    {
      if (amount > 0)
      {
        health += amount;
        if (health > maxHealth) {
          health = maxHealth;
        }
      }
    }
    
    /**
     * A stun replaces any current effect and clears all bonuses. draw keeps delay at 1 until it
     * expires.
     */
    public void applyStun(float duration)
    {
      statusEffect = 1;
      statusStartTime = System.currentTimeMillis();
      statusDuration = duration;
      speedMult = 1.0F;
      bonusPower = 0;
      armorBonus = 0;
    }
    
    /**
     * Ignored while stunned or for bonus 0 or below. Starts a 10 s power buff that replaces other
     * bonuses and speeds tick to 1.0.
     */
    public final void applyBuffBonus(int bonus)
    {
      if ((statusEffect != 1) && (bonus > 0))
      {
        statusEffect = 4;
        statusStartTime = System.currentTimeMillis();
        bonusPower = bonus;
        speedMult = 1.0F;
        armorBonus = 0;
        statusDuration = 10000.0F;
        tick = 1.0F;
      }
    }
    
    /**
     * Ignored while stunned or for bonus 0 or below. Starts a 10 s armor buff that replaces other
     * bonuses.
     */
    public final void applyArmorBonus(int bonus)
    {
      if ((statusEffect != 1) && (bonus > 0))
      {
        statusEffect = 5;
        statusStartTime = System.currentTimeMillis();
        armorBonus = bonus;
        speedMult = 1.0F;
        bonusPower = 0;
        statusDuration = 10000.0F;
      }
    }
    
    public void resumeSteering()
    {
      if (shielded) {
        state = 3;
      } else {
        state = 4;
      }
    }
    
    /**
     * Deals damage only while statusEffect is 6. A kill sets state 7 and leaves removal to
     * handleDeath on later frames.
     */
    public final boolean applyPoison(int amount)
    {
      boolean poisoned = statusEffect == 6;
      if (poisoned && ((health -= amount) <= 0))
      {
        state = 7;
        step = 0;
      }
      return poisoned;
    }
    
    /**
     * A stuck unit re-aims at its base point and idles 1 s before steering again.
     */
    protected void timeSinceStop()
    {
      updateTargetPoint();
      idleFor(1000.0F);
    }
    
    @Override
    public void onMoveEnd()
    {
      invulnerableTimer = 0.0F;
      offsetY = 0.0F;
      velocity = 0.0F;
      boolean bool = true;
      int i = stage.entities.size();
      // Landing on any unit of either side bounces the unit again with half the box, unless the
      // box is already small, in which case it pauses boxW ms. For example, 40 by 200 becomes 20
      // by 100, then 10 by 50, then a 10 ms pause.
      for (int j = 0; j < i; j++)
      {
        Entity entity = (Entity)stage.entities.get(j);
        if (entity.getType() == 1)
        {
          Unit other = (Unit)entity;
          if ((other != this) && (!(other.hitMinX > hitMaxX)) && (!(other.hitMaxX < hitMinX)) && (!(other.rightEdge < leftEdge)) && (!(other.leftEdge > rightEdge)))
          {
            if ((boxH < 50) || (boxW < 15))
            {
              startPause(boxW);
              bool = false;
              break;
            }
            boxW = ((int)(boxW * 0.5F));
            boxH = ((int)(boxH * 0.5F));
            performAttack(0, (byte)0, (byte)0, boxW, boxH, (byte)0);
            bool = false;
            break;
          }
        }
      }
      // A clear landing from a large box bounces once more at a fifth of the size with 1 damage. A
      // box of 40 by 200 becomes 8 by 40, which is too small to bounce again.
      if ((bool) && ((boxH >= 50) || (boxW >= 15)))
      {
        boxW = ((int)(boxW * 0.2F));
        boxH = ((int)(boxH * 0.2F));
        performAttack(1, (byte)0, (byte)0, boxW, boxH, (byte)0);
      }
    }
    
    protected void resetTurnCounts()
    {
      steadyCount = 0;
      turnCount = 0;
    }
    
    protected void onNewTarget()
    {
    }
    
    @Override
    public final void updateScale()
    {
      // For example, scale2 0.8 gives hitRadius 22.4 from bodyWidth 28 and halfWidth 4 from
      // bodyHalfSize 5. The x extents follow posX on every call.
      if (cachedY != posY)
      {
        targetScale = (scale2 = scaleFor(posY));
        hitRadius = (bodyWidth * scale2);
        halfWidth = (bodyHalfSize * scale2);
        leftEdge = (posY - halfWidth);
        rightEdge = (posY + halfWidth);
      }
      hitMaxX = (posX + hitRadius);
      hitMinX = (posX - hitRadius);
    }
    
    /**
     * Steps become 2.5 times longer and spacing wider, while waits between swings become 2.5 times
     * shorter. Each call compounds.
     */
    public final void upgrade()
    {
      separation *= 2.5F;
      attackInterval /= 2.5F;
    }
    
    /**
     * Copies facing, state, step, position and scale into the renderer effect, and does nothing
     * when the unit has none.
     */
    public final void syncRenderer()
    {
      if (random != null)
      {
        random.rotation = zoom;
        random.sequence = state;
        random.frameTime = step;
        random.posX = posX;
        random.posY = posY;
        random.scaleX = (scale2 * size);
        random.scaleY = (scale2 * size);
      }
    }
    
    /**
     * Mode 0 holds the current position, and modes 1 and 2 pick base points by side. Inactive
     * units in mode 1 on stageType 1 go to the specialUnit's position instead. Recomputing the
     * candidates makes the next step head for the new point.
     */
    public final void updateTargetPoint()
    {
      if (active) {
        switch (targetMode)
        {
        case 0: 
          targetPoint.x = ((int)posX);
          targetPoint.y = ((int)posY);
          break;
        case 1: 
          targetPoint.x = ((int)GameLogic.leftX);
          targetPoint.y = ((int)GameLogic.leftY);
          break;
        case 2: 
          targetPoint.x = ((int)GameLogic.rightX);
          targetPoint.y = ((int)GameLogic.rightY);
        }
      } else {
        switch (targetMode)
        {
        case 0: 
          targetPoint.x = ((int)posX);
          targetPoint.y = ((int)posY);
          break;
        case 1: 
          if (GameLogic.stageType == 1)
          {
            targetPoint.x = ((int)stage.playerInfo.specialUnit.getX());
            targetPoint.y = ((int)stage.playerInfo.specialUnit.getY());
          }
          else
          {
            targetPoint.x = ((int)GameLogic.rightX);
            targetPoint.y = ((int)GameLogic.rightY);
          }
          break;
        case 2: 
          targetPoint.x = ((int)GameLogic.leftX);
          targetPoint.y = ((int)GameLogic.leftY);
        }
      }
      targetUnit = null;
      candidateDx = (this.posX - targetPoint.x);
      candidateDy = (this.posY - targetPoint.y);
    }
}
