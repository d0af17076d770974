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
    // False only on a defend stage (stageType 1). It serves as the side (true = right) of a spawn
    // and as the forced flag of a spell.
    boolean notDefendStage = GameLogic.stageType != 1;

    switch (guip.action)
    {
    case 0:
      this.game.playerInfo.spawnSoldier(guip.value, guip.x, notDefendStage);
      break;
    case 1:
      // value is narrowed to a byte, so values outside -128..127 wrap.
      this.game.playerInfo.castSpell(notDefendStage, (byte)guip.value, 
        guip.x, guip.y);
    }
  }
}
