/*
 * Fetches the room list for a game type and player name from the server, passing TIMEOUT to each
 * receive; subclasses define columns, display form, line checks and which lines are main data.
 */
package client;

import java.util.ArrayList;
import java.util.List;

public abstract class GetRoomList {
	private Server server;

	
	private final int TIMEOUT = 1500;
	
	public GetRoomList (Server server) {
		this.server = server;	
	}
	
	
	public ArrayList<String> get(String gametype, String playerName) throws Warning {
		ArrayList<String> rooms = new ArrayList<>();
		try {
			Packet p_send = new Packet();
			Packet p_recv = new Packet();
			
			// set data
			p_send.setAll(Action.GetRoomList, String.format("%s,%s", gametype, playerName));
			// send data
			SendData(p_send);
			// recv room count
			RecvData(p_recv);
			int num = Integer.parseInt(p_recv.getData());
			for(int i = 0;i < num;i++) {
				// recv one room
				RecvData(p_recv);
				rooms.add(p_recv.getData());
			}
		} catch(Warning w) {
			// A receive timeout on any reply returns null instead of a partial list, so callers
			// must handle null; every other warning is logged and rethrown.
			switch(w.getType()) {
				case SERVER_RECV_TIMEOUT:
					return null;
				default:
					System.err.println("#ERROR: RECV DATA ERROR");
					throw w;
			}
		}
		return rooms;
	}
	
	private void SendData(Packet packet) throws Warning {
		server.send(packet);
	}
	
	private void RecvData(Packet packet) throws Warning {
		server.recv(packet, this.TIMEOUT);
	}
	
	public abstract String[] getColumnNames();
	public abstract String[] changeShowType(String[] values);
	public abstract Pair<Boolean, String> checkLegel(List<String> lines);
	public abstract ArrayList<String> chooseMainData(ArrayList<String> lines);
}
