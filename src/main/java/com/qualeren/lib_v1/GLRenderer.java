/*
 * Renders into a GLSurfaceView. onSurfaceCreated hands the GL object to GameSurfaceView and sets
 * initialized. onSurfaceChanged stores the screen size and scale in GameSurfaceView's static
 * fields, sets up a flat pixel projection and draws once. After that, each onDrawFrame clears the
 * screen and calls GameSurfaceView.onUpdate.
 */
package com.qualeren.lib_v1;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GLRenderer implements GLSurfaceView.Renderer {

	private GameSurfaceView view;
	public static boolean initialized = false;

	public GLRenderer(GameSurfaceView view) {
		this.view = view;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The clear color set here applies from the next glClear on; onSurfaceChanged has already
		// set black, so the first frame is black too.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);

		view.onUpdate();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		System.out.println(width + "GLRender.onSurfaceChanged()" + height);

		GameSurfaceView.screenHeight = height;
		GameSurfaceView.screenWidth = width;
		System.out.println("GLRender.onSurfaceChanged() :"
				+ GameSurfaceView.screenWidth);

		// Only these four widths set a scale, and there is no default case: a width of 800, for
		// example, keeps the scaleX and scaleY values from before.
		switch (GameSurfaceView.screenWidth) {
		case (854):
			GameSurfaceView.scaleX = 1.0675f;
			GameSurfaceView.scaleY = 1.0f;
			break;
		case (480):
			GameSurfaceView.scaleX = 0.6667f;
			GameSurfaceView.scaleY = 0.6667f;
			break;
		case (1280):
			GameSurfaceView.scaleX = 1.6f;
			GameSurfaceView.scaleY = 1.6f;
			break;
		case (960):
			GameSurfaceView.scaleX = 1.3333f;
			GameSurfaceView.scaleY = 1.3333f;
			break;
		}
		System.out.println(GameSurfaceView.scaleX + "GLRender.onSurfaceChanged()" + GameSurfaceView.scaleY);

		gl.glClearColor(0, 0, 0, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);

		gl.glViewport(0, 0, width, height);
		gl.glClearColor(0, 0, 0, 1);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Bottom and top are passed as height and 0, so the origin is the top-left corner, y grows
		// downward and one unit equals one pixel.
		GLU.gluOrtho2D(gl, 0, width, height, 0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The scissor box covers the whole surface, so scissor testing is enabled but clips
		// nothing yet.
		gl.glScissor(0, 0, GameSurfaceView.screenWidth,
				GameSurfaceView.screenHeight);

		view.requestRedraw();
		view.onDraw(gl);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("GLRender.onSurfaceCreated()");

		initialized = true;
		GameSurfaceView.gl = gl;
	}

}
