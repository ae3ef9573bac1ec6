/*
 * Checks whether a localhost TCP port is free by trying to connect to it.
 */
package client;

import java.io.IOException;
import java.net.Socket;

public class SocketConnect {
  
  public static boolean available(int port) {
    // A successful connect means something is listening, so the port is reported as taken.
    try (Socket ss = new Socket("localhost", port)) {
      ss.close();
      return false;
      
    } catch (IOException e) {
      return true;
    }
  }
}
