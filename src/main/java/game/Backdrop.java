package game;

import app.model.GameObject;
import app.model.Transform;

import com.qualeren.lib_v1.GameSurfaceView;
import com.qualeren.lib_v1.SpriteSheet;
import com.qualeren.lib_v1.Texture;
import com.belvira.GameManager;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Four-stage backdrop cycle. Each frame, position eases toward stageLimits[stage], and angle grows
 * by the distance covered times stepScales[stage]. A full cycle adds 12 + 6 + 3 + 3 = 24 angle
 * units, which is one full turn at angleStep (pi/12) per unit. Stage 2's divisor is its wrapped
 * route: (470 - 355) + (122 - -150) = 387.
 */
public final class Backdrop {

	// scroll target position per stage; setStage also starts from it
	private final float[] stageLimits = {
			460.0F,
			355.0F,
			122.0F,
			270.0F
	};
	// position at which an upward scroll wraps around
	private final float limit = 470.0F;
	// per-stage factors turning scroll distance into orbit angle
	private final float[] stepScales = {
			12.0F / (stageLimits[0] - stageLimits[3]),
			6.0F / (stageLimits[0] - stageLimits[1]),
			3.0F / (470.0F - stageLimits[1] + stageLimits[2] + 150.0F),
			3.0F / (stageLimits[3] - stageLimits[2])
	};

	// radians per orbit angle unit
	private final float angleStep = 0.2617994F;

	// backdrop textures
	public Texture image;
	public Texture altImage;
	// sprite sheet index within stageSheets
	public int spriteIndex;

	// owning game manager
	private GameManager game;
	// horizontal drift offsets of the scrolling layers
	private float scrollX = 0.0F;
	private float scrollY = 0.0F;
	// drift offset at which the layers wrap
	private float wrapDistance = 1000.0F;
	// base Y offsets of the overlay textures
	private final float startOffset = -1480.0F;
	private final float endOffset = 810.0F;

	// current Y scroll position
	private float position;
	// current scroll angle for orbit calculations
	private float angle;
	// current backdrop stage index (0-3)
	private int stage;
	// whether current scroll direction has reached target
	private boolean atTarget;
	// orbit 1 screen-space position
	private float orbitX;
	private float orbitY;
	// orbit 2 screen-space position
	private float orbit2X;
	private float orbit2Y;

	// orbit center and radii
	private final float spanX = 360.0F;
	private final float spanY = 250.0F;
	/**
	 * radiusX is the radius of orbit 1 on both axes and radiusY the radius of orbit 2, so both
	 * orbits are circles around (spanX, spanY).
	 */
	private final float radiusX = 180.0F;
	private final float radiusY = 180.0F;

	private final int segmentCount = 12;
	private int curBlend = 0;

	// current rendering mode
	public byte mode = 1;
	// mode applied by applyPendingMode
	private byte pendingMode = 1;

	// unused list
	private Vector reserved;
	// active effects, particles and streaks
	private Vector effects;
	private Vector particles;
	private Vector streaks;

	// GL blend factor table
	private int[] blendFactorsA = {
			0,
			1,
			774,
			775,
			770,
			771,
			772,
			773,
			776 };
	// blend factor index
	private int blendIndex = 0;
	// second GL blend factor table
	private int[] blendFactorsB = { 0, 1, 768, 769, 770, 771, 772, 773 };
	// fade alpha for stage 3 glow effect
	private float fadeAlpha = 0.0F;

	private int drawState;

	// construct backdrop bound to the game manager
	public Backdrop(GameManager gm) {
		game = gm;
		drawState = 1;
		mode = 1;

		reserved = new Vector();
		effects = new Vector();
		particles = new Vector();
		streaks = new Vector();
		// Starts in stage 2, so position is 122 and angle is 15 before the first frame.
		setStage(2);
	}

	// draw textured layer at parallax Y offset
	private void drawLayer(GameManager g, GL10 gl) {

		// Multiplies the frame by the texture (GL_DST_COLOR, GL_ZERO). Every draw that changes the
		// blend pair restores (772, 771) afterwards, and the other draws rely on that.
		gl.glBlendFunc(774, 0);

		// The layer moves three times as fast as position; at position 460 it sits at -1480 + 1380
		// = -100.
		g.gameView.drawTextureAtY(image, startOffset + position * 3.0F);

		gl.glBlendFunc(772, 771);
	}

	// scroll backdrop toward or away from target position
	private void advance(boolean toward, float endPos, float threshold) {
		// Distances up to threshold are covered in one call, and longer ones by a fixed fraction,
		// so the scroll eases in. Stage 0 going from 270 to 460 first moves 190 * 0.05 = 9.5.
		// Stage 2 moves a flat threshold per call.
		if (toward) {
			// scrolling toward endPos
			if (position < endPos) {
				atTarget = false;
				float delta = endPos - position;

				if (delta > threshold) {
					// apply stage-specific speed curve
					if (stage == 0) {
						delta *= 0.05F;
					} else if (stage == 2) {
						delta = threshold;
					} else {
						delta *= 0.15F;
					}
				}

				position += delta;
				// Clamp so position never passes endPos and the arrival branch can be reached.
				position = position > endPos ? endPos : position;

				// advance orbital rotation angle
				angle += delta * stepScales[stage];

				updateOrbits();
			} else {
				// atTarget is false while moving, so the arrival sound plays once, on the first
				// call that finds position at endPos. Only stages 0 and 3 have one.
				if (!atTarget && game.playerInfo.running && game.settings[3]) {
					if (stage == 0) {
						game.soundPool.play(11, 1.0F);
					} else if (stage == 3) {
						game.soundPool.play(12, 1.0F);
					}
				}
				// nextStage ignores requests until this is set.
				atTarget = true;
			}

			// wrap around if exceeding top limit
			if (position >= limit) {
				// Reached only when endPos is limit, as in stage 2. Position jumps to -150, and
				// render then climbs from there to stageLimits[2].
				position = -150.0F;
			}
		} else {
			// scrolling backward (descending)
			if (position > endPos) {
				atTarget = false;
				float delta = position - endPos;

				if (delta > threshold) {
					// Backward scrolling is slower: stage 1 going from 460 to 355 first moves 105
					// * 0.015 = 1.575.
					delta *= 0.015F;
				}

				position -= delta;
				position = position < endPos ? endPos : position;

				// advance orbital rotation angle
				angle += delta * stepScales[stage];

				updateOrbits();
			} else {
				if (!atTarget && game.playerInfo.running && game.settings[3]) {
					if (stage == 0) {
						game.soundPool.play(11, 1.0F);
					} else if (stage == 3) {
						game.soundPool.play(12, 1.0F);
					}
				}
				atTarget = true;
			}
		}

		// handle stage 3 fade-in/fade-out
		if (stage == 3 && fadeAlpha < 1.0F) {
			// In stage 3 this closes 5% of the gap to 1 per call (0, 0.05, 0.0975, ...); otherwise
			// it decays by 10% per call.
			fadeAlpha += (1.0F - fadeAlpha) * 0.05F;
		} else if (fadeAlpha > 0.0F) {
			fadeAlpha += (0.0F - fadeAlpha) * 0.1F;
		}
	}

	// draw scrolling background layers with horizontal drift
	private void drawScrolling(GameManager g, GL10 gl, Camera cam) {
		// scroll layers at different speeds for parallax
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.05F + scrollX - wrapDistance, -cam.viewY, 1, 0);
		// The copy drawn wrapDistance to the left reaches this copy's start when scrollX passes
		// 1000, so the reset to 0 in render shows no jump. Camera factors below 1 give the
		// parallax.
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.05F + scrollX, -cam.viewY, 1, 0);

		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.1F, -cam.viewY, 2, 0);
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.15F, -cam.viewY, 3, 0);

		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.2F + scrollY - wrapDistance, -cam.viewY, 4, 0);
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * 0.2F + scrollY, -cam.viewY, 4, 0);
	}

	// calculate elliptical orbit positions for the glow sprites
	private void updateOrbits() {
		if (stage != 3) {
			// Adding 8 sets orbit 1's phase; after setStage(2), 15 + 8 = 23 units is 345 degrees.
			float rad = ((float) (angle + 8.0F) * angleStep);
			orbitX = (float) Math.cos(rad) * radiusX + spanX;
			orbitY = (float) Math.sin(rad) * radiusX + spanY;
		}
		// Orbit 2 keeps its last position during stages 1 and 2, and orbit 1 keeps its last
		// position during stage 3.
		if (stage != 1 && stage != 2) {
			float rad = ((float) (angle + 20.0F) * angleStep);
			orbit2X = (float) Math.cos(rad) * radiusY + spanX;
			orbit2Y = (float) Math.sin(rad) * radiusY + spanY;
		}
	}

	// draw foreground sprite layers
	private void drawForeground(GameManager g, GL10 gl, Camera cam) {
		float scrollFactor = 0.25F;
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * scrollFactor, -cam.viewY, 5, 0);
		float scrollFactor2 = 0.3F;
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * scrollFactor2, -cam.viewY, 6, 0);
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX * scrollFactor2, -cam.viewY, 7, 0);
		g.stageSheets[spriteIndex].draw(gl, -cam.viewX, -cam.viewY, 8, 0);
		// drawScrolling issues no flush of its own, and every render path calls it right before
		// this method, so this one flush covers both.
		GameSurfaceView.flushQuads(gl, g.stageSheets[spriteIndex].getTexture());
	}

	// draw first glow sprite at orbit 1 position
	private void drawGlow(GameManager g, GL10 gl, Camera cam) {
		// Additive blend (GL_ONE, GL_ONE), which only brightens what lies beneath.
		gl.glBlendFunc(1, 1);
		g.stageSheets[spriteIndex].drawRotated(gl, orbitX - cam.viewX * 0.07F, orbitY - cam.viewY, -1, 25, 0.0F);
		gl.glBlendFunc(772, 771);
	}

	// draw second glow sprite with fade alpha
	private void drawFadingGlow(GameManager g, GL10 gl, Camera cam) {
		// fadeAlpha scales all four tint channels, so at 0 the sprite adds nothing.
		g.stageSheets[spriteIndex].drawTintedRotated(gl, orbit2X - cam.viewX * 0.07F, orbit2Y - cam.viewY, -1, 26, 0.0F,
				fadeAlpha, fadeAlpha, fadeAlpha, fadeAlpha, 1.0F, 1.0F);
	}

	// render active background effects for current game state
	private void drawEffects(GameManager g, GL10 gl, Camera cam) {
		// Effects draw only in game states 7, 9 and 15. Kinds other than 0 and 2 are neither drawn
		// nor removed.
		switch (g.getState()) {
			case 7:
			case 9:
			case 15:
				int count = effects.size();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						GameObject effect = (GameObject) effects.elementAt(i);

						if (effect.kind == 0) {
							float drawX = effect.posX - cam.viewX;
							float drawY = effect.posY - cam.viewY;
							effect.sprite.setScale(effect.scaleX, effect.scaleY);
							effect.sprite.draw(gl, drawX, drawY, 19, 0);
						} else if (effect.kind == 2) {
							if (effect.drawsLeft > 0) {
								effect.sprite.setScale(1.0F, 1.0F);
								effect.sprite.draw(gl, effect.posX - cam.viewX, effect.posY - cam.viewY, effect.sequence,
										(int) effect.frameTime);
								effect.frameTime += effect.frameStep;
								effect.drawsLeft--;

							} else {
								// Removal shifts later elements down by one, so i and count step
								// back to visit the element now at i.
								removeEffect(effect);
								i--;
								count--;
							}
						}
					}

					GameSurfaceView.flushQuads(gl, g.gameView.textures[15]);
				}
		}
	}

	// create and register a new particle
	public final Transform addParticle(byte type) {
		Transform pe = new Transform();
		pe.type = type;

		// Type 2 goes to streaks and every other type to particles. removeParticle picks the list
		// by the same test, so type must not change after adding.
		if (type == 2) {
			pe.scaleY = pe.scaleX * 0.4F;
			streaks.add(pe);
		} else {
			particles.add(pe);
		}
		return pe;
	}

	// create and register a new visual effect
	public final GameObject addEffect(byte type, SpriteSheet spr) {
		// A null sheet registers nothing and returns null.
		if (spr == null)
			return null;
		GameObject pa = new GameObject();
		pa.kind = type;
		pa.sprite = spr;
		effects.add(pa);
		return pa;
	}

	// clear all registered particles and effects
	public final void clearParticles() {
		// Streaks are kept here; only removeParticle takes them out.
		particles.clear();
		effects.clear();
	}

	// remove a particle from active list
	public final void removeParticle(Transform pe) {
		if (pe.type == 2) {
			streaks.remove(pe);
		} else {
			particles.remove(pe);
		}
	}

	// remove an effect from active list
	public final void removeEffect(GameObject pa) {
		effects.remove(pa);
	}

	// transition to the given backdrop stage
	public final void setStage(int stageIdx) {
		stage = stageIdx;
		// stageIdx must be 0 to 3. Position starts at the stage's own limit, and each angle
		// matches what a full scroll reaches there: 6, then +6 = 12, +3 = 15, +3 = 18, and +12 =
		// 30, one turn past 6.
		position = stageLimits[stage];

		switch (stage) {
			case 0:
				angle = 6.0F;
				break;
			case 1:
				angle = 12.0F;
				break;
			case 2:
				angle = 15.0F;
				break;
			case 3:
				angle = 18.0F;
				break;
		}

		updateOrbits();
	}

	// render the backdrop based on current mode and stage
	public final void render(GameManager g, GL10 gl, Camera cam) {
		// update drift offsets
		if (scrollX > wrapDistance) {
			scrollX = 0.0F;
		} else {
			scrollX += 0.04F;
		}

		if (scrollY > wrapDistance) {
			scrollY = 0.0F;
		} else {
			scrollY += 0.1F;
		}

		// Modes other than 1, 2 and 4 draw nothing.
		switch (mode) {
			case 1:
				g.stageSheets[spriteIndex].drawRotated(gl, 0.0F, -cam.viewY, 0, 0, 0.0F);

				switch (stage) {
					case 0:
						// ascending scroll phase with fade-out background
						advance(true, stageLimits[0], 2.0F);

						// advance runs before the draws so the glows use this frame's orbit
						// positions.
						drawGlow(g, gl, cam);
						drawFadingGlow(g, gl, cam);

						drawScrolling(g, gl, cam);
						drawForeground(g, gl, cam);

						if (g.settings[1]) {
							drawEffects(g, gl, cam);
						}

						// draw fading overlay texture
						gl.glBlendFunc(774, 0);

						// altImage moves opposite to image; at position 270 it sits at 810 - 810 =
						// 0, and at 460 it sits at -570.
						g.gameView.drawTextureAtY(altImage, endOffset - position * 3.0F);

						gl.glBlendFunc(772, 771);
						break;

					case 1:
						// descending scroll phase with effects
						advance(false, stageLimits[1], 2.0F);

						drawGlow(g, gl, cam);

						drawScrolling(g, gl, cam);
						drawForeground(g, gl, cam);

						if (g.settings[1]) {
							drawEffects(g, gl, cam);
						}
						break;

					case 2:
						// transition stage with ascending background
						drawGlow(g, gl, cam);
						drawFadingGlow(g, gl, cam);

						drawScrolling(g, gl, cam);
						drawForeground(g, gl, cam);

						if (g.settings[1]) {
							drawEffects(g, gl, cam);
						}

						// The climb from 355 to the wrap happens in renderParticles, and this
						// branch only picks up after the wrap. Both methods must run each frame
						// for stage 2 to finish.
						if (position <= stageLimits[2]) {
							advance(true, stageLimits[2], 10.0F);
							drawLayer(g, gl);
						}
						break;

					case 3:
						// final stage with streak effects
						advance(true, stageLimits[3], 2.0F);

						drawGlow(g, gl, cam);

						drawScrolling(g, gl, cam);
						drawForeground(g, gl, cam);

						if (g.settings[1]) {
							drawEffects(g, gl, cam);
						}

						drawLayer(g, gl);
						drawFadingGlow(g, gl, cam);

						// render streaks
						if (g.settings[1]) {
							int sc = streaks.size();
							if (sc > 0) {
								gl.glBlendFunc(775, 1);

								g.messageSprite.setSequence(20);
								g.messageSprite.setFrame(0);

								for (int i = 0; i < sc; i++) {
									Transform pe = (Transform) streaks.elementAt(i);
									// Streaks always draw at a fixed 1 by 0.4 scale, whatever the
									// entry's own scale.
									g.messageSprite.setScale(1.0F, 0.4F);
									g.messageSprite.setOffset(pe.x - cam.viewX, pe.y - cam.viewY);
									g.messageSprite.appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
								}

								// One flush after the loop submits all streak quads.
								GameSurfaceView.flushQuads(gl, g.messageSprite.getTexture());
								gl.glBlendFunc(772, 771);
							}
						}
						break;
				}
				break;

			case 2:
				// simple scroll-only mode
				g.stageSheets[spriteIndex].drawRotated(gl, 0.0F, -cam.viewY, 0, 0, 0.0F);
				drawScrolling(g, gl, cam);
				drawForeground(g, gl, cam);
				break;

			case 4:
				// scroll mode with blended overlay texture
				g.stageSheets[spriteIndex].drawRotated(gl, 0.0F, -cam.viewY, 0, 0, 0.0F);
				drawGlow(g, gl, cam);
				drawScrolling(g, gl, cam);
				drawForeground(g, gl, cam);

				gl.glBlendFunc(775, 769);
				g.gameView.drawTexture(image);
				gl.glBlendFunc(772, 771);
				break;
		}
	}

	// advance to the next stage in the sequence (0-3)
	public final void nextStage() {
		// Changes only the index; position and angle carry over, so render scrolls from where the
		// last stage stopped to the new limit.
		if (atTarget) {
			if (stage < 3) {
				stage++;
			} else {
				stage = 0;
			}
		}
	}

	// render all particle effects for current mode
	public final void renderParticles(GameManager g, GL10 gl, Camera cam) {
		switch (mode) {
			case 1:
				switch (stage) {
					case 1:
						if (g.settings[0]) {
							gl.glBlendFunc(769, 1);
							g.gameView.drawTextureAtY(image, startOffset + position * 3.0F);
							gl.glBlendFunc(772, 771);
						}
						break;

					case 2:
						// scroll on toward the wrap limit
						if (position >= stageLimits[1]) {
							advance(true, limit, 7.0F);

							if (g.settings[0]) {
								gl.glBlendFunc(769, 1);
								g.gameView.drawTextureAtY(image, startOffset + position * 3.0F);
								gl.glBlendFunc(772, 771);
							}
						}
						break;

					case 3:
						// stage 3 particles
						int count = particles.size();

						if (count > 0) {
							gl.glBlendFunc(769, 1);

							g.messageSprite.setSequence(20);
							g.messageSprite.setFrame(0);

							for (int i = 0; i < count; i++) {
								Transform pe = (Transform) particles.elementAt(i);
								g.messageSprite.setScale(pe.scaleX, pe.scaleY);
								g.messageSprite.setOffset(pe.x - cam.viewX, pe.y - cam.viewY);
								g.messageSprite.appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
							}

							GameSurfaceView.flushQuads(gl, g.messageSprite.getTexture());
							gl.glBlendFunc(772, 771);
						}
						break;
				}
				break;
		}
	}

	// apply the deferred mode change
	public final void applyPendingMode() {
		mode = pendingMode;
	}

}
