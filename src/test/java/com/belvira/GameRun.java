package com.belvira;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.qualeren.lib_v1.GameSurfaceView;

import phone.NullGl;

/** Test helper: GameMidlet on Robolectric, its renderer driven with the GL stand-in of stubs/phone. */
public final class GameRun
{
	public final ActivityController<GameMidlet> controller;
	public final GameMidlet midlet;
	public final GameManager game;
	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl = NullGl.create();

	public GameRun() throws Exception
	{
		controller = Robolectric.buildActivity(GameMidlet.class).setup();
		midlet = controller.get();
		game = midlet.gameView.gameState;
		Field f = GameSurfaceView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		renderer = (GLSurfaceView.Renderer) f.get(midlet.gameView);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
	}

	/** Draws n frames, 33 ms of the main looper's clock each. */
	public GameRun frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			renderer.onDrawFrame(gl);
			shadowMainLooper().idleFor(Duration.ofMillis(33));
		}
		return this;
	}

	/** Start-up to the main menu. */
	public GameRun toMenu()
	{
		return frames(120);
	}

	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		midlet.gameView.dispatchTouchEvent(ev);
		ev.recycle();
		shadowMainLooper().idle();
	}

	public GameRun tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	/** A key pressed and let go, on the open dialog if there is one. */
	public GameRun key(int code)
	{
		Dialog d = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
		{
			if (d != null)
				d.dispatchKeyEvent(new KeyEvent(action, code));
			else
				midlet.dispatchKeyEvent(new KeyEvent(action, code));
		}
		shadowMainLooper().idle();
		return this;
	}

	/** The dialog showing, or null. */
	public static Dialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the dialog showing. */
	public GameRun answer(int which)
	{
		((AlertDialog) dialog()).getButton(which).performClick();
		shadowMainLooper().idle();
		return this;
	}

	/** Writes the save file read on start: unit ranks, level states, gold, stars left, stars earned, the four settings. */
	public static void save(byte[] ranks, byte[] levels, int gold, int stars, int earned, boolean... settings) throws IOException
	{
		DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("stage.orz", 0));
		out.write(Arrays.copyOf(ranks, 16));
		out.write(Arrays.copyOf(levels, 21));
		out.writeInt(gold);
		out.writeInt(stars);
		out.writeInt(earned);
		for (boolean b : settings)
			out.writeBoolean(b);
		out.close();
	}

	/** A finger held on (x, y) for n frames. */
	public GameRun hold(float x, float y, int n)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		return this;
	}

	/** A finger held 4 frames, then drawn from (x0, y0) to (x1, y1) in n moves, one frame apart. */
	public GameRun drag(float x0, float y0, float x1, float y1, int n)
	{
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frames(4);
		for (int i = 1; i <= n; i++)
		{
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		return frames(1);
	}

	/** From the main menu to the battle of stage index: single play (the game's unlock flag set), list, detail, go. */
	public GameRun enterStage(int index)
	{
		game.cheatMode = true;
		tap(600, 300).frames(30);
		for (int i = 0; i < index; i++)
			drag(600, 165, 500, 165, 3).frames(30);
		tap(400, 165).frames(20);
		return tap(150, 370).frames(40);
	}

	public int state()
	{
		return game.getState();
	}
}
