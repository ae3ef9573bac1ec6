/*
 * Starts the game server process through LocalServer and checks it with a Server login, then runs
 * ExampleClient twice, once opening a room and once entering it from the room list. Both tests
 * wait on port 4502 at the end, since the server process holds it while it runs.
 */
package client;

import static client.TestKit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import example.ExampleClient;
import example.ExampleRoom;

/** The stand-in game server as LocalServer starts it, and the example on top of it. */
@Timeout(60)
class LocalServerTest {

	@Test
	void startsTheGameServerJar() throws Throwable {
		LocalServer local = new LocalServer();
		assertTrue(local.startLocalServer());
		// The port counts as taken once the child process is listening.
		waitFor(() -> !SocketConnect.available(4502), "port 4502");
		assertTrue(local.isAlive());
		String jar = new File(ProgramPath.getProgramPath(), "LocalServer/CGLServer.jar").getPath();
		// The child's command line must end with the jar under the program folder and the port.
		assertTrue(ProcessHandle.current().children().anyMatch(p -> p.info().commandLine().orElse("").endsWith("-jar " + jar + " 4502")));

		Server server = new Server("127.0.0.1", 4502);
		// An action 2 packet with "alice,secret" gets "1" back; the same Packet object receives
		// the reply.
		Packet p = new Packet((short) 2, "alice,secret");
		server.send(p);
		server.recv(p);
		assertEquals("1", p.getData());
		server.close();

		// A second LocalServer does not start while the first one runs.
		assertFalse(new LocalServer().startLocalServer());
		local.closeLocalServer();
		assertFalse(local.isAlive());
		waitFor(() -> SocketConnect.available(4502), "port 4502 free");
	}

	@Test
	void exampleOpensARoomAndASecondStartEntersIt() throws Throwable {
		try {
			ExampleClient.main(new String[0]);
			TestKit.window(ExampleRoom.class, r -> r.getTitle().equals("Waiting for another player..."));
			// A second start with "guest" and ENTER shows the room list with the host's room.
			ExampleClient.main(new String[] { "guest", "ENTER" });
			RoomList list = TestKit.window(RoomList.class, d -> true);
			JTable table = TestKit.all(list.getContentPane(), JTable.class, t -> true).get(0);
			waitFor(() -> table.getRowCount() == 1, "room 1");
			assertEquals(List.of("1", "Waiting", "host", "1"), ListsTest.row(table, 0));
			TestKit.onEDT(() -> table.setRowSelectionInterval(0, 0));
			TestKit.click(list, "OK");
			TestKit.window(ExampleRoom.class, r -> r.getTitle().equals("Initial..."));
		} finally {
			// Stops every open room on the event thread, disposes the windows and kills child
			// processes, so that port 4502 is free for later tests.
			TestKit.onEDT(() -> {
				for (java.awt.Frame f : java.awt.Frame.getFrames())
					if (f instanceof Room) ((Room) f).stopGame();
			});
			TestKit.disposeAll();
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			waitFor(() -> SocketConnect.available(4502), "port 4502 free");
		}
	}
}
