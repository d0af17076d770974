/*
 * Draws the base Animation's particles with an AnimatedSprite. After the base draw, each particle
 * gets its own sequence plus the shared frame, rotation and scale. All are batched and flushed
 * once, then scale and colour step on for the next call.
 */
package app.sprite;

import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.GameSurfaceView;
import game.Camera;

import javax.microedition.khronos.opengles.GL10;

public class ShadowSprite extends Animation {

	public float rotation;
	protected AnimatedSprite sprite;
	
	public ShadowSprite (AnimatedSprite sprite, int sequences[])
	{
		super(null, sequences);
		rotation = 0.0f;
		this.sprite = sprite;
	}

	protected ShadowSprite (byte type, int sequences[])
	{
		super(type, null, sequences);
	}

	@Override
	public final void draw (GL10 gl, Camera camera, float zoom)
	{
		if (particles == null) {
			return;
		}

		super.draw(gl, camera, zoom);

		if (finished || sprite == null) {
			return;
		}

		for (int i = 0; i < count; i++) {
			// Particles close to the floor are skipped while skipNearFloor is on
			if (!skipNearFloor || !(Math.abs(particles.y[i] - particles.floorY) < 20.0f)) {

				sprite.setSequence(sequences[i]);
				// frame wraps to the sequence length, e.g. frame 7 in a 3-frame sequence shows
				// frame 1.
				int frameIndex = frame % sprite.getSequenceLength();
				sprite.setFrame(frameIndex);
				sprite.setRotation(rotation);
				sprite.setScale(baseScale * scale, 1.0f * scale);
				sprite.setOffset(particles.x[i] - camera.viewX, particles.y[i] - camera.viewY - offsetY);
				sprite.drawBuffered(gl, red, green, blue, alpha, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
			}
		}

		GameSurfaceView.flushQuads(gl, sprite.getTexture());
		// Rotation is reset so that later draws through this AnimatedSprite start unrotated.
		sprite.setRotation(0.0f);

		// Scale and colour advance once per draw that gets past the finished/null check.
		scale += scaleStep;
		red += dRed;
		green += dGreen;
		blue += dBlue;
		alpha += dAlpha;
	}
}
