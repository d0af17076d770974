package app.wheel;

/**
 * x and y are relative to the wheel centre. depth is used for ordering and sizing.
 */
public final class WheelSlot {
	public int frame, sequence, index;
	public float x, y, depth = 1;
}
