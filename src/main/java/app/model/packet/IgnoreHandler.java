/*
 * Handler that accepts any packet and does nothing with it.
 */
package app.model.packet;

import com.belvira.GameMidlet;

public final class IgnoreHandler
  implements PacketHandler
{
  private GameMidlet midlet;

  public IgnoreHandler(GameMidlet midlet)
  {
    this.midlet = midlet;
  }

  @Override
  public final void handle(Packet packet)
  {
  }
}
