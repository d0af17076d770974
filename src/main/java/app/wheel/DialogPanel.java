/*
 * Slides a panel with one or two buttons up from below the screen, passes the tapped button to an
 * ActionListener, then slides the panel away. show starts the rise and turns off WheelManager
 * input by clearing its ready flag. update runs each frame and eases the position, and draw paints
 * the panel while it is visible. onTouch acts only once the panel has fully arrived. close
 * restores the saved flag and starts the descent, and the UI handler gets message 14 on arrival
 * and message 15 on close.
 */
package app.wheel;

import android.os.Message;

import com.qualeren.lib_v1.AnimatedSprite;
import com.belvira.GameMidlet;

import javax.microedition.khronos.opengles.GL10;

public final class DialogPanel {
	private byte state, kind;
	private String title = "", payload = "";
	private boolean visible, settled, wasReady;
	private AnimatedSprite renderer;
	private int panelSequence, panelFrame, resultIndex = -1;
	private float targetX = 400.0f;
	public float shownY = 240.0f;
	private float startX = 400.0f, offscreenY = 600.0f
				, x = startX, y = offscreenY;

	private ActionListener listener;
	
	// Button offsets are relative to the panel
	private float buttonOffsetX = -155, buttonOffsetY = 50, buttonWidth = 50, buttonHeight = 50;
	private float buttonRightX = 100, cancelOffsetY = 50, cancelWidth = 50, cancelHeight = 50;

	private GameMidlet midlet;
	static private final byte
		
		STATE_COMMIT = 0,
		STATE_CANCEL = 1,

		KIND_OK = 0,
		KIND_OK_CANCEL = 1;

	public final void update() {
		if (!settled) {
			switch (state) {
				case STATE_COMMIT:
					// Each frame halves the remaining distance, so from 600 toward 240 y goes 420,
					// 330, 285 and so on. Its truncated value first equals 240 on the ninth frame.
					y += ((shownY - y) * 0.5f);

					if ((int)y == shownY) {
						settled = true;
						// A result index of -1 suppresses the arrival message; otherwise message
						// 14 carries the panel position and the payload.
						if (resultIndex != -1) {
							Message msg = new Message();
							msg.what = 14;
							msg.arg1 = (int)x;
							msg.arg2 = (int)y;
							msg.obj = payload;
							midlet.uiHandler.sendMessage(msg);
						}
					}

					break;
				case STATE_CANCEL:
					y += (offscreenY - y) * 0.5f;
					// The panel is hidden only when the truncated y reaches offscreenY exactly.
					if ((int)y == offscreenY) {
						visible = false;
						settled = true;
					}
					break;
			}
			// x eases toward targetX in the same way, but only while the panel is still moving.
			x += (targetX - x) * 0.5f;
		}
	}
	
	public final void onTouch(float fx, float fy) {
		// Touches count only while the panel is fully shown, and they are dropped when no listener
		// is set.
		if (state == STATE_COMMIT && settled) {
			if (listener != null) {
				switch (kind) {
					case KIND_OK:
						// The single OK button is centred between the two button positions. With x
						// at 400 and y at 240 its box spans 372.5 to 422.5 across and 290 to 340
						// down, which matches where draw puts frame 1.
						float left = x + buttonOffsetX + (buttonRightX - buttonOffsetX) * 0.5f,
								right = left + buttonWidth,
								top = y + buttonOffsetY,
								bottom = top + buttonHeight;

						if (WheelManager.inBounds(fx, fy, left, right, top, bottom)) {
							listener.onSelect(resultIndex);
							close();
						}
						break;
					case KIND_OK_CANCEL:
						left = x + buttonOffsetX;
						right = left + buttonWidth;
						top = y + buttonOffsetY;
						bottom = top + buttonHeight;
						
						float left_c = x + buttonRightX,
								right_c = left_c + cancelWidth,
								top_c = y + cancelOffsetY,
								bottom_c = top_c + cancelHeight;

						// The OK box is tested first, and the cancel box (100 to 150 right of x)
						// only when OK misses. The listener runs before close.
						if (WheelManager.inBounds(fx, fy, left, right, top, bottom)) {
							listener.onSelect(resultIndex);
							close();
						}
						else {
							if (WheelManager.inBounds(fx, fy, left_c, right_c, top_c, bottom_c)) {
								listener.onCancel();
								close();
							}
						}
						break;
				}
			}
		}
	}
	
	public final void show(byte type, int _index, String _title, String _payload) {
		// A show while the panel is already up or rising is ignored. The current WheelManager
		// ready flag is saved so that close can restore it.
		if (state != STATE_COMMIT) {
			wasReady = WheelManager.getInstance().ready;
			WheelManager.getInstance().ready = false;
			kind = type;
			title = _title;
			payload = _payload;
			resultIndex = _index;
			settled = false;
			state = STATE_COMMIT;
			visible = true;
		}
	}
	
	public final void init(GameMidlet midlet, AnimatedSprite renderer) {
		this.midlet = midlet;
		this.renderer = renderer;
		panelSequence = 2;
		panelFrame = 0;
		visible = false;
		// Starting in the cancel state makes the first update settle the panel at its off-screen y
		// without showing it.
		state = STATE_CANCEL;
		settled = false;
	}
	
	public final void setListener(ActionListener al) {
		listener = al;
	}
	
	public final void draw(GL10 gl) {
		if (visible) {
			renderer.setSequence(panelSequence);
			renderer.setFrame(panelFrame);
			renderer.setOffset(x, y);
			renderer.draw(gl);
			switch (kind) {
				case KIND_OK:
					renderer.setFrame(1);
					renderer.setOffset(x + buttonOffsetX + (buttonRightX - buttonOffsetX) * 0.5f, 
							y + buttonOffsetY);
					renderer.draw(gl);
					break;
				case KIND_OK_CANCEL:
					renderer.setFrame(1);
					renderer.setOffset(x + buttonOffsetX, 
							y + buttonOffsetY);
					renderer.draw(gl);
					
					renderer.setFrame(2);
					renderer.setOffset(x + buttonRightX, 
							y + cancelOffsetY);
					renderer.draw(gl);
					break;
			}
		}
	}
	
	private void close() {
		state = STATE_CANCEL;
		settled = false;
		// Restores the input state that show saved; the panel keeps sliding down until update
		// hides it.
		WheelManager.getInstance().ready = wasReady;
		midlet.uiHandler.sendEmptyMessage(15);
	}
	
	public final boolean isVisible() {
		return visible;
	}
}
