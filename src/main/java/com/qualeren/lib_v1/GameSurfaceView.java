/*
 * Base GL view whose subclasses supply touch, update and draw hooks, while static helpers share
 * one GL handle and three 2048-float batch buffers. Sprites append quads into vertexBuf and
 * texCoordBuf, and colors into colorBuf, through AnimatedSprite.appendVertices and appendColors;
 * flushQuads draws the whole batch in one call and clears it. Textures live in slots matching the
 * textureIds array: loadTextures creates missing ones and releaseTextures deletes them. Every
 * drawing, clipping and texture method reads the static gl field, so it must hold the GL context
 * first.
 */
package com.qualeren.lib_v1;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameSurfaceView extends GLSurfaceView
{
	/**
	 * setClip uses screenHeight to flip y, and resetClip scissors this full area.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * Pixel shift added to x in setClip and as a translation in drawTextureAtY and
	 * drawTextureScaled.
	 */
	public static int offsetX, offsetY;

	/**
	 * Counts floats written to vertexBuf since the last flush, not vertices.
	 */
	public static int pendingVertexCount;
	
	public static GL10 gl;

	/**
	 * Shared by all views and sprites; allocated once by the first constructor at 2048 floats, the
	 * size appendVertices checks before adding a frame.
	 */
	public static FloatBuffer vertexBuf, texCoordBuf;	
	
	public Texture[] textures = null;
	
	private static FloatBuffer colorBuf;
	private int[] textureIds = null;
	/**
	 * Corners in triangle-strip order (0,0),(1,0),(0,1),(1,1); vertices is refilled with the
	 * texture's size by each full-texture draw.
	 */
	private FloatBuffer staticTexCoords, vertices;
	
	private GLRenderer renderer;
	
	public static float scaleX = 1.0f, scaleY = 1.0f;
	
	public GameSurfaceView(Context context, int[] textureIds)
	{
		super(context);
		
		if (renderer == null)
		{
			renderer = new GLRenderer(this);
			setRenderer(renderer);
			
			// Frames render only when requestRender is called, as requestRedraw does.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		
		// The buffers are static, so a later view reuses the first view's buffers and any pending
		// contents.
		if (vertexBuf == null)
		{
			vertexBuf = newFloatBuffer(2048);
			texCoordBuf = newFloatBuffer(2048);
			colorBuf = newFloatBuffer(2048);
		}
		
		this.textureIds = textureIds;
		
		staticTexCoords = newFloatBuffer(8);
			
		staticTexCoords.position(0);
		staticTexCoords.put(0.0f);
		staticTexCoords.put(0.0f);
			
		staticTexCoords.put(1.0f);
		staticTexCoords.put(0.0f);
			
		staticTexCoords.put(0.0f);
		staticTexCoords.put(1.0f);
			
		staticTexCoords.put(1.0f);			
		staticTexCoords.put(1.0f);
			
		staticTexCoords.position(0);
		
		vertices = newFloatBuffer(8);
		
		textures = new Texture[textureIds.length];
	}
	
	/**
	 * GL keeps pointers into the arrays it is given, so they live in direct, native-order memory.
	 */
	public static FloatBuffer newFloatBuffer(int size)
	{
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	public abstract void onTouchInput(MotionEvent event);
	public abstract void onUpdate();
	public abstract void onDraw(GL10 gl);
	
	/**
	 * n_vertices is multiplied by 6, so it takes the quad count from appendVertices: 2 quads write
	 * 12 RGBA entries, 48 floats.
	 */
	public static void appendColors(float r, float g, float b, float a, int n_vertices)
	{
		int count = n_vertices * 6;
		
		for (int i = 0; i < count; i ++)
		{
			colorBuf.put(r);
			colorBuf.put(g);
			colorBuf.put(b);
			colorBuf.put(a);
		}
	}
	
	public static void setClip(int x, int y, int w, int h)
	{
		// Converts a top-left y to GL's bottom-left scissor origin: with screenHeight 480, y 10
		// and h 100 the scissor starts at 370.
		gl.glScissor(offsetX + x, screenHeight - (y + h), w, h);
	}
	
	/**
	 * Draws each decimal digit as the frame setFrame picks in the sprite's current sequence,
	 * batching without flushing; a negative number fails, since '-' makes Integer.parseInt throw.
	 */
	public static void drawIntegerAligned(GL10 gl, AnimatedSprite as, int n_number, float x, float y, int digitWidth, int n_align_width)
	{
		String num_str = "";
		num_str += n_number;
		int n_length = num_str.length();
		
		// -1 disables centering within the given width
		if (n_align_width != -1)
		{
			// Integer centering: width 100 with three 20-unit digits shifts x by 20.
			x += (n_align_width - (n_length * digitWidth)) / 2;
		}
		
		for (int i = 0; i < n_length; i ++)
		{
			int n_cur_num = Integer.parseInt(String.valueOf(num_str.charAt(i)));
			
			as.setFrame(n_cur_num);
			as.setOffset(x + i * digitWidth, y);
			as.appendVertices(gl, vertexBuf, texCoordBuf);
		}
	}
	
	public static void drawScaledNumber(GL10 gl, AnimatedSprite number_sprite, int sequence, int number, float x, float y, float scale)
	{
		String num_str = "";
		num_str += number;
		int n_length = num_str.length();
		final float SOURCE_DIMENSION = 18;
		// Centers the digits on x at 18 units per digit: three digits at scale 2 span 108, so
		// drawing starts at x - 54.
		float n_x = (0 - (n_length * (SOURCE_DIMENSION * scale))) / 2 + x;
		
		number_sprite.setSequence(sequence);
		
		for (int i = 0; i < n_length; i ++)
		{
			int n_cur_num = Integer.parseInt(String.valueOf(num_str.charAt(i)));
			
			number_sprite.setFrame(n_cur_num);
			number_sprite.setScale(scale, scale);
			number_sprite.setOffset(n_x + i * (SOURCE_DIMENSION * scale), y);
			number_sprite.appendVertices(gl, vertexBuf, texCoordBuf);
		}
		
		// Restores unit scale, which appendVertices would otherwise keep baking into later copies.
		number_sprite.setScale(1, 1);
	}
	
	public static void drawNumberAligned(GL10 gl, AnimatedSprite number_sprite, int sequence, int number, float x, float y, int digitWidth, int n_align_width)
	{
		String num_str = "";
		num_str += number;
		int n_length = num_str.length();
		
		// -1 disables centering within the given width
		if (n_align_width != -1)
		{
			x += (n_align_width - (n_length * digitWidth)) / 2;
		}
		
		// sequence selects the animation and resets it to its first entry.
		number_sprite.setSequence(sequence);
		
		for (int i = 0; i < n_length; i ++)
		{
			int n_cur_num = Integer.parseInt(String.valueOf(num_str.charAt(i)));
			
			number_sprite.setFrame(n_cur_num);
			number_sprite.setOffset(x + i * digitWidth, y);
			number_sprite.appendVertices(gl, vertexBuf, texCoordBuf);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		onTouchInput(event);
		
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Draws at the texture's stored size under the current matrix, with no offset or global scale,
	 * as a four-vertex triangle strip.
	 */
	public final void drawTexture(Texture tex)
	{
		gl.glPushMatrix();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
		gl.glColor4f(1, 1, 1, 1);
		gl.glTranslatef(0, 0, 0);
		
		vertices.position(0);
		vertices.put(0.0f);
		vertices.put(0.0f);
		
		vertices.put((float)tex.width);
		vertices.put(0.0f);
		
		vertices.put(0.0f);
		vertices.put((float)tex.height);
		
		vertices.put((float)tex.width);
		vertices.put((float)tex.height);
			
		vertices.position(0);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, staticTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}
	
	public final void drawTextureAtY(Texture tex, float y)
	{
		gl.glPushMatrix();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
		gl.glTranslatef(offsetX, y, 0);
		
		vertices.position(0);
		vertices.put(0.0f);
		vertices.put(0.0f);
		
		vertices.put((float)tex.width);
		vertices.put(0.0f);
		
		vertices.put(0.0f);
		vertices.put((float)tex.height);
		
		vertices.put((float)tex.width);
		vertices.put((float)tex.height);
			
		vertices.position(0);
		
		if (scaleX != 1)
		{
			gl.glScalef(scaleX, scaleY, 1);
		}
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, staticTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glTranslatef(-offsetX, -y, 0);
		gl.glPopMatrix();
	}
	
	/**
	 * Creates only empty slots; Texture recycles the decoded bitmap after upload.
	 */
	public final void loadTextures(int[] slots)
	{
		for (int i = 0; i < slots.length; i ++)
		{
			if (textures[slots[i]] == null)
			{
				textures[slots[i]] = new Texture(gl, BitmapFactory.decodeResource(getResources(), textureIds[slots[i]]));
			}
		}
	}
	
	public final void requestRedraw()
	{
		requestRender();
	}
	
	public final void drawTextureScaled(Texture tex)
	{
		gl.glPushMatrix();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
		gl.glTranslatef(offsetX, 0, 0);
		
		vertices.position(0);
		vertices.put(0.0f);
		vertices.put(0.0f);
		
		vertices.put((float)tex.width);
		vertices.put(0.0f);
		
		vertices.put(0.0f);
		vertices.put((float)tex.height);
		
		vertices.put((float)tex.width);
		vertices.put((float)tex.height);
			
		vertices.position(0);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glScalef(scaleX, scaleY, 1);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, staticTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}
	
	public final void releaseTextures(int[] slots)
	{
		for (int i = 0; i < slots.length; i ++)
		{
			// -1 is Texture's id before upload; a cleared slot becomes null, so loadTextures will
			// decode it again.
			if (textures[slots[i]] != null && textures[slots[i]].textureId != -1)
			{
				int[] ids = {textures[slots[i]].textureId};
				
				gl.glDeleteTextures(1, IntBuffer.wrap(ids));
				
				textures[slots[i]] = null;
			}
		}
		
		System.gc();
		destroyDrawingCache();
	}
	
	public static void flushQuads(GL10 gl, Texture tex)
	{
		if (pendingVertexCount > 0)
		{
			gl.glLoadIdentity();
			gl.glPushMatrix();
					
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
		
			// The color array is enabled only when appendColors wrote something, so batches
			// without colors use the current GL color.
			if (colorBuf.position() != 0)
			{
				colorBuf.position(0);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuf);
			}
		
			// Rewind so GL reads from the start; the write position was the batch length.
			vertexBuf.position(0);
			texCoordBuf.position(0);
			colorBuf.position(0);
			
			if (scaleX != 1)
			{
				gl.glScalef(scaleX, scaleY, 1);
			}
		
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuf);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuf);
			// Floats to vertices: 24 floats draw 12 vertices.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, pendingVertexCount / 2);
		
			pendingVertexCount = 0;
		
			// clear resets position and limit, so the next batch writes from the start.
			vertexBuf.clear();
			texCoordBuf.clear();
			colorBuf.clear();
		
			// Disabled again so later direct draws do not read the color array.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glPopMatrix();
		}
	}

	public static void resetClip()
	{
		gl.glScissor(0, 0, screenWidth, screenHeight);
	}
}
