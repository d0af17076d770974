/*
 * Draws a number along the path of a MoveSprite. Each draw first advances the move one step, then
 * renders the number with the given AnimatedSprite at x, y and scale, and flushes the batched
 * quads.
 */
package app.sprite;

import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.GameSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public final class BezierSprite extends MoveSprite {

	private int number;
	private int color;
	private GameSurfaceView view;
	private AnimatedSprite sprite;
	
	public float scale;

	public BezierSprite (GameSurfaceView view, AnimatedSprite sprite)
	{
		this.view = view;
		this.sprite = sprite;
		color = 1;
		scale = 1.0f;
	}

	@Override
	protected final void onFinish ()
	{
		super.onFinish();
	}

	public final void setNumber (int n)
	{
		number = n;
	}

	public final void draw(GL10 gl)
	{
		step();
		// Once the move has finished, the number is no longer drawn.
		if (!isActive()) {
			return;
		}
		GameSurfaceView.drawScaledNumber(gl, sprite, color, number, x, y, scale);
		GameSurfaceView.flushQuads(gl, sprite.getTexture());
	}
}
