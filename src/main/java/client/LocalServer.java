/*
 * Launches and stops a separate server process from LocalServer/CGLServer.jar under the program
 * path, passing it port 4502. The constructor prepares the command only when the port is found
 * free. startLocalServer starts the process and a thread that reads its output, and
 * closeLocalServer kills the process and ends that reader.
 */
package client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LocalServer {
	private static final int distributePort = 4502;
	private static final int MAX_TRY = 3;
	private String localServerPath;
	private Process localServer = null;
	private Thread readStd = null;
	private BufferedReader stdIS = null;
	private ProcessBuilder processBuilder;
	
	public LocalServer() {
		int try_cnt = 0;
		// The port is checked at most MAX_TRY times in a row, with no pause between checks. Each
		// failure is logged, and a free port on any try leaves try_cnt below MAX_TRY.
		for (; !SocketConnect.available(distributePort) && try_cnt < MAX_TRY; try_cnt++)
			//分配一個 distributePort 給 local server 使用
			Message.printInfo("[LocalServer] bind port %d --- (Failed)", distributePort);
		if (try_cnt < MAX_TRY) {
			Message.printInfo("[LocalServer] bind port %d --- (Success)", distributePort);
			this.localServerPath = String.format("%s%sLocalServer%sCGLServer.jar", ProgramPath.getProgramPath(), File.separator, File.separator);
			this.processBuilder = new ProcessBuilder("java", "-jar", this.localServerPath, Integer.toString(distributePort));
			// The child's error output is merged into its standard output, so the single reader
			// thread drains both.
			this.processBuilder.redirectErrorStream(true);
			// The server runs with the jar's folder as its working directory.
			this.processBuilder.directory(new File(this.localServerPath).getAbsoluteFile().getParentFile());
		}
		else this.processBuilder = null;
	}
	
	public boolean startLocalServer() throws IOException {
		if (this.processBuilder != null) {
			try { this.localServer = this.processBuilder.start(); }
			catch (IOException e) {
				Message.printError("#ERROR LOCALSERVER START SERVER ERROR");
				Message.printError(ExceptionUtils.getStackTrace(e));
				throw e;
			}
			
			// Made before the thread starts, so closeLocalServer always finds it.
			stdIS = new BufferedReader(new InputStreamReader(this.localServer.getInputStream()));
			readStd = new Thread(() -> {
				try {
					while(stdIS.readLine() != null);
				} catch (IOException e) {
					Message.printError("#ERROR LOCALSERVER READ ERROR STREAM");
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
			});
			readStd.start();
			return true;
		}
		return false;
	}
	
	public void closeLocalServer() {
		if (this.localServer != null && this.localServer.isAlive()) {
			try {
				// Waits for the forced kill to finish, so the process is gone before the reader is
				// stopped.
				this.localServer.destroyForcibly().waitFor();
			} catch (InterruptedException e) {}
		}
		if (this.readStd != null && this.readStd.isAlive()) {
			this.readStd.interrupt();
			try {
				this.stdIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
	}
	
	public boolean isAlive() {
		if (this.localServer != null)
			return this.localServer.isAlive();
		return false;
	}
}
