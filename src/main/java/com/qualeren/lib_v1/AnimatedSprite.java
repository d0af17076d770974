/*
 * Loads a sprite from an asset file of texture regions, frames built from textured quads, and
 * frame sequences, then draws the current frame either directly through GL or by copying it into
 * GameSurfaceView's shared batch buffers. load runs once from the constructor and turns every quad
 * into two triangles, so both draw paths use GL_TRIANGLES. setSequence, setFrame and nextFrame
 * move currentFrame through a sequence's frame list, while setOffset, setScale and setRotation set
 * the transform. setTexture must be called before drawing, since draw, drawTinted and the batch
 * flush bind texture.textureId.
 */
package com.qualeren.lib_v1;

import com.data.io.BinaryReader;
import com.belvira.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Used for drawing animated sprites on the screen.
 */
public final class AnimatedSprite
{
	private int regionCount, frameCount, sequenceCount;
	private int currentFrame;	// currently drawn frame index
	/**
	 * Position inside the current sequence's frame list; only setSequence and nextFrame change it,
	 * so after setFrame the next nextFrame continues from the old position.
	 */
	private int sequenceIndex;
	
	/**
	 * Indexed by frame, two floats per vertex and six vertices per quad, with positions and
	 * texture coordinates at matching indices; regionBuffers holds eight texture-coordinate floats
	 * per region and is kept only during load.
	 */
	private FloatBuffer[] vertexBuffers, regionBuffers, texCoordBuffers;
	/**
	 * Vertices per frame once load finishes; during load it counts floats and is halved at the
	 * end.
	 */
	private int[] vertexCounts;
	private int[][] anchors;
	/**
	 * One buffer per sequence listing frame indices; limit() is the sequence length and entries
	 * are read with absolute get.
	 */
	private IntBuffer[] sequenceBuffers;
	
	private int currentSequence;
	private Texture texture;
	/**
	 * draw and drawTinted apply offset and scale through the GL matrix, while appendVertices bakes
	 * them into the copied coordinates; rotation is used only by the two direct draws.
	 */
	private float offsetX, offsetY;
	private float rotation;
	private float scaleX = 1.0f, scaleY = 1.0f;
	
	public AnimatedSprite(String path)
	{
		// A read failure is printed inside load and leaves null any array it had not yet reached.
		load(path + ".data");
	}
	
	/**
	 * Copies the current frame into the shared batch buffers with scale and offset baked in, and
	 * returns the frame's quad count, which drawBuffered passes to appendColors; nothing appears
	 * until GameSurfaceView.flushQuads runs.
	 */
	public final int appendVertices(GL10 gl, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer)
	{
		// Rewind so the relative get calls below start at the frame's first float.
		vertexBuffers[currentFrame].position(0);
		texCoordBuffers[currentFrame].position(0);
		
		// Example: a two-quad frame has 12 vertices, so 24 floats go into each shared buffer.
		final int vertexCount = vertexCounts[currentFrame] * 2;	// counts tex coords
		
		// flush the shared buffers before they overflow
		if (texCoordBuffer.position() >= 2048 - vertexCount - 12)
		{
			// The shared buffers hold 2048 floats, so with 24 floats a flush happens once the
			// position reaches 2012; the pending batch is drawn with this sprite's texture.
			GameSurfaceView.flushQuads(gl, texture);
		}
		
		for (int i = 0; i < vertexCount; i ++)
		{
			texCoordBuffer.put(texCoordBuffers[currentFrame].get());
			
			// Even float indices are x and odd ones y, so each coordinate gets its own axis's
			// scale and offset.
			if (i == 0 || i % 2 == 0)
			{
				vertexBuffer.put(scaleX * vertexBuffers[currentFrame].get() + offsetX);
			}
			else
			{
				vertexBuffer.put(scaleY * vertexBuffers[currentFrame].get() + offsetY);
			}
			
			// Counted per float, not per vertex; flushQuads halves it.
			GameSurfaceView.pendingVertexCount ++;
		}
		
		// Six vertices per quad, so 12 vertices return 2.
		return vertexCounts[currentFrame] / 6;
	}
	
	public final Texture getTexture()
	{
		return texture;
	}

	/**
	 * Reads in order: a short name length and the UTF-8 name, an int region count with eight
	 * floats each, an int frame count, then per frame an int quad count, per quad an int region
	 * index and eight position floats, an int anchor count with four shorts each, and finally an
	 * int sequence count with an int length and that many int frame indices per sequence.
	 */
	@SuppressWarnings("unused")
	private void load(String path)
	{
		InputStream is;
		
		try
		{
			is = GameMidlet.appContext.getAssets().open(path);
			
			final DataInputStream dis = new DataInputStream(is);
			final byte[] nameBytes = new byte[BinaryReader.readShort(dis)];
			
			dis.read(nameBytes);
			
			String name = new String(nameBytes, "UTF-8");
			
			regionCount = BinaryReader.readInt(dis);
			regionBuffers = new FloatBuffer[regionCount];
			
			for (int i = 0; i < regionCount; i ++)
			{
				regionBuffers[i] = FloatBuffer.allocate(8);
				
				for (int j = 0; j < 8; j ++)
				{
					regionBuffers[i].put(BinaryReader.readFloat(dis));
				}
			}
			
			frameCount = BinaryReader.readInt(dis);
			vertexBuffers = new FloatBuffer[frameCount];
			texCoordBuffers = new FloatBuffer[frameCount];
			vertexCounts = new int[frameCount];
			anchors = new int[frameCount][];
			
			for (int i = 0; i < frameCount; i ++)
			{
				final int quadCount = BinaryReader.readInt(dis);
				
				texCoordBuffers[i] = GameSurfaceView.newFloatBuffer(quadCount * 12);
				vertexBuffers[i] = GameSurfaceView.newFloatBuffer(quadCount * 12);
				vertexCounts[i] = 0;
				
				for (int j = 0; j < quadCount; j ++)
				{
					final int region = BinaryReader.readInt(dis);
					
					for (int k = 0; k < 8; k ++)
					{
						// Each step copies one region coordinate and reads one position float,
						// keeping both buffers aligned float for float.
						texCoordBuffers[i].put(regionBuffers[region].get(k));
						
						float xy = BinaryReader.readFloat(dis);
						
						// Odd indices are y values, so every y is negated while x is kept.
						if (k % 2 == 1)
						{
							xy *= -1.0f;
						}
						
						vertexBuffers[i].put(xy);
					}
					
					// fill the gap left by quads for triangles
					texCoordBuffers[i].put(texCoordBuffers[i].get(vertexCounts[i] + 4));
					texCoordBuffers[i].put(texCoordBuffers[i].get(vertexCounts[i] + 5));
					
					texCoordBuffers[i].put(texCoordBuffers[i].get(vertexCounts[i] + 2));
					texCoordBuffers[i].put(texCoordBuffers[i].get(vertexCounts[i] + 3));
					
					// The same duplication for positions keeps each vertex at the index of its
					// texture coordinate.
					vertexBuffers[i].put(vertexBuffers[i].get(vertexCounts[i] + 4));
					vertexBuffers[i].put(vertexBuffers[i].get(vertexCounts[i] + 5));
					
					vertexBuffers[i].put(vertexBuffers[i].get(vertexCounts[i] + 2));
					vertexBuffers[i].put(vertexBuffers[i].get(vertexCounts[i] + 3));
					
					vertexCounts[i] += 12;	// 8 + quad-to-triangle gap
				}
				
				final int anchorCount = BinaryReader.readInt(dis);
				
				anchors[i] = new int[anchorCount * 4];
				
				for (int j = 0; j < anchors[i].length; j++)
				{
					anchors[i][j] = BinaryReader.readShort(dis);
				}
			}			
			
			sequenceCount = BinaryReader.readInt(dis);
			sequenceBuffers = new IntBuffer[sequenceCount];
			
			for (int i = 0; i < sequenceCount; i ++)
			{
				final int sequenceLength = BinaryReader.readInt(dis);
				
				sequenceBuffers[i] = IntBuffer.allocate(sequenceLength); 
				
				for (int j = 0; j < sequenceLength; j++)
				{
					sequenceBuffers[i].put(BinaryReader.readInt(dis));
				}
			}
			
			for (int i = 0; i < vertexCounts.length; i ++)
			{
				// Example: one quad gives 12 floats, so 6 vertices for glDrawArrays.
				vertexCounts[i] /= 2;	// float count to vertex count
			}
			
			regionBuffers = null;	// no point in keeping this data from now on
		
			dis.close();
		}
		catch (IOException e)
		{
			// The sprite keeps whatever load had set before the failure.
			e.printStackTrace();
		}
	}
	
	public final void setRotation(float degrees)
	{
		rotation = degrees;
	}

	public final void setOffset(float x, float y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	/**
	 * frame is a position in the current sequence, not a frame number: with sequence [4, 7, 9],
	 * setFrame(1) shows frame 7.
	 */
	public final void setFrame(int frame)
	{
		currentFrame = sequenceBuffers[currentSequence].get(frame);
	}

	public final void setTexture(Texture texture)
	{
		this.texture = texture;
	}
	
	public final void draw(GL10 gl)
	{
		gl.glLoadIdentity();
		gl.glPushMatrix();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		// Offset and scale are multiplied by the global factors, matching the batch path, where
		// flushQuads scales the baked coordinates by the same values.
		gl.glTranslatef(offsetX * GameSurfaceView.scaleX, offsetY * GameSurfaceView.scaleY, 0);
		
		if (rotation != 0)
		{
			// Degrees about z, turning around the offset point since it follows the translate.
			gl.glRotatef(rotation, 0, 0, 1);
		}
		
		gl.glScalef(scaleX * GameSurfaceView.scaleX, scaleY * GameSurfaceView.scaleY, 1);
		
		vertexBuffers[currentFrame].position(0);
		texCoordBuffers[currentFrame].position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffers[currentFrame]);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffers[currentFrame]);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCounts[currentFrame]);
	
		gl.glPopMatrix();
	}

	public final void drawTinted(GL10 gl, float r, float g, float b, float a)
	{
		gl.glLoadIdentity();
		gl.glPushMatrix();
	
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		gl.glTranslatef(offsetX * GameSurfaceView.scaleX, offsetY * GameSurfaceView.scaleY, 0);
		
		if (rotation != 0)
		{
			gl.glRotatef(rotation, 0, 0, 1);
		}
		
		gl.glScalef(scaleX * GameSurfaceView.scaleX, scaleY * GameSurfaceView.scaleY, 1);
		
		// The tint applies to this draw only; color is reset to opaque white afterwards.
		gl.glColor4f(r, g, b, a);
		
		vertexBuffers[currentFrame].position(0);
		texCoordBuffers[currentFrame].position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffers[currentFrame]);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffers[currentFrame]);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCounts[currentFrame]);
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glPopMatrix();
	}
	
	public final void drawBuffered(GL10 gl, float r, float g, float b, float a, FloatBuffer vb, FloatBuffer tb)
	{
		// The returned quad count tells appendColors how many vertices get this RGBA value,
		// keeping colors aligned with geometry.
		final int vertexCount = appendVertices(gl, vb, tb);
		
		GameSurfaceView.appendColors(r, g, b, a, vertexCount);
	}

	public final int getSequence()
	{
		return currentSequence;
	}
	
	public final void setScale(float sx, float sy)
	{
		scaleX = sx;
		scaleY = sy;
	}
	
	public final void setSequence(int sequence)
	{
		currentSequence = sequence;
		sequenceIndex = 0;
		currentFrame = sequenceBuffers[currentSequence].get(sequenceIndex);
	}
	
	public final int getFrameCount(int sequence)
	{
		return sequenceBuffers[sequence].limit();
	}
	
	public final void nextFrame()
	{
		// With no animations, this steps through every frame and wraps at frameCount.
		if (sequenceBuffers.length == 0)
		{
			currentFrame ++;
			currentFrame %= frameCount;
		}
		else
		{
			sequenceIndex ++;
			// Wraps after the last entry: with length 3, index 2 steps to 0.
			sequenceIndex %= sequenceBuffers[currentSequence].limit();
			currentFrame = sequenceBuffers[currentSequence].get(sequenceIndex);
		}
	}

	public final int getSequenceIndex()
	{
		return sequenceIndex;
	}
	
	public final int getSequenceLength()
	{
		return sequenceBuffers[currentSequence].limit();
	}
}
