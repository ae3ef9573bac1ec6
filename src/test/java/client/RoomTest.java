/*
 * Opens a TestRoom through TestKit.openRoom against a FakeServer and drives it with menu clicks,
 * window events and scripted server frames: a general room from login to close, a contest through
 * ContestList and Contest, the repeat countdown, a cancelled enter, and the login and crash error
 * dialogs. The LoginCallBack and an overridden LocalServer record their calls in one list, so the
 * order of the close path can be checked. Frames are scripted in the order the room sends and
 * reads them, so each expect and write must keep its place.
 */
package client;

import static client.TestKit.answer;
import static client.TestKit.clickMenu;
import static client.TestKit.onEDT;
import static client.TestKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.SettingFile.ROOMTYPE;
import client.SettingFile.STARTMODE;
import client.TestKit.FakeServer;
import client.TestKit.TestGame;
import client.TestKit.TestRoom;
import client.TestKit.TestSetting;

/** The room window as a game module opens it, under Xvfb. */
@Timeout(60)
class RoomTest {
	/**
	 * Filled by the callbacks and read by waitFor on the test thread, so the list is synchronized.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	final LoginCallBack login = new LoginCallBack() {
		public void enableConnectBtn() { calls.add("enableConnectBtn"); }
		public void showWindow() { calls.add("showWindow"); }
		public void reLoadGameSetting() { calls.add("reLoadGameSetting"); }
	};

	@AfterEach
	void dispose() {
		TestKit.disposeAll();
	}

	/**
	 * The login callback is always this one, while local may be null for rooms that have no local
	 * server.
	 */
	TestRoom open(FakeServer fake, TestSetting setting, Room_SettingFile roomSetting, LocalServer local) throws Throwable {
		return TestKit.openRoom(fake, setting, roomSetting, login, local);
	}

	static boolean selected(JFrame frame, String text) {
		// AutoStart is in menu 3 and the other check items are in menu 1; get throws when no item
		// has that text.
		return Arrays.stream(frame.getJMenuBar().getMenu(text.equals("AutoStart") ? 3 : 1).getMenuComponents())
				.filter(c -> c instanceof JCheckBoxMenuItem && text.equals(((JCheckBoxMenuItem) c).getText()))
				.map(c -> ((JCheckBoxMenuItem) c).isSelected()).findFirst().get();
	}

	@Test
	void roomWindowFromFirstGameToClose() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestSetting setting = new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL);
			Room_SettingFile roomSetting = TestKit.roomSetting();
			LocalServer local = new LocalServer() {
				public void closeLocalServer() { calls.add("closeLocalServer"); }
			};
			TestRoom room = open(fake, setting, roomSetting, local);
			// Login is accepted, the action 3 reply gives "4", and the action 8 request then
			// starts with that 4.
			fake.expect(2, "alice,secret", "1");
			fake.expect(3, "Gomoku,alice", "4");
			fake.expect(8, "4,1,board", "1");
			waitFor(() -> room.getTitle().equals("Waiting for another player..."), "title");

			room.setConnectInfo("a");
			room.setConnectInfo("b");
			room.setErrorInfo("c");
			String nl = System.lineSeparator();
			// The text arrives later, so the test waits; each line ends with the line separator.
			waitFor(() -> room.getErrorInfo().equals("c" + nl), "error pane");
			assertEquals("a" + nl + "b" + nl, room.getConnectInfo());
			// Two lines ending in a separator count as three, and one line counts as two.
			assertEquals(3, room.getConnectLineCount());
			assertEquals(2, room.getErrorLineCount());
			room.cleanDebugText();
			waitFor(() -> room.getConnectInfo().isEmpty() && room.getErrorInfo().isEmpty(), "clean panes");

			// The font size steps by 2 from 16, in both the setting and the panes, so two
			// decreases from 18 give 14.
			clickMenu(room, "Increase Font Size");
			assertEquals(18, roomSetting.debugFontSize);
			assertEquals(18, room.ErrorText.getFont().getSize());
			clickMenu(room, "Decrease Font Size");
			clickMenu(room, "Decrease Font Size");
			assertEquals(14, room.ConnectText.getFont().getSize());
			clickMenu(room, "AutoScroll");
			assertEquals(Room_SettingFile.ScrollAuto.NO, roomSetting.scrollAuto);
			clickMenu(room, "AutoStart");
			assertEquals(Room_SettingFile.ContestAutoReady.NO, roomSetting.contestAutoReady);
			// setAutoReady also ticks the check item, while AutoScroll stays off from the earlier
			// click.
			onEDT(() -> room.setAutoReady(true));
			assertTrue(selected(room, "AutoStart"));
			assertEquals(false, selected(room, "AutoScroll"));

			// The split pane moves into its own frame and the room is iconified; closing that
			// frame puts the pane back and restores the room.
			clickMenu(room, "Pop Debug Window");
			JFrame pop = TestKit.window(JFrame.class, f -> "Debug Window".equals(f.getTitle()));
			assertEquals(1, TestKit.all(pop.getContentPane(), JSplitPane.class, s -> true).size());
			assertEquals(JFrame.ICONIFIED, room.getState());
			onEDT(() -> pop.dispatchEvent(new WindowEvent(pop, WindowEvent.WINDOW_CLOSING)));
			assertEquals(1, TestKit.all(room.getContentPane(), JSplitPane.class, s -> true).size());
			assertEquals(JFrame.NORMAL, room.getState());

			clickMenu(room, "About");
			assertEquals("search info", answer("Search Information"));
			clickMenu(room, "Interactive Log");
			InteractiveDialog log = TestKit.window(InteractiveDialog.class, d -> true);
			onEDT(() -> log.setVisible(false));
			clickMenu(room, "Open Board");
			waitFor(() -> ((TestGame) room.getGame()).calls.contains("startBoard"), "startBoard");
			// The error dialog is checked only where browsing is unsupported.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				clickMenu(room, "Game Record");
				assertEquals("Start \"history.html\" by browser ERROR", answer("Error"));
			}

			// The chooser opens in Board/Gomoku, so the folder has to exist first.
			File board = Paths.get(ProgramPath.getProgramPath(), "Board", "Gomoku").toFile();
			board.mkdirs();
			clickMenu(room, "Room Statistics");
			JFileChooser chooser = TestKit.all(TestKit.window(JDialog.class, d -> true).getContentPane(), JFileChooser.class, c -> true).get(0);
			assertEquals(board.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
			onEDT(() -> {
				chooser.setSelectedFile(new File(board, "Game_1.info"));
				chooser.approveSelection();
			});
			TestKit.window(GameRecordList.class, d -> true).dispose();

			// Action 22 ends the run, and the finish dialog joins the game count with the game's
			// finish text.
			fake.write(22, "end");
			assertEquals("FINISH 2 GAMES" + nl + "finish info", answer("FINISH GAMES"));

			clickMenu(room, "Pop Debug Window");
			JFrame popAgain = TestKit.window(JFrame.class, f -> "Debug Window".equals(f.getTitle()));
			// Closing the room while the debug frame is up disposes that frame as well, closes the
			// local server, runs the callbacks in order and writes the setting file once.
			onEDT(() -> room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING)));
			waitFor(() -> calls.contains("showWindow"), "login window");
			assertTrue(!popAgain.isDisplayable());
			assertEquals(List.of("closeLocalServer", "enableConnectBtn", "reLoadGameSetting", "showWindow"), calls);
			assertEquals(1, setting.writes);
			assertTrue(Files.readString(RoomSettingFileTest.CONFIG.toPath()).contains("ScrollAuto=NO"));
			assertTrue(room.getGame().isClosing);
			assertTrue(!room.isDisplayable());
		}
	}

	@Test
	void contestThroughItsDialogs() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Room_SettingFile roomSetting = TestKit.roomSetting();
			// With auto-ready off, the Ready button has to be clicked before the confirm is sent.
			roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.NO;
			TestRoom room = open(fake, new TestSetting(STARTMODE.OPEN, ROOMTYPE.CONTEST), roomSetting, null);
			fake.expect(2, "alice,secret", "1");
			fake.expect(18, "Gomoku,alice,1", "1", "Spring Cup");
			ContestList list = TestKit.window(ContestList.class, d -> true);
			waitFor(() -> TestKit.all(list.getContentPane(), JTable.class, t -> t.getRowCount() == 1).size() == 1, "the contest");
			onEDT(() -> TestKit.all(list.getContentPane(), JTable.class, t -> true).get(0).setRowSelectionInterval(0, 0));
			TestKit.click(list, "OK");
			// Choosing the contest sends action 14, and the server then starts the check with
			// action 15.
			fake.expect(14, "Spring Cup,alice,1", "1");
			fake.write(15, "6,Spring Cup");
			Contest contest = TestKit.window(Contest.class, d -> true);
			waitFor(() -> room.getTitle().startsWith("Please check"), "the ready step");
			TestKit.click(contest, "Ready");
			fake.expect(15, "6,alice,1,1");
			// A 16 frame beginning with 0 puts its message in the title and no round starts; the
			// room asks again with action 14.
			fake.write(16, "0,Opponent left");
			waitFor(() -> room.getTitle().equals("Opponent left"), "the opponent's message");
			fake.expect(14, "Spring Cup,alice,1", "1");
			// still ready: the confirm goes at once
			fake.write(15, "6,Spring Cup");
			fake.expect(15, "6,alice,1,1");
			fake.write(16, "1");
			// a round, with the verdict on the next one already sent when it ends
			waitFor(() -> !contest.isShowing(), "the round");
			fake.write(22, "end");
			fake.write(16, "1");
			fake.expect(14, "Spring Cup,alice,1", "1");
			// A 19 frame with "0" ends the contest with the "Contest Finish" dialog.
			fake.write(19, "0");
			assertEquals("Contest Finish", answer("FINISH GAMES"));
			assertTrue(!contest.isShowing());
		}
	}

	@Test
	void countdownCancelClosesTheRoom() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Room_SettingFile roomSetting = TestKit.roomSetting();
			// The delay of 5 seconds appears in the countdown title.
			roomSetting.repeatGameDelay = 5;
			TestRoom room = open(fake, new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), roomSetting, null);
			waitFor(room::isActive, "an active room");
			TestGame game = (TestGame) room.getGame();
			// showCountDownDialog blocks until the countdown ends, so it runs on its own thread.
			new Thread(game::showCountDownDialog).start();
			InfoDialog countdown = TestKit.window(InfoDialog.class, d -> true);
			waitFor(() -> room.getTitle().equals("Start Next Game, After 5 second(s). (0/2)"), "the countdown");
			TestKit.click(countdown, "Cancel");
			waitFor(() -> calls.contains("showWindow"), "the room closed");
		}
	}

	@Test
	void cancelledEnterClosesTheRoom() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			open(fake, new TestSetting(STARTMODE.ENTER, ROOMTYPE.GENERAL), TestKit.roomSetting(), null);
			// Only the login is answered; the test expects the room to close and the login window
			// to come back.
			fake.expect(2, "alice,secret", "1");
			waitFor(() -> calls.contains("showWindow"), "login window");
		}
	}

	@Test
	void warningsAndUncaughtErrorsShowDialogs() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			open(fake, new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), TestKit.roomSetting(), null);
			// A login reply of "0" gives the LOGIN_ERROR dialog.
			fake.expect(2, "alice,secret", "0");
			assertEquals("LOGIN ACCOUNT FAILED" + System.lineSeparator() + "Possible Reason: Account or Password Error.", answer("LOGIN_ERROR"));
		}
		File dir = Paths.get(ProgramPath.getProgramPath(), "ERROR_LOG").toFile();
		dir.mkdirs();
		// The count is taken first so the crash can be shown to add exactly one log file.
		int logs = dir.list().length;
		try (FakeServer fake = new FakeServer()) {
			open(fake, new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), TestKit.roomSetting(), null);
			fake.expect(2, "alice,secret", "1");
			fake.expect(3, "Gomoku,alice", "4");
			fake.expect(8, "4,1,board", "1");
			// An action 21 frame makes the room show UNKNOWN ERROR and write a log.
			fake.write(21, "crash");
			assertEquals("Please contact the administrator", answer("UNKNOWN ERROR"));
			assertEquals(logs + 1, dir.list().length);
		}
	}
}
