package com.qualeren.lib_v1;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL texture created from a bitmap.
 */
public final class Texture
{
	public int textureId = -1;
	public int width, height;

	public Texture(GL10 gl, Bitmap b)
	{
		width = b.getWidth();
		height = b.getHeight();
		
		Bitmap fitted = null;
		
		// Only 16 to 1024 count as powers of two here, so any other size, such as 8 or 2048, is
		// rescaled.
		if (!isPowerOfTwo(width) || !isPowerOfTwo(height))
		{
			fitted = Bitmap.createScaledBitmap(b, pickTextureSize(width), pickTextureSize(height), false);
		}
		else
		{
			fitted = b;
		}
		
		upload(gl, fitted);
		
		// When no rescale happened, fitted is the caller's bitmap, so that bitmap is recycled.
		fitted.recycle();
	}
	
	/**
	 * This picks a nearby power of two rather than always rounding up. For example, 150 gives 128,
	 * 151 gives 256, and 533 or more gives 1024.
	 */
	private static int pickTextureSize(int n_size)
	{
		if (n_size <= 16)
		{
			return 16;
		}
		else if (n_size <= 32)
		{
			return 32;
		}
		else if (n_size <= 64)
		{
			return 64;
		}
		else if (n_size <= 150)
		{
			return 128;
		}
		else if (n_size <= 300)
		{
			return 256;
		}
		else if (n_size < 533)
		{
			return 512;
		}
		else
		{
			return 1024;
		}
	}
	
	/**
	 * Uses a fixed width of 800 and the given height; the bitmap is uploaded without rescaling.
	 */
	public Texture(GL10 gl, Bitmap b, int size)
	{
		width = 800;
		height = size;
		
		upload(gl, b);
		
		// The caller's bitmap is recycled after upload.
		b.recycle();
	}
	
	private void upload(GL10 gl, Bitmap b)
	{
		int[] tex = new int[1];
		
		gl.glGenTextures(1, tex, 0);
		
		textureId = tex[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
	}
	
	private static boolean isPowerOfTwo(int n_val)
	{
		return (n_val == 16 || n_val == 32 || n_val == 64 || n_val == 128
			|| n_val == 256 || n_val == 512 || n_val == 1024);
	}
}
