/*
 * Packet kinds; each packet class uses its constant's ordinal as its wire type.
 */
package app.model.packet;

public enum PacketType
{
  NET_CONNECT, NET_PLAYGAME, NET_GAME_SOLDIER, NET_GAME_BOSS, NET_GAME_UI;
}
