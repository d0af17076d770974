/*
 * Connect packet carrying one int status. read takes the status from a received buffer, and write
 * sends it after the length word and the type word.
 */
package app.model.packet;

import com.common.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

public final class ConnectPacket
  implements Packet
{
  public int status = -1;
  private int packetType = PacketType.NET_CONNECT.ordinal();

  @Override
  public final int getType()
  {
    return this.packetType;
  }

  @Override
  public final int read(int startPos, byte[] buffer)
  {
    this.status = ByteConverter.readInt(buffer, startPos);
    // Only the status body is consumed, because the dispatcher has already read the length and
    // type words.
    return 4;
  }

  @Override
  public final void write(OutputStream outputStream)
  {
    // The frame is 12 bytes: the length, type and status words.
    byte[] buffer = 
      ByteConverter.toBytes(new int[] { 12, this.packetType, this.status });
    try
    {
      outputStream.write(buffer);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
