/*
 * Drives the stage list on the screen toStages opens from the menu, with the player logged in
 * before each test so the list opens. GameRun.save sets the level states, and taps, drags and
 * single touch events move the list, open stage pages and start battles. One test wraps the GL
 * interface to record scale calls.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualeren.lib_v1.GameSurfaceView;

import phone.NullGl;
import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class StageSelectTest
{
	@Before
	public void logIn()
	{
		CacheUtil.putTemp("LoginStatus", true);
	}

	private static GameRun toStages() throws Exception
	{
		return new GameRun().toMenu().tap(600, 300).frames(45);
	}

	@Test
	public void openStagesShowTheirTextAndPageAndEnterTheBattle() throws Exception
	{
		// Level states {3, 2} give two stages with text; index 2 has no entry and shows empty
		// text.
		GameRun.save(new byte[0], new byte[] { 3, 2 }, 0, 1, 1, false, true, true, true);
		GameRun run = toStages();
		GameView view = run.midlet.gameView;
		assertEquals(GameMidlet.stageInfos[0], run.midlet.infoStageText.getText().toString());
		// The tap at (100, 440) returns to the menu, state 1.
		run.tap(100, 440).frames(40);
		assertEquals(1, run.state());
		// A 200-pixel left drag moves the selection from 0 to 2.
		run.tap(600, 300).frames(45).drag(600, 150, 400, 150, 20).frames(30);
		assertEquals(2, view.stageList.getSelectedIndex());
		assertEquals("", run.midlet.infoStageText.getText().toString());
		// Tapping the front stage sets detailPage: 0 here, and 1 after the right drag to index 1.
		run.tap(400, 150);
		assertEquals(0, view.detailPage);
		run.drag(400, 150, 500, 150, 10).frames(30);
		assertEquals(GameMidlet.stageInfos[1], run.midlet.infoStageText.getText().toString());
		run.tap(400, 150);
		assertEquals(1, view.detailPage);
		// Starting from index 1 gives battle state 9 at level 1.
		run.tap(150, 370).frames(40);
		assertEquals(9, run.state());
		assertEquals(1, run.game.playerInfo.getLevel());
	}

	@Test
	public void bossStageNeedsItsFundsAndTimedStageTakesItsFee() throws Exception
	{
		// Ten level states and funds of 300.
		GameRun.save(new byte[0], new byte[] { 3, 3, 3, 3, 2, 0, 0, 0, 0, 2 }, 300, 4, 4, false, true, true, true);
		GameRun run = toStages();
		// Two left drags of 450 pixels reach index 9.
		run.drag(780, 150, 330, 150, 45).drag(780, 150, 330, 150, 45).frames(30);
		assertEquals(9, run.midlet.gameView.stageList.getSelectedIndex());
		// Starting there leaves the game on state 6 instead of battle state 9.
		run.tap(400, 150).tap(150, 370).frames(40);
		assertEquals(6, run.state());
		// After a tap at (650, 370), a 500-pixel right drag goes back to index 4.
		run.tap(650, 370).drag(200, 150, 700, 150, 50).frames(30);
		assertEquals(4, run.midlet.gameView.stageList.getSelectedIndex());
		run.tap(400, 150).tap(150, 370).frames(40);
		assertEquals(9, run.state());
		// That battle has stageType 2, and funds fall from 300 to 100, a fee of 200.
		assertEquals(2, GameLogic.stageType);
		assertEquals(100, run.game.gold);
	}

	@Test
	public void flickedListKeepsTurningAfterTheFingerLifts() throws Exception
	{
		GameRun run = toStages();
		run.touch(MotionEvent.ACTION_DOWN, 600, 150);
		run.frames(4);
		// The finger lifts before the next frame takes up its last move.
		run.touch(MotionEvent.ACTION_MOVE, 500, 150);
		run.touch(MotionEvent.ACTION_UP, 500, 150);
		// The 40 frames run with no finger down, yet they must carry the list past index 1.
		run.frames(40);
		assertTrue(run.midlet.gameView.stageList.getSelectedIndex() > 1);
	}

	@Test
	public void frontStageItemIsDrawnInsideItsShell() throws Exception
	{
		GameRun run = toStages();
		GL10 plain = NullGl.create();
		List<Float> scales = new ArrayList<>();
		// The proxy records the x argument of every glScalef call and passes all calls on to
		// NullGl's object.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (p, m, a) -> {
			if (m.getName().equals("glScalef"))
				scales.add((Float) a[0]);
			return m.invoke(plain, a);
		});
		// GameSurfaceView.gl is static, so the next frame draws through the proxy.
		GameSurfaceView.gl = gl;
		run.frames(1);
		// The front shell is drawn at scale 1 and its item at the inner 0.8.
		assertTrue(scales.contains(1.0f));
		assertTrue(scales.contains(0.8f));
	}
}
