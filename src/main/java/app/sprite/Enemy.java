/*
 * Runs one attack or projectile sprite from launch to removal. A motion setter (setMotion, setArc,
 * attachMover or reset) picks the move mode. setOrigin then places the sprite, fires its sound,
 * camera, particle and burst triggers, and enables draw. Each draw spends warmup, then one timer
 * frame, moves the sprite, follows any anchor, syncs its particle transform and tests opposing
 * live Units in the entity list for hits chosen by kind. When timer runs out, kill ends the sprite
 * and may launch nextEnemy into the list; render draws the current frame rotated by velocity.
 */
package app.sprite;

import com.core.util.RandomUtil;
import app.model.Transform;
import game.Camera;
import game.EffectManager;
import game.Entity;
import game.Sprite;
import game.Unit;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Moving sprite that hits Units whose isActive differs from ownSide. As a MoveListener, an
 * attached MoveSprite can drive posX and offsetY.
 */
public class Enemy extends game.Sprite implements MoveListener {

	private boolean ownSide;
	public Sprite anchor;
	/**
	 * Selects the hit behaviour in draw. The default -1 matches no case in either switch, so such
	 * a sprite never hits.
	 */
	public byte kind = -1;
	/**
	 * Draws and renders that are skipped before the sprite acts; each draw uses up one.
	 */
	public int warmup = 0;

	protected int sequence;
	protected float scale;
	/**
	 * Frames left before draw kills the sprite. Modes 3 and 5 undo the per-draw decrement.
	 */
	public int timer;
	protected boolean loopAnimation = true;

	private Camera camera;
	private int cameraMode;
	private float cameraValue;
	private Transform transform;
	private int moveMode;
	/**
	 * Set only by setOrigin; until then draw does nothing.
	 */
	private boolean launched = false;

	private float velX = 0.0F;
	private float velY = 0.0F;
	/**
	 * Per-frame acceleration used only by the arc mode, applied times 35.
	 */
	private float gravity;

	private byte effectType;
	private byte effectVariant;
	private boolean effectEnabled;
	private int effectMinVel;
	private int effectMaxVel;

	private float rangeX = 50.0F;
	private float rangeY = 30.0F;
	private int power;

	/**
	 * Hits landed so far over the sprite's life; the hit loop stops once this reaches maxKills.
	 */
	private int killCount = 0;
	public boolean skipBosses = false;
	public int maxKills = 1000;
	/**
	 * Launched where this sprite is when it is killed.
	 */
	public Enemy nextEnemy;
	/**
	 * -1 plays nothing at launch. Id 17 plays without the positional pan; other ids are panned by
	 * x.
	 */
	public int soundId;

	private byte particleType = -1;
	private MoveSprite mover;

	/**
	 * ally becomes ownSide. image2 starts null, so an image must be assigned before render, which
	 * reads its frame counts. moveMode 0 has no movement case, so only the timer countdown
	 * applies.
	 */
	public Enemy (boolean ally, int sequence)
	{
		super((byte)3);
		image2 = null;
		ownSide = ally;
		zoom = 1.0F;
		this.sequence = sequence;
		soundId = -1;
		moveMode = 0;
	}

	public final void setParticleType (byte type)
	{
		particleType = type;
	}

	@Override
	public final void onMove (float x, float y)
	{
		offsetY = y;
		posX = x;
	}

	/**
	 * Sets the hit window and damage. step returns to 0 so that the step-1 check of kinds 0, 1 and
	 * 2 fires again once the animation reaches frame 1.
	 */
	public final void setAim (float rangeX, float rangeY, int power)
	{
		this.rangeX = rangeX;
		this.rangeY = rangeY;
		step = 0;
		this.power = power;
	}

	/**
	 * Enables a hudManager burst at launch, with velocities from minVel up to 700.
	 */
	public final void setBurst (int minVel)
	{
		effectEnabled = true;
		effectVariant = 0;
		effectType = 0;
		effectMinVel = minVel;
		effectMaxVel = 700;
	}

	/**
	 * draw scales both velocities and gravity by 35 each frame. For example, vy -0.2 gains 0.0343
	 * per frame and turns downward on the sixth frame. The arc only moves while offsetY is above
	 * 0, so the sprite needs a starting height.
	 */
	public final void setArc (int frames, float vx, float vy)
	{
		moveMode = 4;
		timer = frames;
		gravity = 0.00098F;
		velX = vx;
		velY = vy;
	}

	/**
	 * Must precede setOrigin. setOrigin backs the start off by timer × velocity so the sprite arrives after
	 * frames calls. For example, 10 frames with vx 3 and vy 2 starts 30 back and 20 up.
	 */
	public final void setMotion (int frames, int vx, int vy)
	{
		moveMode = 2;
		timer = frames;
		velX = vx;
		velY = vy;
	}

	public final void attachMover (MoveSprite mover)
	{
		this.mover = mover;
		mover.listener = this;
		// Mode 5 cancels the timer countdown, so only onMoveEnd ends it. timer must already
		// be above 0, or the first draw kills it.
		moveMode = 5;
	}

	/**
	 * Mode 0 shakes the camera at launch, scaled by the sprite's scale. Mode 1 makes the camera
	 * follow this sprite with value. Other modes do nothing.
	 */
	public final void setCameraEffect(Camera camera, int mode, float value)
	{
		this.camera = camera;
		cameraMode = mode;
		cameraValue = value;
	}

	/**
	 * Spawns nextEnemy at this position. Its setOrigin fires its own sound, effect and camera triggers.
	 */
	public final void kill (ArrayList list)
	{
		kill();
		// Removes the particle transform and drops the mover, so neither keeps running after the
		// sprite.
		if (transform != null) {
			stage.gameView.sceneRenderer.removeParticle(transform);
		}
		if (mover != null) {
			mover = null;
		}
		if (nextEnemy != null) {
			// nextEnemy gets posX and posY but not the height held in offsetY.
			nextEnemy.setOrigin(posX, posY);
			list.add(nextEnemy);
		}
	}

	@Override
	public final void draw (ArrayList list, float dt)
	{
		if (!launched) {
			return;
		}

		if (warmup > 0) {
			warmup--;
			return;
		}

		// Each draw spends one timer frame before moving.
		if (timer > 0) {
			timer--;
			switch (moveMode) {
				case 2: {
					posX += velX;
					offsetY -= velY;
					break;
				}
				// Mode 3 holds the timer while anchored and ends the sprite once anchor is null.
				case 3: {
					if (anchor == null) {
						kill(list);
					}
					else {
						timer++;
					}
					break;
				}
				case 4: {
					// Arc: apply gravity, move by 35 times velocity, and store the travel angle in
					// degrees in velocity for render's rotation. The height is clamped at 0, after
					// which the sprite stays put while timer runs down.
					if (offsetY > 0.0F) {
						velY += (gravity * 35.0F);
						float prevX = posX;
						float prevY = offsetY;
						posX += 35.0F * velX;
						offsetY -= 35.0F * velY;
						float dx = posX - prevX;
						velocity = (float)(Math.atan2(-(offsetY - prevY), dx) * 57.29577951308232D);
						offsetY = offsetY < 0.0F ? 0.0F : offsetY;
					}
					break;
				}
				case 5: {
					timer++;
					break;
				}
			}

			// An anchored sprite sits at its anchor, 1 lower in y. For kind 11 the anchor must be
			// a Unit: it is poisoned each frame, and the sprite ends when the poison is refused or
			// the unit is in state 7.
			if (anchor != null) {
				posX = anchor.getX();
				posY = anchor.getY() + 1.0F;
				if (kind == 11) {
					Unit unit = (Unit)anchor;
					if (!unit.applyPoison(power) || unit.state == 7) {
						kill(list);
					}
				}
			}

			// The mover's onMove overwrites posX and offsetY here, after the anchor step, so the
			// mover's position takes precedence.
			if (mover != null) {
				mover.step();
			}

			// Keeps the renderer particle at the drawn spot, which is posY minus the height.
			if (transform != null) {
				transform.x = posX;
				transform.y = posY - offsetY;
				transform.scaleX = scale;
				transform.scaleY = scale;
			}

			// Kind 4 switches sequence 6 to 7 on landing and then, like kinds 6, 7, 11 and 12,
			// skips the hit test. Kind 10 sprays an effect every frame and then tests hits.
			switch (kind) {
				case 4: {
					if (offsetY <= 0.0F && sequence == 6) {
						sequence = 7;
					}
					if (sequence != 7) {
						break;
					}
				}
				case 6:
				case 7:
				case 11:
				case 12: {
					return;
				}
				case 10: {
					int life = RandomUtil.range(950, 1400);
					int count = RandomUtil.range(2, 6);
					int spread = RandomUtil.range(15, 20);
					float baseSpeed = RandomUtil.range(100, 300) * 0.003F;
					EffectManager.spawnEffect(stage, stage.messageSprite, (byte)3, count, spread, offsetY, posX - zoom * 250.0F, posY, life, 20, -70.0F * zoom, baseSpeed, 0.75F);
				}
			}

			// size is read once, so a nextEnemy that kill adds during the loop is not tested this
			// frame.
			int size = list.size();
			for (int i = 0; i < size && killCount < maxKills; i++) {
				Entity actor = (Entity)list.get(i);
				// Skips entities that are not Units, units whose isActive equals ownSide, units in
				// state 7 or 8, and bosses when skipBosses is set.
				if (actor.getType() != 1) {
					continue;
				}
				Unit unit = (Unit)actor;
				if (unit.isActive() == ownSide || unit.state == 7 || unit.state == 8 || skipBosses && unit.isBoss) {
					continue;
				}

				// True when the sign of the unit's zoom agrees with whether this sprite lies to
				// its right, e.g. zoom 1, posX 120 and unit x 100. It picks the direction byte
				// passed to takeDamage.
				boolean sameSide = unit.zoom > 0.0F == (posX - unit.getX() > 0.0F);
				switch (kind) {
					case 0:
					case 5: {
						if (step != 1) {
							break;
						}
						// Hit window: within 50 × scale2 vertically, and within rangeX × scale2
						// plus the unit's hit radius horizontally. For example, rangeX 50, scale2
						// 1 and radius 10 reach 60.
						boolean nearY = Math.abs(posY - unit.getY()) < 50.0F * scale2;
						boolean nearX = Math.abs(posX - unit.getX()) <= rangeX * scale2 + unit.getHitRadius();
						if (!nearY || !nearX) {
							break;
						}
						killCount++;
						unit.takeDamage(power, sameSide ? (byte)2 : (byte)1, (byte)1, false, (byte)4);
						break;
					}
					case 1: {
						if (step != 1) {
							break;
						}
						boolean nearY = Math.abs(posY - unit.getY()) < 50.0F * scale2;
						boolean nearX = Math.abs(posX - unit.getX()) <= rangeX * scale2 + unit.getHitRadius();
						if (!nearY || !nearX) {
							break;
						}
						killCount++;
						// Kind 1 applies panic with power instead of damage.
						unit.panic(power);
						break;
					}
					case 2: {
						if (step != 1) {
							break;
						}
						boolean nearY = Math.abs(posY - unit.getY()) < 50.0F * scale2;
						boolean nearX = Math.abs(posX - unit.getX()) <= rangeX * scale2 + unit.getHitRadius();
						if (!nearY || !nearX) {
							break;
						}
						killCount++;
						// Kind 2 stuns for 2000 when takeDamage returns false.
						if (!unit.takeDamage(power, sameSide ? (byte)2 : (byte)1, (byte)2, false, (byte)6)) {
							unit.applyStun(2000.0F);
						}
						break;
					}
					// Kind 3 has no step check, so it can hit again on every draw until maxKills.
					// Ranged units take 0 damage.
					case 3: {
						boolean nearY = Math.abs(posY - unit.getY()) < 50.0F * scale2;
						boolean nearX = Math.abs(posX - unit.getX()) <= rangeX * scale2 + unit.getHitRadius();
						if (!nearY || !nearX) {
							break;
						}
						killCount++;
						if (stage.settings[1]) {
							stage.gameView.hudManager.spawn(stage, (byte)1, (byte)0, posX, posY - 5.0F, 400, 600, zoom, 0.9F);
						}
						if (unit.isRanged()) {
							unit.takeDamage(0, sameSide ? (byte)1 : (byte)2, (byte)0, true, (byte)0);
						}
						else {
							unit.takeDamage(power, sameSide ? (byte)1 : (byte)2, (byte)0, true, (byte)0);
						}
						break;
					}
					case 4: {
						boolean nearY = Math.abs(posY - unit.getY()) < 50.0F * scale2;
						boolean nearX = Math.abs(posX - unit.getX()) <= rangeX * scale2 + unit.getHitRadius();
						// Kind 4 also needs its height below the unit's attack range, and it kills
						// itself after the hit.
						if (nearY && nearX && offsetY < unit.getAttackRange()) {
							killCount++;
							if (unit.isRanged()) {
								unit.takeDamage(0, sameSide ? (byte)2 : (byte)1, (byte)0, false, (byte)3);
							}
							else {
								unit.takeDamage(power, sameSide ? (byte)2 : (byte)1, (byte)0, false, (byte)3);
							}
							this.kill(list);
							if (stage.settings[1] && unit.unitType != -1) {
								// With settings[1] on and a unitType set, spawns a ShadowSprite
								// with random height and rotation and a life of 8.
								int[] frames = new int[]{3};
								ShadowSprite shadow = new ShadowSprite(stage.messageSprite, frames);
								shadow.skipNearFloor = false;
								shadow.offsetY = (RandomUtil.range(0, 5));
								shadow.rotation = (RandomUtil.range(0, 360));
								shadow.setLife(8.0F);
								shadow.init((byte)1, posX, posY + 1.0F, 0, 0, zoom);
								stage.addEntity(shadow);
							}
						}
						break;
					}
					case 10: {
						boolean nearY = Math.abs(posY - unit.getY()) < 100.0F * scale2;
						// Kind 10 tests a wider window centred at posX minus 250 × zoom, where its
						// effect is spawned.
						boolean nearX = Math.abs(posX - zoom * 250.0F - unit.getX()) <= 110.0F * scale2 + unit.getHitRadius();
						if (nearY && nearX) {
							killCount++;
							if (stage.settings[1]) {
								int life = RandomUtil.range(400, 600);
								int count = RandomUtil.range(2, 6);
								int spread = RandomUtil.range(15, 20);
								float baseSpeed = RandomUtil.range(250, 500) * 0.001F;
								EffectManager.spawnEffect(stage, stage.messageSprite, (byte)0, count, spread, 5.0F, posX - zoom * 250.0F, posY, life, 700, 1.0F, baseSpeed, 0.01F);
							}
							// A random draw above 40 selects status byte 1 instead of 0.
							boolean abnormal = RandomUtil.range(0, 100) > 40;
							unit.takeDamage(power, sameSide ? (byte)1 : (byte)2, abnormal ? (byte)1 : (byte)0, true, (byte)0);
						}
						break;
					}
				}
			}
		}
		else {
			// timer reaching 0 removes the sprite. onMoveEnd forces this on the next draw.
			kill(list);
		}
	}

	@Override
	public void render (GL10 gl, Camera camera, float dt)
	{
		if (warmup > 0) {
			return;
		}

		// The animation loops while loopAnimation is set. Otherwise it stops on the last frame.
		if (loopAnimation || step <= image2.getFrameCount(sequence) - 2) {
			tickAnim();
		}

		// Draws only within -100 to 900 of the camera's x, wrapping step to the sequence length
		// first.
		if (posX - camera.viewX > -100.0F && posX - camera.viewX < 900.0F) {
			step %= image2.getFrameCount(sequence);
			// The x scale carries zoom and the y scale does not. velocity holds the arc's travel
			// angle and sets the rotation.
			image2.setScale(zoom * scale, 1.0F * scale);
			image2.drawRotated(gl, posX - camera.viewX, posY - camera.viewY - offsetY, sequence, step, velocity);
		}

		// A landed kind 4 also draws sequence 9, unrotated, at the same spot.
		if (kind == 4 && offsetY <= 0.0F) {
			image2.drawRotated(gl, posX - camera.viewX, posY - camera.viewY - offsetY, 9, step, 0.0F);
		}
	}

	/**
	 * Mode 1 has no movement case, so the sprite stays for 60 draws and is then killed.
	 */
	public final void reset ()
	{
		moveMode = 1;
		loopAnimation = true;
		timer = 60;
	}

	public final void setOrigin (float x, float y)
	{
		switch (moveMode) {
			case 2: {
				setPosition(x, y);
				posX = x + timer * -velX;
				offsetY = -(timer * -velY);
				break;
			}
			case 4: {
				setPosition(x, y);
				break;
			}
			default: {
				setPosition(x, y);
			}
		}

		// Freezes scale2 at launch into scale, which sizes the image, the particle, the shake and
		// the sound pan.
		scale = scale2;
		if (camera != null) {
			switch (cameraMode) {
				case 0:
					camera.shake(1.5F * scale, 4.0F);
					break;
				case 1:
					camera.follow(this, cameraValue);
			}
		}

		// particleType -1 means no particle.
		if (particleType >= 0) {
			transform = stage.gameView.sceneRenderer.addParticle(particleType);
		}

		if (soundId >= 0) {
			// Sound id 17 is played without pan.
			if (soundId == 17) {
				stage.playSound((byte)soundId);
			}
			else {
				stage.playSoundWithPan((byte)soundId, x, scale);
			}
		}

		if (effectEnabled) {
			stage.gameView.hudManager.spawn(stage, effectType, effectVariant, x, y - 5.0F, effectMinVel, effectMaxVel, zoom, 0.95F);
		}
		// Only from here on does draw act.
		launched = true;
	}

	@Override
	public final void onMoveEnd ()
	{
		timer = 0;
	}

	@Override
	public final float getScale ()
	{
		return scale;
	}
}
