/*
 * A discrete-mode wheel whose own slot drawing replaces the base draw that Wheel uses for the line
 * path. Each slot gets a shell from sequence 0, then either a sequence-1 frame when its image is
 * zero or more, or a tile built from a host stage sheet when its image is negative. The kind
 * array, indexed by each slot's original index, chooses tints and overlays, so it must cover every
 * slot index. Back slots are dimmed; the front slot, last after the depth sort, is drawn larger
 * with extra markers.
 */
package app.wheel;

import com.belvira.GameManager;
import com.belvira.GameView;

import javax.microedition.khronos.opengles.GL10;

public final class WheelView extends Wheel {
	private GameManager host;
	
	private float rotationPhase;
	private byte[] itemKinds;

	private void drawTile(GL10 gl, int tile, float x, float y, float r, float g, float b, float scale) {
		// The tile is 340 by 210 at scale 1 and centred on (x, y). At scale 0.5 it covers 170 by
		// 105, starting 85 left of and 52.5 above the centre.
		final float
			
			W_HALF = 340.0f * 0.5f * scale,
			H_HALF = 210.0f * 0.5f * scale,
			OFFSET_X = x-W_HALF,
			OFFSET_Y = y-H_HALF,
			SCALE = 0.4375f*scale;
		
		// Clip to the tile while its parts are drawn
		GameView.setClip(
				(int)OFFSET_X,(int)OFFSET_Y,
				(int)(340.0f*scale),(int)(210.0f*scale));

		// All nine parts share one origin and scale, and the clip keeps them inside the tile's
		// box.
		for (int i=0; i<9; ++i) {
			host.stageSheets[tile].drawTintedRotated(gl,OFFSET_X, OFFSET_Y, i, 0, 0.0f, r, g, b, 1, SCALE,SCALE);
		}
		GameView.resetClip();
		// The sheet's scale is reset so that later draws of the same sheet start at 1.
		host.stageSheets[tile].setScale(1.0f, 1.0f);
	}
	
	public WheelView(GameManager manager) {
		super(null, Wheel.MODE_DISCRETE);
		host = manager;
	}
	
	@Override
	protected final void draw(GL10 gl) {
		final float BG_R = 0.54f, BG_G = 0.54f, BG_B = 0.54f;
		final float D_SHELL_R = 0.2f, D_SHELL_G = 0.2f, D_SHELL_B = 0.2f;
		final float L_SHELL_R = 0.54f, L_SHELL_G = 0.54f, L_SHELL_B = 0.54f;
		final float INNER_SHELL_SCALE = 0.8f;
		final int lastIndex = slots.size() - 1;
		
		float scale;
		
		WheelSlot slot;
		
		for (int i = 0; i < lastIndex; ++i) {
			slot = (WheelSlot)slots.elementAt(i);
			// Back slots use 1 minus depth, floored at 0.5, as the base draw does.
			scale = 1 - slot.scale;
			
			if (scale < 0.5f) {
				scale = 0.5f;
			}
			renderer.setSequence(0);
			renderer.setFrame(slot.image >= 0 ? 1 : 0);
			renderer.setScale(scale, scale);
			renderer.setOffset(slot.x + centerX, slot.y + centerY);
			renderer.drawTinted(gl, BG_R, BG_G, BG_B, 1);
			scale *= INNER_SHELL_SCALE;
			if (slot.image >= 0) {
				renderer.setSequence(1);
				renderer.setFrame(slot.image);
				renderer.setScale(scale, scale);
				renderer.setOffset(slot.x + centerX, slot.y + centerY);
				// Kind 0 images are drawn black with overlay frame 2 on top; other kinds are only
				// dimmed.
				if (itemKinds[slot.index] == 0) {
					renderer.drawTinted(gl, 0, 0, 0, 1);
					renderer.setSequence(0);
					renderer.setFrame(2);
					renderer.setScale(scale, scale);
					renderer.draw(gl);
				}
				else {
					renderer.drawTinted(gl, BG_R, BG_G, BG_B, 1);
				}
			}
			else {
				// A negative image selects a tile: -1 gives tile 0, and -3 gives tile 2.
				int itemImage = Math.abs(slot.image) - 1;
				if (itemKinds[slot.index] == 0) {
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 
							D_SHELL_R, D_SHELL_G, D_SHELL_B, scale);
					renderer.setSequence(0);
					renderer.setFrame(2);
					renderer.setScale(scale, scale);
					renderer.draw(gl);
				}
				else {
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 
							BG_R, BG_G, BG_B, scale);
				}
			}
		}
		slot = (WheelSlot)slots.elementAt(lastIndex);
		// The front slot uses the depth formula. On the line path its depth is near 0, so its
		// scale is close to 1.
		scale = depthBase / (depthBase + (slot.scale + depthBias) * depthScale);
		float slotX = slot.x + centerX;
		float slotY = slot.y + centerY;
		renderer.setSequence(0);
		renderer.setFrame(slot.image >= 0 ? 1 : 0);
		renderer.setScale(scale, scale);
		renderer.setOffset(slotX, slotY);
		renderer.draw(gl);
		scale *= INNER_SHELL_SCALE;
		renderer.setScale(scale, scale);
		if (slot.image >= 0) {
			renderer.setSequence(1);
			renderer.setFrame(slot.image);
			switch (itemKinds[slot.index]) {
				case 0:
					renderer.drawTinted(gl, 0, 0, 0, 1);
					renderer.setSequence(0);
					renderer.setFrame(2);
					renderer.draw(gl);
					break;
				case 1:
					renderer.draw(gl);
					break;
				case 2:
					renderer.draw(gl);
					renderer.setSequence(0);
					renderer.setFrame(4);
					renderer.setOffset(slotX, slotY);
					renderer.draw(gl);
					break;
				default:
					renderer.draw(gl);
					renderer.setSequence(0);
					renderer.setFrame(3);
					// A kind of 3 or more draws kind minus 2 markers in a row. Kind 5 gives three,
					// placed 160, 110 and 60 left of the slot and 110 above it, turned at the
					// phase plus 0, 30 and 60. The phase advances by 10 each frame this branch
					// runs.
					for (int i = 0; i < itemKinds[slot.index] - 2; ++i) {
						renderer.setRotation(rotationPhase + i * 30);
						renderer.setOffset(i * 50 + slotX - 160, slotY - 110);
						renderer.draw(gl);
					}
					rotationPhase += 10;
					renderer.setRotation(0);
					break;
			}
		}
		else {
			int itemImage = Math.abs(slot.image) - 1;
			switch (itemKinds[slot.index]) {
				case 0:
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 
							L_SHELL_R, L_SHELL_G, L_SHELL_B, scale);
					renderer.setSequence(0);
					renderer.setFrame(2);
					renderer.draw(gl);
					break;
				case 1:
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 1, 1, 1, scale);
					break;
				case 2:
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 1, 1, 1, scale);
					renderer.setSequence(0);
					renderer.setFrame(4);
					renderer.setOffset(slotX, slotY);
					renderer.draw(gl);
					break;
				default:
					drawTile(gl, itemImage, slot.x + centerX, slot.y + centerY, 1, 1, 1, scale);
					renderer.setSequence(0);
					renderer.setFrame(3);
					for (int i = 0; i < itemKinds[slot.index] - 2; ++i) {
						renderer.setRotation(rotationPhase + i * 30);
						renderer.setOffset(i * 50 + slotX - 160, slotY - 110);
						renderer.draw(gl);
					}
					rotationPhase += 10;
					renderer.setRotation(0);
					break;
			}
		}
	}
	
	public final int getFrontSlotKind() {
		// Returns 1 when the front slot shows an image and 0 when it shows a tile. It needs at
		// least one slot and reflects the order left by the last depth sort.
		return ((WheelSlot)slots.get(slots.size() - 1)).image >= 0 ? 1 : 0;
	}
	
	public final void setItemKinds(byte[] types) {
		itemKinds = types;
	}
	
	public final byte kindAt(int index) {
		return itemKinds[index];
	}
}
