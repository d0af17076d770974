/*
 * Plain mutable holder for one drawn object: its position, rotation, scale, sprite sheet and frame
 * timing. It has no behaviour.
 */
package app.model;

import com.qualeren.lib_v1.SpriteSheet;

public final class GameObject
{
  public int sequence;
  public float rotation;
  public float scaleX = 1.0F;
  public float scaleY = 1.0F;
  public int drawsLeft;
  public SpriteSheet sprite;
  public float posX;
  public float posY;
  public byte kind;
  public float frameStep;
  public float frameTime;
}
