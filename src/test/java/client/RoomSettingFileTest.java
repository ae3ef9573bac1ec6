/*
 * Checks Room_SettingFile against Setting/Room.config under the program folder: writing and
 * reading fields back, defaults for a missing or bad file, filling a set of Swing widgets and
 * saving them, and the console menus built from DynMenuView and DynActionView. Each test starts
 * with no config file, so values come from defaults unless the test writes the file itself.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.TestKit.Console;
import io.bretty.console.view.AbstractView;
import io.bretty.console.view.MenuView;

@Timeout(60)
class RoomSettingFileTest {
	/**
	 * RoomTest also reads this path to check what a room saved.
	 */
	static final File CONFIG = Paths.get(ProgramPath.getProgramPath(), "Setting", "Room.config").toFile();

	@BeforeEach
	void noFile() {
		// The folder is created so tests that write the file directly do not fail, and the file is
		// deleted so reads start from defaults.
		CONFIG.getParentFile().mkdirs();
		CONFIG.delete();
	}

	@Test
	void writesAndReadsBack() throws Exception {
		Room_SettingFile setting = new Room_SettingFile();
		setting.readSettingFile();
		setting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
		setting.debugBGColor = Color.red;
		setting.debugFontSize = 22;
		setting.splitWeight = 0.4;
		setting.contestAutoReady = Room_SettingFile.ContestAutoReady.NO;
		setting.writeSettingFile();

		Room_SettingFile read = new Room_SettingFile();
		read.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.REMOTE, read.boardOpenType);
		assertEquals(Color.red, read.debugBGColor);
		assertEquals(22, read.debugFontSize);
		assertEquals(0.4, read.splitWeight);
		assertEquals(Room_SettingFile.ContestAutoReady.NO, read.contestAutoReady);
		// Delay is never set, so the default 5 survives the write and the read.
		assertEquals(5, read.repeatGameDelay);
	}

	@Test
	void defaultsAndTheConsoleBoard() throws Exception {
		Room_SettingFile missing = new Room_SettingFile();
		missing.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.CLOSE, missing.boardOpenType);
		assertEquals(16, missing.debugFontSize);
		assertEquals(Color.black, missing.debugBGColor);
		Widgets gui = new Widgets();
		gui.setting.readSettingFile();
		// The widget constructor defaults the board to BROWSER, while the no-argument one uses
		// CLOSE.
		assertEquals(Room_SettingFile.BoardOpenType.BROWSER, gui.setting.boardOpenType);

		// One bad value leaves every field at its default: the valid REMOTE is dropped too, and
		// the font size stays 16.
		Files.writeString(CONFIG.toPath(), "BoardOpenType=REMOTE\nDebugFontSize=big\n");
		Room_SettingFile bad = new Room_SettingFile();
		bad.readSettingFile();
		assertEquals(16, bad.debugFontSize);
		assertEquals(Room_SettingFile.BoardOpenType.CLOSE, bad.boardOpenType);

		// BROWSER in the file reads as CLOSE for the no-argument object but stays BROWSER for the
		// one built with widgets.
		Files.writeString(CONFIG.toPath(), "BoardOpenType=BROWSER\nDebugFontSize=20\n");
		Room_SettingFile cli = new Room_SettingFile();
		cli.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.CLOSE, cli.boardOpenType);
		assertEquals(20, cli.debugFontSize);
		gui.setting.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.BROWSER, gui.setting.boardOpenType);
	}

	/** The settings panel of a game module: a button a choice, in enum order. */
	static class Widgets {
		/**
		 * Buttons are passed in the constructor's parameter order; in the test below b[1] is
		 * selected for REMOTE and selecting b[2] saves CLOSE.
		 */
		final JRadioButton[] b = new JRadioButton[24];
		final JPanel bg = new JPanel(), font = new JPanel();
		final JLabel sample = new JLabel("A"), size = new JLabel();
		final JSlider slider = new JSlider(8, 40);
		final Room_SettingFile setting;

		Widgets() {
			for (int i = 0; i < b.length; i++)
				b[i] = new JRadioButton();
			setting = new Room_SettingFile(b[0], b[1], b[2], b[3], b[4], bg, font, sample, slider, size, b[5], b[6], b[7],
					b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15], b[16], b[17], b[18], b[19], b[20], b[21], b[22], b[23]);
		}
	}

	@Test
	void fillsWidgetsAndSavesThem() throws Exception {
		// Colors are stored as the int from Color.getRGB, and -65536 reads back as Color.red.
		Files.writeString(CONFIG.toPath(), "BoardOpenType=REMOTE\nDebugFontSize=20\nRepeatGameDelay=3\nContestAutoReady=NO\nDebugBGColor=-65536\n");
		Widgets w = new Widgets();
		// Copies the file's values onto the widgets: the radio buttons, the slider, the size
		// label, the sample font and the background panel.
		w.setting.getInitSetting();
		assertTrue(w.b[1].isSelected() && !w.b[0].isSelected());
		assertEquals(20, w.slider.getValue());
		assertEquals("20", w.size.getText());
		assertEquals(20f, w.sample.getFont().getSize2D());
		assertEquals(Color.red, w.bg.getBackground());
		assertTrue(w.b[5].isSelected());
		assertTrue(w.b[15].isSelected() && !w.b[14].isSelected());

		// setInitSetting reads the widgets and writes the file: the size label's text "18" is
		// saved rather than the slider, the font panel's background becomes debugFontColor, and
		// clearing b[5] makes the delay read back as 10.
		w.b[1].setSelected(false);
		w.b[2].setSelected(true);
		w.size.setText("18");
		w.font.setBackground(Color.green);
		w.b[5].setSelected(false);
		w.setting.setInitSetting();
		Room_SettingFile read = new Room_SettingFile();
		read.readSettingFile();
		assertEquals(Room_SettingFile.BoardOpenType.CLOSE, read.boardOpenType);
		assertEquals(18, read.debugFontSize);
		assertEquals(Color.green, read.debugFontColor);
		assertEquals(10, read.repeatGameDelay);
		assertEquals(Room_SettingFile.ContestAutoReady.NO, read.contestAutoReady);
	}

	@Test
	void consoleMenuWritesEachChoice() throws Exception {
		try (Console console = new Console()) {
			Room_SettingFile setting = new Room_SettingFile();
			setting.readSettingFile();
			MenuView menu = new MenuView("*** Room Setting ***", "");
			for (AbstractView v : setting.getMenuItems())
				menu.addMenuItem(v);
			// Board Open Type, Remote, ENTER, Back, then Quit
			for (String line : new String[] { "1", "1", "", "3", "8" })
				console.keyboard.type(line);
			menu.display();
			String out = console.text();
			assertTrue(out.contains("1) Board Open Type [Close]"), out);
			assertTrue(out.contains("=== Successful ==="), out);
			// After "Successful", the menu is drawn again with the new value.
			assertTrue(out.indexOf("1) Board Open Type [Remote]") > out.indexOf("=== Successful ==="), out);
			assertTrue(Files.readString(CONFIG.toPath()).contains("BoardOpenType=REMOTE"));

			console.bytes.reset();
			// show prints each setting by name with its enum value.
			setting.show();
			assertTrue(console.text().startsWith("Board Open Type: REMOTE\nRepeat Game Delay: 5\n"), console.text());
		}
	}

	@Test
	void dynamicViews() {
		List<String> calls = new ArrayList<>();
		// dynamic runs before the menu is shown and again after the action returns; the invalid
		// "x" does not add another call.
		DynMenuView menu = new DynMenuView("*** Dyn ***", "") {
			public void dynamic() { calls.add("dynamic"); }
		};
		menu.addMenuItem(new DynActionView("", "Act") {
			public void action() { calls.add("action"); }
		});
		try (Console console = new Console()) {
			for (String line : new String[] { "x", "1", "", "2" })
				console.keyboard.type(line);
			menu.display();
			assertEquals(List.of("dynamic", "action", "dynamic"), calls);
			assertTrue(console.text().contains("1) Act\n2) Quit\n"), console.text());
		}
	}
}
