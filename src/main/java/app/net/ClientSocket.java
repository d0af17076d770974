/*
 * Client side of a connection. connect marks this side as not the host, opens a TCP socket to the
 * given address and port, records the resolved address and starts the connection's threads. It
 * returns false when any of these steps throws IOException.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public final class ClientSocket extends NetConnection {
  public static int clientIdBase = 0;
  
  private InetAddress remoteAddress;

  public ClientSocket(NetListener listener)
  {
    super(listener);
  }

  @Override
  public final void pollUdp() {
    this.udpReceiver.receive();
  }

  @Override
  public final void setSocket(Socket socket) {
  }

  public final boolean connect(String ip, int port) {
    com.belvira.NetMessageHandler.isHost = false;
    try
    {
      this.socket = new Socket(ip, port);
      this.remoteAddress = InetAddress.getByName(ip);
      // While clientIdBase stays 0, this gives the id 1.
      this.clientId = clientIdBase + 1;
      start();
      return true;
    } catch (IOException e) {
      System.out.println("GameClientSocket.Connect() fail!!");
      e.printStackTrace();
      return false;
    }
  }
}
