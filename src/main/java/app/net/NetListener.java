/*
 * Callbacks for a newly accepted connection and for each decoded packet.
 */
package app.net;

import app.model.packet.Packet;

public abstract interface NetListener
{
  public abstract void onClientConnected(NetConnection connection);

  public abstract void onPacket(Packet packet);
}
