/*
 * Pairs a short action code with a string payload; toString turns the code into a readable name.
 */
package client;

/**
 * 
 * 傳輸資料由: (動作，詳細資料)
 * 動作表在 Action.java
 * 
 */
public class Packet
{
	private short action;
	private String data;

	public Packet(short action, String data) {
		this.action = action;
		this.data = data;
	}
	/**
	 * The no-argument form leaves action at 0 and data empty rather than null.
	 */
	public Packet() { data = ""; }
	
	public void setAction(short action) { this.action = action; }
	public void setData(String data) { this.data = data; }
	public short getAction() { return action; }
	public String getData() { return data; }
	public void setAll(short action, String data) {
		this.action = action;
		this.data = data;
	}
	
////////////////////////////////////////////////////////////////////////////////////
	static String[] Game_ActionName;
	public String toString() {
		// Codes up to 20 index Action.Room_ActionName directly, and larger codes are shifted down
		// by 20 into Game_ActionName. For example, action 23 reads Game_ActionName[3].
		if (action <= 20)
			return String.format("Action: %s, Data: %s", Action.Room_ActionName[action], data);
		else
			return String.format("Action: %s, Data: %s", Game_ActionName[action - 20], data);
	}
	////////////////////////////////////////////////////////////////////////////////////
}
