package app.sprite;

/**
 * onMove gets each new position while moving. onMoveEnd fires when a move ends.
 */
public interface MoveListener {

	void onMove (float x, float y);
	void onMoveEnd ();
}
