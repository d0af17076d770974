/*
 * Checks that GameManager writes settings and progress to storage, and that a second GameRun in
 * the same test reads them back.
 */
package com.belvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest
{
	@Test
	public void settingsChangedOnScreenAreReadBackOnTheNextStart() throws Exception
	{
		GameRun run = new GameRun().toMenu();
		for (int i = 0; i < 3; i++)
			run.drag(600, 300, 600, 330, 3).frames(15);
		// After three items back to state 24 and taps at y = 90 and 330, a new GameRun reads these
		// flags and a first level state of 2.
		run.tap(600, 300).frames(45).tap(400, 90).tap(400, 330);
		assertEquals(24, run.state());
		GameManager next = new GameRun().game;
		assertArrayEquals(new boolean[] { true, true, true, false }, next.settings);
		assertEquals(2, next.levelStates[0]);
	}

	@Test
	public void progressIsSavedUnderNewerPlatformRules() throws Exception
	{
		GameRun run = new GameRun();
		// From Android 7 on, a world-writable file mode throws.
		run.midlet.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// saveState has to return true with the target raised to N.
		assertTrue(run.game.saveState());
	}
}
