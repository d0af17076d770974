/*
 * A WheelItem that reports its stepIndex, rather than its id, when clicked, and that draws
 * slightly shrunk while held.
 */
package app.wheel;

import javax.microedition.khronos.opengles.GL10;

public final class PressableItem extends WheelItem {
	public int stepIndex;
	
	public PressableItem(int id) {
		super(id);
	}
	
	@Override
	protected final void fireClick() {
		if (listener != null) {
			listener.onItemChosen(stepIndex);
		}
	}
	
	@Override
	public final void draw(GL10 gl) {
		if (visible) {
			if (isPressed()) {
				pressFrames++;
				
				// While held, the image is drawn at 90% and shifted by 5% of the bounds on each
				// axis so it stays centred. A 100-wide item moves 5 right and spans 90.
				final float SCALE = 0.9f;
				final float HALF_SCALE = (1 - SCALE) * 0.5f;
				
				renderer.setScale(SCALE, SCALE);
				renderer.setOffset(bounds.left + (bounds.right - bounds.left) * HALF_SCALE,
						bounds.top + (bounds.bottom - bounds.top) * HALF_SCALE);
			}
			else {
				pressFrames = 0;
				
				renderer.setScale(1, 1);
				renderer.setOffset(bounds.left, bounds.top);
			}
			
			if (imageId >= 0) {
				renderer.setSequence(imageId);
				renderer.setFrame(imageFrame);
				renderer.draw(gl);
				renderer.setScale(1, 1);
			}
		}
	}
}
