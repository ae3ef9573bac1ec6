/*
 * Runs whole TestGame sessions in console mode against the scripted FakeServer. It checks the
 * console text, the order of hook calls and the packets exchanged. Each fake.expect names the code
 * and body the client must send next, with the replies sent back; fake.write pushes a packet the
 * client did not ask for. After login (code 2), opening uses create room (3) and initial board
 * (8), entering uses enter room (6), and contests use the list (18) and join handshake (14, 15,
 * 16). A read of -1 at the end shows the client closed its socket.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.SettingFile.ROOMTYPE;
import client.SettingFile.STARTMODE;
import client.TestKit.Console;
import client.TestKit.FakeServer;
import client.TestKit.TestGame;
import client.TestKit.TestSetting;

/** Game sessions in console mode, against a scripted game server. */
@Timeout(60)
class GameTest {
	final Console console = new Console();

	@AfterEach
	void restore() {
		console.close();
	}

	/**
	 * Connects, lets the fake accept, starts the game thread and answers alice's login with 1 for
	 * success.
	 */
	TestGame game(FakeServer fake, STARTMODE mode, ROOMTYPE type) throws Throwable {
		TestGame game = new TestGame(fake.connect(), new TestSetting(mode, type), null, TestKit.roomSetting(), true);
		fake.accept();
		game.start();
		fake.expect(2, "alice,secret", "1");
		return game;
	}

	@Test
	void opensARoomAndPlaysItsRounds() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestGame game = game(fake, STARTMODE.OPEN, ROOMTYPE.GENERAL);
			fake.expect(3, "Gomoku,alice", "7");
			// Room 7 from the create reply comes back as the first field of the initial-board
			// request.
			fake.expect(8, "7,1,board", "1");
			console.await("Waiting for another player...");
			fake.write(21, "move");
			fake.write(22, "end");
			game.join(10000);
			// The server's packets reach the game in order, and the session ends with two
			// stopSearch calls and one closeGame.
			assertEquals(List.of("startSearch", "packet move", "packet end", "stopSearch", "stopSearch", "closeGame"), game.calls);
			assertEquals(-1, fake.in.read());
			assertEquals("Start Search...\nLogin...\nCreate Room...\nWaiting for another player...\nFINISH 2 GAMES\nfinish info\n", console.text());
		}
	}

	@Test
	void failedStepsEndInTheirWarning() throws Throwable {
		// Each row holds the login, create-room and initial-board replies, with null for a step
		// never reached, and the console tail expected.
		String[][] cases = {
			{ "0", null, null, "LOGIN ACCOUNT FAILED\nPossible Reason: Account or Password Error.\n" },
			{ "1", "0", null, "CREATE ROOM FAILED\n" },
			{ "1", "7", "0,Bad board", "SET ROOM INITIAL BOARD FAILED\nBad board\n" },
			{ "1", "7", "0", "SET ROOM INITIAL BOARD FAILED\nUnknown Error\n" },
		};
		for (String[] c : cases) {
			try (FakeServer fake = new FakeServer()) {
				TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.OPEN, ROOMTYPE.OPENING), null, TestKit.roomSetting(), true);
				fake.accept();
				console.bytes.reset();
				game.start();
				fake.expect(2, "alice,secret", c[0]);
				if (c[1] != null) fake.expect(3, "Gomoku,alice", c[1]);
				// In an OPENING room the board request carries 3 where a GENERAL room sent 1.
				if (c[2] != null) fake.expect(8, "7,3,board", c[2]);
				game.join(10000);
				assertTrue(console.text().endsWith("...\n" + c[3]), console.text());
				// Whichever step fails, the game is torn down exactly once.
				assertEquals(1, game.count("closeGame"));
				assertEquals(-1, fake.in.read());
				// a second warning tears nothing down again and shows nothing
				game.ErrorOccur(new Warning(Warning.Type.SERVER_RECV_ERROR, "again"));
				assertEquals(1, game.count("closeGame"));
				assertFalse(console.text().contains("again"));
			}
		}
		// the console contest list: the fetch's own warning is printed
		try (FakeServer fake = new FakeServer()) {
			console.bytes.reset();
			TestGame game = game(fake, STARTMODE.OPEN, ROOMTYPE.CONTEST);
			fake.expect(18, "Gomoku,alice,1");
			fake.socket.close();
			game.join(10000);
			// The two lines are the list fetch's warning followed by the game's own as it ends.
			assertEquals("Start Search...\nLogin...\nRECV FROM SERVER ERROR\nRECV FROM SERVER ERROR\n", console.text());
		}
	}

	@Test
	void closeShowsItsStepsAndSilencesWarnings() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), null, TestKit.roomSetting(), true);
			fake.accept();
			InfoDialog info = new InfoDialog(new JFrame(), false);
			// Closing with a dialog shows each step in it, and the first label names the web
			// server.
			game.close(info);
			assertEquals("Closing The WebServer...", TestKit.all(info.getContentPane(), JLabel.class, l -> true).get(0).getText());
			// Here closeGame runs before stopSearch, the reverse of a finished session's order.
			assertEquals(List.of("closeGame", "stopSearch"), game.calls);
			assertEquals(-1, fake.in.read());
			game.ErrorOccur(new Warning(Warning.Type.SERVER_RECV_ERROR, "RECV FROM SERVER ERROR"));
			assertEquals("", console.text());
			TestKit.disposeAll();
		}
	}

	@Test
	void entersTheChosenRoom() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.ENTER, ROOMTYPE.GENERAL), null, TestKit.roomSetting(), true);
			game.roomChoice = List.of("5", "Waiting", "bob", "1");
			fake.accept();
			game.start();
			fake.expect(2, "alice,secret", "1");
			// Room 5 is the first cell of the chosen row.
			fake.expect(6, "alice,5,1,param", "1");
			console.await("Enter Room...\nInitial...\n");
			// The chosen row reaches setEnterRoomInfo with isEnter true.
			assertTrue(game.calls.contains("roomInfo [5, Waiting, bob, 1] true"));
			game.close(null);
			game.join(10000);
			assertEquals("Start Search...\nLogin...\nEnter Room...\nInitial...\n", console.text());
		}
	}

	@Test
	void enterFailsOrIsCancelled() throws Throwable {
		// a refusal with its reason, and a bare one
		for (String[] c : new String[][] { { "0,Room is full", "Room is full\n" }, { "0", "\n" } }) {
			try (FakeServer fake = new FakeServer()) {
				TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.ENTER, ROOMTYPE.GENERAL), null, TestKit.roomSetting(), true);
				game.roomChoice = List.of("5", "Playing");
				fake.accept();
				console.bytes.reset();
				game.start();
				fake.expect(2, "alice,secret", "1");
				fake.expect(6, "alice,5,1,param", c[0]);
				game.join(10000);
				// A bare 0 prints an empty reason line.
				assertTrue(console.text().endsWith("Enter Room...\nENTER ROOM FAILED\n" + c[1]), console.text());
				assertEquals(1, game.count("closeGame"));
			}
		}
		try (FakeServer fake = new FakeServer()) {
			// roomChoice is left unset, and the game ends after login without passing on any room
			// info.
			TestGame game = game(fake, STARTMODE.ENTER, ROOMTYPE.GENERAL);
			game.join(10000);
			assertFalse(game.isAlive());
			assertFalse(game.calls.stream().anyMatch(c -> c.startsWith("roomInfo")));
		}
	}

	@Test
	void playsAContest() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			TestGame game = game(fake, STARTMODE.OPEN, ROOMTYPE.CONTEST);
			game.roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.YES;
			// none open yet: asked again after 2.5 s
			fake.expect(18, "Gomoku,alice,1", "0");
			fake.expect(18, "Gomoku,alice,1", "2", "Spring Cup", "Autumn Cup");
			// The two contest names follow the count 2 and are listed as 1 and 2.
			console.await("Room Index (1 - 2): ");
			console.keyboard.type("x");
			// Both x and 3 are rejected, so the prompt appears three times before 2 picks Autumn
			// Cup.
			console.keyboard.type("3");
			console.keyboard.type("2");
			fake.expect(14, "Autumn Cup,alice,1", "1");
			// ENTER, typed before the ready step starts, stops the auto-ready countdown and opens the contest settings
			console.keyboard.type("");
			fake.write(15, "9,Autumn Cup");
			console.await("*** Contest Setting ***");
			console.keyboard.type("1");
			// Typing 1 makes the client answer the 15 packet with 9,alice,1,1.
			fake.expect(15, "9,alice,1,1");
			// A 16 packet that starts with 0 sends the client back to the join request (14).
			fake.write(16, "0,Opponent is reconnecting");
			// the handshake again; auto-ready is off now, so the settings open at once
			fake.expect(14, "Autumn Cup,alice,1", "1");
			fake.write(15, "9,Autumn Cup");
			console.await("Opponent is reconnecting\n");
			console.keyboard.type("1");
			fake.expect(15, "9,alice,1,1");
			// a bare "0": the handshake repeats with no message
			fake.write(16, "0");
			fake.expect(14, "Autumn Cup,alice,1", "1");
			fake.write(15, "9,Autumn Cup");
			console.keyboard.type("1");
			fake.expect(15, "9,alice,1,1");
			// the connection drops: the client connects again and starts over
			fake.socket.close();
			// The client reconnects by itself; the fake accepts it and the join starts over.
			fake.accept();
			fake.expect(14, "Autumn Cup,alice,1", "1");
			fake.write(15, "9,Autumn Cup");
			console.await("[Detect Disconnection] Reconnecting...(1)");
			console.keyboard.type("1");
			fake.expect(15, "9,alice,1,1");
			fake.write(16, "1");
			console.await("Start Game...");
			fake.write(22, "end");
			console.await("Waiting for next round...");
			fake.write(16, "1");
			fake.expect(14, "Autumn Cup,alice,1", "1");
			fake.write(19, "0");
			game.join(10000);
			String out = console.text();
			assertTrue(out.contains("|   1   |  Spring Cup  |\n|   2   |  Autumn Cup  |\n"), out);
			// split with limit -1 keeps a trailing empty piece, so the piece count minus one
			// counts the prompts: 3.
			assertEquals(3, out.split("Room Index \\(1 - 2\\): ", -1).length - 1);
			// Auto-ready counts down from 5 seconds until ENTER takes over.
			assertTrue(out.contains("Start Game After 5 second(s)\nStart Game After 4 second(s)"), out);
			assertTrue(out.endsWith("Contest Finish\n"), out);
			assertEquals(Room_SettingFile.ContestAutoReady.NO, game.roomSetting.contestAutoReady);
			// The search starts once for the whole contest, not once per round.
			assertEquals(1, game.count("startSearch"));
			// The contest's 9,Autumn Cup reaches setEnterRoomInfo with isEnter false.
			assertTrue(game.calls.contains("roomInfo [9, Autumn Cup] false"));
		}
	}

	@Test
	void countsDownBetweenGames() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Room_SettingFile roomSetting = TestKit.roomSetting();
			roomSetting.repeatGameDelay = 2;
			TestGame game = new TestGame(fake.connect(), new TestSetting(STARTMODE.OPEN, ROOMTYPE.GENERAL), null, roomSetting, true);
			// Rounds set to 1 gives the (1/2) on each line below.
			game.Rounds = 1;
			long start = System.currentTimeMillis();
			game.showCountDownDialog();
			game.waitTimer();
			// Two one-second steps, 2 to 1 and 1 to 0, with 100 ms of slack for timing.
			assertTrue(System.currentTimeMillis() - start >= 1900);
			assertEquals("\n\nStart Next Game, After 2 seconds. (1/2)\nStart Next Game, After 1 seconds. (1/2)\n"
					+ "Start Next Game, After 0 seconds. (1/2)\n\n\n", console.text());
		}
	}
}
