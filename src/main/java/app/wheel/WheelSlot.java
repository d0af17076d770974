package app.wheel;

/**
 * x and y are relative to the wheel centre. depth is used for ordering and sizing.
 */
public final class WheelSlot {
	public int image, texture, index;
	public float x, y, scale = 1;
}
