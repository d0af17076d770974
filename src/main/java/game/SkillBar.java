/*
 * Keeps up to five skill slots whose cooldowns refill in update, draws their icons and costs, and
 * creates Bullet effects by skill type through spawnEffect. A skill fires at once through fire, or
 * as a burst armed by start that update releases every burstInterval ticks around origin with
 * random jitter. ready stays false while a burst runs, so a second start is ignored. The static
 * castAreaHit damages units of the other side inside a box, and launch and spawnBullet create
 * single shots for units. initLevels must run after the slots are filled and before update, draw
 * or isSkillReady, since it creates the level arrays.
 */
package game;

import android.graphics.Point;

import com.common.util.RandomUtil;
import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.GameSurfaceView;
import com.belvira.GameManager;
import com.belvira.GameView;

import app.sprite.Bullet;
import app.sprite.MoveSprite;

import javax.microedition.khronos.opengles.GL10;

public final class SkillBar
{
	/**
	 * Burst spawn centre; jitter gives the largest random offset on each axis, with zero meaning
	 * none.
	 */
	public Point origin;
	public Point jitter;
	/**
	 * Added to each icon's position in draw.
	 */
	public float offsetX;
	public float offsetY;
	
	/**
	 * False from start until update sees the burst finished.
	 */
	private boolean ready;
	/**
	 * Passed to spawnEffect as its ally flag for burst shots.
	 */
	private boolean autoFire;
			
	private byte skillType;		
	private int[] skillIds;
	private int skillCount;

	/**
	 * Holds the side argument of start, which reaches setAim on each burst shot.
	 */
	private int burstCount;
	private int burstLimit;
	private int burstFired;
	private int burstInterval;
	private int tickCounter;
	
	private float aimX;
	private float aimY;
	
	/**
	 * Per-slot cooldowns: currentLevels fills toward maxLevels, and levelRatios is their quotient
	 * from 0 to 1, used for readiness and icon scale.
	 */
	private float[] maxLevels;
	private float[] levelRatios;
	private float[] currentLevels;
	
	private GameManager game;

	public SkillBar(GameManager gm)
	{
		game = gm;
		skillType = 0;		
		burstLimit = 0;
		burstFired = 0;
		burstInterval = 0;
		tickCounter = 0;
		origin = new Point();
		jitter = new Point();
		ready = true;		
		skillIds = new int[5];
		skillCount = 0;
	}
	
	/**
	 * The first flag is stored as skipBosses on the effect and the second picks the side; callers
	 * pass them in differing orders.
	 */
	private void spawnEffect(boolean manualTrigger, boolean ally, byte type, int side, int originX, int originY)
	{
		Bullet effect = null;
		// The side argument reaches setAim as its third value; launch passes a power there and
		// fireCharge passes 10000. Types without a case, such as 6, create nothing.
		switch (type)
		{
			case 0:
			case 5:
				effect = new Bullet(ally, 0, game.effectSprites[0]);
				if (ally)
				{
					effect.velocity = 90;
					effect.setMotion(20, -16, 16);
				}
				else
					effect.setMotion(20, +16, 16);
				effect.timer = 48;
				effect.setParticleType((byte) 0);
				// Types 0 and 5 chain a second Bullet through nextEnemy that carries the aim, a
				// camera effect of strength 4 and a burst of 200, while the first carries the
				// motion.
				Bullet effect0 = new Bullet(ally, 1, game.effectSprites[0]);
				effect0.skipBosses = manualTrigger;
				effect0.warmup = 1;
				effect0.setCameraEffect(game.gameView.camera, 0, 4.0f);
				effect0.setAim(aimX, aimY, side);
				effect0.setParticleType((byte) 2);
				effect0.setBurst(200);
				effect0.timer = 16 + 6;
				effect0.kind = type;
				effect.nextEnemy = effect0;				
				effect.setOrigin(originX, originY);
				break;
			case 1:
				effect = new Bullet(ally, 2, game.effectSprites[0]);
				effect.setAim(aimX, aimY, side);
				effect.maxKills = 1;
				effect.setParticleType((byte) 2);
				effect.timer = 16 + 4;
				effect.setBurst(70);
				effect.setOrigin(originX, originY);
				break;
			case 2:
				effect = new Bullet(ally, 3, game.effectSprites[0]);
				effect.setMotion(20, 0, 14);
				effect.timer = 16 + 30;
				effect0 = new Bullet(ally, 4, game.effectSprites[0]);
				effect0.skipBosses = manualTrigger;
				effect0.warmup = 1;
				effect0.setAim(aimX, aimY, side);
				effect0.timer = 16 + 31;
				effect0.kind = type;
				effect.nextEnemy = effect0;				
				effect.setOrigin(originX, originY);
				break;
			case 3:
				effect = new Bullet(ally, 5, game.effectSprites[0]);
				effect.setCameraEffect(game.gameView.camera, 1, 75);
				effect.setAim(aimX, aimY, side);
				// Type 3 ignores originX and starts at the field edge of its side, x 0 for allies
				// and 2000 otherwise.
				if (ally)
				{
					effect.zoom = 1;
					effect.setMotion(100, -20, 0);
					effect.setOrigin(0, originY);
				}
				else
				{
					effect.zoom = -1;
					effect.setMotion(100, +20, 0);
					effect.setOrigin(2000, originY);
				}
				break;
			case 4:
				effect = new Bullet(ally, 6, game.effectSprites[0]);
				effect.setAim(aimX, aimY, side);
				effect.maxKills = 1;
				effect.setOffsetY(240);
				effect.timer = 17;
				// Launch speed and spread depend on how far the origin is from the field edges
				int minX;
				int shiftX;
				float speedX;
				float speedY;
				// Example for an ally at originX 1000: shiftX = 2000 - 1000 / 20 = 1950 (integer
				// division), speedX = 1000 * -(1.85 + 0.833) * 0.0003 - 0.05 ≈ -0.855, speedY =
				// -0.45, arc (int) (20 + 42.75) = 62, and x is nextInt(-60, 140) + 1950. The other
				// side mirrors the signs.
				if (ally)
				{
					minX = -60;
					shiftX = 2000 - (2000 - originX) / 20;
					speedX = (2000 - originX) * -(1.85f + originX / 1200.0f) * 0.0003f - 0.05f;
					speedY = -0.15f - (2000 - originX) * 0.0003f;
				}
				else
				{
					minX = -140;
					shiftX = -originX / 20;
					speedX = originX * (1.85f + (2000 - originX) / 1200.0f) * 0.0003f + 0.05f;
					speedY = -0.15f - originX * 0.0003f;
				}
				effect.setArc((int) (20.0f + 50.0f * Math.abs(speedX)), speedX, speedY);
				effect.setOrigin(RandomUtil.nextInt(minX, minX + 200) + shiftX, RandomUtil.nextInt(0, 80) + 290);
				break;
			case 7:
				effect = new Bullet(ally, 13, game.effectSprites[0]);
				// Types 7 to 9 are placed at the fixed point (400, 240) whatever origin is given.
				effect.reset();
				effect.setOrigin(400.0f, 240.0f);
				break;
			case 8:
				effect = new Bullet(ally, 14, game.effectSprites[0]);
				effect.timer = 16 + 5;
				effect.reset();
				effect.setOrigin(400.0f, 240.0f);
				break;
			case 9:
				effect = new Bullet(ally, 15, game.effectSprites[0]);
				effect.reset();
				effect.setOrigin(400.0f, 240.0f);
				break;
			case 10:
				effect = new Bullet(ally, 2, game.bossAnimations[1]);
				effect.setCameraEffect(game.gameView.camera, 1, 80);
				effect.setAim(aimX, aimY, side);
				effect.offsetY = 200;
				effect.timer = 1;
				MoveSprite mover = new MoveSprite();
				mover.speed = 0.99f;
				effect.attachMover(mover);
				if (ally)
				{
					mover.setPosition(2000, effect.offsetY);
					mover.setBezier(1000, 0, 0, effect.offsetY + 200, 0.01f);					
					effect.zoom = 1;
					effect.setOrigin(2000, originY);
				}
				else
				{
					mover.setPosition(0, effect.offsetY);
					mover.setBezier(1000, 0, 1600, effect.offsetY + 200, 0.01f);
					effect.zoom = -1;
					// Replaces the earlier setPosition, so the non-ally mover starts at originX.
					mover.setPosition(originX, effect.offsetY);
					effect.setOrigin(0, originY);
				}
				break;
		}
		if (effect != null)
		{
			// kind holds the type while addEntity runs; for types 2 and 5 it is then set to -1,
			// while their chained effect keeps kind equal to the type.
			effect.skipBosses = manualTrigger;
			effect.kind = type;
			effect.anchor = null;
			game.addEntity(effect);
			if (effect.kind == 5 || effect.kind == 2)
				effect.kind = -1;
		}
	}

	/**
	 * Visits the entity count taken on entry, skipping non-units, units in state 7 or 8, states 21
	 * to 24 when effect is 2, and units whose isActive equals realPower, so only the other side is
	 * hit. The box spans x from ox to ox + range and y from oy - 0.3 height to oy + 0.35 height;
	 * for oy 300 and height 100 that is 270 to 335. Ranged units are touched instead and do not
	 * count.
	 */
	public static boolean castAreaHit(GameManager game, Unit source, float ox, float oy, float height, float range, int power,
			int maxHits, byte bonus, boolean realPower, byte effect, byte element)
	{
		int size = game.entities.size();
		int count = 0;
		boolean hit = false;
		int i = 0;
		for (i = 0; i < size; ++ i)
		{
			Entity entity = (Entity) game.entities.get(i);
			if (entity.getType() != 1)
				continue;
			Unit unit = (Unit) entity;
			switch (unit.state)
			{
				case 21:
				case 22:
				case 23:
				case 24:
					if (effect == 2)
						continue;
			}
			switch (unit.state)
			{
				case 7:
				case 8:
					continue;					
			}
			if (unit.isActive() == realPower)
				continue;
			if (entity.getX() > ox + range || entity.getX() < ox || entity.getY() < oy - 0.3f * height || entity.getY() > oy + 0.35f * height)
				continue;
			if (unit.isRanged())
			{
				unit.onTouch(source);
				continue;
			}
			unit.performAttack(power, bonus, effect, 200, 700, element);
			hit = true;
			// count is checked after incrementing, so a maxHits of zero or below never stops the
			// loop; otherwise it returns true at the cap.
			count += 1;
			if (count == maxHits)
				return true;
		}
		return hit;
	}
	
	/**
	 * Returns the first matching slot or -1; callers index arrays with the result unchecked, so
	 * the id must be present. Unfilled slots hold 0.
	 */
	private int indexOfSkill(int id)
	{
		for (int i = 0; i < skillIds.length; ++ i)
			if (skillIds[i] == id)
				return i;
		return -1;
	}
	
	public final void initLevels()
	{
		// Cloning the zero array gives three distinct arrays. Each slot starts fully charged at
		// spellCost column 8, but levelRatios stays 0 until the first update.
		currentLevels = new float[5];
		maxLevels = currentLevels.clone();
		levelRatios = currentLevels.clone();			
		for (int i = 0; i < 5; ++ i)
		{
			float reload = game.spellCost[skillIds[i]][8];
			currentLevels[i] = reload;
			maxLevels[i] = reload;
		}		
	}
	
	public final void draw(GL10 gl, AnimatedSprite layer)
	{		
		// Icons sit 63 apart and scale by their cooldown ratio; an icon is drawn at half
		// brightness while charging or when playerResource2 is below its cost in spellCost column
		// 9.
		int size = skillIds.length;
		layer.setSequence(6);
		for (int i = 0; i < size; ++ i)
		{
			layer.setFrame(skillIds[i]);
			layer.setScale(levelRatios[i], levelRatios[i]);
			layer.setOffset(i * 63 + offsetX, offsetY);
			if (game.playerInfo.playerResource2 < game.spellCost[skillIds[i]][9] || levelRatios[i] < 1.0f)
				layer.drawBuffered(gl, 0.5f, 0.5f, 0.5f, 1, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
			else
				layer.drawBuffered(gl, 1, 1, 1, 1, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
		}
		layer.setScale(1, 1);
		GameSurfaceView.flushQuads(gl, layer.getTexture());
		layer.setSequence(7);
		// Slots holding id 12 get no frame and no cost digits; these passes omit offsetX, and
		// their quads are flushed together at the end.
		for (int i = 0; i < size; ++ i)
		{
			if (skillIds[i] == 12)
				continue;
			layer.setFrame(0);
			layer.setOffset(i * 63, offsetY);
			layer.appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
		}
		layer.setSequence(9);
		for (int i = 0; i < size; ++ i)
			if (skillIds[i] != 12)
				GameView.drawIntegerAligned(gl, layer, game.spellCost[skillIds[i]][9], i * 63 + 20, offsetY, 13, -1);
		GameSurfaceView.flushQuads(gl, layer.getTexture());
	}
	
	public final void fireCharge(boolean manualTrigger)
	{
		// Spawns type 10 at origin (0, 330) with skipBosses false and manualTrigger as the ally
		// flag.
		spawnEffect(false, manualTrigger, (byte) 10, 10000, 0, 330);
	}
	
	public final boolean isSkillReady(byte type)
	{
		// False while a burst runs, even when the slot is charged.
		return ready && levelRatios[indexOfSkill(type)] >= 1.0f;
	}
	
	public final void fire(byte type, boolean manualTrigger)
	{
		// Uses the aim stored by the last start or launch, and restarts the slot's cooldown.
		spawnEffect(true, manualTrigger, type, 0, 0, 0);
		currentLevels[indexOfSkill(type)] = 0.0f;
	}
	
	public final void start(byte type, int count, int interval, float px, float py, int side, boolean manualTrigger)
	{
		// A burst already running makes this a no-op and leaves the cooldown untouched.
		if (!ready)
			return;
		ready = false;
		skillType = type;
		autoFire = manualTrigger;
		burstCount = side;
		burstLimit = count;		
		// An interval of zero becomes one, so the modulo in update never divides by zero. Example:
		// count 3 and interval 10 spawn on ticks 10, 20 and 30.
		burstInterval = interval == 0 ? 1 : interval;
		tickCounter = 0;
		burstFired = 0;
		aimX = px;
		aimY = py;		
		currentLevels[indexOfSkill(type)] = 0.0f;
	}
	
	public final void launch(byte type, int power, int ox, int oy, int dx, int dy, boolean manualTrigger)
	{
		// Stores the destination as the shared aim, which later calls to fire also use; power
		// travels in the side slot.
		aimX = dx;
		aimY = dy;
		spawnEffect(false, manualTrigger, type, power, ox, oy);
	}
	
	public final void update(float delta)
	{
		for (int i = 0; i < 5; ++ i)
		{
			// Each slot grows by delta up to its maximum; a maximum of zero counts as fully
			// charged, avoiding a division by zero.
			if (currentLevels[i] < maxLevels[i])
				currentLevels[i] += delta;
			else
				currentLevels[i] = maxLevels[i];
			if (maxLevels[i] == 0.0f)
				levelRatios[i] = 1.0f;
			else
				levelRatios[i] = currentLevels[i] / maxLevels[i];
		}
		// With burstLimit 0 from the constructor, every update outside a burst keeps ready true.
		if (burstFired < burstLimit)
		{
			tickCounter += 1;			
			if (tickCounter % burstInterval == 0)
			{
				ready = false;
				burstFired += 1;
				// Each axis takes its own offset from nextInt(-jitter, jitter).
				int tempX = origin.x + (jitter.x > 0 ? RandomUtil.nextInt(-jitter.x, jitter.x) : 0);
				int tempY = origin.y + (jitter.y > 0 ? RandomUtil.nextInt(-jitter.y, jitter.y) : 0);
				spawnEffect(true, autoFire, skillType, burstCount, tempX, tempY);				
			}
		}
		else
			ready = true;
	}
	
	public final void addSkill(int type)
	{
		// Additions beyond five slots are dropped.
		if (skillCount == 5)
			return;
		skillIds[skillCount] = type;
		skillCount += 1;
	}
	
	public final void spawnBullet(GameManager game, int power, float px, float py, float targetX, boolean realPower)
	{		
		// Example: px 500 and targetX 300 give temp 200, arc speeds -0.56 and -0.08, and an origin
		// 40 units toward the target at x 460. The game argument shadows the field.
		Bullet effect = new Bullet(realPower, 6, game.effectSprites[0]);
		effect.maxKills = 1;
		effect.setAim(aimX, aimY, power);
		effect.setOffsetY(18);
		effect.timer = 17;
		float temp = px - targetX;
		effect.setArc(50, -temp * .0028f, -Math.abs(temp) * 0.0004f);
		temp = -Math.signum(temp);
		effect.setOrigin(px + temp * 40, py);
		effect.kind = 4;
		game.addEntity(effect);
	}

	public final int getSkillId(int index)
	{
		return skillIds[index];
	}
	
	public final void clearSkills()	
	{
		// Only the count resets; old ids stay in skillIds and are still drawn until addSkill
		// overwrites them.
		skillCount = 0;
	}
	
	public final void resetBurst()
	{
		// Marks the burst finished, so the next update sets ready again and spawns nothing more.
		burstFired = burstLimit;
	}
}
