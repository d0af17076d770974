/*
 * Each connection is served by three threads. This one moves TCP bytes, the UdpReceiver calls
 * pollUdp, and the PacketDispatcher hands decoded packets to the listener. Packets assembled here
 * go whole to parsePackets. sendPacket only queues, so output leaves on this thread. For an
 * accepted socket, setSocket must run before start, because it stores the socket and opens the
 * datagram socket.
 */
package app.net;

import app.model.packet.Packet;
import com.common.util.ByteConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * One TCP connection polled by its own thread every 10 ms. Each pass reads whole 4-byte words into
 * length-prefixed packets, then writes at most one queued packet. An error closes the socket and
 * ends the thread.
 */
public class NetConnection implements Runnable {
  protected Socket socket;
  private Thread thread;
  protected int clientId;
  private InetAddress remoteAddress;
  protected UdpReceiver udpReceiver;
  protected PacketDispatcher dispatcher;
  private byte[] packetBuffer;
  private int loopCount = 0;
  /**
   * Holds -1 between packets; otherwise it holds the length read from the current packet's first
   * word.
   */
  private int expectedLength = -1;
  /**
   * Bytes of the current packet copied into packetBuffer so far.
   */
  private int bytesRead = 0;

  public NetConnection(NetListener listener)
  {
    this.thread = new Thread(this);
    this.udpReceiver = new UdpReceiver(this);
    this.dispatcher = new PacketDispatcher(listener);
  }

  public void pollUdp()
  {
  }

  public final void sendPacket(Packet packet) {
    this.dispatcher.queueSend(packet);
  }

  public void setSocket(Socket socket) {
    this.socket = socket;
    this.remoteAddress = this.socket.getInetAddress();
    this.udpReceiver.open();
  }

  public final void start() {
    this.udpReceiver.start();
    this.thread.start();
    this.dispatcher.start();
  }

  public final long getThreadId() {
    return this.thread.getId();
  }

  public final InetAddress getRemoteAddress() {
    return this.remoteAddress;
  }

  @Override
  public void run() {
    try {
      while (true)
      {
        try {
          InputStream inputStream = this.socket.getInputStream();

          if (inputStream != null) {
            int available = inputStream.available();

            // Data arrives in 4-byte words; the first word of a packet holds its total length.
            while (available > 0)
            {
              byte[] word = new byte[4];
              // readFully blocks until all 4 bytes arrive. A DataInputStream adds no buffering, so
              // a new wrapper on each pass loses no bytes.
              new DataInputStream(inputStream).readFully(word);

              // available can go negative when fewer than 4 bytes were reported, and that ends the
              // inner loop after this word.
              available -= 4;

              if (this.expectedLength == -1) {
                int length = ByteConverter.toInt(word);
                // Rejects lengths below 8 (the length and type words alone) and lengths that are
                // not multiples of 4. The exception closes the connection.
                if (length < 8 || length % 4 != 0) {
                  throw new IOException("invalid packet length: " + length);
                }
                this.expectedLength = length;
                // The buffer grows with the data actually received.
                this.packetBuffer = new byte[Math.min(length, Math.max(4, available + 4))];
              }

              // Doubling, capped at the packet length. For a length of 24 with 4 more bytes
              // available, the first buffer is 8, then it grows to 16 and then to 24.
              if (this.bytesRead + 4 > this.packetBuffer.length) {
                int newSize = Math.max(this.packetBuffer.length * 2, this.bytesRead + 4);
                this.packetBuffer = Arrays.copyOf(this.packetBuffer,
                    Math.min(this.expectedLength, newSize));
              }

              for (int i = 0; i < 4; i++) {
                this.packetBuffer[this.bytesRead + i] = word[i];
              }

              this.bytesRead += 4;

              // The complete packet is handed over whole, and the state is reset so that the next
              // word is read as a new length.
              if (this.expectedLength == this.bytesRead) {
                this.dispatcher.parsePackets(this.expectedLength, this.packetBuffer);

                this.expectedLength = -1;
                this.packetBuffer = null;
                this.bytesRead = 0;
              }
            }
          }

          // At most one queued packet is written per pass, so n queued packets need at least n
          // passes.
          OutputStream output = this.socket.getOutputStream();

          if (output != null) {
            this.dispatcher.writeNext(output);
            output.flush();
          }
        } catch (Exception e) {
          System.out.println("GameClientTheard.openStream() error");
          // A failed connection or a stream out of step ends this connection.
          this.socket.close();
          return;
        }

        this.loopCount += 1;
        Thread.sleep(10L);
      }
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
