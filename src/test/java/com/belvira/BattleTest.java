/*
 * Drives whole battles through GameRun. Each test builds a game at the menu, edits progress and
 * funds directly, enters a stage by taps and drags, then advances the renderer frame by frame. It
 * asserts on GameLogic counters, level states, gold and the save file. The helpers pick the setup,
 * find living units or the BossMonster of one side, and step frames until a condition holds or a
 * budget runs out. Later tests build units by hand without a battle, or exercise sprite drawing
 * and particles alone.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sprite.ParticleSystem;

import game.Boss;
import game.BossEnemy;
import game.BossMonster;
import game.Entity;
import game.GunnerUnit;
import game.MonsterBase;

/** Battles (state 9) from the stage list to their result, as GameMidlet runs them. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest
{
	/** A game at the menu whose stages before index are rated, index open, with the given funds. */
	private static GameRun game(int index, int funds) throws Exception
	{
		GameRun run = new GameRun().toMenu();
		// These writes come after the start-up frames, so they overwrite whatever start-up loaded.
		// For index 3, stages 0 to 2 get 5, stage 3 gets 2, and later stages keep their start-up
		// values.
		for (int i = 0; i < index; i++)
			run.game.levelStates[i] = 5;
		run.game.levelStates[index] = 2;
		run.game.gold = funds;
		return run;
	}

	private static List<GunnerUnit> units(GameRun run, boolean cpu)
	{
		List<GunnerUnit> list = new ArrayList<>();
		// isActive() is compared with cpu to pick the side. Dead units are left out, so a size of
		// 0 means that side has no living GunnerUnit.
		for (Object e : run.game.entities)
			if (e instanceof GunnerUnit && ((GunnerUnit) e).isActive() == cpu && !((Entity) e).isDead())
				list.add((GunnerUnit) e);
		return list;
	}

	private static BossMonster castle(GameRun run, boolean cpu)
	{
		// Returns the first BossMonster of that side without any death check, or null when there
		// is none.
		for (Object e : run.game.entities)
			if (e instanceof BossMonster && ((BossMonster) e).isActive() == cpu)
				return (BossMonster) e;
		return null;
	}

	private static void until(GameRun run, BooleanSupplier done, int frames)
	{
		// The condition is checked before each frame, so one that already holds costs no frames.
		// The loop stops silently at the budget, and only the assertion after each call detects a
		// timeout.
		for (int i = 0; i < frames && !done.getAsBoolean(); i++)
			run.frames(1);
	}

	@Test
	public void ordinaryStageIsBoughtFoughtWonRatedRewardedOnceOpensTheNextAndIsSaved() throws Exception
	{
		GameRun run = game(0, 0).enterStage(0);
		GameLogic logic = run.game.playerInfo;
		assertEquals(9, run.state());
		// The supply reading of 17 after three units at 1 each means it stood at 20, and money
		// drops 200 − 3 × 20 = 140.
		assertEquals(200, logic.playerResource1);
		run.hold(40, 455, 3);
		// three swordsmen from slot 0, 20 money and 1 supply each, walk into the field
		assertEquals(140, logic.playerResource1);
		assertEquals(17, logic.playerResource3);
		GunnerUnit first = units(run, false).get(0);
		float x = first.getX();
		// Waits for the first rise in money. The next line shows that one rise equals
		// playerResource2 as read at that moment.
		until(run, () -> logic.playerResource1 > 140, 300);
		assertEquals(140 + logic.playerResource2, logic.playerResource1);
		assertTrue(first.getX() > x);
		// At most 30 rounds of an 8-frame hold plus 150 frames, stopping as soon as gameOutcome
		// leaves -1.
		for (int i = 0; i < 30 && logic.gameOutcome == -1; i++)
			run.hold(40, 455, 8).frames(150);
		assertEquals(1, logic.gameOutcome);
		assertTrue(logic.playerScore > 0 && logic.cpuScore > 0);
		// After the win the stage reads 5 and the next one 2, the same values game() uses for
		// rated and open stages.
		assertEquals(5, run.game.levelStates[0]);
		assertEquals(2, run.game.levelStates[1]);
		// After 80 frames and a mid-screen tap, the game leaves the result for state 6. Gold of
		// 200 is the reward on funds of 0.
		run.frames(80).tap(400, 240).frames(60);
		assertEquals(6, run.state());
		assertEquals(200, run.game.gold);
		// The save follows GameRun.save's layout of 16 rank bytes, 21 level bytes, then gold.
		// Skipping 16 reaches levelStates[0] and [1], and 16 + 2 + 19 = 37 bytes puts the read at
		// gold.
		DataInputStream saved = new DataInputStream(run.midlet.openFileInput("stage.orz"));
		saved.skipBytes(16);
		assertEquals(5, saved.readByte());
		assertEquals(2, saved.readByte());
		saved.skipBytes(19);
		assertEquals(200, saved.readInt());
		saved.close();
	}

	@Test
	public void timedStageTakesItsFeeAndIsWonWhenASoldierReachesTheFarEdge() throws Exception
	{
		GameRun run = game(4, 1000).enterStage(4);
		GameLogic logic = run.game.playerInfo;
		assertEquals(2, GameLogic.stageType);
		// 1000 − 800 shows a fee of 200, and the 1200 after the win is 800 + 2 × 200.
		assertEquals(800, run.game.gold);
		assertEquals(200, logic.playerResource1);
		// A single tap on slot 0 with no further input has to be enough to win within 3000 frames.
		run.tap(40, 455);
		until(run, () -> logic.gameOutcome != -1, 3000);
		assertEquals(1, logic.gameOutcome);
		// twice the fee, counted once
		assertEquals(1200, run.game.gold);
		run.frames(80);
		// Energy is read after the result settles, so the final check proves exactly this amount
		// is added on leaving.
		int energy = logic.playerResource2;
		run.tap(400, 240).frames(60);
		assertEquals(6, run.state());
		assertEquals(1200 + energy, run.game.gold);
	}

	@Test
	public void defendStageBossComesOutAndLeftAloneWithItTheStageIsLostForATenthOfTheFunds() throws Exception
	{
		// Stage 9 starts with 1200 money instead of 200. With no input it is lost, and 1000 − 1000
		// / 10 = 900 gold remains.
		GameRun run = game(9, 1000).enterStage(9);
		GameLogic logic = run.game.playerInfo;
		assertEquals(1, GameLogic.stageType);
		assertEquals(1200, logic.playerResource1);
		MonsterBase boss = logic.specialUnit;
		assertTrue(boss instanceof BossEnemy);
		run.frames(300);
		// The boss's x falling below 1800 within 300 frames is taken as it having come out.
		assertTrue(boss.getX() < 1800);
		until(run, () -> logic.gameOutcome != -1, 2500);
		assertEquals(0, logic.gameOutcome);
		assertEquals(900, run.game.gold);
	}

	@Test
	public void spellDraggedIntoTheFieldIsCastWhereReleasedAndPaidUnlessUnaffordable() throws Exception
	{
		GameRun run = game(0, 0).enterStage(0);
		GameLogic logic = run.game.playerInfo;
		GunnerUnit foe = null;
		// Steps frame by frame, up to 2000, until an opponent in state 3 stands between x 620 and
		// 760. Health of every opponent is then recorded.
		for (int i = 0; i < 2000 && foe == null; i++)
			for (GunnerUnit u : units(run.frames(1), true))
				if (u.state == 3 && u.getX() > 620 && u.getX() < 760)
					foe = u;
		List<GunnerUnit> near = units(run, true);
		float[] health = new float[near.size()];
		for (int i = 0; i < health.length; i++)
			health[i] = near.get(i).getHealth();
		// slot 0 of the skill bar (spell 1, cost 15, one target) dragged onto the foe, released inside the field (y below 379)
		float x = foe.getX();
		// Subtracting the camera's viewX turns the foe's world x into a screen x. y is capped at
		// 370, and the 15 paid takes playerResource2 from 30 to 15.
		run.drag(30, 40, x - run.midlet.gameView.camera.viewX, Math.min(foe.getY(), 370), 3);
		assertEquals(30 - 15, logic.playerResource2);
		run.frames(10);
		boolean hurt = false;
		// Only opponents within 100 of the drop x count, and one of them losing health in 10
		// frames is enough.
		for (int i = 0; i < health.length; i++)
			hurt |= Math.abs(near.get(i).getX() - x) < 100 && near.get(i).getHealth() < health[i];
		assertTrue(hurt);
		// spell 2 costs 25: not cast, still ready
		run.drag(90, 40, 400, 330, 3);
		// 15 is below the cost of 25, so nothing is paid and isSkillReady, given the spell number
		// as a byte, still reports skill 2 ready.
		assertEquals(15, logic.playerResource2);
		assertTrue(logic.spawner.isSkillReady((byte) 2));
	}

	@Test
	public void pauseOpensFromItsButtonAndOnLeavingTheAppThenResumesSetsUpAndAsksBeforeTheMenu() throws Exception
	{
		GameRun run = game(0, 0).enterStage(0);
		GameLogic logic = run.game.playerInfo;
		// The tap at (768, 58) opens state 18. elapsedTime is kept to show time does not run while
		// paused or while the question is declined.
		run.tap(768, 58).frames(30);
		assertEquals(18, run.state());
		long time = logic.elapsedTime;
		// the ring's front item is the menu, which asks first
		run.tap(400, 200).frames(20);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowMainLooper().idle();
		assertEquals(18, run.state());
		assertEquals(time, logic.elapsedTime);
		// One drag-and-tap on the ring leads to state 24, and (400, 430) returns to 18. The same
		// drag-and-tap then gives 9, and time runs again.
		run.drag(400, 230, 400, 200, 1).frames(20).tap(400, 200).frames(30);
		assertEquals(24, run.state());
		run.tap(400, 430).frames(30);
		assertEquals(18, run.state());
		run.drag(400, 230, 400, 200, 1).frames(20).tap(400, 200).frames(30);
		assertEquals(9, run.state());
		assertTrue(logic.elapsedTime > time);
		// The activity's onPause alone moves the battle to state 18.
		run.controller.pause();
		assertEquals(18, run.state());
		run.controller.resume();
		// the ring still has resume in front: one more turn brings the menu back
		run.frames(30).drag(400, 230, 400, 200, 1).frames(20).tap(400, 200).frames(20);
		assertEquals(run.midlet.getString(R.string.backMainMenu),
				shadowOf((AlertDialog) GameRun.dialog()).getMessage().toString());
		run.answer(DialogInterface.BUTTON_POSITIVE).frames(30);
		assertEquals(1, run.state());
		assertFalse(logic.active);
	}

	@Test
	public void winningTheLastStageLeadsThroughTheLevel20IntroToTheContinueScreenAndTheMenu() throws Exception
	{
		// 30000 damage finishes the boss at once, and the win must follow within 200 frames.
		GameRun run = game(19, 1000).enterStage(19);
		GameLogic logic = run.game.playerInfo;
		assertTrue(logic.specialUnit instanceof Boss);
		logic.specialUnit.takeDamage(30000, (byte) 0, (byte) 0, false, (byte) 0);
		until(run, () -> logic.gameOutcome != -1, 200);
		assertEquals(1, logic.gameOutcome);
		run.frames(80).tap(400, 240).frames(20);
		// After the result, state 7 starts with 50 of the player's units. 200 frames later none
		// are alive but the state is still 7, and state 26 comes within 400 more.
		assertEquals(7, run.state());
		assertEquals(50, units(run, false).size());
		// the boss's flying charge sweeps the crowd, then the scene fades to the continue screen
		run.frames(200);
		assertEquals(7, run.state());
		assertEquals(0, units(run, false).size());
		until(run, () -> run.state() == 26, 400);
		run.tap(400, 390).frames(30);
		assertEquals(1, run.state());
		assertEquals(0, logic.getLevel());
		assertEquals(1, run.midlet.gameView.sceneRenderer.mode);
	}

	@Test
	public void quickWinRatesByClearTimeNeverLowerAndOpensTheTimedStageAndTheOneAfter() throws Exception
	{
		GameRun run = game(3, 0);
		run.game.levelStates[3] = 5;
		run.game.levelData[3][26] = 0;
		run.game.levelData[3][6] = 700;
		run.enterStage(3);
		GameLogic logic = run.game.playerInfo;
		BossMonster enemy = castle(run, true);
		// The enemy's maximum health equals levelData[3][6], so 700 damage decides the stage in
		// one frame.
		assertEquals(700, (int) enemy.getMaxHealth());
		enemy.takeDamage(700, (byte) 0, (byte) 0, false, (byte) 0);
		run.frames(1);
		// With 150 paid at 1.5 × levelData[3][21], that entry holds 100 here.
		assertEquals(1, logic.gameOutcome);
		// the second band pays 1.5 x levelData[3][21] and keeps the earlier 5
		assertEquals(150, logic.playerResource2);
		assertEquals(5, run.game.levelStates[3]);
		assertEquals(2, run.game.levelStates[4]);
		assertEquals(2, run.game.levelStates[5]);
	}

	@Test
	public void lostOrdinaryStagePaysAndOpensNothing() throws Exception
	{
		GameRun run = game(0, 0).enterStage(0);
		GameLogic logic = run.game.playerInfo;
		// castle(run, false) is the player's own, so this loses at once. Stage 0 then reads 1
		// instead of the 2 game() set.
		castle(run, false).takeDamage(1500, (byte) 0, (byte) 0, false, (byte) 0);
		run.frames(1);
		assertEquals(0, logic.gameOutcome);
		run.frames(80).tap(400, 240).frames(60);
		assertEquals(6, run.state());
		assertEquals(0, run.game.gold);
		assertEquals(1, run.game.levelStates[0]);
		assertEquals(0, run.game.levelStates[1]);
	}

	@Test
	public void preparedBlowOfAUnitFacingLeftLandsOnItsLeft() throws Exception
	{
		GameManager game = new GameRun().toMenu().game;
		// slot 1 of a hammerer: the prepared area blow (trigger 10), always rolled
		int[] stats = game.unitStats[0][4].clone();
		// Cloning the row keeps these edits out of the shared unitStats[0][4] used by later units.
		stats[7] = 10;
		stats[8] = 100;
		game.skillRateConfig[9][1] = 100;
		GunnerUnit hammerer = new GunnerUnit(game.unitSheets[4], 4, 1, 0, stats, true, false);
		GunnerUnit foe = new GunnerUnit(game.unitSheets[1], 1, 0, 0, game.unitStats[0][1], false, false);
		// The foe at 960 stands 40 to the hammerer's left.
		hammerer.setPosition(1000, 330);
		foe.setPosition(960, 330);
		hammerer.anchor();
		game.addEntity(hammerer);
		game.addEntity(foe);
		hammerer.blockingUnit = foe;
		// Setting step by hand runs the attack's start and then its step 11 without any frame
		// passing.
		hammerer.step = 0;
		hammerer.updateAttack();
		hammerer.step = 11;
		hammerer.updateAttack();
		assertEquals(1, (int) hammerer.zoom);
		assertTrue(foe.getHealth() < foe.getMaxHealth());
	}

	@Test
	public void spritesHandGlDirectArraysFromTheirStart() throws Exception
	{
		GameManager game = new GameRun().toMenu().game;
		List<Buffer> arrays = new ArrayList<>();
		// The proxy returns null for every GL call and records the fourth argument of each method
		// ending in "Pointer". For glVertexPointer and glTexCoordPointer that argument is the
		// array buffer, which GL reads from its current position.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().endsWith("Pointer"))
				arrays.add((Buffer) a[3]);
			return null;
		});
		game.messageSprite.setSequence(17);
		game.messageSprite.draw(gl);
		game.messageSprite.drawTinted(gl, 0, 0, 0, 1);
		game.unitSheets[1].drawRotated(gl, 100, 300, 3, 0, 0);
		assertEquals(6, arrays.size());
		for (Buffer b : arrays)
			assertTrue(b.isDirect() && b.position() == 0);
	}

	@Test
	public void lastStageBossPlaysItsSecondIntroAnimationFromItsStart() throws Exception
	{
		GameRun run = game(19, 1000).enterStage(19);
		MonsterBase boss = run.game.playerInfo.specialUnit;
		// Stops the moment animFrame first reads 25. step must be 0 then, and 30 frames later the
		// frame must still be 25.
		until(run, () -> boss.animFrame == 25, 400);
		assertEquals(0, boss.step);
		run.frames(30);
		assertEquals(25, boss.animFrame);
	}

	@Test
	public void lethalSpellHitOnTheBossKillsItAndWinsTheStage() throws Exception
	{
		GameRun run = game(19, 1000).enterStage(19);
		GameLogic logic = run.game.playerInfo;
		// The boss reaches state 7 before any frame passes.
		logic.specialUnit.performAttack(30000, (byte) 0, (byte) 0, 200, 700, (byte) 0);
		assertEquals(7, logic.specialUnit.state);
		until(run, () -> logic.gameOutcome != -1, 200);
		assertEquals(1, logic.gameOutcome);
	}

	@Test
	public void friendToTheRightFarAboveLeavesTheWayDownOpen() throws Exception
	{
		GameManager game = new GameRun().toMenu().game;
		GunnerUnit walker = new GunnerUnit(game.unitSheets[1], 1, 0, 0, game.unitStats[0][1], false, false);
		GunnerUnit overlap = new GunnerUnit(game.unitSheets[1], 1, 0, 0, game.unitStats[0][1], false, false);
		GunnerUnit above = new GunnerUnit(game.unitSheets[1], 1, 0, 0, game.unitStats[0][1], false, false);
		walker.setPosition(1000, 300);
		overlap.setPosition(1000, 300);
		above.setPosition(1000, 150);
		// the friend above touches the walker's right edge, 150 higher
		above.setPosition(walker.getHitMaxX() + 0.05f + above.getHitMaxX() - above.getX(), 150);
		// The new x is walker's hit max x plus 0.05 plus above's own offset from its x to its hit
		// max x, measured at 1000.
		walker.targetMode = 1;
		walker.targetPoint.set(1000, 400);
		ArrayList<Object> list = new ArrayList<>(List.of(walker, overlap, above));
		// The overlapping twin and the friend above must not push the walker sideways on its way
		// down to the target 100 below.
		walker.steer(list);
		assertEquals(1000, walker.getX(), 0.001);
		assertTrue(walker.getY() > 300);
	}

	/** How far a fresh unit walks in one step towards a point on its right. */
	private static float step(GameManager game, boolean boostThenBuff)
	{
		GunnerUnit unit = new GunnerUnit(game.unitSheets[1], 1, 0, 0, game.unitStats[0][1], false, false);
		unit.setPosition(1000, 330);
		unit.targetMode = 1;
		unit.targetPoint.set(1500, 330);
		if (boostThenBuff)
		{
			// The boost comes first and then a buff of 10, the order the test name describes.
			unit.applySpeedBoost();
			unit.applyBuffBonus(10);
		}
		unit.steer(new ArrayList<Object>(List.of(unit)));
		return unit.getX() - 1000;
	}

	@Test
	public void powerBuffCastOnABoostedUnitEndsTheBoost() throws Exception
	{
		GameManager game = new GameRun().toMenu().game;
		// Equal steps within 0.001 mean the boosted-then-buffed unit walks exactly as far as a
		// plain one.
		assertEquals(step(game, false), step(game, true), 0.001);
	}

	@Test
	public void fanOfParticlesMayBeUpdatedBeforeItIsEmitted()
	{
		ParticleSystem fan = new ParticleSystem((byte) 3, 2, 100, 300);
		fan.update(null, 0);
		assertFalse(fan.isFinished());
	}

	@Test
	public void fanOfParticlesWithAFractionalLifeRunsOut()
	{
		ParticleSystem fan = new ParticleSystem((byte) 3, 2, 100, 300);
		// 2.5F is the only fractional argument, the life the test name refers to, and five updates
		// must run it out.
		fan.emit(100, 60, 90, 2.5F);
		for (int i = 0; i < 5; i++)
			fan.update(null, 0);
		assertTrue(fan.isFinished());
	}
}
