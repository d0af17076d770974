/*
 * Wire message contract: a type number, decoding from a buffer offset that returns the bytes used,
 * and writing itself.
 */
package app.model.packet;

import java.io.OutputStream;

public abstract interface Packet
{
  public abstract int getType();

  public abstract int read(int offset, byte[] buffer);

  public abstract void write(OutputStream output);
}
