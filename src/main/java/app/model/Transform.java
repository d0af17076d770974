/*
 * Plain mutable holder for a position, a scale and a type byte.
 */
package app.model;

public final class Transform
{
  public float x;
  public float y;
  public float scaleX = 1.0F;
  public float scaleY = 1.0F;
  public byte type;
}
