/*
 * Drives one boss enemy on top of MonsterBase. The constructor sets its stats, per-animation
 * lookup tables and a scene effect, then calls setStateAndAnim with 26, the animation that
 * updateIntro's second case handles. Every handler switches on the shared animFrame and step:
 * updateIntro plays the 26-then-25 entrance, tickPause and updateSpecial run the optional 17-to-18
 * chain and the 19-to-20 chain, and updateAttack calls attackBlocker at each attack frame.
 * attackBlocker casts an area hit whose size depends on the animation and on facing (zoom).
 * onAnimEvent sets active2 back to true, and each sound guarded by active2 plays once before it is
 * set again.
 */
package game;

import app.sprite.ShadowSprite;

import com.common.util.RandomUtil;
import com.qualeren.lib_v1.AnimatedSprite;
import com.belvira.GameLogic;

import javax.microedition.khronos.opengles.GL10;

public final class Boss extends MonsterBase {
    /**
     * Extra distance the body may go past GameLogic.leftX and rightX before updateMotion clamps
     * it. onStateChange also uses it when choosing which way to face.
     */
    private int edgeMargin = 30;

    public Boss(AnimatedSprite sprite, int[] frames) {
        super(sprite, frames);
        this.speedOffset = 0.45F;
        // hitTimer (5) is also the slide factor in updateIntro and updateMotion, and the separation that
        // onAnimEvent restores.
        this.separation = (float) (this.hitTimer = 5);
        this.maxHealth = 30000;
        this.attackRange = 70.0F;
        this.bodyWidth = 70.0F;
        this.bodyHalfSize = 20.0F;
        this.sightRange = 190.0F;
        this.attackCooldown = this.reactionInterval = 80;
        // Indexed by animFrame, this gives the step that updateAttack passes to setAttackFrame: 11
        // for animation 1, 17 for 2, 22 for 4, 18 for 5, 21 for 6 and 9 for 22 and 23. A -1 entry
        // never equals a step, so for those animations attackBlocker is not reached through the
        // attack-frame check.
        this.animIndexTable = (int[]) (new int[] { -1, 11, 17, -1, 22, 18, 21, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, 9, 9, -1 }).clone();
        // The array has 38 slots, but the loop fills only 0..31 and the rest stay 0. Indices 0..5
        // keep the initial 0, 6..9 get 89, 10..15 get 117, 16..21 get 223, 22..24 get 73, 25..30
        // get 8 and 31 gets 0, so for example index 12 holds 117.
        this.frameTable = new int[38];
        int frameValue = 0;

        for (int index = 0; index < 32; ++index) {
            if (index > 30) {
                frameValue = 0;
            } else if (index > 24) {
                frameValue = 8;
            } else if (index > 21) {
                frameValue = 73;
            } else if (index > 15) {
                frameValue = 223;
            } else if (index > 9) {
                frameValue = 117;
            } else if (index > 5) {
                frameValue = 89;
            }

            this.frameTable[index] = frameValue;
        }

        // Removes the effect object held in random and registers a new one from stage.stageSprite.
        // anchor later copies the boss pose into it.
        stage.gameView.sceneRenderer.removeEffect(this.random);
        this.random = stage.gameView.sceneRenderer.addEffect((byte) 0, stage.stageSprite);
        this.stateFrames = new int[4];
        this.idleAnim = 41;
        this.deathAnim = 26;
        this.hitEffect = 23;
        this.resetPhases();
        this.setStateAndAnim((byte) 26);
    }

    /**
     * Reports true only while state is 25, which tickPause sets when it starts special 17. Each
     * call in that state also adds one to attackCooldown.
     */
    @Override
    public final boolean isRanged() {
        if (this.state == 25) {
            ++this.attackCooldown;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void tickPause() {
        switch (this.animFrame) {
            case 7:
            case 15:
            case 16:
                // Compares against getFrameCount of the current animation rather than
                // getSequenceLength, unlike the other handlers.
                if (this.step >= this.animator2.getFrameCount(this.animFrame) - 1) {
                    // At the last frame of animations 7, 15 or 16 there is a 25% chance of
                    // starting special 17 with a short random pause. Otherwise resumeSteering
                    // picks the next action.
                    if (RandomUtil.nextInt(0, 100) < 25) {
                        this.animFrame = 17;
                        this.animator2.setSequence(this.animFrame);
                        this.state = 25;
                        this.step = 0;
                        // This countdown is spent by case 18 of updateSpecial. speedOffset drops
                        // from the constructor's 0.45 to 0.2.
                        this.pauseTimer = (float) RandomUtil.nextInt(2, 4);
                        this.speedOffset = 0.2F;
                        return;
                    }

                    this.resumeSteering();
                }
            default:
        }
    }

    @Override
    protected final void updateSpecial() {
        switch (this.animFrame) {
            case 17:
                // When the check fails, control falls into the next case, whose check is the same,
                // so a call before the last frame does nothing in any case.
                if (this.step >= this.animator2.getSequenceLength() - 1) {
                    this.animFrame = 18;
                    this.animator2.setSequence(this.animFrame);
                    this.step = 0;
                    return;
                }
            case 18:
                if (this.step >= this.animator2.getSequenceLength() - 1) {
                    // Each call at or past the last frame lowers pauseTimer by one. Once it is
                    // below zero, resumeSteering runs.
                    if (this.pauseTimer < 0.0F) {
                        this.resumeSteering();
                        return;
                    }

                    --this.pauseTimer;
                    return;
                }
            case 19:
                if (this.step >= this.animator2.getSequenceLength() - 1) {
                    this.animFrame = 20;
                    this.animator2.setSequence(this.animFrame);
                    this.step = 0;
                    return;
                }
            case 20:
                if (this.step >= this.animator2.getSequenceLength() - 1) {
                    this.resumeSteering();
                    return;
                }
        }
    }

    @Override
    protected final void updateIntro() {
        switch (this.animFrame) {
            case 25:
                // Animation 25 shakes the camera on every call at steps 9, 24 and 41, but each
                // sound plays only while active2 is still set.
                switch (this.step) {
                    case 9:
                    case 24:
                    case 41:
                        if (this.active2) {
                            this.active2 = false;
                            stage.playSoundOnce((byte) 28, true);
                        }
                        stage.gameView.camera.shake(6.5F, 20.0F);
                        break;
                    case 59:
                        if (this.active2) {
                            this.active2 = false;
                            stage.playSoundOnce((byte) 58, true);
                        }
                        break;
                    default:
                        // Only steps not listed above can end the intro, once the last frame of 25
                        // is reached.
                        if (this.step >= this.animator2.getSequenceLength() - 1) {
                            this.resumeSteering();
                        }
                        break;
                }
                break;
            case 26:
                // The end check runs before the step switch, so on the last frame of 26 neither
                // the pan nor the slide happens.
                if (this.step >= this.animator2.getSequenceLength() - 1) {
                    this.animFrame = 25;
                    this.animator2.setSequence(this.animFrame);
                    this.step = 0;
                    break;
                }
                switch (this.step) {
                    case 0:
                        // The pan target is 1000 to the left of the boss, with y 0.
                        stage.gameView.camera.panTo((int) this.getX() - 1000, 0);
                        break;
                    default:
                        // This is a slide against the facing direction that shrinks each step.
                        // With zoom 1 and hitTimer 5, step 1 moves posX by 5 × 20 × 0.2 = 20, and
                        // step 8 moves it by 13.
                        if (this.step < 9) {
                            this.posX = (float) (this.posX
                                    - this.zoom * this.hitTimer * (21 - this.step) * 0.2);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void idleFor(float offset) {
        super.idleFor(offset);
        this.speedOffset = 0.2F;
    }

    /**
     * In animation 18, touching a target launches a spawner shot at the target's position with a
     * random value from 100 to 250. In animation 20, the boss is pushed away from the target by a
     * tenth of the target's attackPower.
     */
    @Override
    public final void onTouch(Unit target) {
        switch (this.animFrame) {
            case 18:
                stage.playerInfo.spawner.launch((byte) 1, RandomUtil.nextInt(100, 250), (int) target.getX(), (int) target.getY(),
                        8, 15, true);
                return;
            case 20:
                if (target.getX() > this.posX) {
                    this.posX -= (float) (target.attackPower / 10);
                } else {
                    this.posX += (float) (target.attackPower / 10);
                }

                // There is an 80% chance of switching to animation and state 5 from the start.
                // Otherwise control falls to default and the boss stays in 20.
                if (RandomUtil.nextInt(0, 100) < 80) {
                    this.animFrame = 5;
                    this.animator2.setSequence(this.animFrame);
                    this.state = 5;
                    this.step = 0;
                    return;
                }
            default:
        }
    }

    @Override
    public final void render(GL10 gl, Camera camera, float delta) {
        super.render(gl, camera, delta);
        // Drawn after super.render so the overlay sits on top. The 80 × zoom term places it on the
        // side the boss faces away from.
        if (this.animFrame == 18) {
            stage.effectSprites[0].setSequence(12);
            stage.effectSprites[0].setScale(this.zoom * this.scale2, 1.0F * this.scale2);
            stage.effectSprites[0].setOffset(
                    this.posX - (float) camera.viewX - 80.0F * this.zoom,
                    this.posY - (float) camera.viewY - this.offsetY - 120.0F);
            // trailFrame cycles the overlay frames for as long as animation 18 lasts.
            stage.effectSprites[0].setFrame(
                    this.trailFrame % stage.effectSprites[0].getSequenceLength());
            stage.effectSprites[0].draw(gl);
            ++this.trailFrame;
        }
    }

    @Override
    public final void updateAttack() {
        // When statusEffect is 1, nothing in this method runs.
        if (this.statusEffect != 1) {
            // Sequence 3 on animator2 means the attack animation has not been loaded yet. It is
            // swapped in here, starting from step 0.
            if (this.animator2.getSequence() == 3) {
                this.animator2.setSequence(this.animFrame);
                this.step = 0;
                this.setAttackFrame(this.animIndexTable[this.animFrame]);
            }

            // At step 0 with actionLocked, onNewTarget runs instead of the strike, even if
            // attackFrame is 0.
            if (this.step == 0 && this.actionLocked) {
                this.onNewTarget();
            } else if (this.step == this.attackFrame) {
                switch (this.animFrame) {
                    case 5:
                        stage.playSound((byte) 28);
                        stage.gameView.camera.shake(6.5F, 20.0F);
                        // case 5 also runs the effects of case 2
                    case 2:
                        stage.playSound((byte) 28);
                        stage.gameView.camera.shake(4.0F, 10.0F);
                        break;
                    default:
                        break;
                }
                this.attackBlocker();
            }

            switch (this.animFrame) {
                case 1:
                    // Animation 1 fires two extra shadow strikes at steps 27 and 45, besides the
                    // one at its attack frame 11.
                    if (this.step == 45 || this.step == 27) {
                        int[] shadowFrames = new int[] { 5 };
                        ShadowSprite shadow;
                        (shadow = new ShadowSprite(stage.messageSprite, shadowFrames)).skipNearFloor = false;
                        // Negated zoom mirrors the shadow relative to the boss.
                        shadow.zoom = -this.zoom;
                        shadow.setLife(9.0F);
                        shadow.init((byte) 1, this.posX,
                                this.posY + 20.0F, 0, 0, this.zoom);
                        stage.addEntity(shadow);
                        this.attackBlocker();
                    }
                    break;
                default:
                    break;
                case 6:
                    // After the attack frame, every third step fires another strike, starting
                    // lower by a random multiple of 10.
                    if (this.step > this.attackFrame && this.step % 3 == 0) {
                        int[] shadowFrames = new int[] { 5 };
                        ShadowSprite shadow;
                        (shadow = new ShadowSprite(stage.messageSprite, shadowFrames)).skipNearFloor = false;
                        shadow.zoom = this.zoom;
                        shadow.setLife(9.0F);
                        shadow.init((byte) 1, this.posX,
                                this.posY - 20.0F + (float) (RandomUtil.nextInt(0, 10) * 10), 0, 0,
                                this.zoom);
                        stage.addEntity(shadow);
                        this.attackBlocker();
                    }
            }

            // The default case falls into case 12, which has the same check, so every animation
            // ends the attack with attackInterval at its last frame.
            switch (this.animFrame) {
                default:
                    if (this.step >= this.animator2.getSequenceLength() - 1) {
                        this.endAttack(this.attackInterval);
                        return;
                    }
                case 12:
                    if (this.step >= this.animator2.getSequenceLength() - 1) {
                        this.endAttack(this.attackInterval);
                        return;
                    }
            }
        }
    }

    /**
     * Performs the hit for the current animation and reports attackInterval. animStep becomes 0
     * after a hit and counts up after each miss.
     */
    @Override
    protected final float attackBlocker() {
        float x = this.posX;
        float y = this.posY;
        // Base damage is attackPower plus bonusPower. Case 4 halves it, truncated by the int cast.
        int damage = this.attackPower + this.bonusPower;
        boolean hit;
        switch (this.animFrame) {
            case 22:
            case 23: {
                int[] shadowFrames = new int[] { 5 };
                ShadowSprite shadow;
                (shadow = new ShadowSprite(stage.messageSprite, shadowFrames)).skipNearFloor = false;
                shadow.zoom = -this.zoom;
                shadow.setLife(9.0F);
                shadow.init((byte) 1, this.posX,
                        this.posY + 20.0F, 0, 0, this.zoom);
                stage.addEntity(shadow);
            }
            // cases 22 and 23 continue with the strike of case 1
            case 1: {
                int hitStrength;
                int reach;
                // Animation 22 hits harder (6) and further (230). Animation 23 reaches 230 with
                // strength 4, and everything else that falls in here gets 4 and 200.
                switch (this.animFrame) {
                    case 22:
                        hitStrength = 6;
                        reach = 230;
                        break;
                    case 23:
                        hitStrength = 4;
                        reach = 230;
                        break;
                    default:
                        hitStrength = 4;
                        reach = 200;
                        break;
                }

                // The box spans the reach on the facing side plus bodyWidth (70) behind. With posX
                // 500 and animation 1, zoom 1 gives left 300 and width 270, covering 300..570,
                // while any other zoom covers 430..700.
                float width = reach + this.bodyWidth;
                float left = this.zoom == 1.0F ? this.posX - reach : this.posX - this.bodyWidth;
                hit = SkillBar.castAreaHit(stage, this, left, y, 100.0F, width, damage, hitStrength,
                        (byte) 0, true, (byte) 0, (byte) 10);
                // No sound on a miss, and on a hit only once per active2 cycle.
                if (hit) {
                    switch (this.animFrame) {
                        case 22:
                            if (this.active2) {
                                this.active2 = false;
                                stage.playSoundWithPan((byte) 56, this.posX, this.scale2);
                            }
                            break;
                        case 23:
                            if (this.active2) {
                                this.active2 = false;
                                stage.playSoundWithPan((byte) 57, this.posX, this.scale2);
                            }
                            break;
                        default:
                            if (this.active2) {
                                this.active2 = false;
                                stage.playSoundWithPan((byte) 51, this.posX, this.scale2);
                            }
                            break;
                    }
                }
                break;
            }
            case 2: {
                // Facing 1, the 300-wide box starts 300 left of the boss. Otherwise x stays posX
                // and the box extends right from it.
                if (this.zoom == 1.0F) {
                    x = this.posX - 300.0F;
                }
                hit = SkillBar.castAreaHit(stage, this, x, y, 150.0F, 300.0F, damage, 60,
                        (byte) 0, true, (byte) 0, (byte) 10);
                if (hit) {
                    // Particles spawn at the box centre, at the height of blockingUnit.
                    stage.gameView.hudManager.spawnTyped(stage, (byte) 1, (byte) 0, x + 150.0F,
                            this.blockingUnit.getY() + 1.0F, 200, 700, this.zoom, 15, 18, 0.95F, 0.0F,
                            0.0F, 0.9F);
                }

                // The dust and the sound below happen whether or not anything was hit.
                ShadowSprite dust = new ShadowSprite(stage.castleSprite, new int[] { 1, 1, 1, 1, 1 });
                dust.setLife(RandomUtil.nextInt(25, 35));
                dust.setScale(1.0F, 0.5F);
                dust.init((byte) 0, x + 150.0F, y, 500, 350, -this.zoom);
                stage.addEntity(dust);
                if (this.active2) {
                    this.active2 = false;
                    stage.playSoundWithPan((byte) 52, this.posX, this.scale2);
                }
                break;
            }
            case 4: {
                // Starts 400 left of posX with width 800, so it covers both sides equally whatever
                // the facing.
                float left = this.posX - 400.0F;
                hit = SkillBar.castAreaHit(stage, this, left, y, 150.0F, 800.0F,
                        (int) (damage * 0.5), 40, (byte) 0, true, (byte) 3, (byte) 10);
                if (hit && this.active2) {
                    this.active2 = false;
                    stage.playSoundWithPan((byte) 53, this.posX, this.scale2);
                }
                break;
            }
            case 5: {
                // This box is 700 wide, centred on posX.
                float left = this.posX - 350.0F;
                hit = SkillBar.castAreaHit(stage, this, left, y, 150.0F, 700.0F, damage, 60,
                        (byte) 0, true, (byte) 0, (byte) 10);
                if (hit && this.active2) {
                    this.active2 = false;
                    stage.playSoundWithPan((byte) 54, this.posX, this.scale2);
                }
                break;
            }
            case 6: {
                // With zoom 1 the 250-wide box lies left of the boss. Otherwise it starts at posX.
                float left = this.zoom == 1.0F ? this.posX - 250.0F : x;
                hit = SkillBar.castAreaHit(stage, this, left, y, 100.0F, 250.0F, damage, 10,
                        (byte) 0, true, (byte) 2, (byte) 10);
                if (hit && this.active2) {
                    this.active2 = false;
                    stage.playSoundWithPan((byte) 55, this.posX, this.scale2);
                }
                break;
            }
            default:
                hit = false;
                break;
        }

        if (hit) {
            this.animStep = 0;
        } else {
            ++this.animStep;
        }

        return this.attackInterval;
    }

    @Override
    public final void updateMotion() {
        switch (this.animFrame) {
            case 3:
                // Animation 3 keeps posX within edgeMargin of the bounds. For example, leftX - 50
                // becomes leftX - 30.
                if (this.posX < GameLogic.leftX - (float) this.edgeMargin) {
                    this.posX = GameLogic.leftX - (float) this.edgeMargin;
                } else if (this.posX > GameLogic.rightX + (float) this.edgeMargin) {
                    this.posX = GameLogic.rightX + (float) this.edgeMargin;
                }

                // Outside a bound, the shared targetPoint is sent to the opposite side. When
                // inside, control falls to default and returns.
                if (this.getX() < GameLogic.leftX) {
                    targetPoint.x = (int) GameLogic.rightX;
                    targetPoint.y = (int) GameLogic.rightY;
                    return;
                }

                if (this.getX() > GameLogic.rightX) {
                    targetPoint.x = (int) GameLogic.leftX;
                    targetPoint.y = (int) GameLogic.leftY;
                    return;
                }
            default:
                return;
            case 6:
                // After step 20, the boss slides back by zoom × 5 × (42 - step) × 0.2: 21 at step
                // 21, 1 at step 41, and 0 at step 42. It is then clamped like case 3.
                if (this.step > 20) {
                    this.posX = (float) (this.posX - this.zoom * this.hitTimer
                            * (42 - this.step) * 0.2);
                    if (this.posX < GameLogic.leftX - (float) this.edgeMargin) {
                        this.posX = GameLogic.leftX - (float) this.edgeMargin;
                        return;
                    }

                    if (this.posX > GameLogic.rightX + (float) this.edgeMargin) {
                        this.posX = GameLogic.rightX + (float) this.edgeMargin;
                    }
                }

                return;
            case 8:
                // Ten steps before the end, the boss strikes a 300-wide box centred 408 ahead in
                // the facing direction, for 1 damage.
                if (this.step == this.animator2.getSequenceLength() - 10) {
                    float hitX = this.posX + this.zoom * 408.0F;
                    float hitY = this.posY;
                    SkillBar.castAreaHit(stage, this, hitX - 150.0F, hitY, 150.0F, 300.0F, 1,
                            20, (byte) 0, true, (byte) 0, (byte) 10);

                    stage.playSound((byte) 40);
                    stage.gameView.camera.shake(6.5F, 20.0F);
                    return;
                }

                // In the last three steps, idleFor is called on each call.
                if (this.step >= this.animator2.getSequenceLength() - 3) {
                    // This override of idleFor also sets speedOffset to 0.2.
                    this.idleFor(2000.0F);
                    return;
                }
                return;
            case 10:
            case 11:
                this.animator.step();
        }
    }

    @Override
    public final void anchor() {
        // Copies facing, animation, step, position and a scaled-up size into the effect object, so
        // it follows the boss. This is skipped when statusEffect is 1 or when there is no effect.
        if (this.statusEffect != 1 && this.random != null) {
            this.random.rotation = this.zoom;
            this.random.sequence = this.animFrame;
            this.random.frameTime = this.step;
            this.random.posY = this.posY + 10.0F;
            this.random.scaleX = this.scale2 * 7.0F;
            this.random.scaleY = this.scale2 * 6.0F;
            switch (this.animFrame) {
                case 5:
                    this.random.posX = this.posX;
                    return;
                case 8:
                    this.random.posX = this.posX;
                    return;
                default:
                    this.random.posX = this.posX;
                    return;
            }
        }
    }

    @Override
    public final void applyStun(float duration) {
        // Only a 3% roll gives the requested stun. Otherwise the stun lasts 50 and the boss takes
        // 20 damage.
        if (RandomUtil.nextInt(0, 100) < 3) {
            super.applyStun(duration);
        } else {
            super.applyStun(50.0F);
            this.takeDamage(20, (byte) 0, (byte) 0, false, (byte) 0);
        }
    }

    @Override
    public final void onAnimEvent() {
        // This is set before the statusEffect check, so guarded sounds are re-armed on every
        // event.
        this.active2 = true;
        if (this.statusEffect != 1) {
            switch (this.animFrame) {
                case 2:
                    if (this.step == 18) {
                        stage.playSoundWithPan((byte) 28, this.posX, this.scale2);
                    }
                    break;
                case 3:
                    // In animation 3, separation drops to 0 at steps 3, 4, 14 and 15, and returns
                    // to hitTimer (5) on other steps.
                    switch (this.step) {
                        case 3:
                        case 4:
                        case 14:
                        case 15:
                            this.separation = 0.0F;
                            break;
                        default:
                            this.separation = (float) this.hitTimer;
                    }

                    switch (this.step) {
                        case 4:
                            stage.playSoundWithPan((byte) 28, this.posX, this.scale2);
                            return;
                        case 15:
                            // The second stomp passes 0.8 of scale2 to the panned sound.
                            stage.playSoundWithPan((byte) 28, this.posX, this.scale2 * 0.8F);
                        default:
                            return;
                    }
                default:
            }
        }
    }

    @Override
    public final void stopBounce() {
        // Sets the animator speed to 0.8 and places it at the boss's x with y 0.
        this.animator.speed = 0.8F;
        this.animator.setPosition(this.posX, 0.0F);
    }

    @Override
    protected final void onStateChange() {
        switch (this.animFrame) {
            case 6:
                // On entering animation 6, the boss faces away from a bound it is within 100 of.
                // Since updateMotion moves it by minus zoom times a positive amount, zoom -1 near
                // the left bound makes it slide right. With leftX 0, this applies below posX 70.
                if (this.posX < GameLogic.leftX - (float) this.edgeMargin + 100.0F) {
                    this.zoom = -1.0F;
                    return;
                }

                if (this.posX > GameLogic.rightX + (float) this.edgeMargin - 100.0F) {
                    this.zoom = 1.0F;
                    return;
                }
            default:
        }
    }
}
