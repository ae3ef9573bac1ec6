/*
 * Drives one client session on its own thread: it starts the search (outside contest mode) and the
 * optional board, logs in, then creates or enters a room, or lets the player pick a contest and
 * joins it through contest_flow. It then hands every received packet to the subclass's
 * analysisAction until isFinishRounds is true, repeats that per round in contest mode, and finally
 * stops the search, board, socket and game in that order. Any Warning ends in ErrorOccur, which
 * tears down once, while close() sets isClosing so reconnect loops and final dialogs stand down.
 * Countdowns share CountDownTimer and CountDownRunning, and waitTimer blocks on that timer until
 * showCountDownDialog's task ends.
 */
package client;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Subclasses supply every game-specific step through the abstract hooks at the end, and this class
 * only fixes the order of those calls and the server exchanges around them. Because it extends
 * Thread, a caller starts a session with start(), which runs run() off the caller's thread.
 */
public abstract class Game extends Thread {
    protected Server server;
    protected SettingFile Setting;
    protected Room_SettingFile roomSetting;
    protected Room room;
    protected boolean isCLI;
    protected boolean isPlay;
    /**
     * Room ID handed unchanged to chooseRoomList when entering a room; it may be null.
     */
    private Integer specific_roomID;
    /**
     * Read only by ErrorOccur here: when true, the error dialog is skipped.
     */
    protected boolean isFinishAGame;

    /**
     * Ends the inner receive loop in run(); this class itself only resets it to false, before each
     * further contest round.
     */
    protected boolean isFinishRounds = false;
    /**
     * Set by close(); it stops the reconnect loops in the GUI next-round wait and in contest_flow,
     * and suppresses the finish and error messages.
     */
    protected boolean isClosing = false;
    /**
     * Atomic so that ErrorOccur's teardown runs at most once even if several threads report a
     * Warning.
     */
    protected AtomicBoolean isErrorOccur = new AtomicBoolean(false);
    /**
     * Server-assigned ID of the room created or entered in run(); it is also sent in the SetBoard
     * request.
     */
    private int RoomID;

    /**
     * Stays null when the room setting closes the board, and every stop call checks for null
     * first.
     */
    protected BoardWebSocketServer board = null;
    protected int Rounds = 0;
    protected ProcessRecord processRecord;
    /**
     * Seconds shown by showCountDownDialog before the next game.
     */
    private int countDown;
    /**
     * Shared by showCountDownDialog, waitTimer and autoReadyCountDown: each countdown replaces it
     * with a new Timer, and its monitor is what waitTimer waits on.
     */
    private Timer CountDownTimer = null;
    /**
     * True from scheduling a countdown until its task ends it; waitTimer only blocks while it is
     * set, and contest_flow cancels the timer if it is still set.
     */
    private boolean CountDownRunning;
    private Contest contest = null;
    private final int CONTEST_COUNT_DOWN = 5;//秒
    /**
     * Keeps run()'s outer loop going for further contest rounds; general and opening rooms clear
     * it on the first pass, and contest_flow clears it when the server replays "0".
     */
    private boolean contest_play = true;
    private final int CONTEST_AUTOREADY_COUNT_DOWN = 10;//秒
    private final int CONTEST_DISCONNECT_RETRY_DELAY = 10000;//毫秒
    /**
     * Ready choice in CLI contest mode: 0 undecided, 1 ENTER pressed or auto-ready off, 2
     * countdown expired.
     */
    Integer notify_flag = 0;
    
    /**
     * Only stores the settings; nothing connects until the thread runs.
     */
    public Game(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting
            , boolean isCLI, boolean isPlay, Integer roomID) {
        this.Setting = setting;
        this.room = room;
        this.roomSetting = roomSetting;
        // With no room setting this falls back to the 5-second contest delay.
        countDown = roomSetting != null ? roomSetting.repeatGameDelay : CONTEST_COUNT_DOWN;
        this.server = server;
        this.isCLI = isCLI;
        this.isPlay = isPlay;
        this.specific_roomID = roomID;
        // Packet.Game_ActionName is static, so each Packet uses the names of the game constructed
        // last. getActionName runs here before any subclass constructor body, so it must not
        // depend on fields set there.
        Packet.Game_ActionName = getActionName();
    }

    /**
     * One full session: setup, login, room or contest entry, the receive loop, then teardown.
     * Every Warning from these steps lands in ErrorOccur; other exceptions, such as a
     * NumberFormatException on a non-numeric reply, are not caught here.
     */
    public void run() {
        try {
            if (!isCLI) {
                room.changeTitle("Start Search...");
            }
            else {
                Message.printCLI("Start Search...");
            }
            // Contest mode starts the search later, inside contest_flow, once the player has
            // confirmed ready.
            if (Setting.roomType == SettingFile.ROOMTYPE.GENERAL
                    || Setting.roomType == SettingFile.ROOMTYPE.OPENING) {
                startSearch();
            }

            // The board starts before login; with CLOSE it is left null so the later stop calls
            // are skipped.
            if (roomSetting.boardOpenType != Room_SettingFile.BoardOpenType.CLOSE) {
                if (!isCLI) {
                    room.changeTitle("Start Board...");
                }
                startBoard(false, false);
            }
            else {
                board = null;
            }

            if (!isCLI) {
                // Raising the window and toggling always-on-top on and then off brings it in front
                // of other windows without leaving it pinned there.
                room.toFront();
                room.setAlwaysOnTop(true);
            }

            if (!isCLI) {
                room.setAlwaysOnTop(false);
            }

            // These two packets are reused for every request and reply in run(); each setAll or
            // RecvData overwrites the previous content.
            Packet p_send = new Packet();
            Packet p_recv = new Packet();

            if (!isCLI) {
                room.changeTitle("Login...");
            }
            else {
                Message.printCLI("Login...");
            }
            // The server must reply exactly "1" to the "account,password" login; anything else is
            // a failure.
            p_send.setAll(Action.Login, String.format("%s,%s", Setting.account, Setting.password));
            SendData(p_send);
            RecvData(p_recv);
            if (!p_recv.getData().equals("1")) {
                Message.printError("#ERROR LOGIN ACCOUNT");
                // the login packet carries the password, so only the account is logged
                Message.printError("#<< %s", Setting.account);
                Message.printError("#>> %s", p_recv.toString());
                throw new Warning(Warning.Type.LOGIN_ERROR, String.format("LOGIN ACCOUNT FAILED%s%s",
                        System.lineSeparator(), "Possible Reason: Account or Password Error."));
            }
            String contestName = null;
            if (Setting.roomType == SettingFile.ROOMTYPE.GENERAL
                    || Setting.roomType == SettingFile.ROOMTYPE.OPENING) {
                switch (Setting.startMode) {
                    case OPEN:
                        if (!isCLI) {
                            room.changeTitle("Create Room...");
                        }
                        else {
                            Message.printCLI("Create Room...");
                        }
                        // The CreateRoom reply is the new room ID, so "57" makes RoomID 57, while
                        // 0 or below means failure.
                        p_send.setAll(Action.CreateRoom, genOpenRoomInfo());
                        SendData(p_send);
                        RecvData(p_recv);
                        if (Integer.parseInt(p_recv.getData()) <= 0) {
                            Message.printError("#ERROR CREATE ROOM");
                            Message.printError("#<< %s", p_send.toString());
                            Message.printError("#>> %s", p_recv.toString());
                            throw new Warning(Warning.Type.LOGIN_ERROR, "CREATE ROOM FAILED");
                        }
                        RoomID = Integer.parseInt(p_recv.getData());
                        Message.printPlay(String.valueOf(RoomID));
                        // SetBoard sends "roomID,time,board", with timePerOpening as time for
                        // opening rooms and 1 otherwise. The reply's first field must be "1"; a
                        // second field, as in "0,Bad board", becomes the reason shown to the user.
                        p_send.setAll(Action.SetBoard, String.format("%d,%d,%s", this.RoomID
                                , Setting.roomType == SettingFile.ROOMTYPE.OPENING ? Setting.timePerOpening : 1
                                , getInitBoard()));
                        SendData(p_send);
                        RecvData(p_recv);
                        if (!p_recv.getData().split(",")[0].equals("1")) {
                            Message.printError("#ERROR SET INITIAL BOARD");
                            Message.printError("#<< %s", p_send.toString());
                            Message.printError("#>> %s", p_recv.toString());
                            if (p_recv.getData().split(",").length > 1)
                                throw new Warning(Warning.Type.ENTER_ROOM_ERROR
                                        , String.format("SET ROOM INITIAL BOARD FAILED%s%s"
                                                , System.getProperty("line.separator")
                                                , p_recv.getData().split(",")[1]));
                            throw new Warning(Warning.Type.ENTER_ROOM_ERROR
                                    , String.format("SET ROOM INITIAL BOARD FAILED%sUnknown Error"
                                            , System.getProperty("line.separator")));
                        }
                        if (!isCLI) {
                            room.changeTitle("Waiting for another player...");
                        }
                        else {
                            Message.printCLI("Waiting for another player...");
                        }
                        break;
                    case ENTER:
                        if (!isCLI) {
                            room.changeTitle("Enter Room...");
                        }
                        else {
                            Message.printCLI("Enter Room...");
                        }
                        // A null result means the user backed out: the GUI window is closed and
                        // run returns without reaching the play loop.
                        List<String> roomInfo = chooseRoomList(!isCLI, isPlay, specific_roomID);
                        if (roomInfo == null) {
                            if (!isCLI) {
                                room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
                            }
                            return;
                        }
                        // The first entry of the chosen row is the room ID; the whole row also
                        // goes to setEnterRoomInfo with isEnter true.
                        RoomID = Integer.parseInt(roomInfo.get(0));
                        setEnterRoomInfo(roomInfo, true);
                        // Action 6 enters a room as "account,roomID,playerKind,parameter". On
                        // failure, substring(2) drops the status digit and comma, so "0,Room full"
                        // shows "Room full", and a bare "0" shows no reason.
                        p_send.setAll(Action.EnterRoom, String.format("%s,%d,%d,%s"
                                , Setting.account
                                , RoomID
                                , getPlayerKind()
                                , getEnterRoomParameter()));
                        SendData(p_send);
                        RecvData(p_recv);
                        if (!p_recv.getData().split(",")[0].equals("1")) {
                            Message.printError("#ERROR ENTER ROOM");
                            Message.printError("#<< %s", p_send.toString());
                            Message.printError("#>> %s", p_recv.toString());
                            throw new Warning(Warning.Type.ENTER_ROOM_ERROR,
                                    String.format("ENTER ROOM FAILED%s%s",
                                            System.lineSeparator(), StringUtils.substring(p_recv.getData(), 2)));
                        }

                        if (!isCLI) {
                            room.changeTitle("Initial...");
                        }
                        else {
                            Message.printCLI("Initial...");
                        }
                        break;
                    default:
                        break;
                }
            }

            else {
                List<String> rowInfo = null;
                if (isCLI) {
                    // CLI contest choice: poll the contest list, print it as a table and read an
                    // index from standard input.
                    Scanner scanner = new Scanner(System.in);
                    try {
                        GetContestList getContestList = new GetContestList(server, Setting, getPlayerKind());
                        ArrayList<String> list;
                        // Polls every 2.5 seconds, without a retry limit, until the server lists
                        // at least one contest.
                        do {
                            list = getContestList.get();
                            if (list.size() <= 0) {
                                Message.printCLI("No available Room. Retry...");
                                try {
                                    TimeUnit.MILLISECONDS.sleep(2500);
                                }
                                catch (InterruptedException ee) {
                                }
                            }
                        }
                        while (list.size() <= 0);
                        // Column width starts at 14, the width of the " Contest Name " header
                        // cell, and grows to the longest name, so with names of 5 and 19
                        // characters each name is centered in 19 columns.
                        int max_length = 14;
                        for (int j = 0; j < list.size(); j++) {
                            max_length = Math.max(list.get(j).length(), max_length);
                        }
                        Message.printCLI("");
                        Message.printCLI("| Index | Contest Name |");
                        for (int i = 0; i < list.size(); i++) {
                            Message.printxCLI("|%s|", StringUtils.center(String.valueOf(i + 1), 7));
                            Message.printxCLI(StringUtils.center(list.get(i), max_length));
                            Message.printCLI("|");
                        }
                        // Re-prompts on non-numeric or out-of-range input: with three contests,
                        // "4" asks again and "2" picks the second name.
                        while (true) {
                            int index;
                            try {
                                Message.printxCLI("Room Index (%d - %d): ", 1, list.size());
                                String input = scanner.nextLine();
                                index = Integer.parseInt(input);
                            }
                            catch (NumberFormatException e) {
                                continue;
                            }
                            if (index <= list.size() && index >= 1) {
                                rowInfo = Arrays.asList(new String[] { list.get(index - 1) });
                                break;
                            }
                        }
                    }
                    catch (Warning w) {
                        // Printed for the CLI user and then rethrown so run's handler still tears
                        // everything down.
                        Message.printCLI(w.getMess());
                        throw w;
                    }
                }
                else {
                    // GUI contest choice: the application-modal dialog blocks here until a row is
                    // chosen, or returns null when it is cancelled.
                    ContestList contestList = new ContestList(room, server, Setting, getPlayerKind());
                    contestList.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                    rowInfo = contestList.getChooseRowInfo();
                    if (rowInfo == null) {
                        room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
                        return;
                    }
                }

                // The row's first entry is the contest name, kept so later rounds rejoin the same
                // contest.
                contestName = rowInfo.get(0);
                contest_flow(contestName);
            }

            // Outer loop: one pass per contest round; general and opening rooms clear contest_play
            // at once, so they make exactly one pass.
            while (contest_play) {
                if (Setting.roomType == SettingFile.ROOMTYPE.GENERAL
                        || Setting.roomType == SettingFile.ROOMTYPE.OPENING)
                    contest_play = false;
                // Inner loop: each received packet goes to analysisAction until isFinishRounds is
                // true, which is checked before every receive.
                while (true) {
                    if (isFinishRounds) {
                        stopSearch();
                        // After a contest round the server sends one packet: data "1" means
                        // another round follows, and any other data ends the contest.
                        if (Setting.roomType == SettingFile.ROOMTYPE.CONTEST) {
                            boolean isCanceled = false;
                            contest_play = false;
                            if (!isCLI) {
                                InfoDialog infoDialog = new InfoDialog(room, true);
                                // The wait runs in a SwingWorker because the modal InfoDialog's
                                // setVisible(true) blocks this thread until the worker's done()
                                // disposes the dialog or the user cancels it.
                                SwingWorker<Void, Void> mySwingWorker = new SwingWorker<Void, Void>() {
                                    @Override
                                    protected Void doInBackground() throws Exception {

                                        infoDialog.setInfo("<html><p>Waiting for the next round...</p><p>(Please do not close the client)</p></html>");
                                        try {
                                            RecvData(p_recv);
                                            contest_play = p_recv.getData().equals("1");
                                        }
                                        catch (Warning w) {
                                            Message.printError(ExceptionUtils.getStackTrace(w));
                                            Message.printError("#Socket Reconnect");

                                            // The count only feeds the progress text. Retries
                                            // follow every 10 seconds until reconnect succeeds or
                                            // close() sets isClosing, and an interrupt during the
                                            // sleep leaves doInBackground, after which done()
                                            // still closes the dialog.
                                            int failed_cnt = 0;

                                            while (!isClosing) {
                                                try {
                                                    infoDialog.setInfo(String.format("<html><p>Detect Disconnection</p><p>Reconnecting...(%d)</p></html>", failed_cnt + 1));
                                                    server.reconnect();
                                                }
                                                catch (Warning ww) {
                                                    Message.printError("#Socket Reconnect Failed - (%d)", failed_cnt + 1);
                                                    Thread.sleep(CONTEST_DISCONNECT_RETRY_DELAY);

                                                    failed_cnt++;
                                                    continue;
                                                }
                                                break;
                                            }
                                            // After a reconnect the contest is treated as
                                            // continuing, so contest_flow will enter it again.
                                            contest_play = true;
                                        }
                                        System.gc();
                                        return null;
                                    }

                                    @Override
                                    protected void done() {
                                        infoDialog.setVisible(false);
                                        infoDialog.dispose();
                                    }
                                };

                                mySwingWorker.execute();

                                // Shown on the event thread only while the worker runs, so done(),
                                // which runs there after it, always closes it.
                                try {
                                    SwingUtilities.invokeAndWait(() -> {
                                        if (!mySwingWorker.isDone()) infoDialog.setVisible(true);
                                    });
                                }
                                catch (InterruptedException | InvocationTargetException e) {
                                    Message.printError(ExceptionUtils.getStackTrace(e));
                                }

                                // Read after the dialog is gone; it is true when the user
                                // cancelled the wait.
                                isCanceled = infoDialog.isCanceled;
                            }

                            else {
                                Message.printCLI("Waiting for next round...");
                                try {
                                    RecvData(p_recv);
                                    contest_play = p_recv.getData().equals("1");
                                }
                                catch (Warning w) {
                                    Message.printError(ExceptionUtils.getStackTrace(w));
                                    Message.printError("#Socket Reconnect");

                                    int failed_cnt = 0;

                                    // Unlike the GUI path, this retry loop has no isClosing check
                                    // and repeats every 10 seconds until reconnect succeeds.
                                    while (true) {
                                        try {
                                            Message.printCLI("[Detect Disconnection] Reconnecting...(%d)", failed_cnt + 1);
                                            server.reconnect();
                                        }
                                        catch (Warning ww) {
                                            Message.printError("#Socket Reconnect Failed - (%d)", failed_cnt + 1);
                                            try {
                                                Thread.sleep(CONTEST_DISCONNECT_RETRY_DELAY);
                                            }
                                            catch (InterruptedException e) {
                                            }

                                            failed_cnt++;
                                            continue;
                                        }
                                        break;
                                    }
                                    contest_play = true;
                                }
                            }

                            // Cancelling closes the window and ends both loops, so the teardown
                            // below runs without another round.
                            if (isCanceled) {
                                room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
                                contest_play = false;
                                break;
                            }

                            // Another round: reset the flag so the inner loop receives again, and
                            // rejoin the contest under the same name.
                            if (contest_play) {
                                isFinishRounds = false;
                                contest_flow(contestName);
                            }
                        }
                        // Leaves the inner loop; the outer loop repeats only if contest_play is
                        // still true.
                        break;
                    }
                    RecvData(p_recv);

                    analysisAction(p_recv);
                }
            }

            // Normal teardown, in the same order as ErrorOccur: search, board, socket, then the
            // subclass's closeGame.
            stopSearch();
            if (board != null) board.stopWebServer();
            server.close();
            closeGame();

            Message.printInfo("isCLosing: %s", isClosing ? "true" : "false");
            Message.printInfo("isCLI: %s", isCLI ? "true" : "false");
            // No finish message appears when the user closed the session; general and opening
            // rooms report repeatTime games followed by getFinishInfo.
            if (!isClosing) {
                String message = Setting.roomType == SettingFile.ROOMTYPE.CONTEST ? "Contest Finish"
                        : String.format("FINISH %d GAMES%s%s",
                        Setting.repeatTime
                        , System.getProperty("line.separator")
                        , getFinishInfo());
                if (!isCLI) {
                    // While the window is minimized the dialog gets no parent, so it is not
                    // attached to a hidden frame.
                    JOptionPane.showMessageDialog(room.getState() == JFrame.ICONIFIED ? null : room
                            , message
                            , "FINISH GAMES", JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    Message.printCLI(message);
                }
            }
        }
        catch (Warning w) {
            ErrorOccur(w);
        }
    }

    /**
     * Central error path: the first call tears everything down and then, unless a game already
     * finished or the user is closing, closes the contest dialog and shows the Warning's message.
     * Any later call does nothing.
     */
    protected void ErrorOccur(Warning w) {
        if (isErrorOccur.compareAndSet(false, true)) {
            stopSearch();
            if (board != null) board.stopWebServer();
            server.close();
            closeGame();
            if (!isFinishAGame && !isClosing) {
                if (contest != null) {
                    contest.close();
                }

                if (!isCLI) {
                    JOptionPane.showMessageDialog(room.getState() == JFrame.ICONIFIED ? null : room
                            , w.getMess()
                            , w.getType().name(), JOptionPane.WARNING_MESSAGE);
                }
                else {
                    Message.printCLI(w.getMess());
                }
            }
        }
    }

    /**
     * Every request and reply in this class passes through these two methods, and both let the
     * server's Warning propagate, which run and contest_flow rely on for error and reconnect
     * handling.
     */
    protected void SendData(Packet packet) throws Warning {
        server.send(packet);
    }

    protected void RecvData(Packet packet) throws Warning {
        server.recv(packet);
    }

    /**
     * User-initiated shutdown. isClosing is set first so reconnect loops stop and no finish or
     * error dialog follows; infoDialog may be null, and then no progress text is shown.
     */
    public void close(InfoDialog infoDialog) {
        isClosing = true;
        closeGame();
        if (infoDialog != null) {
            infoDialog.setInfo("Closing The Socket...");
        }
        server.close();
        if (infoDialog != null) {
            infoDialog.setInfo("Closing The Search...");
        }
        stopSearch();
        if (infoDialog != null) {
            infoDialog.setInfo("Closing The WebServer...");
        }
        if (board != null) board.stopWebServer();
        if (contest != null) {
            contest.setVisible(false);
            contest.dispose();
        }
    }

    /**
     * Opens the board on request, passing true as the first argument, whereas the startup call in
     * run passes false for both.
     */
    public void openBoard(boolean auto) throws Warning {
        startBoard(true, auto);
    }



    /**
     * Starts the pause before the next game: a Timer task fires every second and shows countDown
     * minus the whole elapsed seconds. Once the elapsed time reaches countDown, the task cancels
     * itself, clears CountDownRunning and wakes waitTimer. With countDown 5, the first tick shows
     * 5, and the tick about five seconds in shows 0 and ends it.
     */
    protected void showCountDownDialog() {
        long startTime = System.currentTimeMillis();//取得開始時間
        Message.printCLI("");
        Message.printCLI("");
        TimerTask task = null;
        if (!isCLI) {
            InfoDialog infoDialog = new InfoDialog(room, true);
            task = new TimerTask() {
                public void run() {
                    // The millisecond difference is cast to int before the division, so 2999 ms
                    // counts as 2 seconds.
                    int duringTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                    String text = String.format("Start Next Game, After %d second(s). (%d/%d)",
                            countDown - duringTime, Rounds, Setting.repeatTime);
                    room.changeTitle(text);
                    infoDialog.setInfo(text);
                    if (duringTime >= countDown) {
                        CountDownTimer.cancel();
                        CountDownRunning = false;
                        infoDialog.dispose();
                        // Notifying under the timer's monitor releases a thread blocked in
                        // waitTimer.
                        synchronized (CountDownTimer) {
                            CountDownTimer.notifyAll();
                        }
                    }
                }
            };
            CountDownRunning = true;
            CountDownTimer = new Timer();
            CountDownTimer.scheduleAtFixedRate(task, 0, 1000);
            // The modal dialog is shown only while the room window is active, and setVisible(true)
            // then blocks until the task disposes it or the user cancels, which closes the room
            // window. The countdown keeps running either way.
            if (room.isActive()) {
                infoDialog.setVisible(true);
                if (infoDialog.isCanceled) room.dispatchEvent(new WindowEvent(room, WindowEvent.WINDOW_CLOSING));
            }
            else {
                infoDialog.setVisible(false);
            }
        }
        else {
            task = new TimerTask() {
                public void run() {
                    int duringTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                    // The CLI variant prints one line per tick instead of updating a dialog, and
                    // this method returns at once without blocking.
                    Message.printCLI("Start Next Game, After %d seconds. (%d/%d)",
                            countDown - duringTime, Rounds, Setting.repeatTime);

                    if (duringTime >= countDown) {
                        Message.printCLI("");
                        Message.printCLI("");
                        CountDownTimer.cancel();
                        CountDownRunning = false;
                        synchronized (CountDownTimer) {
                            CountDownTimer.notifyAll();
                        }
                    }
                }
            };
            CountDownRunning = true;
            CountDownTimer = new Timer();
            CountDownTimer.scheduleAtFixedRate(task, 0, 1000);
        }

    }

    /**
     * Blocks until the running countdown's task calls notifyAll on CountDownTimer, and returns at
     * once when no countdown is running, so showCountDownDialog has to be called first.
     */
    protected void waitTimer() {
        if (CountDownRunning) {
            synchronized (CountDownTimer) {
                try {
                    CountDownTimer.wait();
                }
                catch (InterruptedException e) {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

    /**
     * Joins one contest round: enter the contest, receive the room info, get ready, confirm, start
     * the search once and wait for PlayerReady. The do-while repeats the exchange after an
     * opponent or socket reconnect, and a five-second countdown follows. A ReplayContest of "0"
     * instead ends the contest with contest_play false.
     */
    private void contest_flow(String contestName) throws Warning {
        Packet p_send = new Packet();
        Packet p_recv = new Packet();

        if (!isCLI) {
            // The dialog is shown from its own thread so this thread goes on with the server
            // exchange even if setVisible blocks.
            contest = getContestDialog(room, roomSetting);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    contest.setLocationRelativeTo(room.getState() == JFrame.ICONIFIED ? null : room);
                    contest.setVisible(true);
                }
            }).start();
        }
        // oppo_reconnect means the opponent dropped, and the exchange repeats with status messages
        // suppressed. server_reconnect means our socket was reconnected. is_call_search limits
        // startSearch to one call per contest_flow.
        boolean oppo_reconnect = false;
        boolean server_reconnect = false;
        boolean is_call_search = false;
        do {
            try {
                if (!oppo_reconnect) {
                    if (!isCLI) {
                        room.changeTitle("Enter Contest...");
                        contest.changeInfo("Enter Contest...");
                    }
                    else {
                        Message.printCLI("Enter Contest...");
                    }
                }
                // Sends "contestName,account,playerKind" and retries every 10 seconds until the
                // reply is exactly "1".
                while (true) {
                    p_send.setAll(Action.EnterContest
                            , String.format("%s,%s,%d", contestName, Setting.account, getPlayerKind()));
                    SendData(p_send);
                    RecvData(p_recv);
                    if (p_recv.getData().equals("1")) break;
                    Message.printError("#ERROR ENTER CONTEST ROOM");
                    Message.printError("#<< %s", p_send.toString());
                    Message.printError("#>> %s", p_recv.toString());
                    try {
                        Thread.sleep(CONTEST_DISCONNECT_RETRY_DELAY);
                    }
                    catch (InterruptedException e) {
                    }
                }
                if (!oppo_reconnect) {
                    if (!isCLI) {
                        room.changeTitle("Waiting...");
                        contest.changeInfo("Waiting...");
                    }
                    else {
                        Message.printCLI("Waiting...");
                    }
                }
                RecvData(p_recv);
                // ReplayContest with "0" means no further round; any other ReplayContest data
                // falls through and is parsed like RoomInfo below.
                if (p_recv.getAction() == Action.ReplayContest) {
                    if (p_recv.getData().equals("0")) {
                        if (!isCLI) {
                            contest.close();
                        }
                        contest_play = false;
                        return;
                    }
                }
                else
                    if (p_recv.getAction() != Action.RoomInfo) {
                        Message.printError("#ERROR GET ROOM INFO");
                        Message.printError("#<< %s", p_send.toString());
                        Message.printError("#>> %s", p_recv.toString());
                        throw new Warning(Warning.Type.SERVER_ACTION_ERROR, "GET ROOM INFO ERROR");
                    }
                // Room info data starts with the room ID, so "12,..." gives 12; the full split
                // list goes to setEnterRoomInfo with isEnter false.
                int roomID = Integer.parseInt(p_recv.getData().split(",")[0]);
                setEnterRoomInfo(Arrays.asList(p_recv.getData().split(",")), false);
                if (!oppo_reconnect) {
                    if (!isCLI) {
                        room.changeTitle("Please check whether the path of search.exe is correct or not.");
                        contest.changeInfo("Please check whether the path of search.exe is correct or not.");
                    }
                    else {
                        Message.printCLI("Please check whether the path of search.exe is correct or not.");
                    }
                }
                // GUI ready loop: waits on the contest dialog's monitor until it reports ready.
                // With auto-ready on, a ten-second timer calls setReady; after each wake-up a
                // still-running timer is cancelled, so a fresh one starts on the next pass.
                if (!isCLI) {
                    while (!contest.checkReady()) {
                        if (roomSetting.contestAutoReady == Room_SettingFile.ContestAutoReady.YES) {
                            autoReadyCountDown();
                        }
                        else {
                            room.changeTitle("Please check whether the path of search.exe is correct or not.");
                            contest.changeInfo("Please check whether the path of search.exe is correct or not.");
                        }

                        synchronized (contest) {
                            try {
                                contest.wait();
                            }
                            catch (InterruptedException e) {
                                Message.printError(ExceptionUtils.getStackTrace(e));
                                Message.printError("#ERROR WAIT FOR CONFIRM");
                            }
                        }
                        if (CountDownRunning) {
                            CountDownTimer.cancel();
                            CountDownRunning = false;
                        }
                    }
                }
                else {
                    // CLI ready choice: two threads race to set notify_flag. 1 means ENTER was
                    // pressed, which opens the setup menu. 2 means the countdown ran out, which
                    // readies automatically. The first thread to set it wins, and the other
                    // returns. This thread waits only while neither has set it yet.
                    notify_flag = 0;
                    if (roomSetting.contestAutoReady == Room_SettingFile.ContestAutoReady.YES) {
                        Thread thread_wait_enter = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DataInputStream dis = new DataInputStream(System.in);
                                try {
                                    // Polls standard input every 200 microseconds until a key
                                    // arrives or the countdown thread has decided, then drains
                                    // what was typed so it does not reach the menu that follows.
                                    while (dis.available() == 0 && notify_flag == 0) {
                                        try {
                                            TimeUnit.MICROSECONDS.sleep(200);
                                        }
                                        catch (InterruptedException e) {
                                        }
                                    }

                                    while (dis.available() > 0) dis.read();
                                }
                                catch (IOException e) {
                                    Message.printError(ExceptionUtils.getStackTrace(e));
                                }
                                synchronized (notify_flag) {
                                    if (notify_flag != 0) return;
                                    notify_flag.notifyAll();
                                    notify_flag = 1;
                                }
                            }
                        });

                        Thread thread_count_ready = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Prints 10 down to 0 once a second and stops early once ENTER
                                // sets the flag.
                                for (int i = CONTEST_AUTOREADY_COUNT_DOWN; i >= 0 && notify_flag == 0; i--) {
                                    Message.printCLI(String.format("Auto Ready after %d seconds. (Press ENTER to cancel.)", i));
                                    try {
                                        TimeUnit.SECONDS.sleep(1);
                                    }
                                    catch (InterruptedException e) {
                                    }
                                }
                                synchronized (notify_flag) {
                                    if (notify_flag != 0) return;
                                    Message.printCLI("Auto Ready.");
                                    notify_flag.notifyAll();
                                    notify_flag = 2;
                                }
                            }
                        });

                        thread_wait_enter.start();
                        thread_count_ready.start();
                        synchronized (notify_flag) {
                            try {
                                while (notify_flag == 0) notify_flag.wait();
                            }
                            catch (InterruptedException e) {
                                Message.printError(ExceptionUtils.getStackTrace(e));
                            }
                        }
                    }
                    else {
                        notify_flag = 1;
                    }
                    // Flag 1 turns auto-ready off for later rounds and runs the settings menu, and
                    // leaving the menu through its quit item labelled Ready continues to the
                    // confirmation. Flag 2 skips the menu.
                    if (notify_flag == 1) {
                        roomSetting.contestAutoReady = Room_SettingFile.ContestAutoReady.NO;
                        final ViewConfig viewConfig_contestMenu =
                                new ViewConfig.Builder()
                                        .setActionSuccessfulMessage("=== Successful ===")
                                        .setQuitMenuName("Ready")
                                        .build();
                        MenuView menu = new MenuView("*** Contest Setting ***",
                                "Contest Menu",
                                viewConfig_contestMenu) {
                            protected void goBack() {
                            }
                        };
                        for (AbstractView v : Setting
                                .getContestMenuItems(roomSetting)) {
                            menu.addMenuItem(v);
                        }
                        menu.display();
                    }
                }
                // Confirms readiness for the room ID just received, as
                // "roomID,account,playerKind,1".
                p_send.setAll(Action.RoomInfo
                        , String.format("%d,%s,%d,%d", roomID, Setting.account
                                , getPlayerKind(), 1));//確認完畢

                SendData(p_send);

                // Repeats after a reconnect skip this; run() stops the search after each round,
                // and the next round's contest_flow starts it again.
                if (!is_call_search) {
                    startSearch();
                    is_call_search = true;
                }

                if (!oppo_reconnect) {
                    if (!isCLI) {
                        room.changeTitle("Waiting for the opponent...");
                        contest.changeInfo("Waiting for the opponent...");
                    }
                    else {
                        Message.printCLI("Waiting for the opponent...");
                    }
                }
                RecvData(p_recv);
                // The next packet must be PlayerReady. First field "1": continue jumps to the
                // do-while condition, which the two cleared flags make false. First field "0": the
                // text after "0," is shown and the exchange repeats. Anything else is a format
                // error.
                if (p_recv.getAction() != Action.PlayerReady) {
                    Message.printError("#ERROR GET PLAYERREADY");
                    Message.printError("#<< %s", p_send.toString());
                    Message.printError("#>> %s", p_recv.toString());
                    throw new Warning(Warning.Type.SERVER_ACTION_ERROR, "GET ROOM INFO ERROR");
                }
                if (!p_recv.getData().split(",")[0].equals("0")) {
                    if (p_recv.getData().split(",")[0].equals("1")) {
                        oppo_reconnect = false;
                        server_reconnect = false;
                        continue;
                    }
                    Message.printError("#ERROR GET PLAYER READY DATA");
                    Message.printError("#<< %s", p_send.toString());
                    Message.printError("#>> %s", p_recv.toString());
                    throw new Warning(Warning.Type.SERVER_DATA_FORMAT_ERROR, "GET PLAYER READY DATA ERROR");
                }
                oppo_reconnect = true;
                server_reconnect = false;
                if (!isCLI) {
                    room.changeTitle(StringUtils.substring(p_recv.getData(), 2));
                    contest.changeInfo(StringUtils.substring(p_recv.getData(), 2));
                }
                else {
                    Message.printCLI(StringUtils.substring(p_recv.getData(), 2));
                }
            }
            catch (Warning w) {
                // Only a receive failure leads to reconnection, retried every 10 seconds until
                // success or isClosing, after which the exchange restarts by entering the contest
                // again. Every other Warning propagates to run.
                if (w.getType() == Warning.Type.SERVER_RECV_ERROR) {
                    int failed_cnt = 0;

                    while (!isClosing) {
                        try {
                            if (!isCLI) {
                                room.changeTitle(String.format("[Detect Disconnection] Reconnecting...(%d)", failed_cnt + 1));
                                contest.changeInfo(String.format("<html><p>Detect Disconnection</p><p>Reconnecting...(%d)</p></html>", failed_cnt + 1));
                            }
                            else {
                                Message.printCLI(String.format("[Detect Disconnection] Reconnecting...(%d)", failed_cnt + 1));
                            }
                            server.reconnect();
                        }
                        catch (Warning ww) {
                            Message.printError("#Socket Reconnect Failed - (%d)", failed_cnt + 1);
                            try {
                                Thread.sleep(CONTEST_DISCONNECT_RETRY_DELAY);
                            }
                            catch (InterruptedException e) {
                            }
                            failed_cnt++;
                            continue;
                        }
                        break;
                    }
                    server_reconnect = true;
                    oppo_reconnect = false;

                }
                else throw w;
            }

        }
        while (oppo_reconnect || server_reconnect);

        // Five one-second ticks, from 5 down to 1, before the game starts.
        for (int i = CONTEST_COUNT_DOWN; i > 0; i--) {
            try {
                if (!isCLI) {
                    contest.changeInfo(String.format("Start Game After %d second(s)", i));
                }
                else {
                    Message.printCLI(String.format("Start Game After %d second(s)", i));
                }
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
                Message.printError("#ERROR CONTEST COUNT DOWN");
            }
        }

        if (!isCLI) {
            contest.changeInfo("Start Game...");
        }
        else {
            Message.printCLI("Start Game...");
        }
        if (!isCLI) {
            contest.close();
        }

        // Passes the possibly changed auto-ready choice on to the room window for the next round.
        if (!isCLI)
            room.setAutoReady(roomSetting.contestAutoReady == Room_SettingFile.ContestAutoReady.YES);
    }

    /**
     * GUI only: each second it shows ten minus the elapsed seconds in the title and the contest
     * dialog, and at ten seconds it calls contest.setReady and cancels itself. It reuses
     * CountDownTimer and CountDownRunning, so contest_flow can cancel it early once the dialog
     * reports ready.
     */
    private void autoReadyCountDown() {
        long startTime = System.currentTimeMillis();//取得開始時間
        TimerTask task = new TimerTask() {
            public void run() {
                int duringTime = (int) (System.currentTimeMillis() - startTime) / 1000;
                room.changeTitle(String.format("Auto Ready after %d seconds.", CONTEST_AUTOREADY_COUNT_DOWN - duringTime));
                contest.changeInfo(String.format("Auto Ready after %d seconds.", CONTEST_AUTOREADY_COUNT_DOWN - duringTime));
                if (duringTime >= CONTEST_AUTOREADY_COUNT_DOWN) {
                    room.changeTitle("Auto Ready.");
                    contest.changeInfo("Auto Ready.");
                    contest.setReady();
                    CountDownTimer.cancel();
                    CountDownRunning = false;
                }
            }
        };
        CountDownRunning = true;
        CountDownTimer = new Timer();
        CountDownTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Hooks each game subclass implements: analysisAction handles every packet of the play loop,
     * startSearch and stopSearch bracket the search, startBoard starts the board, and the rest
     * supply request data and room details or react to them.
     */
    protected abstract void analysisAction(Packet p) throws Warning;
    protected abstract void startSearch() throws Warning;
    protected abstract void startBoard(boolean b, boolean auto) throws Warning;

    protected abstract String genOpenRoomInfo();
    protected abstract int getPlayerKind();
    protected abstract String getInitBoard() throws Warning;
    protected abstract String getEnterRoomParameter();
    protected abstract void setEnterRoomInfo(List<String> roomInfo, boolean isEnter);
    protected abstract void closeGame();

    protected abstract void stopSearch();
    protected abstract String[] getActionName();
    protected abstract List<String> chooseRoomList(boolean isGUI, boolean isPlay, Integer roomID) throws Warning;
    protected abstract Contest getContestDialog(Room room, Room_SettingFile roomSetting);
    protected abstract String getFinishInfo();
    protected abstract String getSearchInfo();
    protected abstract String getSearchInteractiveLog();

}
