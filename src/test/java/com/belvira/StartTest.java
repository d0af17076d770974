package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startUpWaitLoadsTheFullTexturesAndShowsTheMenu() throws Exception
	{
		GameRun run = new GameRun();
		run.frames(40);
		assertEquals(3, run.state());
		assertNull(run.game.uiSprites[1].getTexture());
		run.frames(80);
		assertEquals(1, run.state());
		assertNotNull(run.game.uiSprites[1].getTexture());
		assertTrue(run.midlet.gameView.menuButton.getSelected() >= 0);
	}
}
