/*
 * Soldier packet with five int fields: action, unit type, x, y and scale. read fills them in that
 * order and reports 20 bytes. write sends them after a length word and the type word.
 */
package app.model.packet;

import com.common.util.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

public final class SoldierPacket
  implements Packet
{
  public int action = -1;
  public int unitType;
  public int x;
  public int y;
  public int scale;
  private int packetType = PacketType.NET_GAME_SOLDIER.ordinal();
  private int reserved = -1;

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
    this.unitType = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.x = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.y = ByteConverter.readInt(buffer, startPos);
    startPos += 4;
    this.scale = ByteConverter.readInt(buffer, startPos);
    return 20;
  }

  @Override
  public final void write(OutputStream outputStream)
  {
    // The length word counts itself: 7 words of 4 bytes give 28.
    byte[] buffer = ByteConverter.toBytes(new int[] { 28, this.packetType, this.action, 
      this.unitType, this.x, this.y, this.scale });
    try
    {
      outputStream.write(buffer);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
