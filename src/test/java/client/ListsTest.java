/*
 * Drives RoomList and ContestList against a FakeServer: each test connects a Server to it, lets
 * the dialog send its load request, answers with a count and data lines, and then checks the
 * JTable, the labels and what getChooseRowInfo returns. getChooseRowInfo blocks while the modal
 * dialog is up, so it runs on its own thread, which the test joins after a click closes the
 * dialog. The failure cases leave a request unanswered or close the socket, then compare the error
 * dialog's text through answer.
 */
package client;

import static client.TestKit.all;
import static client.TestKit.answer;
import static client.TestKit.click;
import static client.TestKit.onEDT;
import static client.TestKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.SettingFile.ROOMTYPE;
import client.SettingFile.STARTMODE;
import client.TestKit.FakeServer;
import client.TestKit.TestRoom;
import client.TestKit.TestSetting;

/** The room list and the contest list, under Xvfb. */
@Timeout(60)
class ListsTest {

	/**
	 * Runs after every test, failed ones included, so dialogs a test left open do not carry over
	 * into the next one.
	 */
	@AfterEach
	void dispose() {
		TestKit.disposeAll();
	}

	/** A game module's room list: state 0 is shown as Waiting, and only a waiting room is taken. */
	static GetRoomList rooms(Server server) {
		// A row such as "1,0,bob,3,free" goes through chooseMainData, which cuts it to "1,0,bob,3"
		// for the table, and then through changeShowType, which turns state "0" into "Waiting";
		// the full five values are still shown in the detail labels and returned when the row is
		// chosen.
		return new GetRoomList(server) {
			public String[] getColumnNames() { return new String[] { "Room ID", "Room State", "Host", "Round", "Rule" }; }
			public String[] changeShowType(String[] values) {
				// Any state other than "0" shows as Playing, so "2,1,carol,1,swap" shows state "1"
				// as Playing.
				values[1] = values[1].equals("0") ? "Waiting" : "Playing";
				return values;
			}
			// It compares the shown text "Waiting" and not the raw "0", since it gets the values
			// after changeShowType; the string is the message shown when the check fails, for
			// example "Room 2 is playing".
			public Pair<Boolean, String> checkLegel(List<String> lines) {
				return Pair.makePair(lines.get(1).equals("Waiting"), "Room " + lines.get(0) + " is playing");
			}
			public ArrayList<String> chooseMainData(ArrayList<String> lines) {
				return lines.stream().map(l -> l.substring(0, l.lastIndexOf(','))).collect(Collectors.toCollection(ArrayList::new));
			}
		};
	}

	/**
	 * Reads every column of one row; the cast assumes each cell holds a String, as the loaded rows
	 * do.
	 */
	static List<String> row(JTable table, int row) {
		List<String> cells = new ArrayList<>();
		for (int c = 0; c < table.getColumnCount(); c++)
			cells.add((String) table.getValueAt(row, c));
		return cells;
	}

	@Test
	void roomListChoosesAWaitingRoom() throws Throwable {
		// The parked server only backs the room that owns the dialog, while the second server
		// answers the list requests.
		try (FakeServer parked = new FakeServer(); FakeServer fake = new FakeServer()) {
			TestRoom room = TestKit.openRoom(parked, new TestSetting(STARTMODE.ENTER, ROOMTYPE.GENERAL), TestKit.roomSetting(), null, null);
			Server server = fake.connect();
			fake.accept();
			AtomicReference<RoomList> list = new AtomicReference<>();
			// Building the dialog already starts the load, since the expect below follows with no
			// other call; it is built on the event thread because it is a Swing window.
			onEDT(() -> list.set(new RoomList(room, "Gomoku", rooms(server))));
			RoomList dialog = list.get();
			JTable table = all(dialog.getContentPane(), JTable.class, t -> true).get(0);
			// the loads change the table on the event thread alone
			AtomicBoolean offEventThread = new AtomicBoolean();
			// Any model change made off the event thread sets the flag, which is checked once the
			// room has been chosen.
			table.getModel().addTableModelListener(e -> {
				if (!SwingUtilities.isEventDispatchThread()) offEventThread.set(true);
			});
			// The request must carry "Gomoku,alice"; the reply gives a count of 3 and three room
			// lines, one of them in state 1.
			fake.expect(5, "Gomoku,alice", "3", "1,0,bob,3,free", "4,0,erin,2,free", "2,1,carol,1,swap");
			waitFor(() -> table.getRowCount() == 3, "three rooms");
			assertEquals(List.of("1", "Waiting", "bob", "3"), row(table, 0));
			// The count label shows the number of rooms received, which here equals the row count.
			assertTrue(all(dialog.getContentPane(), JLabel.class, l -> l.getText().equals("Room Count: 3")).size() == 1);

			AtomicReference<List<String>> chosen = new AtomicReference<>(List.of());
			// Modal, so getChooseRowInfo does not return until OK closes the dialog; that is why
			// it runs on a separate thread.
			dialog.setModal(true);
			Thread shown = new Thread(() -> chosen.set(dialog.getChooseRowInfo()));
			shown.start();
			waitFor(dialog::isShowing, "room list");
			// OK with no row selected shows an error, and the dialog stays open.
			click(dialog, "OK");
			assertEquals("You have not selected", answer("Error"));
			// Selecting carol's row fills five detail labels from the full line, including the
			// rule "swap" that the table leaves out.
			onEDT(() -> table.setRowSelectionInterval(2, 2));
			List<String> details = Arrays.asList("2", "Playing", "carol", "1", "swap");
			assertEquals(5, all(dialog.getContentPane(), JLabel.class, l -> details.contains(l.getText())).size());
			click(dialog, "OK");
			// checkLegel returns false for a playing room, so its message is shown and the dialog
			// stays up.
			assertEquals("Room 2 is playing", answer("Error"));
			assertTrue(dialog.isShowing());

			// the third row is selected: a reload to fewer rooms clears it, and no error dialog stops the count
			click(dialog, "Reload");
			fake.expect(5, "Gomoku,alice", "1", "3,0,dave,1,free");
			waitFor(() -> table.getRowCount() == 1, "reloaded");
			waitFor(() -> !all(dialog.getContentPane(), JLabel.class, l -> l.getText().equals("Room Count: 1")).isEmpty(), "count");
			onEDT(() -> table.setRowSelectionInterval(0, 0));
			click(dialog, "OK");
			// The join is bounded so a dialog that fails to close cannot hang the test; the chosen
			// value holds all five fields, the rule included.
			shown.join(5000);
			assertEquals(List.of("3", "Waiting", "dave", "1", "free"), chosen.get());
			assertFalse(offEventThread.get());

			// a server that does not answer in time
			onEDT(() -> new RoomList(room, "Gomoku", rooms(server)));
			// Only the request is read and no reply is sent, so the load runs out of time and
			// reports the error; stopGame then ends the parked room.
			fake.expect(5, "Gomoku,alice");
			answer("Get RoomList ERROR");
			room.stopGame();
		}
	}

	@Test
	void contestListChoosesAContest() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Server server = fake.connect();
			fake.accept();
			JFrame frame = new JFrame();
			// The last argument goes into the request data as the trailing ",1".
			ContestList list = new ContestList(frame, server, new TestSetting(STARTMODE.OPEN, ROOMTYPE.CONTEST), 1);
			// Contest lines are single names, so the table has one column.
			fake.expect(18, "Gomoku,alice,1", "2", "Spring Cup", "Autumn Cup");
			JTable table = all(list.getContentPane(), JTable.class, t -> true).get(0);
			waitFor(() -> table.getRowCount() == 2, "two contests");
			assertEquals("Spring Cup", table.getValueAt(0, 0));

			click(list, "Reload");
			fake.expect(18, "Gomoku,alice,1", "1", "Winter Cup");
			waitFor(() -> table.getRowCount() == 1, "reloaded");

			list.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			AtomicReference<List<String>> chosen = new AtomicReference<>();
			Thread shown = new Thread(() -> chosen.set(list.getChooseRowInfo()));
			shown.start();
			waitFor(list::isShowing, "contest list");
			onEDT(() -> {
				table.setRowSelectionInterval(0, 0);
				// A double click on the selected row (click count 2) chooses it without the OK
				// button.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
			});
			shown.join(5000);
			assertEquals(List.of("Winter Cup"), chosen.get());

			// The socket is closed after the request is read, so this load fails and the dialog
			// has to be disposed by hand.
			ContestList failing = new ContestList(frame, server, new TestSetting(STARTMODE.OPEN, ROOMTYPE.CONTEST), 1);
			fake.expect(18, "Gomoku,alice,1");
			fake.socket.close();
			answer("Get ContestList ERROR");
			failing.dispose();
		}
	}
}
