package app.model.packet;

import com.belvira.GameLogic;
import com.belvira.GameManager;
import com.belvira.GameMidlet;

public final class GameUiHandler
  implements PacketHandler
{
  private GameManager game;

  public GameUiHandler(GameMidlet midlet)
  {
    this.game = midlet.gameView.gameState;
  }

  @Override
  public final void handle(Packet packet)
  {
    GameUiPacket guip = (GameUiPacket)packet;
    // The timer flag is false only when stageType is 1.
    boolean startTimer = GameLogic.stageType != 1;

    switch (guip.action)
    {
    case 0:
      this.game.playerInfo.spawnSoldier(guip.value, guip.x, startTimer);
      break;
    case 1:
      // value is narrowed to a byte, so values outside -128..127 wrap.
      this.game.playerInfo.castSpell(startTimer, (byte)guip.value, 
        guip.x, guip.y);
    }
  }
}
