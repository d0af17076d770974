package app.sprite;

import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.GameSurfaceView;
import game.Camera;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particles that all show one sequence of an AnimatedSprite, tinted from a start to an end colour
 * over their life. Drawn as one batch, like ShadowSprite.
 */
public final class Particle extends Animation {

	private AnimatedSprite sprite;

	public Particle (int count)
	{
		super((byte)4, null, new int[count]);
		// Nothing else sets a life, so the particles last 30 frames.
		setSpeed(30.0f);
	}

	public final void setSprite (AnimatedSprite sprite)
	{
		this.sprite = sprite;
	}

	public final void setSequence (int sequence)
	{
		for (int i = 0; i < count; i++) {
			sequences[i] = sequence;
		}
	}

	public final void setSpeed (float scale, float scaleStep)
	{
		setScale(scale, scaleStep);
	}

	/**
	 * alpha stays as given; red, green and blue go from their first to their second value over the
	 * life set so far.
	 */
	public final void setColor (float alpha, float r0, float r1, float g0, float g1, float b0, float b1)
	{
		left = r0;
		top = g0;
		right = b0;
		bottom = alpha;
		dLeft = (r1 - r0) / life;
		dTop = (g1 - g0) / life;
		dRight = (b1 - b0) / life;
		dBottom = 0.0f;
	}

	@Override
	public final void draw (GL10 gl, Camera camera, float zoom)
	{
		if (particles == null) {
			return;
		}

		super.draw(gl, camera, zoom);

		if (paused || sprite == null) {
			return;
		}

		for (int i = 0; i < count; i++) {
			// Particles close to the floor are skipped while looping is on
			if (!looping || !(Math.abs(particles.y[i] - particles.floorY) < 20.0f)) {
				sprite.setSequence(sequences[i]);
				sprite.setFrame(frame % sprite.getSequenceLength());
				sprite.setScale(baseScale * scale, 1.0f * scale);
				sprite.setOffset(particles.x[i] - camera.viewX, particles.y[i] - camera.viewY - offsetY);
				sprite.drawBuffered(gl, left, top, right, bottom, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
			}
		}

		GameSurfaceView.flushQuads(gl, sprite.getTexture());

		scale += scaleStep;
		left += dLeft;
		top += dTop;
		right += dRight;
		bottom += dBottom;
	}
}
