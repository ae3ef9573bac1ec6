package example;

import client.LocalServer;
import client.LoginCallBack;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.SocketConnect;

/**
 * A short game module on the framework: it reads its settings, starts the local game server,
 * connects and opens a room window. Arguments: [account] [OPEN|ENTER].
 */
public class ExampleClient {
	private static final int PORT = 4502;

	public static void main(String[] args) throws Throwable {
		ExampleSetting setting = new ExampleSetting();
		setting.readSettingFile();
		if (args.length > 0) setting.account = args[0];
		if (args.length > 1) setting.startMode = SettingFile.STARTMODE.valueOf(args[1]);

		LocalServer localServer = null;
		if (setting.localServer) {
			localServer = new LocalServer();
			// A second example finds the port served already and starts no server of its own.
			if (localServer.startLocalServer())
				while (SocketConnect.available(PORT) && localServer.isAlive()) Thread.sleep(100);
		}
		Server server = new Server(setting.ip, PORT);
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.readSettingFile();

		// The example has no login window: showing it again ends the program.
		LoginCallBack login = new LoginCallBack() {
			public void enableConnectBtn() {}
			public void showWindow() { System.exit(0); }
			public void reLoadGameSetting() {}
		};
		new ExampleRoom(server, setting, roomSetting, login, localServer).setVisible(true);
	}
}
