/*
 * Moves a point along a chosen path, one step per call. setBezier or setFall pick the path and
 * activate it, but only while no move is active. step advances x and y and reports each new
 * position to listener.onMove. On arrival, onFinish deactivates the move and calls
 * listener.onMoveEnd. step does nothing while inactive.
 */
package app.sprite;

import com.core.util.RandomUtil;

import java.lang.reflect.Array;

public class MoveSprite {

	/**
	 * active is cleared before onMoveEnd, so the listener already sees the move as over.
	 */
	protected void onFinish ()
	{
		active = false;
		if (listener != null) {
			listener.onMoveEnd();
		}
	}
	
	private boolean active = false;
	public MoveListener listener;

	protected float x;
	protected float y;
	private float startX;
	private float groundY;

	public float speed;
	private int mode;
	private float targetX;
	private float targetY;

	private float angle;
	private float stopDistance;

	private float springVx;
	private float springVy;

	private float vx;
	private float vy;

	private int segment;
	private float progress = 1;
	private float bezierStep;
	private float curve[][];

	public final void setPosition (float tx, float ty)
	{
		x = tx;
		y = ty;
	}

	public final void setBezier (float cx, float cy, float tx, float ty, float step)
	{
		if (!active) {
			mode = 1;
			bezierStep = step;
			// The curve array is allocated once and reused by later curves.
			if (curve == null) {
				int dims[] = new int[]{3, 2};
				curve = (float[][])Array.newInstance(float.class, dims);
			}
			// Curve runs from the current position (progress 1) through the control point to the target (progress 0)
			curve[0][0] = tx;
			curve[0][1] = ty;
			curve[1][0] = cx;
			curve[1][1] = cy;
			curve[2][0] = x;
			curve[2][1] = y;
			active = true;
		}
	}

	public final void setFall (int x0, int groundY, int minVel, int maxVel, int maxVelY, float speedScale)
	{
		if (!active) {
			mode = 4;
			startX = x0;
			this.groundY = groundY;
			x = (x0 + RandomUtil.range(-10, 10));
			// Starts within ±10 of x0 and 10 to 15 above groundY, with a negative vy so it first
			// rises.
			y = (groundY - RandomUtil.range(10, 15));
			vx = (RandomUtil.range(minVel, maxVel) * 0.001F * speedScale);
			vy = RandomUtil.range(-maxVelY, -(int)(maxVelY * 0.5D)) * 0.001F;
			active = true;
		}
	}

	public final boolean isActive ()
	{
		return active;
	}

	public final void step ()
	{
		if (!active) {
			return;
		}

		switch (mode) {
			case 0: {
				// Eases toward the target by the fraction speed of the remaining gap each step,
				// finishing within 1 on both axes.
				float dx = targetX - x;
				float dy = targetY - y;
				x += speed * dx;
				y += speed * dy;
				if (Math.abs(dx) < 1.0F && Math.abs(dy) < 1.0F) {
					onFinish();
				}
				break;
			}
			case 1: {
				// The position is taken before progress moves, so the first step lands on the
				// start point, curve[2].
				x = (float)(Math.pow(1.0F - progress, 2.0D) * curve[segment][0] + progress * 2.0F * (1.0F - progress) * curve[(segment + 1)][0] + Math.pow(progress, 2.0D) * curve[(segment + 2)][0]);
				y = (float)(Math.pow(1.0F - progress, 2.0D) * curve[segment][1] + progress * 2.0F * (1.0F - progress) * curve[(segment + 1)][1] + Math.pow(progress, 2.0D) * curve[(segment + 2)][1]);
				// progress drops by bezierStep and is then multiplied by speed. With step 0.1 and
				// speed 1 it runs 0.9, 0.8 and so on, and the segment ends once it reaches
				// bezierStep or below.
				float newProgress = (progress - bezierStep) * speed;
				progress = newProgress;
				if (newProgress <= bezierStep) {
					progress = 1;
					segment += 2;
					// Three points make one segment, so the first completed segment finishes the
					// move and resets segment and progress for the next curve.
					if (segment >= curve.length - 2) {
						segment = 0;
						progress = 1;
						onFinish();
					}
				}
				break;
			}
			case 2: {
				float dx = targetX - x;
				float dy = targetY - y;
				// Spring: the gap accelerates springVx and springVy, which keep accumulating.
				springVx += speed * dx;
				springVy += speed * dy;
				x += springVx;
				y += springVy;
				if (Math.abs(dx) < 1.0F && Math.abs(dy) < 1.0F) {
					onFinish();
				}
				break;
			}
			case 3: {
				// Spirals: while farther than stopDistance, each move is speed times the remaining
				// distance, along an angle that turns by 0.01 each call.
				float dist = (float)Math.sqrt((targetX - x) * (targetX - x) + (targetY - y) * (targetY - y));
				if (dist > stopDistance) {
					dist *= speed;
				}
				else {
					onFinish();
				}
				angle += 0.01F;
				x += (float)Math.cos(angle) * dist;
				y += dist * (float)Math.sin(angle);
				break;
			}
			case 4: {
				// Gravity adds 0.0343 to vy per step, and velocities are scaled by 35. The fall
				// stops clamped at groundY.
				float newVy = vy + 0.0343F;
				vy = newVy;
				x += vx * 35.0F;
				y += newVy * 35.0F;
				if (y >= groundY) {
					y = groundY;
					onFinish();
				}
				break;
			}
		}

		// The finishing step reports only onMoveEnd, not the last position.
		if (active && listener != null) {
			listener.onMove(x, y);
		}
	}
}
