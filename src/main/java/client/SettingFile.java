/*
 * Holds the settings of one game type in public fields: account, start mode, server address, room
 * type, search program options and repeat counts. Subclasses implement how these are read from and
 * written to a file, initialized, turned into menu items and shown. The constructor makes sure the
 * Setting directory under the program path exists before any subclass uses fileDir.
 */
package client;

import io.bretty.console.view.AbstractView;

import java.io.File;
import java.util.List;

public abstract class SettingFile {
  /**
   * Resolves to <program path>/Setting using the platform separator.
   */
  protected String fileDir = String.format("%s%sSetting", ProgramPath.getProgramPath(), File.separator);
  
  public String gametype;
  public String fileName;
  public String account;
  public String password;
  public STARTMODE startMode;
  
  
  public String ip;
  public boolean localServer;
  
  public ROOMTYPE roomType;
  
  
  public String searchPath;
  public String arg;
  
  public int repeatTime;
  public int timePerOpening;
  
  
  public enum STARTMODE {
    @SuppressWarnings("javadoc")
    OPEN, 
    @SuppressWarnings("javadoc")
    ENTER;
  }
  public enum ROOMTYPE {
    @SuppressWarnings("javadoc")
    GENERAL, 
    @SuppressWarnings("javadoc")
    CONTEST, 
    @SuppressWarnings("javadoc")
    OPENING;
  }
  
  
  public SettingFile() {
    File dir = new File(fileDir);
    // mkdir creates only the last directory, so the program path itself must already exist.
    if(!dir.exists()) dir.mkdir();
  }
  
  public abstract void writeSettingFile() throws Exception;
  
  public abstract void readSettingFile() throws Exception;
  
  public abstract void getInitSetting() throws Exception;

  public abstract void setInitSetting() throws Exception;
  
  public abstract List<AbstractView> getMenuItems(Room_SettingFile setting_file);
  
  public abstract List<AbstractView> getContestMenuItems(Room_SettingFile setting_file);
  
  public abstract void show();
  
}
