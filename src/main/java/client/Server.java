/*
 * Talks to the game server over one TCP socket, using framed messages. Each frame is a 4-byte
 * little-endian length, a little-endian short action and a UTF-16LE payload, and the length counts
 * the action field plus the payload. Sends are serialized by a lock so frames from different
 * threads do not interleave, while receives take no lock. Every I/O failure is logged and rethrown
 * as a Warning whose Type tells connect, send, receive and timeout apart. reconnect reuses the
 * address stored by the constructor.
 */
package client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Server {
  
  private Socket socket;
  private String connect_ip;
  private int connect_port;
  
  /**
   * Connect timeout in milliseconds.
   */
  private final int CONNECT_TIMEOUT = 3500;
  
  private Lock send_lock;
  
  public Server(String ip, int port) throws Warning {
    send_lock = new ReentrantLock();
    this.connect_ip = ip;
    this.connect_port = port;
    this.connect(ip, port);
  }
  
  private void connect(String ip, int port) throws Warning {
    this.connect(new InetSocketAddress(ip, port));
  }
  
  private void connect(InetSocketAddress addr) throws Warning {
    try {
      // A fresh socket on each connect, so reconnect replaces the closed one instead of reusing
      // it.
      this.socket = new Socket();
      this.socket.setKeepAlive(true);
      // Any failure here, timeout included, surfaces only as SERVER_CONNECT_ERROR.
      this.socket.connect(addr, CONNECT_TIMEOUT);
      
      
    } catch (Exception e) {
      Message.printError("#ERROR: CONNECT TO SERVER");
      Message.printError("#ADDRESS: %s:%d", addr.getHostString(), addr.getPort());
      Message.printError(ExceptionUtils.getStackTrace(e));
      throw new Warning(Warning.Type.SERVER_CONNECT_ERROR, "CONNECT TO SERVER ERROR");
    }
  }
  
  public void send(Packet packet) throws Warning {
    Message.printInfo("<< %s", packet.toString());
    send_lock.lock();
    try {
      // For data "ab" the payload is 4 UTF-16LE bytes, so the length field holds 4 plus
      // Action.ActionLength.
      byte[] byteAction = ByteBuffer.allocate(Action.ActionLength).order(ByteOrder.LITTLE_ENDIAN).putShort(packet.getAction()).array();
      byte[] byteData = packet.getData().getBytes(StandardCharsets.UTF_16LE);
      // The length counts the action field too, which the receiver subtracts again.
      byte[] byteLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(byteData.length + Action.ActionLength).array();
      
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.write(byteLength);
      out.write(byteAction);
      out.write(byteData);
      out.flush();
      
    } catch (IOException e) {
      Message.printError("#ERROR: SEND DATA");
      Message.printError("#%s", packet.toString());
      Message.printError(ExceptionUtils.getStackTrace(e));
      throw new Warning(Warning.Type.SERVER_SEND_ERROR, "SEND TO SERVER ERROR");
    } finally {
      // Released however the send ends, or later sends block.
      send_lock.unlock();
    }
  }
  
  /**
   * Same framing as send(Packet), but the action is always Action.CheckVersion.
   */
  public void send(String data) throws Warning {
    Message.printInfo("<< %s", data);
    send_lock.lock();
    try {
      byte[] byteAction = ByteBuffer.allocate(Action.ActionLength).order(ByteOrder.LITTLE_ENDIAN).putShort(Action.CheckVersion).array();
      byte[] byteData = data.getBytes(StandardCharsets.UTF_16LE);
      byte[] byteLength = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(byteData.length + Action.ActionLength).array();
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.write(byteLength);
      out.write(byteAction);
      out.write(byteData);
      out.flush();
      
    } catch (IOException e) {
      Message.printError("#ERROR: SEND DATA");
      Message.printError("#%s", data);
      Message.printError(ExceptionUtils.getStackTrace(e));
      
      throw new Warning(Warning.Type.SERVER_SEND_ERROR, "SEND TO SERVER ERROR");
    } finally {
      send_lock.unlock();
    }
  }
  
  public void recv(Packet packet) throws Warning {
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      
      // DataInputStream reads big-endian, so reverseBytes turns the little-endian wire values
      // around. Subtracting the action length leaves only the payload size.
      int length = Integer.reverseBytes(in.readInt());
      short action = Short.reverseBytes(in.readShort());
      length -= Action.ActionLength;
      
      // A negative payload size or an early end of stream becomes an IOException, so a
      // SERVER_RECV_ERROR.
      byte[] byte_array = readPayload(in, length);
      
      String data = new String(byte_array, StandardCharsets.UTF_16LE);
      
      packet.setAction(action);
      packet.setData(data);
      Message.printInfo(">> %s", packet.toString());
      
    } catch (IOException e) {
      Message.printError("#ERROR: GAME RECV DATA");
      Message.printError("#%s", packet.toString());
      Message.printError(ExceptionUtils.getStackTrace(e));
      
      throw new Warning(Warning.Type.SERVER_RECV_ERROR, "RECV FROM SERVER ERROR");
    }
  }
  
  /**
   * Like recv(Packet) but builds a new Packet. The error log shows null when the failure comes
   * before decoding.
   */
  public Packet recv() throws Warning {
    String data = null;
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      
      int length = Integer.reverseBytes(in.readInt());
      short action = Short.reverseBytes(in.readShort());
      length -= Action.ActionLength;
      
      byte[] byte_array = readPayload(in, length);
      
      data = new String(byte_array, StandardCharsets.UTF_16LE);
      Message.printInfo(">> %s", data);
      return new Packet(action, data);
      
    } catch (IOException e) {
      Message.printError("#ERROR: GAME RECV DATA");
      Message.printError("#%s", data);
      Message.printError(ExceptionUtils.getStackTrace(e));
      
      throw new Warning(Warning.Type.SERVER_RECV_ERROR, "RECV FROM SERVER ERROR");
    }
  }
  
  /**
   * Reads with a timeout in milliseconds, then restores the socket's earlier timeout in finally so
   * later blocking reads are unaffected.
   */
  public void recv(Packet packet, int timeout) throws Warning {
    int ori_timeout = 0;
    try {
      ori_timeout = socket.getSoTimeout();
      socket.setSoTimeout(timeout);
      
      DataInputStream in = new DataInputStream(socket.getInputStream());
      
      int length = Integer.reverseBytes(in.readInt());
      short action = Short.reverseBytes(in.readShort());
      length -= Action.ActionLength;
      
      byte[] byte_array = readPayload(in, length);
      
      String data = new String(byte_array, StandardCharsets.UTF_16LE);
      
      packet.setAction(action);
      packet.setData(data);
      Message.printInfo(">> %s", packet.toString());
      
    } catch (SocketTimeoutException e) {
      Message.printError("#ERROR: RECV TIMEOUT");
      
      throw new Warning(Warning.Type.SERVER_RECV_TIMEOUT, "RECV FROM SERVER TIMEOUT");
      
    } catch (IOException e) {
      Message.printError("#ERROR: RECV DATA");
      Message.printError("#%s", packet.toString());
      Message.printError(ExceptionUtils.getStackTrace(e));
      
      throw new Warning(Warning.Type.SERVER_RECV_ERROR, "RECV FROM SERVER ERROR");
      
    } finally {
      try {
        socket.setSoTimeout(ori_timeout);
      } catch (SocketException e) {
        Message.printError(ExceptionUtils.getStackTrace(e));
      }
    }
  }

  
  /**
   * Reads exactly length bytes, looping because read may return fewer. A length of 20000 takes
   * reads of 8192, 8192 and 3616.
   */
  private byte[] readPayload(DataInputStream in, int length) throws IOException {
    if (length < 0) throw new IOException("INVALID PACKET LENGTH: " + length);
    // The initial capacity is capped, so a large claimed length does not allocate its whole buffer
    // up front.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    while (length > 0) {
      int read_num = in.read(chunk, 0, Math.min(chunk.length, length));
      if (read_num < 0) throw new EOFException();
      buffer.write(chunk, 0, read_num);
      length -= read_num;
    }
    return buffer.toByteArray();
  }
  
  /**
   * Errors on close are only logged.
   */
  public void close() {
    try {
      Message.printInfo("SOCKET (%s) CLOSE", socket.getRemoteSocketAddress());
      socket.close();
      
    } catch (IOException e) {
      Message.printError(ExceptionUtils.getStackTrace(e));
    }
  }
  
  /**
   * Closes the old socket and opens a new one. It never returns false: failure comes as a Warning.
   */
  public boolean reconnect() throws Warning {
    this.close();
    this.connect(connect_ip, connect_port);
    return true;
  }
}
