package app.wheel;

/**
 * WheelItem also calls onItemChosen for clicks. Only Wheel uses its return value.
 */
public interface WheelListener {
	public boolean onItemChosen(int index);
	
	public void onTurnEnd();
	
	public void onSelectionChanged();
}
