/*
 * startServer marks this side as the host, binds a server socket to a local IPv4 address and
 * starts a thread that accepts clients until accept throws. Each accepted socket is wrapped in a
 * new NetConnection that shares the one listener. The connection is then started, stored in the
 * clients list and reported through onClientConnected. localHostSuffix keeps the last number of
 * the bound address, and UdpReceiver.open turns it into a connection's client id.
 */
package app.net;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Accepts TCP clients on the first non-loopback IPv4 local address and gives each one its own
 * NetConnection.
 */
public final class GameServer implements Runnable
{
  /**
   * The last number of the dotted local address, so an address ending in .23 gives 23. It is reset
   * to 0 when startup fails.
   */
  public static int localHostSuffix = 0;
  public static int clientCount = 0;
  private Thread acceptThread;
  private ServerSocket serverSocket;
  /**
   * Created anew by each startServer call. getFirstClient throws unless startServer has run and at
   * least one client has been accepted.
   */
  private Vector clients;
  private NetListener listener;

  public GameServer(NetListener listener)
  {
    this.listener = listener;
  }

  // Returns the first non-loopback IPv4 address of any network interface.
  private static String getLocalIpAddress()
  {
    try {
      Enumeration enumeration = NetworkInterface.getNetworkInterfaces();

      // Stops when no interfaces remain, and the method then returns null.
      do { if (!enumeration.hasMoreElements()) {
          break;
        }

        Enumeration inetAddresses = 
          ((NetworkInterface)enumeration.nextElement())
          .getInetAddresses();

        while (inetAddresses.hasMoreElements())
        {
          InetAddress inetAddress = 
            (InetAddress)inetAddresses.nextElement();

          if (inetAddress.isLoopbackAddress() || !(inetAddress instanceof Inet4Address))
            continue;
          return inetAddress.getHostAddress();
        }
      }
      while (true);
    }
    catch (SocketException e)
    {
      System.out.println("GameSocket.getLocalIpAddress() WifiPreference IpAddress" + e.toString()); }

    return null;
  }

  public final NetConnection getFirstClient()
  {
    return (NetConnection)this.clients.get(0);
  }

  public final boolean startServer(int port)
  {
    com.belvira.NetMessageHandler.isHost = true;

    this.clients = new Vector();
    try
    {
      this.serverSocket = new ServerSocket();

      String ipAddress = getLocalIpAddress();
      if (ipAddress == null) {
        throw new IOException("no local IPv4 address");
      }

      // Takes the digits after the last dot, so a.b.c.23 gives 23.
      localHostSuffix = Integer.parseInt(ipAddress.substring(ipAddress
        .lastIndexOf(".") + 1));
      this.serverSocket.bind(new InetSocketAddress(ipAddress, port));

      this.acceptThread = new Thread(this);
      acceptThread.start();

      System.out.println("GameServerSocket.CreateServer() ipadd:" + 
        ipAddress);
      return true;
    }
    catch (IOException e) {
      e.printStackTrace();
      // The lobby stays on the joining side, and the socket that could not be bound is closed.
      localHostSuffix = 0;
      try {
        this.serverSocket.close();
      } catch (IOException e2) {
      }
    }
    return false;
  }

  @Override
  public final void run()
  {
    try
    {
      while (true) {
        System.out.println("GameServerSocket.run() accept......");
        // Blocks until a client connects. An IOException, such as the one thrown when the socket
        // is closed, ends the loop and the thread.
        Socket socket = serverSocket.accept();
        NetConnection conn = new NetConnection(listener);
        conn.setSocket(socket);
        conn.start();

        clients.add(conn);
        listener.onClientConnected(conn);
        clientCount += 1;

        System.out.println("GameServerSocket.run() add client- id:" + 
          conn.getThreadId() + " addr:" + 
          conn.getRemoteAddress());
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
