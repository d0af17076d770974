/*
 * Arranges image slots on an ellipse or a straight line and animates them. A single offset, moved
 * by flings, nudges and snapping, sets every slot's position and depth. updateAndDraw is the
 * per-frame entry point: it advances a fold/unfold scale, moves the offset, lays out the slots,
 * sorts them so the front one is last, takes that one as the selection and draws back to front. In
 * discrete mode the offset coasts and snaps to the nearest slot; in continuous mode each drag
 * turns exactly one slot. A WheelListener hears when a fold finishes, a turn ends or the selection
 * changes.
 */
package app.wheel;

import com.qualeren.lib_v1.AnimatedSprite;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Wheel {
	static protected final byte
		
		MODE_CONTINUOUS = 0,
		MODE_DISCRETE = 1,
		
		// Path the slots follow
		PATH_RING = 0,
		PATH_LINE = 1,
		
		// Wheel specific
		LAYOUT_VERT = 0,
		LAYOUT_HORIZ = 1,
		LAYOUT_DIAGO = 2,
		
		// Linear wheel specific
		AXIS_HORIZ = 0,
		AXIS_VERT = 1;
	
	protected Vector slots;
	protected AnimatedSprite renderer;
	
	public float centerX, centerY, spacing, minOffset, maxOffset, depthBias;
	/**
	 * A depth d draws at scale depthBase / (depthBase + (d + depthBias) * depthScale). With the
	 * defaults 5 and 0.008, a d of -300 gives about 1.92 and a d of 300 about 0.68.
	 */
	protected float depthScale, depthBase;
	
	/**
	 * itemAngle is the ring angle between neighbours, 2π divided by the slot count. offset is the
	 * ring rotation, or the first slot's position on the line.
	 */
	private float itemAngle, offset;
	private float radiusX, radiusY;
	/**
	 * snapTarget is an absolute offset on the line path but a remaining delta on the ring.
	 */
	private float velocity2, snapTarget;
	private final float degToRad, twoPi;
	private boolean settled, bounceDown, stopped, hasItems;
	private byte axis;
	private float bounceAmount;
	/**
	 * A visibleCount of 0 makes the line draw show every slot.
	 */
	private int selectedIndex, anchorIndex, visibleCount = 0, halfVisible = 0;
	private byte mode;
	private long stopTime;
	
	/**
	 * The default of 1 also equals AXIS_VERT, so a line wheel left at the default lays its slots
	 * out vertically.
	 */
	public byte layoutMode = LAYOUT_HORIZ;
	public WheelListener listener;
	
	public final void limitVisibleCount() {
		// With five visible, the line draw keeps the front slot and up to four behind it, and
		// fewer near either end of the list.
		visibleCount = 5;
		halfVisible = visibleCount / 2;
	}
	
	public final void setRenderer(AnimatedSprite newRenderer) {
		renderer = newRenderer;
	}
	
	public final void setRadii(float rx, float ry) {
		radiusX = rx;
		radiusY = ry;
	}
	
	public Wheel(AnimatedSprite spriteRenderer, byte mode) {
		degToRad = (float)(Math.PI / 180);
		twoPi = 2 * (float)Math.PI;
		slots = new Vector();
		renderer = spriteRenderer;
		this.mode = mode;
		axis = PATH_RING;
		settled = true;
		selectedIndex = 0;
		bounceAmount = 0;
		bounceDown = true;
		centerX = 200.0f;
		centerY = 240.0f;
		depthBias = 0;
		spacing = 10;
		itemAngle = 0;
		offset = 0;
		depthScale = 0.008f;
		depthBase = 5;
		radiusX = 300;
		radiusY = 300;
		velocity2 = 0;
	}
	
	public final void setOffset(float newOffset) {
		offset = newOffset;
		velocity2 = 0;
		snapTarget = offset;
	}
	
	public final void addSlot(int texture, int image) {
		hasItems = true;
		WheelSlot newSlot = new WheelSlot();
		newSlot.index = slots.size();
		newSlot.image = image;
		newSlot.texture = texture;
		slots.add(newSlot);
		// The angle is recomputed for all slots, so four slots sit π/2 apart.
		itemAngle = twoPi / slots.size();
	}
	
	public final void useLinearLayout() {
		axis = PATH_LINE;
	}
	
	public final void fling(float speed) {
		if (mode != MODE_CONTINUOUS) {
			// Ignored in continuous mode. On the ring any speed is accepted. On the line it is
			// refused when offset is above minOffset with positive speed, or below maxOffset with
			// negative speed.
			if ((axis != PATH_LINE) || !(minOffset < offset && speed > 0)
					&& !(maxOffset > offset && speed < 0)) {
				velocity2 = speed;
			}
		}
	}

	protected void draw(GL10 gl) {
		// Needs at least one slot. The last slot, which is the front one after the depth sort, is
		// drawn separately in full colour.
		int lastIndex = slots.size() - 1;
		if (visibleCount == 0) {
			for (int i = 0; i < lastIndex; ++i) {
				final WheelSlot slot = (WheelSlot)slots.elementAt(i);
				float scale = 1 - slot.scale;
				if (scale < 0.5f) {
					scale = 0.5f;
				}
				drawSlot(gl, slot, scale, 0.3f, 0.3f, 0.3f);
			}
		}
		else if (visibleCount > 1) {
			int visible = visibleCount;

			// Near either end the window shrinks. With 10 slots, selection 0 or 9 draws three
			// slots, selection 8 draws four and selection 5 draws five.
			if (selectedIndex < halfVisible) {
				visible += selectedIndex - halfVisible;
			}
			else {
				if (selectedIndex > lastIndex - halfVisible) {
					visible -= (halfVisible + (selectedIndex - lastIndex));
				}
			}
			final int lim = lastIndex - visible;
			for (int i = 0; i < lastIndex; ++i) {
				if (i > lim) {
					final WheelSlot slot = (WheelSlot)slots.elementAt(i);
					float scale = 1 - slot.scale;
					if (scale < 0.5f) {
						scale = 0.5f;
					}
					drawSlot(gl, slot, scale, 0.3f, 0.3f, 0.3f);
				}
			}
		}
		final WheelSlot slot = (WheelSlot)slots.elementAt(lastIndex);
		drawSlot(gl, slot, depthBase / (depthBase + (slot.scale + depthBias) * depthScale), 1, 1, 1);
	}
	
	private void drawSlot(GL10 gl, WheelSlot slot, float scale, float r, float g, float b) {
		renderer.setSequence(slot.texture);
		renderer.setFrame(slot.image);
		renderer.setOffset(slot.x + centerX, slot.y + centerY);
		renderer.setScale(scale, scale);
		renderer.drawTinted(gl, r, g, b, 1);
	}
	
	public final void onDrag(float distance) {
		// A drag starts a turn only after the previous one has finished. In discrete mode nudge
		// does nothing, so a drag there only clears stopped.
		if (velocity2 == 0) {
			if (distance > 0) {
				nudge(true);
			}
			else if (distance < 0) {
				nudge(false);
			}
		}
		stopped = false;
	}
	
	public final void updateAndDraw(GL10 gl) {
		final byte layout = layoutMode;
		// bounceAmount scales the ring radius. Shrinking halves it each frame; at 0.01 or less,
		// onItemChosen decides whether to settle or grow back toward 1.
		if (!settled) {
			if (bounceDown) {
				// Shrinking from about 1 takes seven halvings, then the listener decides; with no
				// listener the wheel stays folded.
				if (bounceAmount <= 0.01f) {
					if (listener != null) {
						if (listener.onItemChosen(selectedIndex)) {
							settled = true;
						}
						else {
							bounceDown = false;
						}
					}
					else {
						settled = true;
					}
				}
				else {
					bounceAmount += 0.5f * (0 - bounceAmount);
				}
			}
			else {
				// Growing from 0 reaches 0.992 after seven frames.
				if (bounceAmount >= 0.99f) {
					settled = true;
				}
				else {
					bounceAmount += 0.5f * (1 - bounceAmount);
				}
			}
		}
		switch (mode) {
			case MODE_DISCRETE:
				if (!stopped) {
					// On the line, a resting wheel re-aims every frame at the selected slot.
					if (axis == PATH_LINE && velocity2 == 0) {
						computeSnapTarget();
					}
					if (velocity2 != 0) {
						offset += velocity2;
						// Speed drops 15% per frame, so a fling of 10 coasts for about 15 frames.
						// Once speed is 1 or less, computeSnapTarget zeroes it and easing takes
						// over.
						velocity2 *= 0.85f;
						if (Math.abs(velocity2) <= 1) {
							computeSnapTarget();
						}
						if (axis == PATH_LINE) {
							// The line offset stays between 400 - spacing × (slots - 1) and 400,
							// so the first and last slots can each reach 400. With spacing 10 and
							// five slots, the range is 360 to 400.
							if (offset >= 400.0f) {
								offset = 400.0f;
							}
							else {
								final float max = 400.0f - spacing * (slots.size() - 1);
								if (offset <= max) {
									offset = max;
								}
							}
						}
					}
					else {
						if (axis == PATH_LINE) {
							offset += (snapTarget - offset) * 0.3f;
						}
						else {
							// On the ring, snapTarget is what is left to turn, and 30% of it is
							// moved each frame.
							if (snapTarget != 0) {
								float temp = snapTarget * 0.3f;
								snapTarget -= temp;
								offset += temp;
							}
						}
					}
				}
				else {
					// While stopped no easing happens; a velocity set in the meantime is applied
					// in one step and then dropped.
					offset += velocity2;
					velocity2 = 0;
				}
				break;
			case MODE_CONTINUOUS:
				if (velocity2 != 0) {
					// Each frame moves 35% of the remaining turn. The turn finishes exactly once
					// less than 2.5% of itemAngle is left, which is the ninth frame for any slot
					// count, and onTurnEnd is then called.
					float temp = velocity2 * 0.35f;
					offset += temp;
					velocity2 -= temp;
					if (Math.abs(velocity2) <= itemAngle * 0.025f) {
						offset += velocity2;
						computeSnapTarget();
						if (listener != null) {
							listener.onTurnEnd();
						}
					}
				}
				break;
		}
		switch (axis) {
			case PATH_RING:
				switch (layout) {
					case LAYOUT_HORIZ:
						final int horizLimit = slots.size();
						for (int i = 0; i < horizLimit; ++i) {
							final WheelSlot slot = (WheelSlot)slots.elementAt(i);
							// Slot i sits at angle offset + i × itemAngle. With offset 0 and four
							// slots, slot 3 at 3π/2 gets depth -300 and x 0, so it is the front
							// slot at the centre.
							final float angle = offset + slot.index * itemAngle;
							slot.x = (int)(Math.cos(angle) * radiusY * bounceAmount);
							slot.scale = (int)(Math.sin(angle) * radiusX * bounceAmount);
						}
						break;
					case LAYOUT_VERT:
						final int vertLimit = slots.size();
						for (int i = 0; i < vertLimit; ++i) {
							final WheelSlot slot = (WheelSlot)slots.elementAt(i);
							final float angle = offset + slot.index * itemAngle;
							slot.y = (int)(Math.cos(angle) * radiusY * bounceAmount);
							slot.scale = (int)(Math.sin(angle) * radiusX * bounceAmount);
						}
						break;
					case LAYOUT_DIAGO:
						final int diagoLimit = slots.size();
						for (int i = 0; i < diagoLimit; ++i) {
							final WheelSlot slot = (WheelSlot)slots.elementAt(i);
							final float angle = offset + slot.index * itemAngle;
							// The diagonal layout uses the x value as depth as well.
							slot.scale = 
							slot.x = (int)(Math.cos(angle) * radiusY * bounceAmount);
							slot.y = (int)(Math.sin(angle) * radiusX * bounceAmount);
						}
						break;
				}
				break;
			case PATH_LINE:
				switch (layout) {
					// Compared against layoutMode; a layoutMode of 2 matches neither case and
					// leaves positions unchanged.
					case AXIS_HORIZ:
						int horizLimit = slots.size();
						for (int i = 0; i < horizLimit; ++i) {
							final WheelSlot slot = (WheelSlot)slots.elementAt(i);
							slot.x = offset + spacing * slot.index;
							slot.y = 0;
							// Depth is the distance from 400, so the slot nearest 400 ends up in
							// front.
							slot.scale = Math.abs(slot.x - 400.0f) * 0.0010f;
						}
						break;
					case AXIS_VERT:
						int vertLimit = slots.size();
						for (int i = 0; i < vertLimit; ++i) {
							final WheelSlot slot = (WheelSlot)slots.elementAt(i);
							slot.x = 0;
							slot.y = offset + spacing * slot.index;
							slot.scale = Math.abs(slot.y - 240.0f) * 0.0010f;
						}
						break;
				}
				break;
		}
		// A folded wheel is neither sorted nor drawn, and its selection stays as it was.
		if (bounceAmount <= 0.01f) {
			return;
		}
		// Reorder slots by depth so the front slot ends up last
		final int n = slots.size() - 1;
		// Each slot moves past the last later slot with greater depth, and that position is then
		// rechecked. This leaves depth descending, with the smallest depth, and therefore the
		// largest scale, last.
		for (int i = 0; i <= n; ++i) {
			final WheelSlot currentSlot = (WheelSlot)slots.elementAt(i);
			int bubbleIndex = 0;
			for (int j = 0; j <= n; ++j) {
				final WheelSlot compareSlot = (WheelSlot)slots.elementAt(j);
				if (currentSlot != compareSlot) {
					if (j > i) {
						if (currentSlot.scale < compareSlot.scale) {
							bubbleIndex = j;
						}
					}
				}
			}
			if (bubbleIndex != 0) {
				slots.remove(currentSlot);
				slots.insertElementAt(currentSlot, bubbleIndex);
				--i;
			}
		}
		// The selection follows the front slot only while a listener is set.
		if (listener != null) {
			final int index = ((WheelSlot)slots.elementAt(n)).index;
			if (selectedIndex != index) {
				selectedIndex = index;
				listener.onSelectionChanged();
			}
		}
		if (axis != PATH_LINE) {
			final int backLimit = slots.size() - 1;
			for (int i = 0; i < backLimit; ++i) {
				final WheelSlot slot = (WheelSlot)slots.elementAt(i);
				drawSlot(gl, slot, depthBase / (depthBase + (slot.scale + depthBias) * depthScale), 0.3f, 0.3f, 0.3f);
			}
			final WheelSlot slot = (WheelSlot)slots.elementAt(backLimit);
			drawSlot(gl, slot, depthBase / (depthBase + (slot.scale + depthBias) * depthScale), 1, 1, 1);
		}
		else {
			// The line path goes through draw, which a subclass can replace.
			draw(gl);
		}
		// The renderer is shared, so its scale is reset here.
		renderer.setScale(1, 1);
	}
	
	private void computeSnapTarget() {
		if (axis == PATH_LINE) {
			// The line target puts the selected slot at 400; spacing 10 and index 3 give 370.
			snapTarget = 400.0f - selectedIndex * spacing;
		}
		else {
			// Aims at the nearest multiple of itemAngle. With itemAngle 1, offset 2.3 gives -0.3
			// and offset 2.7 gives 0.3. Math.floor keeps negative offsets right, so -0.3 gives
			// 0.3.
			final float turns = offset / itemAngle;
			final float amount = turns - (float)Math.floor(turns);
			if (amount < 0.5f) {
				snapTarget = -(amount * itemAngle);
			}
			else {
				snapTarget = itemAngle - (amount * itemAngle);
			}
		}
		velocity2 = 0;
	}
	
	public final void anchor() {
		// Remembers the current selection so that isAtAnchor can later tell whether it has
		// changed.
		anchorIndex = selectedIndex;
	}
	
	public final boolean isAtAnchor() {
		return anchorIndex == selectedIndex;
	}
	
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final long timeSinceStop() {
		// Counts from the last stop(); before any stop it measures from time 0.
		return System.currentTimeMillis() - stopTime;
	}
	
	public final void unfold() {
		// fold and unfold are ignored while a bounce is still running.
		if (settled) {
			settled = false;
			bounceDown = false;
		}
	}
	
	public final void fold() {
		if (settled) {
			settled = false;
			bounceDown = true;
		}
	}
	
	private void nudge(boolean dir) {
		if (mode != Wheel.MODE_DISCRETE) {
			// One nudge is a full slot angle, which continuous mode uses up over several frames.
			velocity2 = (dir ? 1 : -1) * itemAngle;
		}
	}
	
	public final void stop() {
		// A coasting discrete wheel is aimed at its nearest slot before it stops.
		if (mode == Wheel.MODE_DISCRETE && velocity2 != 0) {
			computeSnapTarget();
		}
		stopTime = System.currentTimeMillis();
		stopped = true;
	}
	
	public final void clear() {
		hasItems = false;
		itemAngle = 0;
		slots.clear();
	}
}
