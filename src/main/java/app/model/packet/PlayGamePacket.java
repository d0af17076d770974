/*
 * Play-game packet carrying an action and a value, which are read from two consecutive ints and
 * written after a 16-byte length word and the type word.
 */
package app.model.packet;

import com.common.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

public final class PlayGamePacket
  implements Packet
{
  public int action = -1;
  public int value = -1;
  private int packetType = PacketType.NET_PLAYGAME.ordinal();

  @Override
  public final int getType()
  {
    return this.packetType;
  }

  @Override
  public final int read(int startPos, byte[] buffer)
  {
    this.action = ByteConverter.readInt(buffer, startPos);
    this.value = ByteConverter.readInt(buffer, startPos + 4);
    // Reports 8 body bytes, since the length and type words lie outside the body.
    return 8;
  }

  @Override
  public final void write(OutputStream outputStream)
  {
    byte[] buffer = ByteConverter.toBytes(new int[] { 16, 
      this.packetType, this.action, this.value });
    try
    {
      outputStream.write(buffer);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
