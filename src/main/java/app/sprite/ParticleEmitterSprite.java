/*
 * Gives each particle of a ParticleSystem a renderer transform. spawn creates the transforms at
 * scale 0.1 and emits. Each update then advances the simulation and copies positions into the
 * transforms, growing them, or removes them once the system is finished. spawn must run before
 * update.
 */
package app.sprite;

import app.model.Transform;
import com.belvira.GameManager;

public final class ParticleEmitterSprite extends ParticleSystem {

	private float scale;
	private Transform transforms[];
	
	public ParticleEmitterSprite (byte type, int count, float x, float y)
	{
		super(type, count, x, y);
		transforms = new Transform[count];
	}

	@Override
	public final void update (GameManager manager, float delta)
	{
		int i;
		super.update(manager, delta);

		if (isFinished()) {
			for (i = 0; i < count; i++) {
				manager.gameView.sceneRenderer.removeParticle(transforms[i]);
			}
			return;
		}

		for (i = 0; i < count; i++) {
			transforms[i].x = x[i];
			transforms[i].y = y[i];
			// Scale compounds each update: with scale 1.05, a 0.1 transform becomes 0.105, then
			// 0.11025. scaleY copies scaleX.
			transforms[i].scaleX = transforms[i].scaleX * scale;
			transforms[i].scaleY = transforms[i].scaleX;
		}
	}

	public final void spawn (GameManager manager, int minVel, int maxVel, int lifeFrames, float scale, float angleStart)
	{
		for (int i = 0; i < count; i++) {
			transforms[i] = manager.gameView.sceneRenderer.addParticle((byte)0);
			transforms[i].scaleY = 0.1f;
			transforms[i].scaleX = 0.1f;
		}
		this.scale = scale;
		emit(minVel, maxVel, angleStart, lifeFrames);
	}
}
