/*
 * Asks the server for the contests of the configured game type and account for one player kind,
 * and returns one string per contest.
 */
package client;

import java.util.ArrayList;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class GetContestList {
	private Server server;
	private SettingFile settingFile;
	private int playerKind;
	
	public GetContestList(Server _server, SettingFile _setting, int _playerKind) {
		this.server = _server;
		this.settingFile = _setting;
		this.playerKind = _playerKind;
	}
	public ArrayList<String> get() throws Warning {
		Packet p = new Packet();
		ArrayList<String> rooms = new ArrayList<>();
		try {
			//set send data & send
			p.setAll(Action.GetContestList, String.format("%s,%s,%s", settingFile.gametype, settingFile.account, this.playerKind));
			server.send(p);
			//recv data
			server.recv(p);
			// The first reply holds the contest count, and exactly that many replies follow, each
			// read into the same packet; a count that is not a number throws
			// NumberFormatException, which the catch below does not take.
			int contest_num = Integer.parseInt(p.getData());
			for(int i = 0;i < contest_num;i++) {
				server.recv(p);
				rooms.add(p.getData());
			}
			return rooms; 
		}
		catch (Warning w) {
			Message.printError("ERROR: Get ContestList ERROR");
			Message.printError(ExceptionUtils.getStackTrace(w));
			throw w;
		}
	}
}
