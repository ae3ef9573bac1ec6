package client;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Listens on a fixed port, 2222 in OPEN mode and 2223 otherwise. Every page that connects is told
 * the board server's port as "port <n>".
 */
class BoardDistributionServer extends WebSocketServer
{
    private int distributionPort;
    private BoardWebSocketServer webSocketServer;
    private boolean isCLI;

    BoardDistributionServer(Room_SettingFile.BoardOpenType type, int distributionPort, SettingFile.STARTMODE startMode, BoardWebSocketServer webSocketServer, boolean isCLI)
	{
        // REMOTE binds every interface; any other type listens on loopback only.
        super(new InetSocketAddress((type == Room_SettingFile.BoardOpenType.REMOTE ? "0.0.0.0" : "127.0.0.1"),
                startMode == SettingFile.STARTMODE.OPEN ? 2222 : 2223));
        this.distributionPort = distributionPort;
        this.webSocketServer = webSocketServer;
        this.isCLI = isCLI;
	}

    @Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote)
	{
        Message.printInfo(">> Distribution Server Close (%d) - %s", code, reason);
	}

    @Override
	public void onError(WebSocket conn, Exception e)
	{
        Message.printError("ERROR: Distribution WebSocket ERROR");
        Message.printError(ExceptionUtils.getStackTrace(e));
	}

    @Override
	public void onMessage(WebSocket conn, String data)
	{
        Message.printInfo(">> Distribution Server recv: %s", data);
	}

    @Override
	public void onOpen( WebSocket conn, ClientHandshake handshake )
	{
        InetSocketAddress address = conn.getRemoteSocketAddress();
        Message.printInfo(">> Distribution Server Connect Successfully (IP: %s, Port: %d)",
                address.getAddress().getHostAddress(), address.getPort());
        conn.send(String.format("port %d", this.distributionPort));
	}

    @Override
    public void onStart()
    {
        Message.printInfo(">> Distribution Server Start (IP: %s, Port: %d)",
                this.getAddress().getAddress().getHostAddress(), this.getPort());
        // The browser is opened only once this server is listening, so the page can reach it. CLI
        // mode opens no browser. It is opened on its own thread, since with no browser startHTML
        // stops this server, and a server cannot stop from its own thread.
        if (isCLI == false)
            new Thread(webSocketServer::startHTML).start();
    }
}
