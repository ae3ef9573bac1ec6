/*
 * Callbacks to re-enable the connect button, show the window and reload game settings.
 */
package client;

public interface LoginCallBack {
	public void enableConnectBtn();
	public void showWindow();
	public void reLoadGameSetting();
}
