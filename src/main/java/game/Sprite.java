/*
 * Base scene entity holding a world position, a depth scale derived from y, and frame timing.
 * tickAnim spends a fractional tick per call and calls the onFrameAdvance hook each time step
 * increases. The static stage is shared by every sprite, and subclasses reach the game through it,
 * so it must be set before any of them use it.
 */
package game;

import com.qualeren.lib_v1.SpriteSheet;
import com.belvira.GameResources;
import com.belvira.GameManager;

import app.model.GameObject;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Sprite implements Entity, GameResources {
    public static int frameDelay = 33;
    private byte type = -1;
    protected boolean dead;
    private boolean running;
    protected boolean active;
    public float tick, zoom, scale2, offsetY = 0, velocity = 0;
    protected float posX, posY, size, targetScale;
    private float accum;
    protected SpriteSheet image2;
    protected GameObject random;
    protected int delay;
    public int step;
    public static GameManager stage;

    public Sprite(byte type) {
        this.type = type;
        this.running = true;
        this.tick = 0.4F;
        this.accum = 0.0F;
        this.zoom = 1.0F;
    }

    // Depth scale for a vertical position: 0.8 at y = 280, growing further down the screen.
    public static float scaleFor(float y) {
        // At y 480, this gives 1.8 - 0.65 = 1.15.
        return 1.8F - (1.0F - 0.35F * (y - 280.0F) / 200.0F);
    }

    protected void onFrameAdvance() {
    }

    @Override
    public void draw(ArrayList list, float delta) {
    }

    @Override
    public void render(GL10 gl, Camera camera, float delta) {
        this.tickAnim();
    }

    public final void setOffsetY(float offset) {
        this.offsetY = offset;
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        this.updateScale();
    }

    @Override
    public final byte getType() {
        return this.type;
    }

    @Override
    public final float getX() {
        return this.posX;
    }

    @Override
    public final float getY() {
        return this.posY;
    }

    @Override
    public void updateScale() {
        // Sets both the drawn scale and the value getScale returns.
        this.targetScale = this.scale2 = scaleFor(this.posY);
    }

    // Once the delay has run out, adds tick per call and advances a frame each time it passes 1.
    protected void tickAnim() {
        if (this.running) {
            if (this.delay > 0) {
                this.delay--;
            } else {
                // With the default tick of 0.4, steps come on the 3rd and 5th calls, which is two
                // frames per five calls.
                this.accum += this.tick;
                if (this.accum >= 1.0F) {
                    this.accum -= 1.0F;
                    this.step++;
                    this.onFrameAdvance();
                }
            }

        }
    }

    @Override
    public void kill() {
        this.dead = true;
    }

    @Override
    public float getScale() {
        return this.targetScale;
    }

    @Override
    public final boolean isDead() {
        return this.dead;
    }

    public final boolean isActive() {
        return this.active;
    }
}
