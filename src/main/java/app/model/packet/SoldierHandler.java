package app.model.packet;

import com.belvira.GameManager;
import com.belvira.GameMidlet;

public final class SoldierHandler
  implements PacketHandler
{
  private GameManager game;

  public SoldierHandler(GameMidlet midlet)
  {
    this.game = midlet.gameView.gameState;
  }

  @Override
  public final void handle(Packet packet)
  {
    SoldierPacket sp = (SoldierPacket)packet;
    // Only action 0 does anything, spawning on the side x tells (-30 left, 2030 right).
    // y and scale are not used.
    switch (sp.action)
    {
    case 0:
      this.game.playerInfo.spawnSoldier(sp.unitType, sp.x, 
        sp.x > 1000);
    }
  }
}
