/*
 * Drives the contest dialog, the info dialog and the interactive log dialog through real Swing
 * windows, clicking buttons by their labels. show opens a dialog from a separate thread, because
 * setVisible on a modal dialog blocks until it closes, and returns once the dialog is on screen.
 * The contest test opens a room against the scripted game server. It checks readiness, the
 * auto-start option and the quit confirmation, and ends when the room hands control back to the
 * login callback.
 */
package client;

import static client.TestKit.all;
import static client.TestKit.click;
import static client.TestKit.onEDT;
import static client.TestKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.SettingFile.ROOMTYPE;
import client.SettingFile.STARTMODE;
import client.TestKit.FakeServer;
import client.TestKit.TestRoom;
import client.TestKit.TestSetting;

/** The contest dialog, the info box and the interactive log, under Xvfb. */
@Timeout(60)
class DialogsTest {

	@AfterEach
	void dispose() {
		TestKit.disposeAll();
	}

	static void show(JDialog dialog) {
		new Thread(() -> dialog.setVisible(true)).start();
		waitFor(dialog::isShowing, dialog.getTitle());
	}

	@Test
	void contestDialog() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			List<String> calls = Collections.synchronizedList(new ArrayList<>());
			LoginCallBack login = new LoginCallBack() {
				public void enableConnectBtn() {}
				public void showWindow() { calls.add("showWindow"); }
				public void reLoadGameSetting() {}
			};
			Room_SettingFile roomSetting = TestKit.roomSetting();
			TestRoom room = TestKit.openRoom(fake, new TestSetting(STARTMODE.OPEN, ROOMTYPE.CONTEST), roomSetting, login, null);
			Contest contest = new Contest(room, roomSetting) {
				protected void enableComponent(boolean b) { calls.add("enableComponent " + b); }
			};
			// Waits on the contest's monitor; the join below returns only if clicking Ready
			// notifies it.
			Thread waiting = new Thread(() -> {
				synchronized (contest) {
					try {
						contest.wait();
					} catch (InterruptedException e) {}
				}
			});
			waiting.start();
			// The click must come after the thread is waiting, or a notify sent earlier would be
			// missed.
			waitFor(() -> waiting.getState() == Thread.State.WAITING, "a waiting thread");
			show(contest);
			click(contest, "Ready");
			waiting.join(5000);
			assertFalse(waiting.isAlive());
			click(contest, "AutoStart");
			// Clicking AutoStart leaves the room setting at NO.
			assertEquals(Room_SettingFile.ContestAutoReady.NO, roomSetting.contestAutoReady);
			contest.setReady();
			// An empty task on the event thread lets pending event-thread work finish before
			// checkReady is read.
			onEDT(() -> {});
			assertTrue(contest.checkReady());
			// Ready, AutoStart and setReady together made a single enableComponent(false) call.
			assertEquals(List.of("enableComponent false"), calls);
			onEDT(contest::close);
			assertFalse(contest.isShowing());

			Contest quitting = new Contest(room, roomSetting) {
				protected void enableComponent(boolean b) {}
			};
			show(quitting);
			// No must leave the dialog showing; Yes must close it.
			for (String choice : new String[] { "No", "Yes" }) {
				SwingUtilities.invokeLater(() -> quitting.dispatchEvent(new WindowEvent(quitting, WindowEvent.WINDOW_CLOSING)));
				JDialog confirm = TestKit.window(JDialog.class, d -> "Confirm".equals(d.getTitle()));
				assertEquals("Do you want to quit the contest?", all(confirm.getContentPane(), JOptionPane.class, p -> true).get(0).getMessage());
				click(confirm, choice);
				waitFor(() -> !confirm.isShowing(), "no confirm");
				assertEquals(choice.equals("No"), quitting.isShowing());
			}
			// Quitting the contest closes the room, which calls showWindow on the login callback.
			waitFor(() -> calls.contains("showWindow"), "the room closed");
		}
	}

	@Test
	void infoDialogCancel() {
		InfoDialog info = new InfoDialog(new JFrame(), true);
		info.setInfo("Waiting...");
		show(info);
		click(info, "Cancel");
		assertTrue(info.isCanceled);
		assertFalse(info.isShowing());
	}

	@Test
	void interactiveLogCopies() throws Exception {
		InteractiveDialog log = new InteractiveDialog(null, null);
		log.dealText(">> go 1\n");
		// One line starts with ">> " and one does not: Copy Send copies only the plain line, while
		// Copy All copies both in order.
		log.dealText("move 3\n");
		click(log, "Copy Send");
		assertEquals("move 3\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(log, "Copy All");
		assertEquals(">> go 1\nmove 3\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		log.clearText();
		click(log, "Copy All");
		// clearText leaves nothing, so Copy All puts an empty string on the clipboard.
		assertEquals("", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}
}
