/*
 * Stand-in for the game server that client.LocalServer starts (LocalServer/CGLServer.jar). It is
 * not the real server: it answers only the actions that the client package sends when it logs in,
 * opens a room, lists the rooms and enters one, in the frame format of client.Server.
 */
package localserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: java -jar CGLServer.jar PORT. Listens on 127.0.0.1 and serves each connection on its own
 * thread. A connection's rooms go when it closes.
 */
public class CGLServer {
    static class GameRoom {
        int id;
        String state = "Waiting";
        String host;
        int round;
        Socket owner;
    }

    private static final List<GameRoom> rooms = new ArrayList<>();
    private static int nextRoomID = 1;

    public static void main(String[] args) throws IOException {
        try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Listening on port " + args[0]);
            while (true) {
                Socket socket = listener.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        String account = "";
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = Integer.reverseBytes(in.readInt());
                short action = Short.reverseBytes(in.readShort());
                byte[] payload = new byte[length - 2];
                in.readFully(payload);
                String[] data = new String(payload, StandardCharsets.UTF_16LE).split(",", -1);
                synchronized (rooms) {
                    switch (action) {
                        case 2:
                            account = data[0];
                            send(out, action, data.length > 1 && !data[0].isEmpty() && !data[1].isEmpty() ? "1" : "0");
                            break;
                        case 3:
                            GameRoom created = new GameRoom();
                            created.id = nextRoomID++;
                            created.host = account;
                            created.owner = s;
                            rooms.add(created);
                            send(out, action, String.valueOf(created.id));
                            break;
                        case 8:
                            GameRoom own = find(data[0]);
                            if (own != null && own.owner == s) {
                                own.round = Integer.parseInt(data[1]);
                                send(out, action, "1");
                            }
                            else {
                                send(out, action, "0,No such room");
                            }
                            break;
                        case 5:
                            send(out, action, String.valueOf(rooms.size()));
                            for (GameRoom r : rooms) {
                                send(out, action, String.format("%d,%s,%s,%d", r.id, r.state, r.host, r.round));
                            }
                            break;
                        case 6:
                            GameRoom entered = find(data[1]);
                            if (entered == null) {
                                send(out, action, "0,No such room");
                            }
                            else if (entered.state.equals("Playing")) {
                                send(out, action, "0,Room is full");
                            }
                            else {
                                entered.state = "Playing";
                                send(out, action, "1");
                            }
                            break;
                        default:
                            System.out.printf("Action %d: %s%n", action, String.join(",", data));
                            break;
                    }
                }
            }
        }
        catch (IOException e) {
            synchronized (rooms) {
                rooms.removeIf(r -> r.owner == socket);
            }
        }
    }

    private static GameRoom find(String id) {
        for (GameRoom r : rooms) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static void send(DataOutputStream out, short action, String data) throws IOException {
        byte[] payload = data.getBytes(StandardCharsets.UTF_16LE);
        out.write(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length + 2).putShort(action).array());
        out.write(payload);
        out.flush();
    }
}
