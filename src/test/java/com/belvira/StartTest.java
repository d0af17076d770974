/*
 * Covers start-up: the wait before the menu, the licence check in MainActivity, and the frame
 * thread across the activity's lifecycle. It is driven by GameRun's controller and Robolectric's
 * main looper.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startUpWaitLoadsTheFullTexturesAndShowsTheMenu() throws Exception
	{
		GameRun run = new GameRun();
		// After 40 frames the game is in state 3 and the second UI sprite has no texture yet; 80
		// more frames reach the menu, state 1, with the texture loaded.
		run.frames(40);
		assertEquals(3, run.state());
		assertNull(run.game.uiSprites[1].getTexture());
		run.frames(80);
		assertEquals(1, run.state());
		assertNotNull(run.game.uiSprites[1].getTexture());
	}

	@Test
	public void unlicensedStartOffersToBuyOrExit()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The licence check answers on the main looper, so idling it delivers the status text and
		// the dialog.
		shadowMainLooper().idle();
		assertEquals("Don't allow the user access", activity.statusText.getText().toString());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		// The positive button opens the app's market page through ACTION_VIEW; the negative one
		// finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowMainLooper().idle();
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=com.belvira", buy.getDataString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowMainLooper().idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void frameThreadEndsWhenTheAppLeavesAndRunsAgainOnReturn() throws Exception
	{
		GameRun run = new GameRun();
		// gameThread is private, so the thread is read by reflection both before and after.
		Field f = GameView.class.getDeclaredField("gameThread");
		f.setAccessible(true);
		Thread first = (Thread) f.get(run.midlet.gameView);
		// Pause then stop must end the thread within the 2-second join; restart then resume must
		// leave a live thread in the field again.
		run.controller.pause().stop();
		first.join(2000);
		assertFalse(first.isAlive());
		run.controller.restart().resume();
		assertTrue(((Thread) f.get(run.midlet.gameView)).isAlive());
	}
}
