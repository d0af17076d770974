/*
 * On a play-game packet with action 0, it sets the game mode to 2 and the stage type to 0, then
 * switches the game to state 9. Other actions do nothing.
 */
package app.model.packet;

import com.belvira.GameLogic;
import com.belvira.GameManager;
import com.belvira.GameMidlet;

public final class PlayGameHandler
  implements PacketHandler
{
  private GameManager game;

  public PlayGameHandler(GameMidlet midlet)
  {
    this.game = midlet.gameView.gameState;
  }

  @Override
  public final void handle(Packet packet)
  {
    PlayGamePacket pgp = (PlayGamePacket)packet;
    switch (pgp.action)
    {
    case 0:
      GameLogic.mode = 2;
      GameLogic.stageType = 0;

      this.game.changeState(9);
    }
  }
}
