/*
 * Tests the board web server by connecting Java-WebSocket clients to it in place of the board
 * page, with console output captured and a scripted game server where a game is needed. Board
 * fixes the start mode to OPEN and the game name to Gomoku, and records each call of its
 * close-error listener in calls. Page queues every text it receives for next to take.
 * start_and_wait_Connect blocks until the page sends initial_board_finish, so each test runs it on
 * its own thread. The test then learns the port from the console or from the distribution server
 * on port 2222.
 */
package client;

import static client.TestKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Desktop;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.Room_SettingFile.BoardOpenType;
import client.SettingFile.ROOMTYPE;
import client.SettingFile.STARTMODE;
import client.TestKit.Console;
import client.TestKit.FakeServer;
import client.TestKit.TestGame;
import client.TestKit.TestSetting;

/** The board web server, with a WebSocket client in the place of the board page. */
@Timeout(60)
class BoardWebSocketServerTest {
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	final Console console = new Console();

	@AfterEach
	void restore() {
		console.close();
		// aPageThatDropsClosesThePlayingGame sets this static flag; it is reset so later tests do
		// not inherit it.
		Message.enable_play = false;
		TestKit.disposeAll();
	}

	class Board extends BoardWebSocketServer {
		Board(BoardOpenType type, Game game, boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
			super(type, STARTMODE.OPEN, null, game, "Gomoku", isCLI, isPlay, needCloseWeb);
		}

		protected String getHtmlFileName() { return "board.html"; }
		protected void boardCloseErrorListener() { calls.add("boardCloseErrorListener"); }
	}

	static class Page extends WebSocketClient {
		final BlockingQueue<String> got = new LinkedBlockingQueue<>();

		Page(int port) throws InterruptedException {
			super(URI.create("ws://127.0.0.1:" + port));
			connectBlocking(10, TimeUnit.SECONDS);
		}

		public void onOpen(ServerHandshake handshake) {}
		public void onMessage(String message) { got.add(message); }
		public void onClose(int code, String reason, boolean remote) {}
		public void onError(Exception e) {}

		String next() throws InterruptedException {
			// poll gives null after 10 seconds with nothing queued, so a missing message fails the
			// assertion instead of hanging the test.
			return got.poll(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void remoteBoardTalksToItsPage() throws Throwable {
		Board board = new Board(BoardOpenType.REMOTE, null, true, false, true);
		Thread waiting = new Thread(board::start_and_wait_Connect);
		waiting.start();
		console.await("Waiting for board connection at (Port ");
		console.await("(Port " + board.getPort() + ")\n");
		Page page = new Page(board.getPort());
		// The first message a newly connected page gets is the game name.
		assertEquals("Gomoku", page.next());
		page.send("initial_board_finish");
		waiting.join(5000);
		assertFalse(waiting.isAlive());

		page.send("a");
		page.send("b");
		assertEquals("a", board.recv());
		assertEquals("b", board.recv(1000));
		// Both queued messages are taken, so a 100 ms wait finds nothing and ends in a
		// WEBSERVER_RECV_TIMEOUT warning.
		assertEquals(Warning.Type.WEBSERVER_RECV_TIMEOUT, assertThrows(Warning.class, () -> board.recv(100)).getType());
		// messages that arrive while recv takes others off the queue are all read, in order
		new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				page.send("m" + i);
				LockSupport.parkNanos(20000);
			}
		}).start();
		for (int i = 0; i < 20000; i++)
			assertEquals("m" + i, board.recv(i % 2 * 5000));
		board.send("x");
		assertEquals("x", page.next());
		page.closeBlocking();
		// A close from the page's side calls the error listener.
		waitFor(() -> calls.contains("boardCloseErrorListener"), "the error listener");

		Page second = new Page(board.getPort());
		assertEquals("Gomoku", second.next());
		board.stopWebServer();
		assertEquals("exit", second.next());
		// stopWebServer sends exit to the second page without calling the listener, which ran
		// once, for the first page's close.
		assertEquals(List.of("boardCloseErrorListener"), calls);
	}

	@Test
	void aPageThatDropsClosesThePlayingGame() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), null, TestKit.roomSetting(), true);
			Message.enable_play = true;
			Board board = new Board(BoardOpenType.REMOTE, game, true, true, false);
			game.board = board;
			new Thread(board::start_and_wait_Connect).start();
			console.await("$$$>");
			// In play mode the console prints the port after a $$$> prompt.
			console.await("$$$>" + board.getPort() + "\n");
			// Two pages connect, but only one is closed from the client side.
			Page page = new Page(board.getPort()), other = new Page(board.getPort());
			page.closeBlocking();
			waitFor(() -> game.isClosing, "game.close");
			// game.close stops the board: the other page is closed and the port is free again
			waitFor(() -> other.isClosed() && SocketConnect.available(board.getPort()), "the board to stop");
		}
	}

	@Test
	void browserBoardIsToldItsPortByTheDistributionServer() throws Throwable {
		Board board = new Board(BoardOpenType.BROWSER, null, true, false, false);
		Thread waiting = new Thread(board::start_and_wait_Connect);
		waiting.start();
		waitFor(() -> !SocketConnect.available(2222), "port 2222");
		Page distribution = new Page(2222);
		// The distribution server's first message to a client is "port " followed by the board's
		// own port.
		assertEquals("port " + board.getPort(), distribution.next());
		Page page = new Page(board.getPort());
		assertEquals("Gomoku", page.next());
		page.send("initial_board_finish");
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		// Once the page has finished its setup, port 2222 is free again.
		waitFor(() -> SocketConnect.available(2222), "the distribution server to stop");
		board.stopWebServer();
	}

	@Test
	void takenDistributionPortOrNoBrowser() throws Throwable {
		try (ServerSocket taken = new ServerSocket(2222)) {
			new Board(BoardOpenType.BROWSER, null, true, false, false).start_and_wait_Connect();
			// With 2222 held by the test, a console board prints this error from
			// start_and_wait_Connect.
			console.await("ERROR: Port is used.\n");
			new Board(BoardOpenType.BROWSER, null, false, false, false);
			// A GUI board reports the clash in a dialog titled Port ERROR while it is still being
			// constructed.
			assertEquals("Port 2222 is already being used.", TestKit.answer("Port ERROR"));
		}
		// Runs only where no browser can be opened: the board then gives up, both servers stop and
		// start_and_wait_Connect returns.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Board board = new Board(BoardOpenType.BROWSER, null, false, false, false);
			Thread waiting = new Thread(board::start_and_wait_Connect);
			waiting.start();
			// The board.getPort() != 0 check keeps the wait from passing on a port of 0.
			waitFor(() -> board.getPort() != 0 && SocketConnect.available(board.getPort()) && SocketConnect.available(2222), "both servers to stop");
			waiting.join(5000);
			assertFalse(waiting.isAlive());
		}
	}
}
