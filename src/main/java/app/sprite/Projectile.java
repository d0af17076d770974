package app.sprite;

import com.qualeren.lib_v1.SpriteSheet;
import game.Camera;

import javax.microedition.khronos.opengles.GL10;

/**
 * A unit's shot: sequence shot of the sheet, played once where it starts, hitting within power of
 * it with Enemy kind style. Enemy.render draws it.
 */
public final class Projectile extends Enemy {

	public int damage;
	private float range;
	private boolean armed = false;

	public Projectile (boolean friendly, int sequence, int range, byte kind, SpriteSheet sheet)
	{
		super(friendly, sequence);
		image2 = sheet;
		this.kind = kind;
		this.range = range;
		// Lives for one pass of the sequence plus one frame, so the step-1 hit is reached.
		timer = (int)((sheet.getFrameCount(sequence) + 1) / tick);
	}

	public final void setFacing (float facing)
	{
		zoom = facing;
	}

	public final void setTarget (float x, float y)
	{
		setOrigin(x, y);
	}

	@Override
	public final void render (GL10 gl, Camera camera, float dt)
	{
		// damage is set after construction. It is handed to the hit checks on the
		// first render, before step reaches 1.
		if (!armed) {
			armed = true;
			setAim(range, range, damage);
		}
		super.render(gl, camera, dt);
	}
}
