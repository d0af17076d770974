/*
 * Callback contract for acting on one received packet.
 */
package app.model.packet;

public abstract interface PacketHandler
{
  public abstract void handle(Packet packet);
}
