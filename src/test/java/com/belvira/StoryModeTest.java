/*
 * Covers the story item of the main menu. chooseStory turns the ring and confirms the story
 * dialog. Logged in, the test goes on into the hero battle; logged out, it gets the register
 * prompt, since logOut clears LoginStatus before each test. steer holds the on-screen stick and
 * measures how far the hero moves.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import game.Ship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class StoryModeTest
{
	@Before
	public void logOut()
	{
		CacheUtil.removeTemp("LoginStatus");
	}

	/** Turns the menu ring on to the story item, taps it and answers its dialog with OK. */
	private static AlertDialog chooseStory(GameRun run)
	{
		// The ring is turned with separate touch events; a 20-pixel upward move with frames in
		// between turns it one item.
		run.touch(MotionEvent.ACTION_DOWN, 600, 300);
		run.frames(5).touch(MotionEvent.ACTION_MOVE, 600, 280);
		run.frames(1).touch(MotionEvent.ACTION_UP, 600, 280);
		run.frames(30).tap(600, 300).frames(40);
		AlertDialog story = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Story mode: press OK to start.", shadowOf(story).getMessage().toString());
		story.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.frames(40);
		// Returns the newest dialog after 40 frames, which is the register prompt when the player
		// is logged out.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Holds the stick towards (x, y) for 60 frames; returns how far the hero went right. */
	private static float steer(GameRun run, Ship hero, float x, float y)
	{
		// Only x is measured; a hold at (250, 348) has to move the hero more than 200 pixels
		// right.
		float from = hero.getX();
		run.touch(MotionEvent.ACTION_DOWN, x, y);
		run.frames(60).touch(MotionEvent.ACTION_UP, x, y);
		return hero.getX() - from;
	}

	@Test
	public void storyModeTakesAStageIntoTheHeroBattleAndPauseKeepsIt() throws Exception
	{
		GameRun run = new GameRun().toMenu();
		CacheUtil.putTemp("LoginStatus", true);
		chooseStory(run);
		assertEquals(6, run.state());
		// From stage screen state 6, a stage tap and the start button lead to state 15 with
		// GameLogic.mode set to MODE_WHEEL.
		run.tap(400, 200).frames(20).tap(150, 370).frames(60);
		assertEquals(15, run.state());
		assertEquals(GameLogic.MODE_WHEEL, GameLogic.mode);
		Ship hero = null;
		// The last Ship among the entities is taken as the hero.
		for (Object e : run.game.entities)
			if (e instanceof Ship)
				hero = (Ship) e;
		assertNotNull(run.game.heroSprites[0].getTexture());
		assertTrue(steer(run, hero, 250, 348) > 200);
		// Moving the hero right also moves the camera off 0.
		assertTrue(run.midlet.gameView.camera.viewX > 0);
		int count = run.game.entities.size();
		// Holding (420, 455) for 10 frames adds entities.
		run.touch(MotionEvent.ACTION_DOWN, 420, 455);
		run.frames(10).touch(MotionEvent.ACTION_UP, 420, 455);
		assertTrue(run.game.entities.size() > count);
		// pause, turn the pause ring to resume, and the stick steers again
		run.tap(768, 58).frames(30);
		assertEquals(18, run.state());
		// A 40-pixel downward drag turns the pause ring, and a tap at its new front position
		// returns to state 15.
		run.touch(MotionEvent.ACTION_DOWN, 400, 200);
		run.touch(MotionEvent.ACTION_MOVE, 400, 240);
		run.touch(MotionEvent.ACTION_UP, 400, 240);
		run.frames(30).tap(400, 240).frames(40);
		assertEquals(15, run.state());
		assertTrue(steer(run, hero, 250, 348) > 200);
	}

	@Test
	public void storyModeWithoutAnAccountAsksToRegisterFirst() throws Exception
	{
		GameRun run = new GameRun().toMenu();
		AlertDialog prompt = chooseStory(run);
		assertEquals(1, run.state());
		assertEquals(run.midlet.getString(R.string.register), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}
}
