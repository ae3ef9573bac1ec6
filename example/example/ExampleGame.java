/*
 * Plugs a minimal game into the framework's Game base: it passes no search engine and no board to
 * the base constructor, and leaves the search, board and close hooks empty. Packets from the
 * server, and the room it enters, are shown as text in the room's connect info. The room to join
 * is picked in a modal room-list dialog that accepts only rooms whose state column reads Waiting.
 * The room it opens is described by game type and account.
 */
package example;

import java.util.ArrayList;
import java.util.List;

import client.Contest;
import client.Game;
import client.GetRoomList;
import client.Packet;
import client.Pair;
import client.Room;
import client.RoomList;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

/**
 * A game with no search engine and no board page: it shows what the server sends.
 */
public class ExampleGame extends Game {
	public ExampleGame(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting) {
		super(server, setting, room, roomSetting, false, false, null);
	}

	@Override
	protected void analysisAction(Packet p) {
		room.setConnectInfo(p.toString());
	}

	@Override
	protected void startSearch() {}

	@Override
	protected void stopSearch() {}

	@Override
	protected void startBoard(boolean b, boolean auto) {}

	@Override
	protected void closeGame() {}

	@Override
	protected String getSearchInfo() {
		return "The example has no search engine.";
	}

	@Override
	protected String genOpenRoomInfo() {
		// Joins two settings with a comma, e.g. game type Example and account host give
		// "Example,host".
		return String.format("%s,%s", Setting.gametype, Setting.account);
	}

	@Override
	protected int getPlayerKind() {
		// OPEN maps to 0; ENTER, or any other mode, maps to 1.
		return Setting.startMode == SettingFile.STARTMODE.OPEN ? 0 : 1;
	}

	@Override
	protected String getInitBoard() {
		return "";
	}

	@Override
	protected String getEnterRoomParameter() {
		return "";
	}

	@Override
	protected void setEnterRoomInfo(List<String> roomInfo, boolean isEnter) {
		room.setConnectInfo("Room: " + String.join(",", roomInfo));
	}

	@Override
	protected String[] getActionName() {
		return new String[0];
	}

	@Override
	protected List<String> chooseRoomList(boolean isGUI, boolean isPlay, Integer roomID) {
		RoomList roomList = new RoomList(room, Setting.gametype, new GetRoomList(server) {
			public String[] getColumnNames() {
				return new String[] { "Room ID", "Room State", "Host", "Round" };
			}

			public String[] changeShowType(String[] values) {
				return values;
			}

			public Pair<Boolean, String> checkLegel(List<String> lines) {
				// lines.get(1) is the Room State column, the second of the four named above, so
				// only a Waiting room passes.
				return lines.get(1).equals("Waiting") ? Pair.makePair(true, "") : Pair.makePair(false, "The room is not waiting for a player.");
			}

			public ArrayList<String> chooseMainData(ArrayList<String> lines) {
				return lines;
			}
		});
		roomList.setModal(true);
		return roomList.getChooseRowInfo();
	}

	@Override
	protected Contest getContestDialog(Room room, Room_SettingFile roomSetting) {
		return new Contest(room, roomSetting) {
			protected void enableComponent(boolean b) {}
		};
	}

	@Override
	protected String getFinishInfo() {
		return "";
	}

	@Override
	protected String getSearchInteractiveLog() {
		return "";
	}
}
