/*
 * Keeps the view origin (viewX, viewY) that renderers subtract from world positions. panTo sets a
 * target, and each update eases the stored position prevX/prevY halfway toward it, first
 * retargeting to a followed entity if one is set. A shake is added to viewX/viewY only after the
 * eased position is saved, so the jitter never feeds into the next step. Follow and shake each
 * last a set number of update calls.
 */
package game;

import com.common.util.RandomUtil;

public final class Camera {
    public int viewX;
    public int viewY;
    private int targetX;
    private int targetY;
    private int prevX;
    private int prevY;
    private boolean moving;
    private boolean following;
    private boolean shaking;
    private boolean reversing;
    private float offset;
    private float panSpeed;
    private float maxSpeed;
    private float worldWidth;
    private float worldHeight;
    private Entity follower;
    private float followFrames;
    private float shakeAmp;
    private float shakeFrames;

    public Camera() {
        this.offset = 0.0F;
        this.panSpeed = 5.0F;
        this.maxSpeed = 60.0F;
        this.reversing = false;
        this.worldWidth = 2000.0F;
        this.worldHeight = 480.0F;
    }

    public final void update() {
        if (this.following) {
            if (this.followFrames > 0.0F) {
                --this.followFrames;
                int followX;
                // The follow target is the entity x minus 400, clamped to 0..1600. A follower at
                // 300 gives 0, and one at 2100 gives 1600.
                if ((followX = (int) this.follower.getX() - 400) < 0) {
                    followX = 0;
                }

                if (followX > 1600) {
                    followX = 1600;
                }

                this.panTo(followX, this.viewY);
            } else {
                this.following = false;
                this.follower = null;
            }
        }

        // Starts from the unshaken position saved on the last call.
        this.viewX = this.prevX;
        this.viewY = this.prevY;
        if (this.moving) {
            // Moves half the remaining gap per call: from 0 toward 100, it goes 50, then 75, then
            // 87.
            this.viewX = (int) ((float) this.viewX + (float) (this.targetX - this.viewX) * 0.5F);
            this.viewY = (int) ((float) this.viewY
                    + (float) (this.targetY - this.viewY) * 0.5F);
        }

        // Saved before shaking, so the next call eases from the steady position.
        this.prevX = this.viewX;
        this.prevY = this.viewY;
        if (this.shaking) {
            if (this.shakeFrames > 0.0F) {
                --this.shakeFrames;
                // Each axis jumps by +amp or -amp at random, independently, for every remaining
                // frame.
                this.viewX = (int) ((float) this.viewX
                        + (RandomUtil.nextInt(0, 2) == 0 ? -this.shakeAmp : this.shakeAmp));
                this.viewY = (int) ((float) this.viewY
                        + (RandomUtil.nextInt(0, 2) == 0 ? -this.shakeAmp : this.shakeAmp));
            } else {
                this.shaking = false;
                this.shakeAmp = 0.0F;
            }
        }

    }

    /**
     * Replaces any shake already running, along with its amplitude and length.
     */
    public final void shake(float amplitude, float frames) {
        this.shaking = true;
        this.shakeAmp = amplitude;
        this.shakeFrames = frames;
    }

    public final void panTo(int x, int y) {
        this.moving = true;
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Ignored while a follow is already active, until its frames run out.
     */
    public final void follow(Entity entity, float frames) {
        if (!this.following) {
            this.following = true;
            this.follower = entity;
            this.followFrames = frames;
        }
    }

    public final boolean isFollowing() {
        return this.following;
    }

    // Scrolls back and forth across the world width.
    public final void bob() {
        // Steps one unit per call and turns around above 1200 (worldWidth minus 800), and again at
        // 0.
        if (this.reversing) {
            this.viewX--;
            if (this.viewX <= 0) {
                this.reversing = false;
            }
        } else {
            this.viewX++;
            if ((float) this.viewX > this.worldWidth - 800.0F) {
                this.reversing = true;
            }
        }

    }
}
