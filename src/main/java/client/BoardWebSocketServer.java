/*
 * Runs a WebSocket server that links the client to a board page, with a subclass supplying the
 * page file and the handler for unexpected closes. It binds to a port the system picks, on every
 * interface for REMOTE and on loopback otherwise. When it starts, REMOTE mode shows that port to
 * the user. Other types start a BoardDistributionServer on fixed port 2222 or 2223, which tells
 * the page the real port and is stopped once the page connects. Incoming messages are queued for
 * recv, except "initial_board_finish", which wakes the thread blocked in start_and_wait_Connect.
 * stopWebServer marks closing, stops both servers and wakes that thread.
 */
package client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public abstract class BoardWebSocketServer extends WebSocketServer
{
    private Queue<String> recvData = new LinkedList<String>();          //伺服器收到的資料
    private Room_SettingFile.BoardOpenType type;                  //開啟網頁類型
    private Room room;                          //視窗實體
    private Game game;                          //遊戲實體
    private SettingFile.STARTMODE startMode;                //伺服器模式
    private String gameType;                    //遊戲種類
    private boolean isCLI;                      //是否為CLI模式
    private boolean isPlay;                     //是否為進入對戰
    private boolean closing;                    //伺服器關閉中
    /**
     * True only when the type is BROWSER and the fixed distribution port was found busy in the
     * constructor. start_and_wait_Connect then does nothing.
     */
    private boolean port_used;
    private boolean needCloseWeb;               //連線停止時是否要使網頁關閉
    /**
     * Null until onStart runs for a non-REMOTE type.
     */
    private BoardDistributionServer dis;

    public BoardWebSocketServer(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room room, Game game, String gameType,
                                boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning
	{
        // Port 0 leaves the choice of a free port to the system. onStart reads the chosen port
        // back with getPort.
        super(new InetSocketAddress( (type == Room_SettingFile.BoardOpenType.REMOTE ? "0.0.0.0" : "127.0.0.1"),
                                                    0 ));

        if (type == Room_SettingFile.BoardOpenType.BROWSER)
        {
            // Only BROWSER needs the fixed port, 2222 in OPEN mode and 2223 otherwise. The check
            // runs before anything starts, so a busy port is reported without starting this
            // server.
            if (SocketConnect.available(startMode == SettingFile.STARTMODE.OPEN ? 2222 : 2223) == false)
            {
                port_used = true;
                if (isCLI == false)
                {
                    // The dialog is posted to the Swing event thread because the constructor may
                    // run on another thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            Message.printError("ERROR: Port is used.");
                            JOptionPane.showMessageDialog(room,
                                    String.format("Port %d is already being used.", startMode == SettingFile.STARTMODE.OPEN ? 2222 : 2223), "Port ERROR", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }
                else
                    Message.printCLI("ERROR: Port is used.");
            }
            else
                port_used = false;
        }
        this.type = type;
        this.room = room;
        this.game = game;
        this.startMode = startMode;
        this.gameType = gameType;
        this.isCLI = isCLI;
        this.isPlay = isPlay;
        this.needCloseWeb = needCloseWeb;
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote)
	{
        Message.printInfo(">> WebSocket Server Close (%d) - %s", code, reason);
        // closing is set by stopWebServer, so a deliberate shutdown neither closes the game nor
        // calls the error listener. game.close stops this server, so it runs on its own thread:
        // a server cannot stop from its own thread.
        if (closing == false)
        {
            if (isPlay == true)
                new Thread(() -> game.close(null)).start();
            else
                boardCloseErrorListener();
        }
	}

    @Override
	public void onError(WebSocket conn, Exception e)
	{
        Message.printError("ERROR: WebSocket Server ERROR");
        Message.printError(ExceptionUtils.getStackTrace(e));
	}

    @Override
	public void onMessage(WebSocket conn, String data)
	{
        Message.printInfo(">> WebSocket Server recv: %s", data);
        // This text is a signal, not board data. It wakes every thread waiting on this object,
        // which is start_and_wait_Connect, and is never queued for recv.
        if (data.equals("initial_board_finish"))
        {
            synchronized (this)
            {
                try {
                    this.notifyAll();
                } catch (Exception ignore) {}
            }
            return;
        }
        synchronized (recvData) {
            recvData.add(data);			//把收到的資料放入Queue
            // Wakes one thread blocked in recv on the queue lock.
            recvData.notify();	//通知伺服器有收到資料了
        }
	}

    @Override
	public void onOpen( WebSocket conn, ClientHandshake handshake )
	{
        InetSocketAddress address = conn.getRemoteSocketAddress();
        Message.printInfo(">> WebSocket Server Connect Successfully (IP: %s, Port: %d)",
                address.getAddress().getHostAddress(), address.getPort());
        // The game type is always the first message each connecting page receives.
        conn.send(gameType);			//向網頁發送遊戲種類
        
        try							//停止Distribution服務
        {
        	// Once a page has connected, the distribution server has done its job. It is null in
        	// REMOTE mode, which never creates it.
        	if (dis != null)
        		dis.stop();
        }
        catch (Exception e)
        {
            Message.printError("ERROR: Stop Distribution ERROR");
            Message.printError(ExceptionUtils.getStackTrace(e));
        }
	}

    @Override
    public void onStart() {
        Message.printInfo(">> WebSocket Server Start (IP: %s, Port: %d)",
                this.getAddress().getAddress().getHostAddress(), this.getPort());
        if (type == Room_SettingFile.BoardOpenType.REMOTE)
        	startHTML();
        else				//伺服器類型為BROWSER，啟動Distribution服務
        {
        	// Passes this server's real port to the distribution server, which sends "port N" to
        	// each page that connects. Reusing the address lets the fixed port be bound again soon
        	// after an earlier run closed it.
        	dis = new BoardDistributionServer(type, this.getPort(), startMode, this, isCLI);
        	dis.setReuseAddr(true);
        	dis.start();
        }
    }

	/////////////////////////////////////////////////
    //接收事件
    /***接收所有事件***/
    public String recv(int timeout) throws Warning
	{
        // timeout is in milliseconds, and 0 waits without limit. If the queue is still empty after
        // a positive timeout, WEBSERVER_RECV_TIMEOUT is thrown; an interrupt gives
        // WEBSERVER_RECV_ERROR. The queue is checked and read under its lock, as onMessage adds.
        String data;
        synchronized (recvData) {
            while (recvData.isEmpty())		//Queue是否為空
            {                       //若為空，則需等待通知
                try {
                    recvData.wait(timeout);
                    // A positive timeout throws if the queue is still empty after one wait. For
                    // example, recv(5000) with no message for 5 s throws WEBSERVER_RECV_TIMEOUT.
                    // With 0, a wake-up on an empty queue just loops back and waits again.
                    if (timeout > 0 && recvData.isEmpty())
                        throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "WEBSOCKET RECV TIMEOUT");
                } catch (InterruptedException e) {
                    Message.printError(ExceptionUtils.getStackTrace(e));
                    throw new Warning(Warning.Type.WEBSERVER_RECV_ERROR, "WEBSOCKET RECV ERROR");
                }
            }
            data = recvData.remove();				//從Queue中讀取資料
        }
		return data;			//回傳資料
	}

	/***接收所有事件***/
    public String recv() throws Warning
	{
		return recv(0);
	}

    /***傳送事件***/
	public void send(String data)
	{
        Message.printInfo("<< WebSocket Server send: %s", data);
		// broadcast delivers the text to every connected page, not just one.
		this.broadcast(data);
	}
	
    /***啟動WebSocket伺服器***/
    public void start_and_wait_Connect()
    {
    	// When the fixed port was busy, it returns at once without starting or waiting. Callers
    	// then go on with no board connected.
    	if (port_used)
    		return;
    	this.start();
        Message.printInfo(">> Wait for Board connecting");
        Message.printCLI("Wait for Board connecting...");
    	// Checking closing under the same lock that stopWebServer uses to notify means a stop that
    	// has already run does not leave this thread waiting. Exceptions are ignored, so "Board
    	// connected" is also logged after a stop.
    	synchronized (this)
    	{
            try {
                // Blocks until onMessage receives "initial_board_finish" or stopWebServer runs.
                if (closing == false)
                    this.wait();
            } catch (Exception ignore) {}
    	}
        Message.printInfo(">> Board connected");
    }
    
    /***關閉伺服器***/
	public void stopWebServer()
	{
        Message.printInfo(">> Close WebSocket Server");
		// Set before stop() so the onClose that stop() triggers neither closes the game nor calls
		// boardCloseErrorListener.
		closing = true;
        // "exit" must go out before stop() closes the connections, or the page would never receive
        // it.
        if (needCloseWeb)
		    send("exit");
		try
        {
			this.stop();			//停止網頁伺服器
		}
        catch (IOException | InterruptedException e)
        {
            Message.printError(ExceptionUtils.getStackTrace(e));
		}
		if (dis != null)			//停止Distribution伺服器
		{
			try
            {
				dis.stop();
			}
            catch (IOException | InterruptedException e)
            {
                Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		// Wakes start_and_wait_Connect if it is still waiting for the board.
		synchronized (this) { this.notifyAll(); }
	}
	
    /***開啟網頁***/
	public static boolean openWebpage(String index)
	{
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
		{
			try
			{
				// index is taken as a local file path and opened through its file URI.
				desktop.browse(new File(index).toURI());
			}
            catch (Exception e)
			{
                Message.printError(ExceptionUtils.getStackTrace(e));
			}
			// Returns true even when browse throws. It returns false only when the desktop or its
			// browse action is unsupported.
			return true;
		}
        return false;
	}
	
    /***啟動HTML圖形化局面***/
    public void startHTML()
    {
        if (type == Room_SettingFile.BoardOpenType.BROWSER)
        {
            Message.printInfo(">> start opening browser");
            // With no way to open a browser, no page can connect, so both servers are stopped.
            // Since this also wakes start_and_wait_Connect, the caller does not hang.
            if (openWebpage(getHtmlFileName()) == false)		//開啟網頁
            	stopWebServer();
            Message.printInfo(">> finish opening browser");
        }
        else if (type == Room_SettingFile.BoardOpenType.REMOTE)
        {
            // In REMOTE mode nothing is opened. The user is told the port in the room title or, in
            // CLI, on the console. In CLI play mode the bare port is also printed through
            // printPlay.
            if (isCLI == false)
                room.changeTitle(String.format("Waiting for board connection at (Port %d)", this.getPort()));
            else
            {
                Message.printCLI(String.format("Waiting for board connection at (Port %d)", this.getPort()));
                if (isPlay == true)
                    Message.printPlay("%d", this.getPort());
            }
        }
    }

    /**
     * Path of the local page file that startHTML opens in BROWSER mode.
     */
    protected abstract String getHtmlFileName();
    /**
     * Called when the page connection closes while not closing and not in play mode.
     */
    protected abstract void boardCloseErrorListener();
}
