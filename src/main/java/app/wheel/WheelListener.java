package app.wheel;

/**
 * WheelItem also calls canSnapTo for clicks. Only Wheel uses its return value.
 */
public interface WheelListener {
	public boolean canSnapTo(int index);
	
	public void onScrollStart();
	
	public void onSelectionChanged();
}
