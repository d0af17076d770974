/*
 * A touchable image inside a bounds rectangle. press records where a touch began, release turns it
 * into a click only for short movements, and draw paints the image at the bounds' top-left.
 */
package app.wheel;

import android.graphics.Rect;

import com.qualeren.lib_v1.AnimatedSprite;

import javax.microedition.khronos.opengles.GL10;

public class WheelItem {
	private int itemId;
	private boolean pressed;
	private float downX, downY;
	protected int pressFrames;
	
	public boolean visible;
	public int imageId, imageFrame;
	public Rect bounds;
	public AnimatedSprite renderer;
	public WheelListener listener;
	
	public WheelItem(int id) {
		itemId = id;
		visible = true;
	}
	
	/**
	 * Reports the item id through onItemChosen. The returned boolean is not used here.
	 */
	protected void fireClick() {
		if (listener != null) {
			listener.onItemChosen(itemId);
		}
	}
	
	public final void press(float x, float y) {
		pressed = true;
		downX = x;
		downY = y;
	}

	public void draw(GL10 gl) {
		if (visible) {
			renderer.setScale(1, 1);
			renderer.setSequence(imageId);
			renderer.setFrame(imageFrame);
			renderer.setOffset(bounds.left, bounds.top);
			renderer.draw(gl);
		}
	}
	
	public final int getId() {
		return itemId;
	}

	public final boolean isPressed() {
		return pressed;
	}
	
	public final void release(float x, float y) {
		// Movement under 10 across and 25 down counts as a click. A press at (100,100) released at
		// (108,120) clicks; released at (112,100) it does not. The pressed flag clears either way.
		if (Math.abs(x - downX) < 10 && Math.abs(y - downY) < 25) {
			fireClick();
		}
		pressed = false;
	}
}
