/*
 * Decodes packets from framed byte buffers into a received queue. Its own thread hands one
 * received packet to the listener every 10 ms. A second queue holds packets for the connection
 * thread to write one at a time. Packet classes come from a static registry that maps type numbers
 * to class names; registerPacket fills it and all dispatchers share it.
 */
package app.net;

import app.model.packet.Packet;
import com.common.util.ByteConverter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

public final class PacketDispatcher implements Runnable {
  /**
   * Keys are autoboxed Integer type numbers, and values are fully qualified class names.
   */
  private static HashMap packetClasses = new HashMap();

  private Thread thread = new Thread(this);
  private Vector receivedQueue = new Vector();
  private Vector sendQueue = new Vector();

  private NetListener listener = null;

  public PacketDispatcher(NetListener listener)
  {
    this.listener = listener;
  }

  /**
   * Returns null when the type is not registered or the class can't be loaded or instantiated.
   */
  private static Packet createPacket(String name)
  {
    Packet packet = null;
    if (name == null) {
      return null;
    }

    Class clz = null;
    try {
      clz = Class.forName(name);
      // Needs a public no-argument constructor; the packet classes here have implicit ones.
      packet = (Packet)clz.newInstance();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    return packet;
  }

  public static void registerPacket(int packetType, String packetName) {
    // The first registration of a type wins, and later ones are ignored.
    if (!packetClasses.containsKey(packetType))
      packetClasses.put(packetType, "app.model.packet." + packetName);
  }

  public final void start()
  {
    this.thread.start();
  }

  public final void parsePackets(int bytesRead, byte[] bytes)
  {
    // bytesRead is the frame length, which must cover the length and type words and fit in the
    // buffer.
    if (bytes == null || bytesRead < 8 || bytesRead > bytes.length) {
      return;
    }

    // Skip the length word; the packet type follows it.
    int index = 4;

    int packetType = ByteConverter.readInt(bytes, index);

    index += 4;

    // Several bodies of the one type may follow each other. For example, a 24-byte frame of
    // PlayGamePacket bodies holds two 8-byte bodies, decoded at offsets 8 and 16.
    while (index < bytesRead)
    {
      Packet packet = createPacket((String)packetClasses.get(Integer.valueOf(packetType)));

      if(packet!=null)
      {
          int read = packet.read(index, bytes);
          // Stops at a body that reports no bytes or runs past the frame, and that packet is
          // dropped.
          if (read <= 0 || index + read > bytesRead) {
            break;
          }
          index += read; 
          receivedQueue.add(packet);
      }
      else
      {
          break;
      }
    }
  }

  public final void queueSend(Packet packet) {
    this.sendQueue.add(packet);
  }

  public final void writeNext(OutputStream output)
  {
    if (sendQueue.size() > 0)
    {
      Packet packet = (Packet)sendQueue.get(0);
      // The packet leaves the queue only after write returns.
      packet.write(output);
      sendQueue.remove(0);  
    }
  }

  @Override
  public final void run()
  {
    try
    {
      while (true)
      {
        if (receivedQueue.size() > 0) {
          Packet packet = (Packet)receivedQueue.get(0);
          receivedQueue.remove(0);
          listener.onPacket(packet);
        }
        Thread.sleep(10L);
      }
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
