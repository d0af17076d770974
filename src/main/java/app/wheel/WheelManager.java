/*
 * Singleton hub for touch buttons. It keeps an item array per set id, routes press, move and
 * release events to the active set's items and draws them. The public ready flag gates both input
 * and drawing: selectSet raises or clears it, and DialogPanel lowers it while a dialog is open. A
 * separate stick area turns touches into an angle around its centre.
 */
package app.wheel;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public final class WheelManager {
	private static WheelManager instance;
	
	public boolean stickEnabled = false;
	
	private WheelItem[] items;
	private HashMap itemSets = new HashMap();
	
	private Rect hitArea = new Rect();
	private Point center = new Point();
	
	private boolean dragging, moving;
	private int pointerId;
	private float touchX, touchY;
	private float angle;
	
	public boolean ready = true;

	public static boolean contains(float x, float y, Rect area) {
		if (x < area.left || x > area.right || y < area.top || y > area.bottom)
			return false;
		return true;
	}
	
	public static boolean inBounds(float x, float y, float Left, float Right, float Top, float Bottom) {
		if (x < Left || x > Right || y < Top || y > Bottom)
			return false;
		return true;
	}
	
	public static WheelManager getInstance() {
		if (instance == null)
			instance = new WheelManager();
		return instance;
	}
	
	// type: 0 = press, 1 = move, 2 = release
	public final void onTouch(float x, float y, int type) {
		// Every entry of the active set must be filled before this or draw runs, because the loops
		// do not skip nulls.
		if (ready) {
			touchX = x;
			touchY = y;
			switch(type) {
				case 1:
					dragging = true;
					// A move presses items the finger enters and releases any it has left, using
					// the current point for the click test.
					for (int i = 0; i < items.length; i++) {
						if (contains(x, y, items[i].bounds)) {
							if (!items[i].isPressed()) {
								items[i].press(x, y);
							}
						}
						else {
							if (items[i].isPressed()) {
								items[i].release(x, y);
							}
						}
					}
					break;
				case 0:
					dragging = true;
					for (int i = 0; i < items.length; i++) {
						if (contains(x, y, items[i].bounds)) {
							items[i].press(x, y);
						}
					}
					break;
				case 2:
					dragging = false;
					for (int i = 0; i < items.length; i++) {
						if (items[i].isPressed()) {
							items[i].release(x, y);
						}
					}
					break;
			}
		}
	}
	
	public final void selectSet(int setId) {
		// An unknown id turns off input and drawing but keeps the previous items array.
		if (itemSets.containsKey(setId)) {
			items = (WheelItem[])itemSets.get(setId);
			ready = true;
		}
		else {
			ready = false;
		}
	}
	
	public final void createSet(int setId, int maxItems) {
		WheelItem[] arr = new WheelItem[maxItems];
		for (int i = 0; i < maxItems; i++) {
			arr[i] = null;
		}
		itemSets.put(setId, arr);
	}
	
	public final void addItem(WheelItem item) {
		int id = item.getId();
		// An item's id is its slot in the set chosen by the last selectSet. Out-of-range ids and
		// taken slots are ignored, so the first item for a slot wins.
		if (id >= 0 && id < items.length && items[id] == null) {
			items[id] = item;
		}
	}
	
	public final void draw(GL10 gl) {
		if (ready) {
			for (int i = 0; i < items.length; i++) {
				items[i].draw(gl);
			}
		}
	}
	
	public final boolean handleStick(int id, int x, int y, int action) {
		if (!stickEnabled || action == 1) {
			moving = false;
			return false;
		}
		
		// Until initHitArea runs, the area is empty and nothing hits. Leaving the area returns
		// false without clearing moving.
		if (hitArea.contains(x, y)) {
			if (!moving) {
				pointerId = id;
			}
			// The angle is in radians from the area's centre (147,348), which lies midway across
			// 0..294 and 216..480. A touch straight above the centre gives -π/2 because y grows
			// downward.
			angle = (float)Math.atan2(y - center.y, x - center.x);

			moving = true;
			
			return true;
		}
		return false;
	}
	
	public final float getTouchX() {
		return touchX;
	}
	
	public final WheelItem getItem(int index) {
		if (index >= 0 && index < items.length) return items[index];
		return null;
	}
	
	public final void initHitArea() {
		hitArea.top = 216;
		hitArea.left = 0;
		hitArea.bottom = 480;
		hitArea.right = 294;
		center.x = 147;
		center.y = 348;
	}
	
	public final float getAngle() {
		return angle;
	}
	
	public final boolean isMoving() {
		return moving;
	}
}
