/*
 * Carries a Type and a message through program failures as a checked Throwable that is not an
 * Exception, so callers must catch it explicitly. Server, for example, converts I/O errors into a
 * typed Warning that callers catch next to Exception.
 */
package client;

public class Warning extends Throwable {
  public enum Type {
    SEARCH_NO_FOUND, 
    SEARCH_CONNECT_ERROR, 
    SEARCH_FORMAT_ERROR, 
    
    SERVER_CONNECT_ERROR, 
    SEARCH_SEND_ERROR, 
    SEARCH_RECV_ERROR, 
    SEARCH_COMMAND_NOT_SUPPORTED, 
    WRITE_FILE_ERROR, 
    READ_FILE_ERROR, 
    SEARCH_NO_RESPONSE, 
    SERVER_SEND_ERROR, 
    SERVER_RECV_ERROR, 
    SERVER_ACTION_ERROR, 
    SERVER_RECV_TIMEOUT, 
    SERVER_DATA_FORMAT_ERROR, 
    
    WEBSERVER_CONNECT_ERROR, 
    WEBSERVER_NO_FOUND, 
    WEBSERVER_SEND_ERROR, 
    WEBSERVER_PORT_USED, 
    WEBSERVER_RECV_ERROR, 
    WEBSERVER_RECV_TIMEOUT, 
    
    BROWSER_OPEN_ERROR, 
    LOGIN_ERROR, 
    ENTER_ROOM_ERROR, 
    
    BOARD_FORMAT_ERROR, 
    BOARD_FILE_EMPTY, 
  }
  
  private Type type;
  private String message;
  
  public Warning(Type warningType, String warningMessage) {
    type = warningType;
    message = warningMessage;
  }
  
  /**
   * Leaves type and message null; setType must be called before toString, which calls type.name().
   */
  public Warning() {}
  
  public void setType(Type warningType) {
    type = warningType;
  }
  
  public void setMess(String warningMessage) {
    message = warningMessage;
  }
  
  public Type getType() {
    return type;
  }
  
  public String getMess() {
    return message;
  }
  
  @Override
  public String toString() {
    // Gives, for example, "Type: SERVER_SEND_ERROR, Message: SEND TO SERVER ERROR".
    return String.format("Type: %s, Message: %s", type.name(), message);
  }
}
