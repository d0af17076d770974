/*
 * A Unit drawn with its own AnimatedSprite (batch), whose frame advances with the unit's animation
 * steps. startPause picks a nearby target at a given angle, and steer then jumps the ship to that
 * target, faces it toward the target, and switches between sequence 1 while moving and sequence 0
 * once it arrives. onMove and onMoveEnd bracket a carried phase: onMove places x directly, lifts
 * the sprite and stops startPause from choosing targets, and onMoveEnd restores this and pins the
 * target to the current spot.
 */
package game;

import com.qualeren.lib_v1.AnimatedSprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class Ship extends Unit {
    private float targetX = 0.0F;
    private float targetY = 0.0F;
    private int state2 = 0;
    private AnimatedSprite batch;
    private boolean swinging;

    public Ship(AnimatedSprite sprite, int[] frames) {
        super(15, 0, frames, false, false);
        this.batch = sprite;
        this.batch.setSequence(this.state2);
        this.separation = 15.0F;
        // size depends on bodyWidth as set by the Unit constructor.
        this.size = this.bodyWidth / 30.0F;
        this.maxHealth = 100000;
        this.health = this.maxHealth;
        this.swinging = true;
        this.targetMode = 1;
    }

    @Override
    protected final void onFrameAdvance() {
        this.batch.nextFrame();
    }

    @Override
    public final void handleDeath(byte cause) {
        super.handleDeath(cause);
    }

    @Override
    public final void onMove(float x, float lift) {
        this.swinging = false;
        this.invulnerableTimer = 1.0F;
        this.offsetY = -lift;
        this.velocity += 0.2F;
        this.posX = x;
        this.syncRenderer();
    }

    @Override
    public final void steer(ArrayList list) {
        // Facing is set before the jump: a target to the left gives zoom 1, one to the right gives
        // zoom -1, and an equal x keeps the old facing.
        if (this.posX > this.targetX) {
            this.zoom = 1.0F;
        } else if (this.posX < this.targetX) {
            this.zoom = -1.0F;
        }

        // Compared before the position is overwritten below, so the sequence reflects whether this
        // call moves the ship.
        if (this.posX == this.targetX && this.posY == this.targetY) {
            if (this.state2 == 1) {
                this.state2 = 0;
                this.batch.setSequence(this.state2);
            }
        } else if (this.state2 == 0) {
            this.state2 = 1;
            this.batch.setSequence(this.state2);
        }

        // The move is immediate, with no interpolation between calls.
        this.posX = this.targetX;
        this.posY = this.targetY;
    }

    @Override
    public final void render(GL10 gl, Camera camera, float delta) {
        this.tickAnim();
        // zoom mirrors the sprite horizontally, and offsetY raises it on screen.
        this.batch.setScale(this.zoom * this.scale2, 1.0F * this.scale2);
        this.batch.setOffset(this.posX - (float) camera.viewX,
                this.posY - (float) camera.viewY - this.offsetY);
        this.batch.draw(gl);
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The target is reset too, so the next steer keeps the ship here instead of pulling it
        // back.
        this.targetX = x;
        this.targetY = y;
    }

    public final void startPause(float angle) {
        if (this.swinging) {
            // Step length is 15 × speedMult × scale2 × 0.4. With speedMult 2 and scale2 1, that is
            // 12, so angle 0 aims 12 to the right.
            float distance = this.separation * (float) this.speedMult * this.scale2 * 0.4F;
            double cos = Math.cos((double) angle);
            float dy = (float) (Math.sin((double) angle) * (double) distance);
            // keep the vertical movement inside the walkable band
            if (this.posY < 290.0F && dy < 0.0F) {
                dy = 0.0F;
            } else if (this.posY > 410.0F && dy > 0.0F) {
                dy = 0.0F;
            }

            this.targetX = (float) ((double) distance * cos + (double) this.posX);
            this.targetY = this.posY + dy;
        }
    }

    @Override
    public final void onMoveEnd() {
        // The target becomes the current position, so steer does not move the ship until
        // startPause picks a new target.
        this.swinging = true;
        this.invulnerableTimer = 0.0F;
        this.offsetY = 0.0F;
        this.velocity = 0.0F;
        this.targetX = this.posX;
        this.targetY = this.posY;
    }
}
