package app.sprite;

import com.qualeren.lib_v1.AnimatedSprite;

/**
 * Particles that all show one sequence of an AnimatedSprite, tinted from a start to an end colour
 * over their life, drawn as ShadowSprite draws its particles.
 */
public final class Particle extends ShadowSprite {

	public Particle (int count)
	{
		super((byte)4, new int[count]);
		// Nothing else sets a life, so the particles last 30 frames.
		setLife(30.0f);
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

	/**
	 * alpha stays as given; red, green and blue go from their first to their second value over the
	 * life set so far.
	 */
	public final void setColor (float alpha, float r0, float r1, float g0, float g1, float b0, float b1)
	{
		red = r0;
		green = g0;
		blue = b0;
		this.alpha = alpha;
		dRed = (r1 - r0) / life;
		dGreen = (g1 - g0) / life;
		dBlue = (b1 - b0) / life;
		dAlpha = 0.0f;
	}
}
