package app.sprite;

/**
 * setRadii gets each new position while moving. bounceDownStart fires when a move ends.
 */
public interface MoveListener {

	void setRadii (float x, float y);
	void bounceDownStart ();
}
