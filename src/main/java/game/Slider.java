/*
 * A horizontal scroll bar at x 490 that mirrors and controls the camera's x position over 0..1520.
 * init must run before layout, because layout uses pad, innerW and innerH from init. touch and
 * dragBy pan the camera, and the thumb position is recomputed from camera.viewX or set from the
 * touch point.
 */
package game;

import com.qualeren.lib_v1.AnimatedSprite;
import com.belvira.GameResources;

import javax.microedition.khronos.opengles.GL10;

public final class Slider implements GameResources {
    public int left;
    public int top;
    public int trackW;
    public int trackH;
    private int thumbX;
    private int thumbY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int innerW;
    private int innerH;
    private int pad;
    private byte cap = 3;
    private byte gap = 2;
    private int valueOffset = 0;
    private int thumbSize = 10;
    private int marginX = 25;
    private int marginY = 25;
    private Camera camera;

    public Slider(Camera camera) {
        this.camera = camera;
    }

    // Maps the camera position (0..1520) onto the track.
    private void updateThumb() {
        // With viewX 760: 760 × 245 / 1520 = 122.5, plus 490 and 25, gives 637.
        this.thumbX = (int) ((double) (this.camera.viewX * this.trackW) / 1520.0D
                + (double) this.left + (double) this.marginX);
    }

    public final void layout() {
        this.left = 490;
        this.top = 25;
        // After init, the touchable x range is 519 to 706 (innerW is 237), and touch accepts y
        // from 25 to 90.
        this.minX = this.pad + 490 + this.marginX;
        this.maxX = this.pad + 490 + this.innerW - this.marginX;
        this.minY = this.pad + 25 + this.marginY;
        this.maxY = this.pad + 25 + this.innerH - this.marginY;
        this.thumbX = this.left + this.valueOffset + this.marginX;
        this.thumbY = this.top + this.thumbSize + this.marginY;
    }

    public final void dragBy(float delta) {
        int target;
        // The pan target is clamped to 30..1200, a narrower range than the 0..1520 mapping.
        if ((target = (int) ((float) this.camera.viewX + delta)) < 30) {
            target = 30;
        } else if (target > 1200) {
            target = 1200;
        }

        this.camera.panTo(target, 0);
        this.updateThumb();
    }

    public final void draw(AnimatedSprite sprite, GL10 gl) {
        // Only a following camera moves without touch or drag, so only then is the thumb
        // recomputed.
        if (this.camera.isFollowing()) {
            this.updateThumb();
        }

        sprite.setSequence(4);
        sprite.setScale(1.0F, 1.0F);
        sprite.setFrame(3);
        sprite.setOffset((float) this.left, (float) this.top);
        sprite.draw(gl);
        sprite.setFrame(2);
        sprite.setOffset((float) this.thumbX, (float) this.thumbY);
        sprite.draw(gl);
    }

    public final boolean touch(float x, float y) {
        if (x > (float) this.minX && x < (float) this.maxX && y > (float) this.top
                && y < (float) (this.top + this.trackH)) {
            // The inverse of updateThumb: x 637 gives a track offset of 122, and 122 × 1520 / 245
            // truncates to 756.
            this.thumbX = (int) x;
            int trackOffset = (int) (x - (float) this.marginX - (float) this.left);
            this.camera.panTo((int) ((double) (trackOffset * 1520) / (double) this.trackW), 0);
            return true;
        } else {
            return false;
        }
    }

    public final void init() {
        this.trackW = 245;
        this.trackH = 65;
        this.pad = 4;
        this.innerW = this.trackW - this.pad * 2;
        this.innerH = this.trackH - this.pad * 2;
    }
}
