/*
 * Covers the upgrade screen opened from the stage screen. GameRun.save sets unit ranks, level
 * states and funds; taps and drags pick a unit and upgrade or reset it; saved reads stage.orz back
 * to check what was written. The file starts with 16 rank bytes and 21 level-state bytes, so the
 * funds int sits at offset 37.
 */
package com.belvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
	/**
	 * Four level states, passed to GameRun.save in every test.
	 */
	private static final byte[] RATED = { 5, 4, 3, 2 };

	@Before
	public void logIn()
	{
		CacheUtil.putTemp("LoginStatus", true);
	}

	/** Main menu, stage select, upgrade screen; the selected unit is type 6. */
	private static GameRun toUpgrade() throws Exception
	{
		GameRun run = new GameRun().toMenu().tap(600, 300).frames(45).tap(700, 440).frames(45);
		assertEquals(17, run.state());
		return run;
	}

	private static int unit(GameRun run)
	{
		// Maps the selected list index to the unit type in that slot, so unitRanks and the save
		// can be indexed by it.
		return run.game.playerInfo.getSlotUnit(run.midlet.gameView.unitList.getSelectedIndex());
	}

	/** The save file: 16 unit ranks, 21 level states, then the funds. */
	private static byte[] saved() throws Exception
	{
		try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("stage.orz"))
		{
			return in.readAllBytes();
		}
	}

	@Test
	public void listSelectsAUnitAndUpgradeSpendsStarsAndIsSaved() throws Exception
	{
		GameRun.save(new byte[0], RATED, 0, 6, 6, false, true, true, true);
		GameRun run = toUpgrade();
		assertEquals(GameMidlet.soldierJobs[6], run.midlet.jobSoldierText.getText().toString());
		// A 100-pixel left drag selects another unit, whose info text then shows.
		run.drag(400, 330, 300, 330, 10).frames(20);
		int unit = unit(run);
		assertNotEquals(6, unit);
		assertEquals(GameMidlet.soldierInfos[unit], run.midlet.infoSoldierText.getText().toString());
		// Upgrade at (400, 440), then confirm at (270, 225): the unit goes from rank 0 to 1, and
		// spareStars ends at 5.
		run.tap(400, 440).frames(15).tap(270, 225).frames(45);
		assertEquals(1, run.game.unitRanks[unit]);
		assertEquals(5, run.game.spareStars);
		run.tap(700, 440).frames(45);
		assertEquals(6, run.state());
		// Back on the stage screen, state 6, the new rank is in the file at the unit's index.
		assertEquals(1, saved()[unit]);
	}

	@Test
	public void rankStopsAtThreeAndWithoutStarsOrFundsANoticeShows() throws Exception
	{
		GameRun.save(new byte[] { 0, 0, 0, 0, 0, 0, 3 }, RATED, 4000, 0, 6, false, true, true, true);
		GameRun run = toUpgrade();
		// Unit 6 already has rank 3, so confirming an upgrade leaves it at 3.
		run.tap(400, 440).frames(15).tap(270, 225).frames(45);
		assertEquals(3, run.game.unitRanks[6]);
		// Another unit's upgrade shows dialogPanel. The reset that follows, with 4000 in funds,
		// changes no rank, while in the next test 6000 pays for a reset.
		run.drag(400, 330, 300, 330, 10).frames(20).tap(400, 440).frames(15);
		assertTrue(run.game.dialogPanel.isVisible());
		run.tap(397, 225).frames(45).tap(100, 440).frames(15).tap(397, 225).frames(45);
		assertEquals(0, run.game.unitRanks[unit(run)]);
		assertEquals(3, run.game.unitRanks[6]);
	}

	@Test
	public void resetWithFundsClearsRanksAndRefundsStars() throws Exception
	{
		GameRun.save(new byte[] { 0, 2, 0, 1 }, RATED, 6000, 1, 6, false, true, true, true);
		GameRun run = toUpgrade();
		// The reset costs 5000: funds fall from 6000 to 1000 in memory and in the big-endian int
		// at bytes 37 to 40 of the file, and all 16 ranks return to 0.
		run.tap(100, 440).frames(15).tap(270, 225).frames(5);
		assertArrayEquals(new byte[16], run.game.unitRanks);
		assertEquals(6, run.game.spareStars);
		assertArrayEquals(new byte[16], Arrays.copyOf(saved(), 16));
		assertEquals(1000, run.game.gold);
		assertEquals(1000, ByteBuffer.wrap(saved(), 37, 4).getInt());
	}
}
