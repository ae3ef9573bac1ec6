/*
 * Loads, holds and saves the room settings as a Java Properties file named Room.config in a
 * Setting folder under the program path. The constructor that takes Swing widgets builds a desktop
 * instance; the no-argument constructor builds a command-line instance. readSettingFile fills the
 * public fields from the file or from built-in defaults, and writeSettingFile stores every field
 * back. On the desktop path, getInitSetting reads the file and copies the values onto the widgets,
 * and setInitSetting copies the widgets back and writes. On the command-line path, getMenuItems
 * builds console menus in which each choice changes one field and rewrites the whole file, so
 * readSettingFile must run before show or getMenuItems, while the enum fields are still null.
 */
package client;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * The public fields are the shared state: readers, widgets, menus and writeSettingFile all go
 * through them, and any of them may replace a value at any time.
 */
public class Room_SettingFile {
	/**
	 * Each constant is stored by name(), and readSettingFile maps the text back with the
	 * case-sensitive valueOf, so renaming a constant makes existing files fall back to defaults
	 * for every setting.
	 */
	public static enum BoardOpenType {
		BROWSER, REMOTE, CLOSE
	}

	public static enum ScrollAuto {
		AUTO, NO
	}

	/**
	 * In these two-valued enums YES comes first, which is the order values() returns and so the
	 * order of the console menu entries; on the desktop the _1 button stands for YES and the _2
	 * button for NO.
	 */
	public static enum TimeCountDown {
		YES, NO
	}

	public static enum CleanLastDebug {
		YES, NO
	}

	public static enum FinishGameCloseHTML {
		YES, NO
	}

	public static enum ContestAutoReady {
		YES, NO
	}

	public static enum BoardDisconnectAutoRestart {
		YES, NO
	}

	public static enum BoardFileOutput {
		YES, NO
	}

	public static enum CommandLogOutput {
		YES, NO
	}

	public static enum RoomStatisticOutput {
		YES, NO
	}

	/**
	 * Both constructors set this to the same path, so the desktop and console instances share one
	 * file.
	 */
	private String fileName = "";
	/**
	 * True only for the no-argument constructor; readSettingFile then narrows boardOpenType to
	 * REMOTE or CLOSE.
	 */
	private boolean isCLI;

	public BoardOpenType boardOpenType;
	public ScrollAuto scrollAuto;

	/**
	 * Persisted as the signed int from getRGB, which includes the alpha byte; black is stored as
	 * -16777216. On reading, the Color(int) constructor drops alpha, so every color loaded back is
	 * opaque.
	 */
	public Color debugBGColor;
	public Color debugFontColor;
	public int debugFontSize;
	/**
	 * The widgets and menus offer only 3, 5 and 10, but readSettingFile accepts any integer from
	 * the file.
	 */
	public int repeatGameDelay;
	public TimeCountDown timeCountDown;
	public CleanLastDebug cleanLastDebug;
	public FinishGameCloseHTML finishGameCloseHTML;
	public ContestAutoReady contestAutoReady;

	/**
	 * These default to -1 when the key is missing or the file is unreadable. No widget or menu
	 * here changes them, so setInitSetting and the menus write back the values that were read.
	 */
	public int popWindowLocaleX, popWindowLocaleY;
	public int popWindowWidth, popWindowHeight;
	/**
	 * Stored with Double.toString and read with Double.parseDouble; 0.65 when absent.
	 */
	public double splitWeight;

	public BoardDisconnectAutoRestart boardDisconnectAutoRestart;
	public BoardFileOutput boardFileOutput;
	public CommandLogOutput commandLogOutput;
	public RoomStatisticOutput roomStatisticOutput;

	/**
	 * Each _1 button is the first choice of its group. These fields stay null in a command-line
	 * instance, so getInitSetting and setInitSetting suit only desktop instances.
	 */
	private JRadioButton BoardOpenType_1;
	private JRadioButton BoardOpenType_2;
	private JRadioButton BoardOpenType_3;
	private JRadioButton ScrollAuto_1;
	private JRadioButton ScrollAuto_2;
	private JPanel DebugBGColor_Display;
	private JPanel DebugFontColor_Display;
	private JLabel DebugFontSize_Display;
	private JSlider DebugFontSize_Slider;
	private JLabel DebugFontSize_Num;
	private JRadioButton RepeatGameDelay_1;
	private JRadioButton RepeatGameDelay_2;
	private JRadioButton RepeatGameDelay_3;
	private JRadioButton TimeCountDown_1;
	private JRadioButton TimeCountDown_2;
	private JRadioButton CleanLastDebug_1;
	private JRadioButton CleanLastDebug_2;
	private JRadioButton FinishGameCloseHTML_1;
	private JRadioButton FinishGameCloseHTML_2;
	private JRadioButton ContestAutoReady_1;
	private JRadioButton ContestAutoReady_2;
	private JRadioButton BoardDisconnectAutoRestart_1;
	private JRadioButton BoardDisconnectAutoRestart_2;
	private JRadioButton BoardFileOutput_1;
	private JRadioButton BoardFileOutput_2;
	private JRadioButton CommandLogOutput_1;
	private JRadioButton CommandLogOutput_2;
	private JRadioButton RoomStatisticOutput_1;
	private JRadioButton RoomStatisticOutput_2;

	/**
	 * Only stores the widget references and prepares the folder; the file is not read here, and
	 * the caller is expected to call getInitSetting to fill both fields and widgets.
	 */
	public Room_SettingFile(JRadioButton BoardOpenType_1, JRadioButton BoardOpenType_2, JRadioButton BoardOpenType_3,
			JRadioButton ScrollAuto_1, JRadioButton ScrollAuto_2, JPanel DebugBGColor_Display,
			JPanel DebugFontColor_Display, JLabel DebugFontSize_Display, JSlider DebugFontSize_Slider,
			JLabel DebugFontSize_Num, JRadioButton RepeatGameDelay_1, JRadioButton RepeatGameDelay_2,
			JRadioButton RepeatGameDelay_3, JRadioButton TimeCountDown_1, JRadioButton TimeCountDown_2,
			JRadioButton CleanLastDebug_1, JRadioButton CleanLastDebug_2, JRadioButton FinishGameCloseHTML_1,
			JRadioButton FinishGameCloseHTML_2, JRadioButton ContestAutoReady_1, JRadioButton ContestAutoReady_2,
			JRadioButton BoardDisconnectAutoRestart_1, JRadioButton BoardDisconnectAutoRestart_2,
			JRadioButton BoardFileOutput_1, JRadioButton BoardFileOutput_2, JRadioButton CommandLogOutput_1,
			JRadioButton CommandLogOutput_2, JRadioButton RoomStatisticOutput_1, JRadioButton RoomStatisticOutput_2) {
		// With a program path of /opt/app on a Unix system, this yields
		// /opt/app/Setting/Room.config.
		this.fileName = String.format("%s%sSetting%sRoom.config", ProgramPath.getProgramPath(), File.separator,
				File.separator);
		File dir = new File(this.fileName).getParentFile();
		// mkdir creates only the Setting folder itself, not missing ancestors, so that
		// writeSettingFile can later open a file inside it.
		if (!dir.exists()) dir.mkdir();

		this.isCLI = false;
		this.BoardOpenType_1 = BoardOpenType_1;
		this.BoardOpenType_2 = BoardOpenType_2;
		this.BoardOpenType_3 = BoardOpenType_3;
		this.ScrollAuto_1 = ScrollAuto_1;
		this.ScrollAuto_2 = ScrollAuto_2;
		this.DebugBGColor_Display = DebugBGColor_Display;
		this.DebugFontColor_Display = DebugFontColor_Display;
		this.DebugFontSize_Display = DebugFontSize_Display;
		this.DebugFontSize_Slider = DebugFontSize_Slider;
		this.DebugFontSize_Num = DebugFontSize_Num;
		this.RepeatGameDelay_1 = RepeatGameDelay_1;
		this.RepeatGameDelay_2 = RepeatGameDelay_2;
		this.RepeatGameDelay_3 = RepeatGameDelay_3;
		this.TimeCountDown_1 = TimeCountDown_1;
		this.TimeCountDown_2 = TimeCountDown_2;
		this.CleanLastDebug_1 = CleanLastDebug_1;
		this.CleanLastDebug_2 = CleanLastDebug_2;
		this.FinishGameCloseHTML_1 = FinishGameCloseHTML_1;
		this.FinishGameCloseHTML_2 = FinishGameCloseHTML_2;
		this.ContestAutoReady_1 = ContestAutoReady_1;
		this.ContestAutoReady_2 = ContestAutoReady_2;
		this.BoardDisconnectAutoRestart_1 = BoardDisconnectAutoRestart_1;
		this.BoardDisconnectAutoRestart_2 = BoardDisconnectAutoRestart_2;
		this.BoardFileOutput_1 = BoardFileOutput_1;
		this.BoardFileOutput_2 = BoardFileOutput_2;
		this.CommandLogOutput_1 = CommandLogOutput_1;
		this.CommandLogOutput_2 = CommandLogOutput_2;
		this.RoomStatisticOutput_1 = RoomStatisticOutput_1;
		this.RoomStatisticOutput_2 = RoomStatisticOutput_2;
	}

	/**
	 * Leaves every widget field null and sets console mode; only readSettingFile,
	 * writeSettingFile, show and getMenuItems apply to this instance.
	 */
	public Room_SettingFile() throws IOException {
		this.fileName = String.format("%s%sSetting%sRoom.config", ProgramPath.getProgramPath(), File.separator,
				File.separator);
		File dir = new File(this.fileName).getParentFile();
		if (!dir.exists()) dir.mkdir();

		this.isCLI = true;
	}

	/**
	 * Fills every setting field through one of three paths: the parsed file, the all-defaults
	 * fallback when any value fails to parse, or the same defaults when the file does not exist.
	 * In no case does this method write the file.
	 */
	public void readSettingFile() throws IOException {
		File f = new File(this.fileName);
		if (f.exists()) {
			Properties p = new Properties();
			// A failed read is logged and rethrown before any field is touched, so the fields keep
			// their earlier values, which are still null on a first call.
			try (FileReader reader = new FileReader(this.fileName)) {
				p.load(reader);
			} catch (IOException e) {
				Message.printError("#ERROR: READ ROOM SETTING FILE");
				Message.printError("#FileName: %s", this.fileName);
				Message.printError(ExceptionUtils.getStackTrace(e));
				throw e;
			}

			// The getProperty defaults cover only missing keys. A key that is present but
			// malformed throws, and the catch below then discards every value read so far, valid
			// ones included. For example, DebugFontSize=big raises a NumberFormatException and all
			// nineteen settings reset to defaults.
			try {
				this.boardOpenType = BoardOpenType.valueOf(p.getProperty("BoardOpenType", BoardOpenType.BROWSER.name()));
				this.scrollAuto = ScrollAuto.valueOf(p.getProperty("ScrollAuto", ScrollAuto.AUTO.name()));
				// The stored text must be a decimal int such as -16777216. A hex form would fail
				// parseInt and trigger the full reset.
				this.debugBGColor = new Color(
						Integer.parseInt(p.getProperty("DebugBGColor", Integer.toString(Color.black.getRGB()))));
				this.debugFontColor = new Color(
						Integer.parseInt(p.getProperty("DebugFontColor", Integer.toString(Color.white.getRGB()))));
				// No range check is made. A value such as 0 or 500 is kept and later passed to the
				// font, slider and label as is.
				this.debugFontSize = Integer.parseInt(p.getProperty("DebugFontSize", "16"));
				this.repeatGameDelay = Integer.parseInt(p.getProperty("RepeatGameDelay", "5"));
				this.timeCountDown = TimeCountDown.valueOf(p.getProperty("TimeCountDown", TimeCountDown.YES.name()));
				this.cleanLastDebug = CleanLastDebug.valueOf(p.getProperty("CleanLastDebug", CleanLastDebug.NO.name()));
				this.popWindowLocaleX = Integer.parseInt(p.getProperty("PopWindowLocaleX", "-1"));
				this.popWindowLocaleY = Integer.parseInt(p.getProperty("PopWindowLocaleY", "-1"));
				this.popWindowWidth = Integer.parseInt(p.getProperty("PopWindowWidth", "-1"));
				this.popWindowHeight = Integer.parseInt(p.getProperty("PopWindowHeight", "-1"));
				this.splitWeight = Double.parseDouble(p.getProperty("SplitWeight", "0.65"));
				this.finishGameCloseHTML = FinishGameCloseHTML
						.valueOf(p.getProperty("FinishGameCloseHTML", FinishGameCloseHTML.NO.name()));
				this.contestAutoReady = ContestAutoReady
						.valueOf(p.getProperty("ContestAutoReady", ContestAutoReady.YES.name()));
				this.boardDisconnectAutoRestart = BoardDisconnectAutoRestart.valueOf(
						p.getProperty("BoardDisconnectAutoRestart", BoardDisconnectAutoRestart.NO.name()));
				this.boardFileOutput = BoardFileOutput.valueOf(p.getProperty("BoardFileOutput", BoardFileOutput.YES.name()));
				this.commandLogOutput = CommandLogOutput.valueOf(p.getProperty("CommandLogOutput", CommandLogOutput.YES.name()));
				this.roomStatisticOutput = RoomStatisticOutput.valueOf(p.getProperty("RoomStatisticOutput", RoomStatisticOutput.YES.name()));
			} catch (Exception e) {
				this.boardOpenType = BoardOpenType.BROWSER;
				this.scrollAuto = ScrollAuto.AUTO;
				this.debugBGColor = Color.black;
				this.debugFontColor = Color.white;
				this.debugFontSize = 16;
				this.repeatGameDelay = 5;
				this.timeCountDown = TimeCountDown.YES;
				this.cleanLastDebug = CleanLastDebug.NO;
				this.popWindowLocaleX = -1;
				this.popWindowLocaleY = -1;
				this.popWindowWidth = -1;
				this.popWindowHeight = -1;
				this.splitWeight = 0.65;
				this.finishGameCloseHTML = FinishGameCloseHTML.NO;
				this.contestAutoReady = ContestAutoReady.YES;
				this.boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
				this.boardFileOutput = BoardFileOutput.YES;
				this.commandLogOutput = CommandLogOutput.YES;
				this.roomStatisticOutput = RoomStatisticOutput.YES;
			}
		} else {
			// With no file the defaults are only held in memory; the file first appears when
			// writeSettingFile runs.
			this.boardOpenType = BoardOpenType.BROWSER;
			this.scrollAuto = ScrollAuto.AUTO;
			this.debugBGColor = Color.black;
			this.debugFontColor = Color.white;
			this.debugFontSize = 16;
			this.repeatGameDelay = 5;
			this.timeCountDown = TimeCountDown.YES;
			this.cleanLastDebug = CleanLastDebug.NO;
			this.popWindowLocaleX = -1;
			this.popWindowLocaleY = -1;
			this.popWindowWidth = -1;
			this.popWindowHeight = -1;
			this.splitWeight = 0.65;
			this.finishGameCloseHTML = FinishGameCloseHTML.NO;
			this.contestAutoReady = ContestAutoReady.YES;
			this.boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
			this.boardFileOutput = BoardFileOutput.YES;
			this.commandLogOutput = CommandLogOutput.YES;
			this.roomStatisticOutput = RoomStatisticOutput.YES;
		}
		// The command line mode only supports a remote board or none at all
		if (this.isCLI && this.boardOpenType != Room_SettingFile.BoardOpenType.REMOTE && this.boardOpenType != Room_SettingFile.BoardOpenType.CLOSE) {
			// A file saved by the desktop with BROWSER therefore reads as CLOSE in console mode.
			// The file keeps BROWSER until a console menu action writes it again.
			this.boardOpenType = Room_SettingFile.BoardOpenType.CLOSE;
		}
	}

	/**
	 * Serialises all nineteen fields and replaces the file. Every enum and color field must be
	 * non-null, which holds once readSettingFile has run; otherwise name() or getRGB throws a
	 * NullPointerException before anything is written.
	 */
	public void writeSettingFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("BoardOpenType", this.boardOpenType.name());
		p.setProperty("ScrollAuto", this.scrollAuto.name());
		p.setProperty("DebugBGColor", Integer.toString(this.debugBGColor.getRGB()));
		p.setProperty("DebugFontColor", Integer.toString(this.debugFontColor.getRGB()));
		p.setProperty("DebugFontSize", Integer.toString(this.debugFontSize));
		p.setProperty("RepeatGameDelay", Integer.toString(this.repeatGameDelay));
		p.setProperty("TimeCountDown", this.timeCountDown.name());
		p.setProperty("CleanLastDebug", this.cleanLastDebug.name());
		p.setProperty("PopWindowLocaleX", Integer.toString(this.popWindowLocaleX));
		p.setProperty("PopWindowLocaleY", Integer.toString(this.popWindowLocaleY));
		p.setProperty("PopWindowWidth", Integer.toString(this.popWindowWidth));
		p.setProperty("PopWindowHeight", Integer.toString(this.popWindowHeight));
		p.setProperty("SplitWeight", Double.toString(this.splitWeight));
		p.setProperty("FinishGameCloseHTML", this.finishGameCloseHTML.name());
		p.setProperty("ContestAutoReady", this.contestAutoReady.name());
		p.setProperty("BoardDisconnectAutoRestart", this.boardDisconnectAutoRestart.name());
		p.setProperty("BoardFileOutput", this.boardFileOutput.name());
		p.setProperty("CommandLogOutput", this.commandLogOutput.name());
		p.setProperty("RoomStatisticOutput", this.roomStatisticOutput.name());

		// FileWriter truncates the file. Properties.store then writes the header text, a timestamp
		// comment and the key=value pairs in no fixed order.
		try (FileWriter writer = new FileWriter(this.fileName)) {
			p.store(writer, "USE FOR ROOM INITIAL SETTING");
		} catch (IOException e) {
			Message.printError("#ERROR: WRITE ROOM SETTING FILE");
			Message.printError("#FileName: %s", this.fileName);
			Message.printError(ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Reads the file first, so the widgets always reflect the file or the defaults, never unsaved
	 * in-memory edits. Each switch sets every button in its group explicitly, so the result does
	 * not depend on whether the buttons share a ButtonGroup.
	 */
	public void getInitSetting() throws IOException {
		this.readSettingFile();

		switch (this.boardOpenType) {
		case BROWSER:
			this.BoardOpenType_1.setSelected(true);
			this.BoardOpenType_2.setSelected(false);
			this.BoardOpenType_3.setSelected(false);
			break;
		case REMOTE:
			this.BoardOpenType_1.setSelected(false);
			this.BoardOpenType_2.setSelected(true);
			this.BoardOpenType_3.setSelected(false);
			break;
		case CLOSE:
			this.BoardOpenType_1.setSelected(false);
			this.BoardOpenType_2.setSelected(false);
			this.BoardOpenType_3.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.scrollAuto) {
		case AUTO:
			this.ScrollAuto_1.setSelected(true);
			this.ScrollAuto_2.setSelected(false);
			break;
		case NO:
			this.ScrollAuto_1.setSelected(false);
			this.ScrollAuto_2.setSelected(true);
			break;
		default:
			break;
		}

		this.DebugBGColor_Display.setBackground(this.debugBGColor);
		this.DebugFontColor_Display.setBackground(this.debugFontColor);
		// deriveFont with a float changes only the point size of the label's current font, giving
		// a live preview of the size.
		this.DebugFontSize_Display.setFont(this.DebugFontSize_Display.getFont().deriveFont((float) this.debugFontSize));
		// JSlider.setValue is clamped by the slider's model to its minimum and maximum, while the
		// number label below receives the raw value. setInitSetting reads the label, not the
		// slider.
		this.DebugFontSize_Slider.setValue(this.debugFontSize);
		this.DebugFontSize_Num.setText(Integer.toString(this.debugFontSize));

		// A delay other than 3, 5 or 10, possible from a hand-edited file, matches no case and
		// leaves all three buttons in their previous state.
		switch (this.repeatGameDelay) {
		case 3:
			this.RepeatGameDelay_1.setSelected(true);
			this.RepeatGameDelay_2.setSelected(false);
			this.RepeatGameDelay_3.setSelected(false);
			break;
		case 5:
			this.RepeatGameDelay_1.setSelected(false);
			this.RepeatGameDelay_2.setSelected(true);
			this.RepeatGameDelay_3.setSelected(false);
			break;
		case 10:
			this.RepeatGameDelay_1.setSelected(false);
			this.RepeatGameDelay_2.setSelected(false);
			this.RepeatGameDelay_3.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.timeCountDown) {
		case YES:
			this.TimeCountDown_1.setSelected(true);
			this.TimeCountDown_2.setSelected(false);
			break;
		case NO:
			this.TimeCountDown_1.setSelected(false);
			this.TimeCountDown_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.cleanLastDebug) {
		case YES:
			this.CleanLastDebug_1.setSelected(true);
			this.CleanLastDebug_2.setSelected(false);
			break;
		case NO:
			this.CleanLastDebug_1.setSelected(false);
			this.CleanLastDebug_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.finishGameCloseHTML) {
		case YES:
			this.FinishGameCloseHTML_1.setSelected(true);
			this.FinishGameCloseHTML_2.setSelected(false);
			break;
		case NO:
			this.FinishGameCloseHTML_1.setSelected(false);
			this.FinishGameCloseHTML_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.contestAutoReady) {
		case YES:
			this.ContestAutoReady_1.setSelected(true);
			this.ContestAutoReady_2.setSelected(false);
			break;
		case NO:
			this.ContestAutoReady_1.setSelected(false);
			this.ContestAutoReady_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.boardDisconnectAutoRestart) {
		case YES:
			this.BoardDisconnectAutoRestart_1.setSelected(true);
			this.BoardDisconnectAutoRestart_2.setSelected(false);
			break;
		case NO:
			this.BoardDisconnectAutoRestart_1.setSelected(false);
			this.BoardDisconnectAutoRestart_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.boardFileOutput) {
		case YES:
			this.BoardFileOutput_1.setSelected(true);
			this.BoardFileOutput_2.setSelected(false);
			break;
		case NO:
			this.BoardFileOutput_1.setSelected(false);
			this.BoardFileOutput_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.commandLogOutput) {
		case YES:
			this.CommandLogOutput_1.setSelected(true);
			this.CommandLogOutput_2.setSelected(false);
			break;
		case NO:
			this.CommandLogOutput_1.setSelected(false);
			this.CommandLogOutput_2.setSelected(true);
			break;
		default:
			break;
		}

		switch (this.roomStatisticOutput) {
		case YES:
			this.RoomStatisticOutput_1.setSelected(true);
			this.RoomStatisticOutput_2.setSelected(false);
			break;
		case NO:
			this.RoomStatisticOutput_1.setSelected(false);
			this.RoomStatisticOutput_2.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies widget state into the fields, then saves. The pop-window and split fields are not
	 * touched, so their loaded values are written back unchanged.
	 */
	public void setInitSetting() throws IOException {
		// If no board-type button is selected, boardOpenType keeps its current value instead of
		// taking a default.
		if (this.BoardOpenType_1.isSelected()) {
			this.boardOpenType = BoardOpenType.BROWSER;
		} else if (this.BoardOpenType_2.isSelected()) {
			this.boardOpenType = BoardOpenType.REMOTE;
		} else if (this.BoardOpenType_3.isSelected()) {
			this.boardOpenType = BoardOpenType.CLOSE;
		}

		// These two-way groups read only the _1 button, so anything other than a selected _1
		// counts as the second option.
		if (this.ScrollAuto_1.isSelected()) {
			this.scrollAuto = ScrollAuto.AUTO;
		} else {
			this.scrollAuto = ScrollAuto.NO;
		}

		this.debugBGColor = this.DebugBGColor_Display.getBackground();
		this.debugFontColor = this.DebugFontColor_Display.getBackground();
		// Parses the label text, so the label must hold a plain integer, as getInitSetting leaves
		// it. Other text throws a NumberFormatException and nothing is saved.
		this.debugFontSize = Integer.parseInt(this.DebugFontSize_Num.getText());

		// When neither of the first two buttons is selected, the delay becomes 10 even if the
		// third is not selected either.
		if (this.RepeatGameDelay_1.isSelected()) {
			this.repeatGameDelay = 3;
		} else if (this.RepeatGameDelay_2.isSelected()) {
			this.repeatGameDelay = 5;
		} else {
			this.repeatGameDelay = 10;
		}

		if (this.TimeCountDown_1.isSelected()) {
			this.timeCountDown = TimeCountDown.YES;
		} else {
			this.timeCountDown = TimeCountDown.NO;
		}

		if (this.CleanLastDebug_1.isSelected()) {
			this.cleanLastDebug = CleanLastDebug.YES;
		} else {
			this.cleanLastDebug = CleanLastDebug.NO;
		}

		if (this.FinishGameCloseHTML_1.isSelected()) {
			this.finishGameCloseHTML = FinishGameCloseHTML.YES;
		} else {
			this.finishGameCloseHTML = FinishGameCloseHTML.NO;
		}

		if (this.ContestAutoReady_1.isSelected()) {
			this.contestAutoReady = ContestAutoReady.YES;
		} else {
			this.contestAutoReady = ContestAutoReady.NO;
		}

		if (this.BoardDisconnectAutoRestart_1.isSelected()) {
			this.boardDisconnectAutoRestart = BoardDisconnectAutoRestart.YES;
		} else {
			this.boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
		}

		if (this.BoardFileOutput_1.isSelected()) {
			this.boardFileOutput = BoardFileOutput.YES;
		} else {
			this.boardFileOutput = BoardFileOutput.NO;
		}

		if (this.CommandLogOutput_1.isSelected()) {
			this.commandLogOutput = CommandLogOutput.YES;
		} else {
			this.commandLogOutput = CommandLogOutput.NO;
		}

		if (this.RoomStatisticOutput_1.isSelected()) {
			this.roomStatisticOutput = RoomStatisticOutput.YES;
		} else {
			this.roomStatisticOutput = Room_SettingFile.RoomStatisticOutput.NO;
		}

		// Any write error has already been logged inside writeSettingFile and propagates to the
		// caller.
		this.writeSettingFile();
	}

	/**
	 * Prints only the six settings that the console menus can change, plus the board type.
	 * contestAutoReady is labelled "Contest Auto Start" here, matching its menu.
	 */
	public void show() {
		Message.printCLI("Board Open Type: %s", this.boardOpenType.name());
		Message.printCLI("Repeat Game Delay: %d", this.repeatGameDelay);
		Message.printCLI("Contest Auto Start: %s", this.contestAutoReady.name());
		Message.printCLI("Board File Output: %s", this.boardFileOutput.name());
		Message.printCLI("Command Log Output: %s", this.commandLogOutput.name());
		Message.printCLI("Room Statistic Output: %s", this.roomStatisticOutput.name());
	}

	/**
	 * Builds six console submenus in a fixed order. Each leaf action sets one field, writes the
	 * whole file immediately and reports success. The fields must already be loaded, because each
	 * menu name is built from the current values.
	 */
	public List<AbstractView> getMenuItems() {
		List<AbstractView> items = new ArrayList<>();
		// One config is shared by all views, so every action shows the same success message.
		ViewConfig viewConfig = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();

		// The menu name shows the current value with capitalize over the lower-cased constant, so
		// REMOTE appears as "Board Open Type [Remote]". onBack rebuilds the name after leaving the
		// submenu so it shows any new choice.
		MenuView board_open_type_view = new MenuView("*** Board Open Type ***",
				String.format("Board Open Type [%s]", StringUtils.capitalize(this.boardOpenType.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Board Open Type [%s]",
						StringUtils.capitalize(Room_SettingFile.this.boardOpenType.name().toLowerCase())));
			}
		};
		items.add(board_open_type_view);

		// Only the board types usable from the command line are offered
		board_open_type_view.addMenuItem(new DynActionView("",
				StringUtils.capitalize(Room_SettingFile.BoardOpenType.REMOTE.name().toLowerCase()), viewConfig) {
			@Override
			public void action() {
				Room_SettingFile.this.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
				try {
					// The write failure is printed here, and actionSuccessful runs in both cases,
					// so the in-memory value changes even when the file does not.
					Room_SettingFile.this.writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				this.actionSuccessful();
			}
		});
		board_open_type_view.addMenuItem(new DynActionView("", "Close", viewConfig) {
			@Override
			public void action() {
				// Same flow as the Remote item: set the field, rewrite the whole file, then report
				// success.
				Room_SettingFile.this.boardOpenType = Room_SettingFile.BoardOpenType.CLOSE;
				try {
					Room_SettingFile.this.writeSettingFile();
				} catch (IOException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
				this.actionSuccessful();
			}
		});

		MenuView repeat_game_delay_view = new MenuView("*** Repeat Game Delay ***",
				String.format("Repeat Game Delay [%s]", String.valueOf(this.repeatGameDelay)), viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Repeat Game Delay [%s]",
						String.valueOf(Room_SettingFile.this.repeatGameDelay)));
			}
		};
		items.add(repeat_game_delay_view);

		// Each pass creates its own action that captures that pass's delay, so the three entries
		// set 3, 5 and 10 respectively. These match the three values the desktop radio buttons map
		// to.
		for (int delay : new int[] { 3, 5, 10 }) {
			repeat_game_delay_view.addMenuItem(new DynActionView("", String.valueOf(delay), viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.repeatGameDelay = delay;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		MenuView contest_auto_ready_view = new MenuView("*** Contest Auto Start ***",
				String.format("Contest Auto Start [%s]",
						StringUtils.capitalize(this.contestAutoReady.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Contest Auto Start [%s]",
						StringUtils.capitalize(Room_SettingFile.this.contestAutoReady.name().toLowerCase())));
			}
		};
		items.add(contest_auto_ready_view);

		// values() order gives Yes, then No. The anonymous action captures the loop variable, so
		// each entry sets its own constant.
		for (Room_SettingFile.ContestAutoReady type : Room_SettingFile.ContestAutoReady.values()) {
			contest_auto_ready_view.addMenuItem(new DynActionView("",
					StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.contestAutoReady = type;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		// Built like the menus above: the name shows the current value, and onBack refreshes it
		// after a change.
		MenuView board_disconnect_auto_restart_view = new MenuView("*** Board Disconnect Auto Restart ***",
				String.format("Board Disconnect Auto Restart [%s]",
						StringUtils.capitalize(this.boardDisconnectAutoRestart.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Board Disconnect Auto Restart [%s]",
						StringUtils.capitalize(Room_SettingFile.this.boardDisconnectAutoRestart.name().toLowerCase())));
			}
		};
		items.add(board_disconnect_auto_restart_view);

		// One entry per constant, each setting the field and rewriting the file through the same
		// pattern.
		for (Room_SettingFile.BoardDisconnectAutoRestart type : Room_SettingFile.BoardDisconnectAutoRestart.values()) {
			board_disconnect_auto_restart_view.addMenuItem(new DynActionView("",
					StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.boardDisconnectAutoRestart = type;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		MenuView board_file_output_view = new MenuView("*** Board File Output ***",
				String.format("Board File Output [%s]",
						StringUtils.capitalize(this.boardFileOutput.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Board File Output [%s]",
						StringUtils.capitalize(Room_SettingFile.this.boardFileOutput.name().toLowerCase())));
			}
		};
		items.add(board_file_output_view);

		// Same pattern for board file output: one entry per constant, in values() order.
		for (Room_SettingFile.BoardFileOutput type : Room_SettingFile.BoardFileOutput.values()) {
			board_file_output_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()),
					viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.boardFileOutput = type;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		MenuView command_log_output_view = new MenuView("*** Command Log Output ***",
				String.format("Command Log Output [%s]",
						StringUtils.capitalize(this.commandLogOutput.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Command Log Output [%s]",
						StringUtils.capitalize(Room_SettingFile.this.commandLogOutput.name().toLowerCase())));
			}
		};
		items.add(command_log_output_view);

		// Same pattern for command log output; a failed write is printed and the entry still
		// reports success.
		for (Room_SettingFile.CommandLogOutput type : Room_SettingFile.CommandLogOutput.values()) {
			command_log_output_view.addMenuItem(new DynActionView("", StringUtils.capitalize(type.name().toLowerCase()),
					viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.commandLogOutput = type;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		MenuView room_statistic_output_view = new MenuView("*** Room Statistic Output ***",
				String.format("Room Statistic Output [%s]",
						StringUtils.capitalize(this.roomStatisticOutput.name().toLowerCase())),
				viewConfig) {
			@Override
			public void onBack() {
				this.setNameInParentMenu(String.format("Room Statistic Output [%s]",
						StringUtils.capitalize(Room_SettingFile.this.roomStatisticOutput.name().toLowerCase())));
			}
		};
		items.add(room_statistic_output_view);

		// Same pattern for room statistic output, the last of the six menus.
		for (Room_SettingFile.RoomStatisticOutput type : Room_SettingFile.RoomStatisticOutput.values()) {
			room_statistic_output_view.addMenuItem(new DynActionView("",
					StringUtils.capitalize(type.name().toLowerCase()), viewConfig) {
				@Override
				public void action() {
					Room_SettingFile.this.roomStatisticOutput = type;
					try {
						Room_SettingFile.this.writeSettingFile();
					} catch (IOException e) {
						Message.printError(ExceptionUtils.getStackTrace(e));
					}
					this.actionSuccessful();
				}
			});
		}

		// The list order sets the order in which a caller shows the submenus: board type, delay,
		// contest start, disconnect restart, board file, command log, statistics.
		return items;
	}
}
