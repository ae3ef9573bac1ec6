/*
 * Defines the short codes for each client action, and a table of their names for logging and
 * display.
 */
package client;

public class Action
{
    public static final int ActionLength = 2;
    public static final short DistributePort = 1;
    public static final short Login = 2;
    public static final short CreateRoom = 3;
    public static final short GetRoomCount = 4;
    public static final short GetRoomList = 5;
    public static final short EnterRoom = 6;
    public static final short CheckVersion = 7;
    public static final short SetBoard = 8;
    public static final short GetComputerGameProperty = 10;
    public static final short EnterContest = 14;
    public static final short RoomInfo = 15;
    public static final short PlayerReady = 16;
    public static final short GetContestCount = 17;
    public static final short GetContestList = 18;
    public static final short ReplayContest = 19;

    /**
     * The index equals the action code. For example, Room_ActionName[SetBoard] is
     * Room_ActionName[8], which is "SetBoard". Codes with no constant (0, 9, 11 to 13 and 20) map
     * to an empty string.
     */
    public static final String[] Room_ActionName =
    {
        "",
        "DistributePort", "Login", "CreateRoom", "GetRoomCount", "GetRoomList", "EnterRoom", "CheckVersion", "SetBoard", "", "GetComputerGameProperty",
        "", "", "", "EnterContest", "RoomInfo", "PlayerReady", "GetContestCount", "GetContestList", "ReplayContest", ""
    };
}
