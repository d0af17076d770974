/*
 * Covers the settings and about screens and music after a resume. It reads the private players and
 * sound pool by reflection and reads the save file straight from app storage. Before each test,
 * phone gives each music track a duration and puts the music stream at half volume. open(turns)
 * turns the ring back and opens the front item.
 */
package com.belvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import com.qualeren.lib_v1.SoundPlayer;
import com.qualeren.lib_v1.MusicPlayer;

import unnamed.CacheUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	public void phone()
	{
		// 86,400,000 ms is 24 hours.
		for (int id : new int[] { R.raw.m_menu, R.raw.m4, R.raw.m6 })
			// day-long tracks: Robolectric's looping player doubles its messages at each end of a track
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.belvira/" + id), new ShadowMediaPlayer.MediaInfo(86400000, 0));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
	}

	/** The music player that plays, or null. */
	private static MediaPlayer music(GameRun run) throws Exception
	{
		Field players = GameManager.class.getDeclaredField("musicPlayers"), player = MusicPlayer.class.getDeclaredField("player");
		players.setAccessible(true);
		player.setAccessible(true);
		// Returns the first MusicPlayer whose MediaPlayer is playing, so null means no track
		// plays.
		for (Object p : (Object[]) players.get(run.game))
			if (((MediaPlayer) player.get(p)).isPlaying())
				return (MediaPlayer) player.get(p);
		return null;
	}

	/** Main menu, the ring turned back by turns items, a tap on its front item. */
	private static GameRun open(int turns) throws Exception
	{
		GameRun run = new GameRun().toMenu();
		for (int i = 0; i < turns; i++)
			run.drag(600, 300, 600, 330, 3).frames(15);
		return run.tap(600, 300).frames(45);
	}

	@Test
	public void togglesSwitchAndAreSavedMusicAndSoundsFollowThem() throws Exception
	{
		GameRun run = open(3);
		assertEquals(24, run.state());
		// The playing track's left volume stays at or below 1.
		assertTrue(((ShadowMediaPlayer) Shadow.extract(music(run))).getLeftVolume() <= 1);
		// The toggle at y = 250 stops the music, and a second tap brings a playing player back.
		run.tap(400, 250);
		assertNull(music(run));
		run.tap(400, 250);
		assertNotNull(music(run));
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(run.game.soundPool));
		// These taps play sound s42 while sounds are on. After the tap at 330 and a cleared
		// record, taps at 90 and 170 play no s42.
		assertTrue(sounds.wasResourcePlayed(R.raw.s42));
		run.tap(400, 330);
		sounds.clearPlayed();
		run.tap(400, 90).tap(400, 170);
		assertFalse(sounds.wasResourcePlayed(R.raw.s42));
		// settings holds four flags, and the save stores them one byte each at offsets 49 to 52,
		// true as 1; the file is read 53 bytes long to reach them.
		assertArrayEquals(new boolean[] { true, false, true, false }, run.game.settings);
		byte[] save = new byte[53];
		try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("stage.orz"))
		{
			in.read(save);
		}
		assertArrayEquals(new byte[] { 1, 0, 1, 0 }, Arrays.copyOfRange(save, 49, 53));
	}

	@Test
	public void aboutLinksOpenTheirPages() throws Exception
	{
		GameRun run = open(2);
		assertEquals(25, run.state());
		for (String page : new String[] { "http://www.studio.example", "http://t.sina.com/studio" })
		{
			// Each link sits at its own x on row 340 and starts one ACTION_VIEW intent with its
			// page.
			run.tap(page.contains("sina") ? 600 : 200, 340);
			Intent link = shadowOf(run.midlet).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(page, link.getDataString());
		}
		// The back tap returns to the menu, state 1.
		run.tap(100, 430).frames(40);
		assertEquals(1, run.state());
	}

	@Test
	public void resumingABattleLeavesMusicOffWhenItIsOff() throws Exception
	{
		// Writes a save with one level state, 2, and the four flags false, true, false, true;
		// logging in lets the stage list open.
		GameRun.save(new byte[0], new byte[] { 2 }, 0, 0, 0, false, true, false, true);
		CacheUtil.putTemp("LoginStatus", true);
		// From the menu this goes through the stage list and the stage at y = 150, then starts at
		// (150, 370), reaching battle state 9.
		GameRun run = new GameRun().toMenu().tap(600, 300).frames(45).tap(400, 150).tap(150, 370).frames(40);
		assertEquals(9, run.state());
		// After the activity pauses and resumes, no music player plays.
		run.controller.pause().resume();
		assertNull(music(run));
	}
}
