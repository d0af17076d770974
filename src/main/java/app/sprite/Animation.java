package app.sprite;

import com.qualeren.lib_v1.GameSurfaceView;
import com.qualeren.lib_v1.SpriteSheet;
import game.Camera;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Particle effect: one sequence of the sheet is drawn at each particle of a ParticleSystem. init
 * must run before the first draw. The sheet may be null, then subclasses draw the particles.
 */
public class Animation extends game.Sprite {

	protected ParticleSystem particles;
	protected int count;
	protected int sequences[];
	protected int frame;
	protected boolean finished;
	public boolean skipNearFloor = true;
	public boolean loop;
	public float offsetX;

	protected float baseScale = 1.0f;
	protected float scale = 1.0f;
	protected float scaleStep;
	protected float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;
	protected float dRed, dGreen, dBlue, dAlpha;
	protected float life = 30.0f;

	public Animation (SpriteSheet sheet, int sequences[])
	{
		this((byte)2, sheet, sequences);
	}

	protected Animation (byte type, SpriteSheet sheet, int sequences[])
	{
		super(type);
		image2 = sheet;
		this.sequences = sequences;
		count = sequences.length;
	}

	/**
	 * Particle life in frames.
	 */
	public final void setLife (float frames)
	{
		life = frames;
	}

	/**
	 * scaleStep is added once per draw. For example, (1, 0.5) doubles the size after two draws.
	 */
	public final void setScale (float scale, float scaleStep)
	{
		this.scale = scale;
		this.scaleStep = scaleStep;
	}

	/**
	 * Emits count particles from x + offsetX, y. The position also places the effect in the depth
	 * sort.
	 */
	public final void init (byte type, float x, float y, int minVel, int maxVel, float dir)
	{
		particles = new ParticleSystem(type, count, x + offsetX, y);
		particles.emit(minVel, maxVel, dir, life);
		setPosition(x + offsetX, y);
	}

	@Override
	public void draw (ArrayList list, float dt)
	{
		if (particles == null) {
			return;
		}
		particles.update(stage, dt);
		// Once the particles have run out nothing is drawn, and the entity list drops it.
		if (particles.isFinished()) {
			finished = true;
			kill();
		}
	}

	@Override
	public void render (GL10 gl, Camera camera, float dt)
	{
		draw(gl, camera, zoom);
	}

	/**
	 * zoom mirrors the frames in x. frame counts the draws; without loop the last frame of a
	 * sequence is held.
	 */
	public void draw (GL10 gl, Camera camera, float zoom)
	{
		if (particles == null) {
			return;
		}

		baseScale = zoom;
		int current = frame++;

		if (finished || image2 == null) {
			return;
		}

		image2.setScale(baseScale * scale, 1.0f * scale);
		for (int i = 0; i < count; i++) {
			// Particles close to the floor are skipped while skipNearFloor is on
			if (skipNearFloor && Math.abs(particles.y[i] - particles.floorY) < 20.0f) {
				continue;
			}
			int length = image2.getFrameCount(sequences[i]);
			int frameIndex = loop ? current % length : Math.min(current, length - 1);
			int quads = image2.drawBatched(gl, particles.x[i] - camera.viewX, particles.y[i] - camera.viewY - offsetY, frameIndex, sequences[i], GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
			GameSurfaceView.appendColors(red, green, blue, alpha, quads);
		}

		GameSurfaceView.flushQuads(gl, image2.getTexture());
		// The sheet is shared, so its scale is put back for the other users.
		image2.setScale(1.0f, 1.0f);

		scale += scaleStep;
		red += dRed;
		green += dGreen;
		blue += dBlue;
		alpha += dAlpha;
	}
}
