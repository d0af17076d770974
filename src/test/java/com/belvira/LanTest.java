/*
 * Drives the game's LAN mode through Robolectric, with a real socket playing the other side.
 * toLobby walks the menu to the lobby. startHost taps the lobby to open the game's server socket
 * and fetches it by reflection. startMatch reads the host's first two packets around the tap that
 * starts the battle. Packets are int arrays written with ByteConverter and read back as big-endian
 * ints by words, while waitFor pumps game frames in real time so the game can answer. GameServer,
 * ClientSocket, NetMessageHandler and GameLogic keep this state in static fields, which resetFlags
 * puts back after each test.
 */
package com.belvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import com.common.util.ByteConverter;

import app.net.ClientSocket;
import app.net.GameServer;
import game.GunnerUnit;

/** Both ends of the LAN mode against a plain socket in the test; the game's port 8080 must be free. */
@RunWith(RobolectricTestRunner.class)
public class LanTest
{
	/** The network flags are static: later tests start from the single-player values. */
	@After
	public void resetFlags()
	{
		GameServer.localHostSuffix = 0;
		GameServer.clientCount = 0;
		ClientSocket.clientIdBase = 0;
		NetMessageHandler.isHost = true;
		GameLogic.mode = 0;
	}

	/**
	 * The peer sends a six-word packet starting 24, 4, 0, 3, and the host answers with seven words
	 * whose first five are 28, 2, 0, 3, 2030; the last two words are read but not compared.
	 */
	@Test
	public void hostServesAJoinerStartsTheMatchAndEchoesItsPick() throws Exception
	{
		GameRun run = toLobby();
		ServerSocket server = startHost(run);
		// The peer connects to the address the host's socket is bound to, read from the socket
		// itself.
		try (Socket peer = new Socket(server.getInetAddress(), 8080))
		{
			DataInputStream in = startMatch(run, peer);
			peer.getOutputStream().write(ByteConverter.toBytes(new int[] { 24, 4, 0, 3, 0, 0 }));
			waitFor(run, in);
			int[] echo = words(in, 7);
			assertArrayEquals(new int[] { 28, 2, 0, 3, 2030 }, Arrays.copyOf(echo, 5));
		}
		finally
		{
			server.close();
		}
	}

	/** A packet of a type nobody registered is skipped, and a word may come in two pieces. */
	@Test
	public void hostSkipsUnknownTypesAndJoinsSplitWords() throws Exception
	{
		GameRun run = toLobby();
		ServerSocket server = startHost(run);
		try (Socket peer = new Socket(server.getInetAddress(), 8080))
		{
			DataInputStream in = startMatch(run, peer);
			OutputStream out = peer.getOutputStream();
			// The {12, 9, 0} packet goes ahead of the pick, and getting the same echo as in the
			// first test shows the host stepped past it.
			out.write(ByteConverter.toBytes(new int[] { 12, 9, 0 }));
			byte[] pick = ByteConverter.toBytes(new int[] { 24, 4, 0, 3, 0, 0 });
			// If toBytes packs each int into four bytes, the first 6 bytes hold the first word and
			// half of the second, so the host has to keep those two bytes until the rest arrives.
			out.write(pick, 0, 6);
			out.flush();
			// The flush and the pause make it likely that the two halves reach the host apart.
			Thread.sleep(100);
			out.write(pick, 6, pick.length - 6);
			waitFor(run, in);
			assertArrayEquals(new int[] { 28, 2, 0, 3, 2030 }, Arrays.copyOf(words(in, 7), 5));
		}
		finally
		{
			server.close();
		}
	}

	@Test
	public void joinerCompletesTheHostNumberAndSpawnsOnThePacketsSide() throws Exception
	{
		// The host side is a plain ServerSocket on a loopback address ending in 57, with a backlog
		// of one; its 5-second accept timeout keeps a joiner that never connects from hanging the
		// test.
		try (ServerSocket host = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.57")))
		{
			host.setSoTimeout(5000);
			GameRun run = toLobby();
			// The shadowed Wi-Fi info gives the joiner its own address, from which the leading
			// part of the host's number comes.
			WifiInfo wifi = ShadowWifiInfo.newInstance();
			shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
			shadowOf((WifiManager) run.midlet.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
			// Taps at x = 410 and 570 fall in 80-pixel columns 5 and 7, and clientIdBase then
			// reads 57, the last part of the host socket's address.
			run.tap(5 * 80 + 10, 300).tap(7 * 80 + 10, 300);
			assertEquals(57, ClientSocket.clientIdBase);
			// This tap makes the joiner connect, which the accept below waits for.
			run.tap(600, 450);
			try (Socket s = host.accept())
			{
				s.setSoTimeout(5000);
				// The test's host sends the same {12, 0, 0} and {16, 1, 0, 0} packets a real host
				// sends in startMatch, then two seven-word packets starting 28, 2, 0, one for unit
				// type 3 and one for type 4.
				s.getOutputStream().write(ByteConverter.toBytes(new int[] { 12, 0, 0, 16, 1, 0, 0,
						28, 2, 0, 3, -30, 300, 1, 28, 2, 0, 4, 2030, 300, -1 }));
				// Runs at most 100 rounds of 10 ms plus one frame each, stopping once two
				// GunnerUnits exist.
				for (int i = 0; i < 100 && units(run) < 2; i++)
				{
					Thread.sleep(10);
					run.frames(1);
				}
				assertEquals(9, run.state());
				assertTrue(run.game.playerInfo.playerSide);
				assertEquals(2, units(run));
				// On the joiner only the unit of type 4 is active.
				for (Object e : run.game.entities)
					if (e instanceof GunnerUnit)
						assertEquals(((GunnerUnit) e).unitType == 4, ((GunnerUnit) e).isActive());
				// The joiner's tap sends a six-word packet whose first four words are 24, 4, 0, 1.
				run.tap(40, 455);
				DataInputStream in = new DataInputStream(s.getInputStream());
				waitFor(run, in);
				assertArrayEquals(new int[] { 24, 4, 0, 1 }, Arrays.copyOf(words(in, 6), 4));
			}
		}
	}

	/** Start-up, the menu ring turned to the WLAN item, its dialog's OK: the lobby. */
	private static GameRun toLobby() throws Exception
	{
		GameRun run = new GameRun().toMenu();
		for (int i = 0; i < 3; i++)
			run.drag(700, 300, 700, 250, 5);
		run.tap(700, 300).frames(30);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowMainLooper().idle();
		run.frames(20);
		// Every LAN test starts from state 27.
		assertEquals(27, run.state());
		return run;
	}

	/** The lobby's top tap: the game's server socket. */
	private static ServerSocket startHost(GameRun run) throws Exception
	{
		run.tap(400, 100);
		// serverSocket is private in GameServer, so reflection reads the socket the tap opened.
		Field f = GameServer.class.getDeclaredField("serverSocket");
		f.setAccessible(true);
		return (ServerSocket) f.get(run.midlet.server);
	}

	/** The peer joins and the host starts the battle; returns the peer's input after the start packet. */
	private static DataInputStream startMatch(GameRun run, Socket peer) throws Exception
	{
		peer.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(peer.getInputStream());
		// The host greets a new connection with {12, 0, 0} before anything else.
		assertArrayEquals(new int[] { 12, 0, 0 }, words(in, 3));
		// Waits up to 100 rounds of 10 ms for GameServer to count the peer before the host taps
		// start.
		for (int i = 0; i < 100 && GameServer.clientCount == 0; i++)
			Thread.sleep(10);
		run.tap(600, 450).frames(20);
		// After the start tap the host is in state 9 with GameLogic.mode 2, and the peer receives
		// {16, 1, 0, 0}.
		assertEquals(9, run.state());
		assertEquals(2, GameLogic.mode);
		assertArrayEquals(new int[] { 16, 1, 0, 0 }, words(in, 4));
		return in;
	}

	/**
	 * Counts GunnerUnit entities; the joiner test uses the count to tell when both unit packets
	 * have been applied.
	 */
	private static int units(GameRun run)
	{
		int n = 0;
		for (Object e : run.game.entities)
			if (e instanceof GunnerUnit)
				n++;
		return n;
	}

	/** Frames of real time until the peer has data. */
	private static void waitFor(GameRun run, InputStream in) throws Exception
	{
		// Each round sleeps 10 ms and draws one frame, up to 200 rounds, so the frame loop can
		// handle a packet and write its reply. On timeout it returns silently, and the following
		// readInt then hits the socket's 5-second timeout.
		for (int i = 0; i < 200 && in.available() == 0; i++)
		{
			Thread.sleep(10);
			run.frames(1);
		}
	}

	/**
	 * Reads n big-endian ints, blocking until all arrive or the socket timeout throws.
	 */
	private static int[] words(DataInputStream in, int n) throws Exception
	{
		int[] w = new int[n];
		for (int i = 0; i < n; i++)
			w[i] = in.readInt();
		return w;
	}
}
