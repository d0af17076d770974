/*
 * Simulates a fixed number of particles, each with x and y and, except for type 1, a velocity. The
 * constructor sets type and origin. emit seeds positions and velocities for that type and starts
 * the life countdown. Each update then moves the particles one frame until life runs out, and sets
 * finished. Velocities are in thousandths and are multiplied by speed, 35, per update.
 */
package app.sprite;

import com.core.util.RandomUtil;
import com.belvira.GameManager;

public class ParticleSystem {

	private byte type							= 0;
	private int stage							= 0;
	private int repeat							= 1;
	private int speed							= 35;
	private boolean pending						= true;
	private boolean finished					= false;

	protected int count;
	private float originX;
	protected float floorY;
	private float offset;
	private double driftX;
	private double driftY;

	public float x[];
	public float y[];
	private float velX[];
	private float velY[];

	private float life;
	private float startLife;
	private float damping[];
	private float stageEnds[];


	public ParticleSystem (byte type, int count, float originX, float floorY)
	{
		this.type = type;
		this.count = count;
		this.originX = originX;
		this.floorY = floorY;
		offset = 0.0f;
		driftX = 0.0d;
		driftY = 0.0d;

		x = new float[count];
		y = new float[count];
		// Type 1 never moves, so it gets no velocity arrays.
		if (type != 1) {
			velX = new float[count];
			velY = new float[count];
		}
	}

	public final void emit (int minVel, int maxVel, float angleStart, float lifeFrames)
	{
		pending = false;

		switch (type) {
			case 0: {
				// angleStart 0 leaves the x velocity unscaled; otherwise it scales it, and its
				// sign can reverse it. maxVel 700 gives vy from -0.7 to -0.35, a rise of 24.5 to
				// 12.25 on the first update.
				if (angleStart == 0.0F) {
					for (int i = 0; i < count; i++) {
						x[i] = originX;
						y[i] = floorY - 5.0F;
						velX[i] = RandomUtil.range(0, minVel) * 0.001F;
						velY[i] = RandomUtil.range(-maxVel, -(int)(maxVel * 0.5D)) * 0.001F;
					}
				}
				else {
					for (int i = 0; i < count; i++) {
						x[i] = originX;
						y[i] = floorY - 5.0F;
						velX[i] = (RandomUtil.range(0, minVel) * 0.001F * angleStart);
						velY[i] = RandomUtil.range(-maxVel, -(int)(maxVel * 0.5D)) * 0.001F;
					}
				}
				break;
			}
			case 1: {
				for (int i = 0; i < count; i++) {
					x[i] = originX;
					y[i] = floorY;
				}
				break;
			}
			case 2: {
				for (int i = 0; i < count; i++) {
					// Type 2 starts each particle within ±10 of originX.
					x[i] = (originX + RandomUtil.range(-10, 10));
					y[i] = floorY;
					velX[i] = (RandomUtil.range(0, minVel) * 0.001F * angleStart);
					velY[i] = RandomUtil.range(-maxVel, -(int)(maxVel * 0.5D)) * 0.001F;
				}
				break;
			}
			case 3: {
				// Type 3 fires radially at minVel thousandths, at angleStart plus a random offset
				// of up to half maxVel in degrees. sin feeds x and cos feeds y, so angle 0 heads
				// along +y.
				double circleVel = minVel * 0.001F;
				int halfVel = (int)(maxVel * 0.5F);
				for (int i = 0; i < count; i++) {
					int angleRandom = RandomUtil.range(-halfVel, halfVel);
					double rad = (angleRandom + angleStart) * 0.017453292519943295D;
					double cos = Math.cos(rad);
					double sin = Math.sin(rad);
					x[i] = originX;
					y[i] = floorY;
					velX[i] = (float)(sin * circleVel);
					velY[i] = (float)(cos * circleVel);
				}
				break;
			}
		}
		life = lifeFrames;
		startLife = lifeFrames;
		// Stage advances only when life drops below stageEnds[stage] and a later stage exists. With
		// the single end of 0, stage stays 0.
		if (damping == null) {
			damping = new float[1];
			damping[stage] = 0.98F;
			stageEnds = new float[1];
			stageEnds[stage] = 0.0F;
		}
	}

	public void update (GameManager manager, float delta)
	{
		if (!pending) {
			// life is checked before it is decremented, so lifeFrames 3 gives three moves and sets
			// finished on the fourth call.
			if (life <= 0.0F) {
				finished = true;
				return;
			}

			life -= 1.0F;
			if (life < stageEnds[stage] && stage < stageEnds.length - 1) {
				stage += 1;
			}
		}
		else {
			// Nothing is emitted yet, so there is nothing to move.
			return;
		}

		int i;
		switch (type) {
			case 0: {
				for (i = 0; i < count; i++) {
					x[i] += speed * velX[i];
					// Vertical motion stops once a particle reaches floorY; horizontal motion
					// continues.
					if (y[i] < floorY) {
						velY[i] += 0.0343f;
						y[i] += speed * velY[i];
					}
				}
				break;
			}
			case 2: {
				for (i = 0; i < count; i++) {
					// Pulls each particle back toward originX by 0.005 of the gap per update, so
					// it sways around the origin.
					velX[i] += (originX - x[i]) * 0.005F;
					x[i] += speed * velX[i];
					y[i] += speed * velY[i];
				}
				break;
			}
			case 3: {
				for (i = 0; i < count; i++) {
					// Drift is subtracted every update, and damping shrinks velocities by the
					// current stage's factor, 0.98 by default. For example, a step of 7 becomes
					// 6.86.
					x[i] = (float)(x[i] + (speed * velX[i] - driftX));
					y[i] = (float)(y[i] + (speed * velY[i] - driftY));
					velX[i] *= damping[stage];
					velY[i] *= damping[stage];
				}
				break;
			}
		}
	}

	public final boolean isFinished ()
	{
		return finished;
	}
}
