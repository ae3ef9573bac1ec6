/*
 * Contract for a game type's settings panel: panel, validation, settings object, tab order and
 * language switching.
 */
package client;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;

public interface UI {
  public JPanel getUIPanel();
  public String checkAllDone(Room_SettingFile setting_file);
  public SettingFile getSetting();
  public Component[] getTabOrder(JButton button);
  public void switchLanguage(Locale language);

}
