/*
 * UI action packet with four int fields: action, value and the coordinates x and y. read fills
 * them in that order from a buffer. write sends them after a length word of 24 and the type word.
 */
package app.model.packet;

import com.common.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

public final class GameUiPacket
  implements Packet
{
  public int action = -1;
  public int value = -1;
  public int x;
  public int y;
  private int packetType = PacketType.NET_GAME_UI.ordinal();

  @Override
  public final int getType()
  {
    return this.packetType;
  }

  @Override
  public final int read(int startPos, byte[] buffer)
  {
    this.action = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.value = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.x = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.y = ByteConverter.readInt(buffer, startPos);
    // Returns 16 for the four 4-byte fields, so the dispatcher can step to the next body.
    return 16;
  }

  @Override
  public final void write(OutputStream outputStream)
  {
    byte[] buffer = ByteConverter.toBytes(new int[] { 24, this.packetType, 
      this.action, this.value, this.x, this.y });
    try
    {
      outputStream.write(buffer);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
