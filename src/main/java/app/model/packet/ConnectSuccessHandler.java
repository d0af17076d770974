/*
 * Handles a connect packet by printing a line to standard output, and it changes no game state.
 */
package app.model.packet;

import com.belvira.GameMidlet;

public final class ConnectSuccessHandler
  implements PacketHandler
{
  private GameMidlet midlet;

  public ConnectSuccessHandler(GameMidlet midlet)
  {
    this.midlet = midlet;
  }

  @Override
  public final void handle(Packet packet)
  {
    System.out.println("connect success !!");
  }
}
