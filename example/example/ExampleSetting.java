package example;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;

import client.Message;
import client.Room_SettingFile;
import client.SettingFile;
import io.bretty.console.view.AbstractView;

/**
 * The example's own settings, kept in Setting/Example.config.
 */
public class ExampleSetting extends SettingFile {
	public ExampleSetting() {
		fileName = fileDir + File.separator + "Example.config";
	}

	@Override
	public void readSettingFile() throws Exception {
		Properties p = new Properties();
		if (new File(fileName).exists()) {
			try (FileReader reader = new FileReader(fileName)) {
				p.load(reader);
			}
		}
		gametype = p.getProperty("gametype", "Example");
		account = p.getProperty("account", "host");
		password = p.getProperty("password", "example");
		// valueOf needs the exact enum name, e.g. OPEN; any other text, including a different
		// case, throws IllegalArgumentException out of readSettingFile.
		startMode = STARTMODE.valueOf(p.getProperty("startMode", STARTMODE.OPEN.name()));
		roomType = ROOMTYPE.valueOf(p.getProperty("roomType", ROOMTYPE.GENERAL.name()));
		ip = p.getProperty("ip", "127.0.0.1");
		localServer = Boolean.parseBoolean(p.getProperty("localServer", "true"));
		// A value that is not a number throws NumberFormatException, and later fields are then
		// left unset.
		repeatTime = Integer.parseInt(p.getProperty("repeatTime", "1"));
		timePerOpening = Integer.parseInt(p.getProperty("timePerOpening", "1"));
	}

	@Override
	public void writeSettingFile() throws Exception {
		Properties p = new Properties();
		p.setProperty("gametype", gametype);
		p.setProperty("account", account);
		p.setProperty("password", password);
		p.setProperty("startMode", startMode.name());
		p.setProperty("roomType", roomType.name());
		p.setProperty("ip", ip);
		p.setProperty("localServer", Boolean.toString(localServer));
		p.setProperty("repeatTime", Integer.toString(repeatTime));
		p.setProperty("timePerOpening", Integer.toString(timePerOpening));
		try (FileWriter writer = new FileWriter(fileName)) {
			p.store(writer, "EXAMPLE SETTING");
		}
	}

	@Override
	public void getInitSetting() throws Exception {
		readSettingFile();
	}

	@Override
	public void setInitSetting() throws Exception {
		writeSettingFile();
	}

	@Override
	public List<AbstractView> getMenuItems(Room_SettingFile setting_file) {
		return setting_file.getMenuItems();
	}

	@Override
	public List<AbstractView> getContestMenuItems(Room_SettingFile setting_file) {
		return setting_file.getMenuItems();
	}

	@Override
	public void show() {
		Message.printCLI("Game Type: %s", gametype);
		Message.printCLI("Account: %s", account);
		Message.printCLI("Start Mode: %s", startMode.name());
		Message.printCLI("Room Type: %s", roomType.name());
		Message.printCLI("Server IP: %s", ip);
		Message.printCLI("Local Server: %s", localServer);
		Message.printCLI("Repeat Time: %d", repeatTime);
		Message.printCLI("Time Per Opening: %d", timePerOpening);
	}
}
