/*
 * Runs a combat unit whose three proc slots roll on each new target to arm one-shot modifiers. The
 * slots are read from params as pairs of trigger type and hit chance, and the modifiers are
 * preparing, charging, dashing, pendingEffect and pauseTicks, which attackBlocker, endAttack and
 * takeDamage then use up. Types 0 to 10 strike the blocker or sweep an area through
 * SkillBar.castAreaHit, while types 11 to 15 shoot. For types below 11 near a target above 5000
 * max health, chooseDirections swaps the steering priority for one of eight fixed direction
 * orders. anchor must run before sightRange and engageRange, zeroed by the constructor, size any
 * attack or steering square.
 */
package game;

import com.common.util.RandomUtil;
import com.qualeren.lib_v1.SpriteSheet;

public final class GunnerUnit extends Unit
{
	// Orders of movement directions used to steer around a large target
	private static final byte[][] routeTables = {
		{1, 2, 0, 3},
		{1, 3, 0, 2},
		{3, 0, 2, 1},
		{2, 0, 3, 1},
		{3, 1, 2, 0},
		{2, 1, 3, 0},
		{0, 2, 1, 3},
		{0, 3, 1, 2}};

	/**
	 * Half-size of the square around the target inside which the route tables take over steering,
	 * recomputed by canSteer as engageRange times scale2.
	 */
	private float attackPower2;

	/**
	 * Holds unitLv, not the tier given to the superclass; anchor uses it as the first index into
	 * stage.unitStats.
	 */
	private int tier;
	private boolean engaged;

	/**
	 * Parallel to hitChances, so slot i fires trigger triggerTypes[i] with base chance
	 * hitChances[i]. The type is also the one-based row into skillRateConfig, so a rolled slot
	 * must hold at least 1.
	 */
	private byte[] triggerTypes;
	private int[] hitChances;

	/**
	 * Flipped each time chooseDirections finds the unit outside the attackPower2 square, so
	 * successive approaches alternate between the two sets of route tables.
	 */
	private boolean reversed;
	
	private boolean preparing;
	private boolean evading;
	private boolean charging;
	private boolean dashing;
	/**
	 * Trigger type 4, 5 or 6 armed for the next shot; it is set to -1 once used, and only values
	 * above zero are acted on.
	 */
	private int pendingEffect;
	
	/**
	 * Number of coming attack ends that endAttack turns into pauses; onNewTarget sets it to 4 or 3
	 * only when none are left.
	 */
	private int pauseTicks;

	/**
	 * Reads the proc slots from params 7 to 12 as type/chance pairs; for example params[7] = 11
	 * and params[8] = 40 make slot 0 an evade trigger with base chance 40. step starts on a random
	 * frame of the current state's sequence.
	 */
	public GunnerUnit(SpriteSheet sprite, int type, int tier, int unitLv, int[] params, boolean ally, boolean neg)
	{
		super(type, tier, params, ally, neg);
		this.tier = 0;
		reversed = true;		
		image2 = sprite;
		size = (float) bodyWidth / 35;
		step = RandomUtil.nextInt(0, sprite.getFrameCount(state));
		this.tier = unitLv;
		cost = type + 1;
		engaged = true;
		targetMode = 1;
		sightRange = 0;
		engageRange = 0;
		hitChances = new int[3];
		triggerTypes = new byte[3];
		triggerTypes[0] = (byte) params[7];
		triggerTypes[1] = (byte) params[9];
		triggerTypes[2] = (byte) params[11];
		hitChances[0] = params[8];
		hitChances[1] = params[10];
		hitChances[2] = params[12];
		if (type >= 11 && type < 13)
			contactPadding = 0;
	}
	
	/**
	 * Scales the base chance by the skill-rate entry for the defender's type: the blocker first,
	 * then the target, falling back to column 6 when neither has a type. Example: rate 50 and
	 * hitChances 40 give (int) (50 * 0.01 * 40) = 20, so the roll succeeds when nextInt(0, 100)
	 * returns below 20.
	 */
	private boolean rollHit(int index)
	{
		int defId = 6;
		if (blockingUnit == null)
		{
			if (targetUnit != null && targetUnit.unitType != -1)
				defId = targetUnit.unitType;
		}
		else if (blockingUnit.unitType != -1)
			defId = blockingUnit.unitType;
		int chance = (int) (stage.skillRateConfig[triggerTypes[index] - 1][defId] * 0.01f * hitChances[index]);
		return RandomUtil.nextInt(0, 100) < chance;
	}
	
	@Override
	public final boolean takeDamage(int damage, byte effect, byte direction,
			boolean show, byte element)
	{
		// Non-positive damage and units in state 7 or 8 are ignored and report true.
		if (damage <= 0 || state == 8 || state == 7)
			return true;
		else if (element == 8)
		{
			stage.playSoundWithPan((byte) 16, posX, scale2);
			breakShield();
		}
		else if (direction == 0)
		{
			// Only the first slot with trigger 11 rolls the evade, and only for hits arriving with
			// direction 0.
			for (int i = 0; i < triggerTypes.length; ++ i)
				if (triggerTypes[i] == 11)
				{
					evading = rollHit(i);
					break;
				}
		}

		boolean dodged = false;
		// An evaded hit plays overlay 12, reports false and clears the flag, so each roll covers
		// one hit only.
		if (!evading)
			dodged = super.takeDamage(damage, effect, direction, show, element);
		else
		{
			startOverlay(12, posX, posY);
			dodged = false;
			evading = false;
		}
		return dodged;
	}

	@Override
	protected final boolean canSteer()
	{
		// Refreshed on every steering check, so a change to engageRange or scale2 after anchor
		// takes effect at once.
		attackPower2 = (float) engageRange * scale2;
		return true;
	}

	@Override
	protected final void endAttack(float power)
	{
		// While pauses remain, the unit idles instead of cooling down, drops its target and may
		// retarget, using one pause per ended attack. The normal path ignores power and passes
		// speedMult times attackInterval.
		if (pauseTicks > 0)
		{
			idleFor(0.0f);
			updateTargetPoint();
			targetUnit = null;
			canRetarget = true;
			-- pauseTicks;
		}
		else
			super.endAttack(speedMult * attackInterval);
	}

	@Override
	protected final void chooseDirections(float dx, float dy)
	{
		if (targetUnit != null)
		{
			// Route tables apply only to types below 11, against a target over 5000 max health
			// with dx under 200; every other case uses the default steering.
			if (unitType < 11)
			{
				if (targetUnit.maxHealth > 5000 && dx < 200)
					engaged = true;
				else
					engaged = false;
			}
			else
				engaged = false;
			if (engaged)
			{
				if (Math.abs(dy) > attackPower2 || Math.abs(dx) > attackPower2)
				{
					reversed = ! reversed;
					super.chooseDirections(dx, dy);
				}
				else
				{
					// Each axis is coded 1, 2 or 3 for before, inside or after the target's
					// bounds, combined as regX + 10 * regY. Example: posX left of getHitMinX and
					// posY between the edges give 1 + 20 = 21, which picks row 2 when reversed and
					// row 4 otherwise. Code 22, inside both bounds, matches no case, leaving tb
					// null and basePriority unchanged.
					int regX = 0;
					if (posX <= targetUnit.getHitMinX())
						regX = 1;
					else if (posX <= targetUnit.getHitMaxX())
						regX = 2;
					else
						regX =  3;
					int regY = 0;
					if (posY <= targetUnit.getLeftEdge())
						regY = 1;
					else if (posY <= targetUnit.getRightEdge())
						regY = 2;
					else
						regY = 3;
					byte[] tb = null;
					if (reversed)
					{
						switch (regX + regY * 10)
						{
							case 11:
							case 21:
								tb = routeTables[2].clone();
								break;
							case 23:
							case 33:
								tb = routeTables[5].clone();
								break;
							case 13:
							case 12:
								tb = routeTables[1].clone();
								break;
							case 31:
							case 32:
								tb = routeTables[6].clone();
								break;
						}
					}
					else
					{
						switch (regX + regY * 10)
						{
							case 13:
							case 23:
								tb = routeTables[3].clone();
								break;
							case 21:
							case 31:
								tb = routeTables[4].clone();
								break;
							case 11:
							case 12:
								tb = routeTables[0].clone();
								break;
							case 33:
							case 32:
								tb = routeTables[7].clone();
								break;
						}
					}
					if (tb != null)
					{
						// Already moving along tb[2]: try side tb[1] first only if it is blocked,
						// otherwise idleFor(1500).
						if (lastDir == tb[2])
						{
							if (blockerIdle[tb[1]])
							{
								basePriority[0] = tb[1];
								basePriority[1] = lastDir;
								basePriority[2] = tb[0];
								basePriority[3] = tb[3];
							}
							else
								idleFor(1500.0f);
						}
						else
							basePriority = tb;
					}
				}
			}
			else
				super.chooseDirections(dx, dy);
		}
		else
			super.chooseDirections(dx, dy);
	}

	@Override
	public final float attackBlocker()
	{
		// True for ranged blockers, which get onTouch instead of direct damage on the non-area
		// paths.
		boolean flag = blockingUnit.isRanged();
		int effectId = 0;
		boolean shoots = false;
		boolean directHit = true;
		int sound = 0;
		int area = 0;
		switch (unitType)
		{
			default:
				// A charge armed in onNewTarget is kept only against a shielded blocker; otherwise
				// the normal hit happens instead.
				charging = charging && blockingUnit.shielded;
				if (! charging)
				{
					if (! flag)
					{
						switch (unitType)
						{
							case 0:
							case 1:
							case 2:
							case 3:
							case 5:
								stage.playSoundWithPan((byte) 16, posX, scale2);
								break;
							case 4:
								stage.playSoundWithPan((byte) 13, posX, scale2);
								break;
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								stage.playSoundWithPan((byte) 14, posX, scale2);
								break;
						}
						byte ef = 0;
						// Effect 2 when both units face the same way, 1 otherwise; dashing is
						// passed as the show argument.
						if (zoom == blockingUnit.zoom)
							ef = 2;
						else
							ef = 1;
						blockingUnit.takeDamage(attackPower + bonusPower, ef, (byte) 0, dashing, (byte) 0);
					}
					else
						blockingUnit.onTouch(this);
				}
				else
				{
					// When facing left (zoom 1) the area origin moves ao to the left of posX.
					float ao = sightRange * 2;
					SkillBar.castAreaHit(stage, this, zoom > 0 ? posX
							- ao : posX, posY, ao, bodyHalfSize, attackPower
							+ bonusPower, 5, (byte) 5, active,
							(byte) 2, (byte) 8);
				}
				// Both modifiers last one attack, whether or not they were used.
				charging = false;
				dashing = false;
				break;
			case 4:
				if (preparing)
				{
					// The prepared strike covers a box 3 sightRange high and 1.5 sightRange wide,
					// with effect 0 and element 10, and preparing is then cleared.
					float ao = sightRange * 3;
					SkillBar.castAreaHit(stage, this, zoom > 0 ? posX
							- ao : posX, posY, ao, 1.5f * sightRange,
							attackPower + bonusPower, 5, (byte) 0,
							active, (byte) 0, (byte) 10);
					stage.playSoundWithPan((byte) 13, posX, scale2);
				}
				else
				{
					if (! flag)
						blockingUnit.takeDamage(attackPower + bonusPower, (byte) 1, (byte) 0, dashing, (byte) 10);
					else
						blockingUnit.onTouch(this);
				}
				preparing = false;
				break;
			// Types 11 to 15 only set shot parameters here; the shot itself happens after the
			// switch.
			case 11:
			case 12:
				effectId = 16;
				directHit = false;
				shoots = true;
				sound = 17;
				break;
			case 13:
				effectId = 9;
				shoots = true;
				sound = 18;
				break;
			case 14:
				effectId = 10;
				shoots = true;
				sound = 18;
				break;
			case 15:
				effectId = 11;
				area = 1;
				shoots = true;
				sound = 19;
				break;
		}
		if (shoots)
		{
			// An armed effect replaces the normal shot once: type 4, 5 or 6 launches spawner kind
			// 0, 1 or 2 with bonusPower plus 1.75, 3 or 0.5 times attackPower. Example:
			// attackPower 100 and bonusPower 20 with effect 4 launch power (int) (20 + 175) = 195.
			if (pendingEffect > 0)
			{
				int ap = bonusPower;
				switch (pendingEffect)
				{
					case 4:
						startOverlay(11, posX, posY);
						stage.playerInfo.spawner.launch((byte) (pendingEffect - 4),
								(int) (ap + attackPower * 1.75f), (int) blockingUnit.getX(),
								(int) blockingUnit.getY(), 30, 40, active);
						break;
					case 5:
						startOverlay(13, posX, posY);
						stage.playerInfo.spawner.launch((byte) (pendingEffect - 4),
								ap + attackPower * 3, (int) blockingUnit.getX(),
								(int) blockingUnit.getY(), 30, 50, active);
						break;
					case 6:
						startOverlay(4, posX, posY);
						stage.playerInfo.spawner.launch((byte) (pendingEffect - 4),
								(int) (ap + attackPower * 0.5f), (int) blockingUnit.getX(),
								(int) blockingUnit.getY(), 8, 30, active);
						break;
				}
				pendingEffect = -1;
			}
			else
			{
				stage.playSoundWithPan((byte) sound, posX, scale2);
				// Far targets are shot at with a bullet, near ones are hit directly
				if (!directHit && !(Math.abs(posX - blockingUnit.getX()) < 100))
					stage.playerInfo.spawner.spawnBullet(stage, attackPower
							+ bonusPower, posX, posY, blockingUnit.getX(),
							active);
				else
					spawnProjectile(active, effectId, attackPower + bonusPower,
							(int) (sightRange * scale2), (byte) area, zoom,
							posX, posY);
			}
		}
		// Always 0, on every path.
		return 0;
	}
	
	public final void anchor()
	{
		// Stat columns 3 and 22 feed sightRange and engageRange; until this runs, area attacks and
		// the route-table square have zero size.
		sightRange = stage.unitStats[tier][unitType][3];
		engageRange = stage.unitStats[tier][unitType][22];
	}
	
	@Override
	protected final void onNewTarget()
	{
		switch (unitType)
		{
			// Type 4 arms a prepared strike from the first trigger 10 slot whose roll succeeds.
			case 4:
				for (int i = 0; i < triggerTypes.length; ++ i)
				{
					if (triggerTypes[i] != 10)
						continue;
					if (rollHit(i))
					{
						preparing = true;
						startOverlay(0, posX, posY);
						break;
					}
				}
				break;				
			case 11:
			case 12:
				// Every trigger 1 to 3 slot rolls; a later success just sets pauseTicks to 4
				// again.
				if (pauseTicks <= 0)
					for (int i = 0; i < triggerTypes.length; ++ i)
					{
						switch (triggerTypes[i])
						{
							case 1:
							case 2:
							case 3:
								if (rollHit(i))
								{
									startOverlay(14, posX, posY);
									pauseTicks = 4;
								}
								break;
						}
					}
				break;
			case 13:
			case 14:
			case 15:
				// Slots roll in order, so the last succeeding slot decides pendingEffect.
				for (int i = 0; i < triggerTypes.length; ++ i)
				{
					switch (triggerTypes[i])
					{
						case 4:
						case 5:
						case 6:
							if (rollHit(i))
								pendingEffect = triggerTypes[i];
							break;
					}
				}
				break;
			default:
				// Other types arm dash (7), charge (8) or a 3-tick pause (9) from independent
				// rolls; a pause is rolled only when none is left.
				for (int i = 0; i < triggerTypes.length; ++ i)
				{
					switch (triggerTypes[i])
					{
						case 7:
							if (rollHit(i))
							{
								dashing = true;
								startOverlay(7, posX, posY);
							}
							break;
						case 8:
							if (rollHit(i))
							{
								charging = true;
								startOverlay(15, posX, posY);
							}
							break;
						case 9:
							if (pauseTicks <= 0 && rollHit(i))
							{
								startOverlay(10, posX, posY);
								pauseTicks = 3;
							}
							break;
					}
				}
				break;
		}
	}
}
