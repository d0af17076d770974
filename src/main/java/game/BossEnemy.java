/*
 * Defines a boss monster: the constructor sets its stats, animation lookup tables and a tracking
 * effect, then starts entry animation 13. Each override branches on animFrame and step:
 * updateIntro plays the entry, updateAttack calls attackBlocker on attackFrame and decides when
 * each attack ends, updateMotion performs the 408-unit relocation of animation 8, and anchor
 * copies the boss pose into the effect. Facing is the sign of zoom, which onStateChange sets from
 * the blocking unit before an animation, and attackBlocker shifts most hit areas left only for one
 * facing.
 */
package game;

import app.sprite.ShadowSprite;

import com.qualeren.lib_v1.AnimatedSprite;

public final class BossEnemy extends MonsterBase {

	@Override
	protected final void updateIntro() {
		// Animation 13 is the entry animation set by the constructor.
		switch (animFrame) {
			case 13:
				if (step == 0) {
					// Pans the camera to 700 left of the boss on the first step of the entry.
					stage.gameView.camera.panTo((int) getX() - 700, 0);
				} else if (step == 12) {
					stage.playSound((byte) 30);
				} else if (step >= animator2.getSequenceLength() - 1) {
					resumeSteering();
				}
				break;
		}
	}

	public BossEnemy(AnimatedSprite spr, int[] colorMap) {
		super(spr, colorMap);

		speedOffset = 0.45F;
		hitTimer = 6;
		// hitTimer doubles as walk speed, since onAnimEvent restores separation from it.
		separation = hitTimer;

		maxHealth = 30000;
		attackRange = 70.0F;
		bodyWidth = 150.0F;
		bodyHalfSize = 20.0F;
		sightRange = 70.0F;
		reactionInterval = 80;
		attackCooldown = reactionInterval;

		animIndexTable = new int[]{
				-1,
				16,
				10,
				-1,
				17,
				27,
				10,
				-1,
				14,
				-1,
				-1,
				-1,
				-1,
				-1,
				-1,
				-1,
				-1
		};

		frameTable = new int[38];

		// Only indices 0 to 31 are filled; 32 to 37 stay zero. Steps 0-5 map to 0, 6-9 to 89,
		// 10-15 to 117, 16-21 to 223, 22-24 to 73, 25-30 to 8 and 31 to 0, so at step 18 with zoom
		// -1 anchor places the effect 223 left of the boss.
		int currentOffset = 0;
		for (int i = 0; i < 32; ++i) {
			if (i > 30) {
				currentOffset = 0;
			} else if (i > 24) {
				currentOffset = 8;
			} else if (i > 21) {
				currentOffset = 73;
			} else if (i > 15) {
				currentOffset = 223;
			} else if (i > 9) {
				currentOffset = 117;
			} else if (i > 5) {
				currentOffset = 89;
			}
			frameTable[i] = currentOffset;
		}

		// Drops any effect already held in random before registering a fresh kind 0 effect from
		// the stage sprite; anchor keeps it matched to the boss.
		stage.gameView.sceneRenderer.removeEffect(random);
		random = stage.gameView.sceneRenderer.addEffect((byte) 0, stage.stageSprite);

		stateFrames = new int[4];

		idleAnim = 41;
		deathAnim = 26;
		hitEffect = 23;

		resetPhases();
		setStateAndAnim((byte) 13);
	}

	@Override
	public final void updateAttack() {
		// The attack lands once, when step equals attackFrame.
		if (step == 0 && actionLocked) {
			onNewTarget();
		} else if (step == attackFrame) {
			if (animFrame == 5) {
				stage.playSound((byte) 28);
				stage.gameView.camera.shake(6.5F, 20.0F);
			}

			attackBlocker();
		}

		switch (animFrame) {
			case 1:
				// Animation 1 ends at step 29 rather than by frame count; 10 never ends here.
				if (step >= 29)
					endAttack(attackInterval);
				break;
			case 12:
				if (step >= animator2.getSequenceLength() - 1) {
					stage.playSoundWithPan((byte) 39, posX, scale2);

					// spawn a shadow sprite at the boss position
					int[] shadowPalette = new int[]{ 5 };
					ShadowSprite fx = new ShadowSprite(stage.messageSprite,
							shadowPalette);
					fx.skipNearFloor = false;
					fx.zoom = zoom;
					fx.setLife(9.0F);
					fx.init((byte) 1, posX, posY + 1.0F, 0, 0, zoom);
					stage.addEntity(fx);
					endAttack(attackInterval);
				}
				break;
			case 10:
				break;
			default:
				// All other attacks except 10 end two frames before their sequence ends.
				if (step >= animator2.getSequenceLength() - 2) {
					endAttack(attackInterval);
				}
				break;

		}
	}

	@Override
	public final void updateMotion() {
		switch (animFrame) {
			case 8:
				if (step == animator2.getSequenceLength() - 10) {
					// area hit at the target position
					float tgtX = posX + zoom * 408.0F;
					float tgtY = posY;
					// Strikes at the landing point, posX + 408 in the facing direction, shifted
					// back 150, passing damage 1 instead of the attackPower + bonusPower that
					// attackBlocker uses.
					SkillBar.castAreaHit(stage, this, tgtX - 150.0F,
							tgtY, 150.0F, 300.0F, 1, 20,
							(byte) 0, true, (byte) 0,
							(byte) 10);
					stage.playSound((byte) 40);
					stage.gameView.camera.shake(6.5F, 20.0F);
				} else if (step >= animator2.getSequenceLength() - 3) {
					// relocate to target position
					posX += zoom * 408.0F;
					idleFor(2000.0F);
				}
				break;

			case 10:
			case 11:
				animator.step();
				break;
		}
	}

	@Override
	protected final float attackBlocker() {
		float hitX = posX;
		float hitY = posY;
		int dmg = attackPower + bonusPower;

		switch (animFrame) {
			case 1:
				// Animation 4 below tests the opposite facing. onStateChange gives animation 4 the
				// player's facing and every other one the reverse of it.
				if (zoom == 1.0F)
					hitX = posX - 300.0F;
				SkillBar.castAreaHit(stage, this, hitX, hitY, 100.0F, 300.0F, dmg,
						6, (byte) 0, true,
						(byte) 0, (byte) 10);

				stage.playSoundWithPan((byte) 36, posX, scale2);
				break;
			case 2:
				if (zoom == 1.0F)
					hitX = posX - 300.0F;
				// on a hit, spawn an effect at the player
				if (SkillBar.castAreaHit(stage, this, hitX, hitY, 100.0F, 300.0F, dmg,
						10, (byte) 0, true, (byte) 0, (byte) 10)) {
					stage.gameView.hudManager.spawnTyped(stage, (byte) 1, (byte) 0,
							blockingUnit.getX(), blockingUnit.getY() + 1.0F, 200,
							700, zoom, 15, 18, 0.95F,
							0.0F, 0.0F, 0.9F);
				}
				stage.playSoundWithPan((byte) 29, posX, scale2);
				break;
			case 4:
				if (zoom == -1.0F)
					hitX = posX - 300.0F;
				SkillBar.castAreaHit(stage, this, hitX, hitY, 100.0F, 300.0F, dmg,
						10, (byte) 0, true,
						(byte) 0, (byte) 10);

				stage.playSoundWithPan((byte) 37, posX, scale2);
				break;
			case 5:
				// Animation 5 ignores facing.
				hitX = posX - 500.0F;
				SkillBar.castAreaHit(stage, this, hitX, hitY, 150.0F, 1000.0F, dmg,
						60, (byte) 0, true,
						(byte) 0, (byte) 10);

				stage.playSoundWithPan((byte) 25, posX, scale2);
				break;
			case 6:
				if (zoom == 1.0F)
					hitX = posX - 450.0F;
				SkillBar.castAreaHit(stage, this, hitX, hitY, 70.0F, 450.0F, dmg,
						20, (byte) 0, true,
						(byte) 0, (byte) 10);

				stage.playSoundWithPan((byte) 24, posX, scale2);
				break;
		}

		return attackInterval;
	}

	@Override
	public final void applyStun(float dmg) {
		// The incoming dmg is ignored; every stun deals a flat 10.
		takeDamage(10, (byte) 0, (byte) 0, false, (byte) 0);
	}

	@Override
	public final void onAnimEvent() {
		switch (animFrame) {
			case 3:
				// Separation is zero on steps 0-2 and 9-11, so the boss stops moving twice in the
				// walk cycle.
				if (step >= 3 && step < 9 || step > 11) {
					separation = hitTimer;
				} else {
					separation = 0.0F;
				}

				if (step == 1) {
					stage.playSoundWithPan((byte) 28, posX, scale2);
				} else if (step == 8) {
					// The second footstep plays at 80% of the first one's scale.
					stage.playSoundWithPan((byte) 28, posX,
							scale2 * 0.8F);
				}
				break;
		}
	}

	@Override
	public final void anchor() {

		if (random != null) {
			random.rotation = zoom;
			random.sequence = animFrame;
			random.frameTime = step;
			random.posY = posY;
			// The effect is scaled 8 wide and 7 high relative to scale2.
			random.scaleX = scale2 * 8.0F;
			random.scaleY = scale2 * 7.0F;

			switch (animFrame) {
				case 5:
					random.posX = posX + frameTable[step] * zoom;
					break;
				case 8:
					// At 17 per step the offset reaches the 408 jump at step 24, so the effect
					// slides ahead to the landing spot.
					random.posX = posX + zoom * step * 17.0F;
					break;
				default:
					random.posX = posX;
					break;
			}
		}
	}

	@Override
	public final void stopBounce() {
		animator.speed = 0.8F;
		animator.setPosition(posX, 0.0F);
	}

	@Override
	protected final void onStateChange() {
		if (animFrame == 8) {
			float nextX = posX + zoom * 408.0F;
			// Reverses facing when the jump would land outside 300 to 1700; for example posX 1500
			// facing +1 gives 1908, so zoom becomes -1 and the jump lands at 1092.
			if (nextX < 300.0F || nextX > 1700.0F) {
				zoom *= -1.0F;
			}
		} else if (animFrame == 4) {
			zoom = blockingUnit.zoom;
		} else {
			zoom = blockingUnit.zoom * -1.0F;
		}
	}
}
