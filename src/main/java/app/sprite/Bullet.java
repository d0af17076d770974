package app.sprite;

import com.qualeren.lib_v1.AnimatedSprite;
import game.Camera;

import javax.microedition.khronos.opengles.GL10;

/**
 * Spell effect drawn with an AnimatedSprite instead of the SpriteSheet Enemy.render uses. Motion
 * and hits are Enemy's.
 */
public final class Bullet extends Enemy {

	private AnimatedSprite sprite;

	public Bullet (boolean ally, int sequence, AnimatedSprite sprite)
	{
		super(ally, sequence);
		this.sprite = sprite;
	}

	@Override
	public final void render (GL10 gl, Camera camera, float dt)
	{
		if (warmup > 0) {
			return;
		}

		sprite.setSequence(sequence);
		int length = sprite.getSequenceLength();

		// The animation loops while loopAnimation is set. Otherwise it stops on the last frame.
		if (loopAnimation || step <= length - 2) {
			tickAnim();
		}

		// Frame wrap and drawing happen only within -100..900 of the view.
		if (posX - camera.viewX > -100.0F && posX - camera.viewX < 900.0F) {
			step %= length;
			sprite.setFrame(step);
			sprite.setRotation(velocity);
			sprite.setScale(zoom * scale, 1.0F * scale);
			sprite.setOffset(posX - camera.viewX, posY - camera.viewY - offsetY);
			sprite.draw(gl);
		}

		// Landed kind-4 overlay, drawn even off view.
		if (kind == 4 && offsetY <= 0.0F) {
			sprite.setSequence(9);
			sprite.setFrame(step % sprite.getSequenceLength());
			sprite.setRotation(0.0F);
			sprite.setOffset(posX - camera.viewX, posY - camera.viewY - offsetY);
			sprite.draw(gl);
		}

		// The sprite is shared (effectSprites[0]), so its rotation is reset for the other users.
		sprite.setRotation(0.0F);
	}
}
