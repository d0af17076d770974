/*
 * Checks the main menu's ring and the dialogs its items open, using GameRun taps and drags, and
 * also tests the Wheel class on its own. Each test starts logged out, because start removes
 * LoginStatus before the menu opens. The ring stays where open left it, so each later call counts
 * from there.
 */
package com.belvira;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualeren.lib_v1.sd_sdk;

import app.wheel.Wheel;

import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	private GameRun run;

	@Before
	public void start() throws Exception
	{
		CacheUtil.removeTemp("LoginStatus");
		run = new GameRun().toMenu();
	}

	/** Turns the ring one item per drag (up: to the next item, down: back) and taps its front item. */
	private void open(int turns)
	{
		// A 30-pixel drag turns the ring one item, upward for positive turns; the 15 frames let it
		// settle before the next drag or the tap.
		for (int i = 0; i < Math.abs(turns); i++)
			run.drag(600, 300, 600, turns > 0 ? 270 : 330, 3).frames(15);
		run.tap(600, 300).frames(30);
	}

	private String message()
	{
		return shadowOf((AlertDialog) GameRun.dialog()).getMessage().toString();
	}

	@Test
	public void ringTurnsWithADragAndATapOpensItsItem()
	{
		// One downward drag moves the selection from its start to index 6.
		run.drag(600, 300, 600, 330, 3).frames(15);
		assertEquals(6, run.midlet.gameView.menuRing.getSelectedIndex());
		// Together with the first drag this is three items back, state 24. After the back tap, one
		// item forward leaves two back, state 25; these are the same counts SettingsTest.open
		// uses.
		open(-2);
		assertEquals(24, run.state());
		run.tap(400, 430).frames(40);
		assertEquals(1, run.state());
		open(1);
		assertEquals(25, run.state());
	}

	@Test
	public void itemsShowTheirNoticeOrAskFirst()
	{
		// Two items forward show the bluetool notice. Two back return to the start item, whose
		// register prompt shows because the player is logged out, and its OK starts sd_sdk.
		open(2);
		assertEquals(run.midlet.getString(R.string.bluetool), message());
		run.answer(BUTTON_POSITIVE).frames(10);
		open(-2);
		assertEquals(run.midlet.getString(R.string.register), message());
		run.answer(BUTTON_POSITIVE);
		assertEquals(sd_sdk.class.getName(), shadowOf(run.midlet).getNextStartedActivity().getComponent().getClassName());
		// One item back from the start is the exit question; answering it negatively leaves the
		// game running in state 1.
		open(-1);
		assertEquals(run.midlet.getString(R.string.EXIE), message());
		run.answer(BUTTON_NEGATIVE).frames(10);
		assertTrue(GameLogic.running);
		assertEquals(1, run.state());
	}

	@Test
	public void backKeyAsksToExitAndItsDialogWaitsForAnAnswer()
	{
		run.key(KeyEvent.KEYCODE_BACK);
		assertEquals(run.midlet.getString(R.string.EXIE), message());
		// While the exit question is open the game stops running, and a second back key keeps the
		// same question instead of leaving.
		assertFalse(GameLogic.running);
		run.key(KeyEvent.KEYCODE_BACK);
		assertEquals(run.midlet.getString(R.string.EXIE), message());
		run.answer(BUTTON_NEGATIVE).frames(5);
		assertTrue(GameLogic.running);
		assertEquals(1, run.state());
	}

	@Test
	public void discreteRingFlungBackSettlesOnASlot() throws Exception
	{
		// Eight slots split the ring into steps of PI / 4, and a fling of -2 followed by 60
		// updates has to leave offset on a whole number of steps.
		Wheel ring = new Wheel(null, (byte) 1);
		for (int i = 0; i < 8; i++)
			ring.addSlot(1, i);
		ring.fling(-2);
		for (int i = 0; i < 60; i++)
			ring.updateAndDraw(null);
		Field f = Wheel.class.getDeclaredField("offset");
		f.setAccessible(true);
		// offset is private; dividing it by PI / 4 counts slots, so a ring stopped three slots on
		// gives 3.0, within the 0.01 tolerance.
		float steps = (Float) f.get(ring) / (float) (Math.PI / 4);
		assertEquals(Math.round(steps), steps, 0.01);
	}
}
