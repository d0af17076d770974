package com.belvira;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

	/** Press, hold 200 ms, move to (x2, y2), release, and let the wheel settle. */
	public GameRun drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(6);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		return frames(30);
	}

	public int state()
	{
		return game.getState();
	}
}
