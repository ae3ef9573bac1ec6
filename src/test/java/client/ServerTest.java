/*
 * Checks Server's framing over a socket to a FakeServer: the exact bytes of a sent packet, string
 * sends, receives with and without a timeout, a frame cut short, reconnect and a refused connect,
 * plus the action names Packet.toString uses.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import client.TestKit.FakeServer;

@Timeout(60)
class ServerTest {

	@Test
	void sendsAndReceivesFrames() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Server server = fake.connect();
			fake.accept();
			server.send(new Packet((short) 2, "ab"));
			byte[] sent = new byte[10];
			fake.in.readFully(sent);
			// The whole frame is compared byte by byte, so any change to the wire layout fails
			// here.
			assertArrayEquals(new byte[] { 6, 0, 0, 0, 2, 0, 'a', 0, 'b', 0 }, sent);
			// A plain string send goes out as action 7.
			server.send("hi");
			fake.expect(7, "hi");
			// a send that fails at once leaves the lock free for the other threads
			assertThrows(NullPointerException.class, () -> server.send((String) null));
			// If the failed send had kept the lock, this send would block and the expect below
			// would time out.
			Thread other = new Thread(() -> {
				try { server.send("next"); } catch (Warning w) {}
			});
			other.start();
			fake.expect(7, "next");

			// Three frames are queued before any read, and the three receive forms read them back
			// in order.
			fake.write(3, "room 5");
			fake.write(8, "");
			fake.write(15, "1,x");
			Packet p = new Packet();
			server.recv(p);
			assertEquals(3, p.getAction());
			assertEquals("room 5", p.getData());
			Packet q = server.recv();
			assertEquals(8, q.getAction());
			assertEquals("", q.getData());
			server.recv(p, 1000);
			assertEquals("1,x", p.getData());
			server.close();
		}
	}

	@Test
	void timeoutsAndBrokenFrames() throws Throwable {
		try (FakeServer fake = new FakeServer()) {
			Server server = fake.connect();
			fake.accept();
			// With no data for 100 ms the receive throws SERVER_RECV_TIMEOUT.
			Warning timeout = assertThrows(Warning.class, () -> server.recv(new Packet(), 100));
			assertEquals(Warning.Type.SERVER_RECV_TIMEOUT, timeout.getType());
			// the old timeout (none) is back: a frame that comes late is still read
			new Thread(() -> {
				TestKit.sleep(300);
				try { fake.write(2, "1"); } catch (Exception e) {}
			}).start();
			assertEquals("1", server.recv().getData());

			// a frame cut short: it says 10 bytes and brings 3
			fake.out.write(new byte[] { 10, 0, 0, 0, 2, 0, 'a' });
			// Shutting down output ends the stream, so the read reaches its end in the middle of
			// the frame.
			fake.socket.shutdownOutput();
			assertEquals(Warning.Type.SERVER_RECV_ERROR, assertThrows(Warning.class, () -> server.recv(new Packet())).getType());

			// reconnect opens a new socket to the same address
			server.reconnect();
			fake.accept();
			server.send("again");
			fake.expect(7, "again");
		}
		int free;
		// A port is bound and released at once, so nothing listens on it and the connect is
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		assertEquals(Warning.Type.SERVER_CONNECT_ERROR, assertThrows(Warning.class, () -> new Server("127.0.0.1", free)).getType());
	}

	@Test
	void packetNamesItsAction() {
		assertEquals("Action: Login, Data: a,b", new Packet((short) 2, "a,b").toString());
		assertEquals("Action: ReplayContest, Data: 0", new Packet((short) 19, "0").toString());
		// Action 22 takes its name from Game_ActionName, here the entry "Undo"; the field is
		// static, so the change outlasts this test.
		Packet.Game_ActionName = new String[] { "", "Move", "Undo" };
		assertEquals("Action: Undo, Data: x", new Packet((short) 22, "x").toString());
	}
}
