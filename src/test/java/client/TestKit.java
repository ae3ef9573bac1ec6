/*
 * Gives the client tests a loopback game server scripted frame by frame, in-memory subclasses of
 * the game module's settings, game and room, a console with typed input, and helpers that find and
 * click Swing components. A test usually makes a FakeServer and calls openRoom, which builds the
 * client Server and the room before accept blocks for the connection, and then scripts frames with
 * expect and write. waitFor polls every 50 ms for up to 20 s and underlies Console.await and
 * window. Console replaces System.out and System.in, so its close must run to put them back.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import example.ExampleRoom;
import io.bretty.console.view.AbstractView;

/**
 * What the tests share: a scripted game server, a game module's subclasses, the console and the
 * windows.
 */
class TestKit {

	/** A game server on a loopback port that the test scripts frame by frame. */
	static class FakeServer implements AutoCloseable {
		final ServerSocket listener;
		Socket socket;
		DataInputStream in;
		OutputStream out;

		FakeServer() throws IOException {
			// Port 0 lets the system pick a free port, and the listener binds to loopback only.
			listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			// accept gives up with a SocketTimeoutException after 20 s, so a client that never
			// connects fails the test instead of hanging it.
			listener.setSoTimeout(20000);
		}

		int port() {
			return listener.getLocalPort();
		}

		Server connect() throws Warning {
			return new Server("127.0.0.1", port());
		}

		FakeServer accept() throws IOException {
			socket = listener.accept();
			// Each read on the accepted socket also blocks at most 20 s.
			socket.setSoTimeout(20000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			return this;
		}

		Packet read() throws IOException {
			// A frame is a 4-byte little-endian length that counts the 2-byte action plus the
			// payload, then the action, then UTF-16LE text; readInt is big-endian, hence
			// reverseBytes. For example, "ab" arrives as length 6, action, and 4 payload bytes. A
			// length below 2 makes the array size negative and throws.
			int length = Integer.reverseBytes(in.readInt());
			short action = Short.reverseBytes(in.readShort());
			byte[] data = new byte[length - 2];
			in.readFully(data);
			return new Packet(action, new String(data, StandardCharsets.UTF_16LE));
		}

		void write(int action, String data) throws IOException {
			byte[] payload = data.getBytes(StandardCharsets.UTF_16LE);
			// The buffer holds 6 header bytes plus the payload, and the length field excludes its
			// own 4 bytes: "ok" gives length 6 and a 10-byte frame.
			out.write(ByteBuffer.allocate(6 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(payload.length + 2).putShort((short) action).put(payload).array());
			out.flush();
		}

		/** Reads the next frame, checks it, and answers it when answers are given. */
		void expect(int action, String data, String... answers) throws IOException {
			Packet p = read();
			assertEquals(action, p.getAction());
			assertEquals(data, p.getData());
			// Each answer goes out as its own frame with the same action; with no answers nothing
			// is sent.
			for (String answer : answers)
				write(action, answer);
		}

		@Override
		public void close() throws IOException {
			// socket is still null when accept never ran.
			if (socket != null) socket.close();
			listener.close();
		}
	}

	/** The game module's settings, kept in memory. */
	static class TestSetting extends SettingFile {
		/**
		 * Counts writeSettingFile calls so tests can check that settings were saved without
		 * touching a file.
		 */
		int writes = 0;

		TestSetting(STARTMODE startMode, ROOMTYPE roomType) {
			gametype = "Gomoku";
			account = "alice";
			password = "secret";
			this.startMode = startMode;
			this.roomType = roomType;
			// Fixed values that tests can rely on.
			repeatTime = 2;
			timePerOpening = 3;
		}

		public void writeSettingFile() { writes++; }
		public void readSettingFile() {}
		public void getInitSetting() {}
		public void setInitSetting() {}
		/**
		 * Hands back the room settings' own menu items.
		 */
		public List<AbstractView> getMenuItems(Room_SettingFile setting_file) { return setting_file.getMenuItems(); }
		public List<AbstractView> getContestMenuItems(Room_SettingFile setting_file) { return new ArrayList<>(); }
		public void show() {}
	}

	static Room_SettingFile roomSetting() throws IOException {
		Room_SettingFile roomSetting = new Room_SettingFile();
		// Deleting the config first keeps readSettingFile from loading values an earlier test
		// saved.
		RoomSettingFileTest.CONFIG.delete();
		roomSetting.readSettingFile();
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.CLOSE;
		roomSetting.repeatGameDelay = 1;
		return roomSetting;
	}

	/** A game module's Game: it records the hooks the framework calls. */
	static class TestGame extends Game {
		/**
		 * The list is synchronized because hooks may run on other threads than the test; count
		 * also locks it, because streaming over the list is not covered by the wrapper's per-call
		 * locking.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		List<String> roomChoice;

		TestGame(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting, boolean isCLI) {
			super(server, setting, room, roomSetting, isCLI, false, null);
		}

		protected void analysisAction(Packet p) {
			calls.add("packet " + p.getData());
			// The data "crash" makes the hook throw, so tests can see how the framework handles a
			// failing hook; "end" sets isFinishRounds.
			if (p.getData().equals("crash")) throw new IllegalStateException("crash");
			if (p.getData().equals("end")) isFinishRounds = true;
		}
		protected void startSearch() { calls.add("startSearch"); }
		protected void stopSearch() { calls.add("stopSearch"); }
		protected void startBoard(boolean b, boolean auto) { calls.add("startBoard"); }
		protected void closeGame() { calls.add("closeGame"); }
		protected String genOpenRoomInfo() { return "Gomoku,alice"; }
		protected int getPlayerKind() { return 1; }
		protected String getInitBoard() { return "board"; }
		protected String getEnterRoomParameter() { return "param"; }
		protected void setEnterRoomInfo(List<String> roomInfo, boolean isEnter) { calls.add("roomInfo " + roomInfo + " " + isEnter); }
		protected String[] getActionName() { return new String[] { "", "Move", "Undo" }; }
		/**
		 * Stays null unless a test sets roomChoice.
		 */
		protected List<String> chooseRoomList(boolean isGUI, boolean isPlay, Integer roomID) { return roomChoice; }
		protected Contest getContestDialog(Room room, Room_SettingFile roomSetting) {
			return new Contest(room, roomSetting) {
				// Records the flag instead of enabling any components.
				protected void enableComponent(boolean b) { calls.add("enableComponent " + b); }
			};
		}
		protected String getFinishInfo() { return "finish info"; }
		protected String getSearchInfo() { return "search info"; }
		protected String getSearchInteractiveLog() { return ""; }

		int count(String call) {
			synchronized (calls) {
				return (int) calls.stream().filter(call::equals).count();
			}
		}
	}

	/** A game module's Room; nextGame makes its game, since Room's constructor asks for it. */
	@SuppressWarnings("serial")
	static class TestRoom extends Room {
		/**
		 * Static, because the constructor asks for the game before any field of the subclass could
		 * be set; openRoom assigns it before each new TestRoom.
		 */
		static Function<TestRoom, Game> nextGame;

		TestRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localserver) {
			super(server, setting, roomSetting, login, localserver);
		}

		protected JPanel getPanel() {
			JPanel panel = new JPanel();
			panel.setMinimumSize(new Dimension(200, 400));
			return panel;
		}
		protected Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting) { return nextGame.apply(this); }
		protected GameRecordList getGameRecordList(String path) { return new ExampleRoom.ExampleRecordList(path); }
		protected File getHistoryHTML() { return new File("history.html"); }
	}

	static TestRoom openRoom(FakeServer fake, TestSetting setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer local) throws Throwable {
		Server server = fake.connect();
		// The lambda captures this call's server and settings, so the game that the room creates
		// talks to this fake.
		TestRoom.nextGame = r -> new TestGame(server, setting, r, roomSetting, false);
		TestRoom room = new TestRoom(server, setting, roomSetting, login, local);
		fake.accept();
		// invokeAndWait returns only after the room has been shown on the event thread.
		onEDT(() -> room.setVisible(true));
		return room;
	}

	/** System.in for the console tests: what is typed stays until it is read. */
	static class Keyboard extends InputStream {
		final BlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();

		void type(String line) {
			// Each line gets a newline and is queued as UTF-8. b & 0xff keeps bytes in 0–255, so
			// byte 0xE9 is queued as 233 rather than -23 and is never mistaken for end of input.
			for (byte b : (line + "\n").getBytes(StandardCharsets.UTF_8))
				bytes.add(b & 0xff);
		}

		public int read() throws IOException {
			try {
				// Blocks until something is typed. It never returns -1, so readers never see an
				// end of input.
				return bytes.take();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) return 0;
			// Only the first byte waits; the rest takes just what is already queued, which
			// InputStream allows. For example, typing "12" queues 3 bytes, and a read asking for 8
			// returns 3.
			b[off] = (byte) read();
			int n = 1;
			while (n < len && !bytes.isEmpty())
				b[off + n++] = (byte) (int) bytes.poll();
			return n;
		}

		public int available() {
			return bytes.size();
		}
	}

	/** Console mode with System.out captured and System.in typed at; close() puts both back. */
	static class Console implements AutoCloseable {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final Keyboard keyboard = new Keyboard();
		/**
		 * The streams in place before the swap, restored by close.
		 */
		final PrintStream out = System.out;
		final InputStream in = System.in;

		Console() {
			// Autoflush pushes each println into bytes at once.
			System.setOut(new PrintStream(bytes, true));
			System.setIn(keyboard);
			Message.enable_cli = true;
		}

		String text() {
			synchronized (bytes) {
				// ByteArrayOutputStream's own methods lock on itself, so this lock gets a
				// consistent snapshot. Line separators become "\n" so the same expected text works
				// on any OS.
				return bytes.toString().replace(System.lineSeparator(), "\n");
			}
		}

		/** Waits until the output holds text, and returns the output. */
		String await(String text) {
			// On timeout the failure message shows the text awaited and everything captured so
			// far.
			waitFor(() -> text().contains(text), "output: " + text + "\n---\n" + text());
			return text();
		}

		@Override
		public void close() {
			System.setOut(out);
			System.setIn(in);
			Message.enable_cli = false;
		}
	}

	static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// fail throws, which is what ends the loop on timeout.
			if (System.currentTimeMillis() > end) fail("waited for " + what);
			sleep(50);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void onEDT(Runnable r) {
		try {
			// Must not be called from the event thread, where invokeAndWait throws an Error that
			// this catch does not handle.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The components of type t under root that match. */
	static <T> List<T> all(Container root, Class<T> t, Predicate<T> match) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			// Depth first. A matching container is both added and searched, and root itself is
			// never tested.
			if (t.isInstance(c) && match.test(t.cast(c))) found.add(t.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, t, match));
		}
		return found;
	}

	/** Waits for a showing window of type t whose title matches. */
	static <T extends Window> T window(Class<T> t, Predicate<T> match) {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (t.isInstance(w) && w.isShowing() && match.test(t.cast(w))) found.add(t.cast(w));
			return !found.isEmpty();
		}, "a window " + t.getSimpleName());
		return found.get(0);
	}

	/** Clicks on the event thread; a modal dialog that the click opens stays open. */
	static void click(Container root, String text) {
		// Throws IndexOutOfBoundsException when no button has exactly this text.
		AbstractButton button = all(root, AbstractButton.class, b -> text.equals(b.getText())).get(0);
		// invokeLater is used so a modal dialog opened by doClick cannot block the test thread.
		// The empty onEDT runs after the click, on the dialog's own event loop if one opened, so
		// this returns once the click has been handled or the dialog is up.
		SwingUtilities.invokeLater(button::doClick);
		onEDT(() -> {});
	}

	static void clickMenu(JFrame frame, String text) {
		JMenuBar bar = frame.getJMenuBar();
		// Only items directly in each top-level menu are searched; items inside a submenu are not
		// reached.
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
					onEDT(() -> {});
					return;
				}
		fail("no menu item " + text);
	}

	/** The message of the showing option pane titled title; OK closes it. */
	static Object answer(String title) {
		JDialog dialog = window(JDialog.class, d -> title.equals(d.getTitle()));
		// Takes the first option pane in the dialog.
		Object message = all(dialog.getContentPane(), JOptionPane.class, p -> true).get(0).getMessage();
		click(dialog, "OK");
		return message;
	}

	static void disposeAll() {
		onEDT(() -> {
			// Disposes every window in the JVM, including ones that other tests left open.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
