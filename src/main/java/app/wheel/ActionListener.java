/*
 * Callbacks for a dialog's result: the chosen index, or cancellation.
 */
package app.wheel;

public interface ActionListener {
	public void onSelect(int index);
	
	public void onCancel();
}
