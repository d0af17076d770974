/*
 * Each connection owns one receiver. open must run before the loop receives, because it creates
 * the datagram socket on a system-chosen port and sets the owner's client id. A datagram goes to
 * the owner's dispatcher only when the length in its first word fits within the bytes that
 * arrived.
 */
package app.net;

import com.common.util.ByteConverter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Calls the owner's pollUdp every 10 ms. For ClientSocket that is one blocking datagram receive
 * per pass.
 */
final class UdpReceiver implements Runnable
{
  private Thread thread;
  private DatagramSocket datagramSocket;
  private NetConnection owner;

  public UdpReceiver(NetConnection conn)
  {
    this.owner = conn;
    this.thread = new Thread(this);
  }

  public final void start() {
    this.thread.start();
  }

  public final void open() {
    // For example, a suffix of 23 gives client id 24.
    this.owner.clientId = (GameServer.localHostSuffix + 1);
    try
    {
      this.datagramSocket = new DatagramSocket();
    } catch (SocketException e) {
      System.out.println("GameClientTheard.setSocket() datagram error");
    }
  }

  public final void receive()
  {
    // Datagrams longer than 1024 bytes are cut to this buffer's size.
    byte[] buff = new byte[1024];

    DatagramPacket packet = new DatagramPacket(buff, buff.length);

    try {
      this.datagramSocket.receive(packet);
      int length = packet.getLength();

      int expectedLen = ByteConverter.toInt(buff);

      if (expectedLen <= length)
        this.owner.dispatcher.parsePackets(expectedLen, buff);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void run()
  {
    try {
      while (true) {
        this.owner.pollUdp();
        Thread.sleep(10L);
      }
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
