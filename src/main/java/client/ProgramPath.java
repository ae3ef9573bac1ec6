package client;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Paths;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ProgramPath {
	public static String getProgramPath() {
		String folder = "";
		try {
			folder = ClassLoader.getSystemClassLoader().getResource(".").toURI().getPath();
		} catch (URISyntaxException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		}
		return new File(folder).getAbsolutePath();
	}
	
	public static String changePathToAbsolute(String path) {
		// Only paths starting with a dot are joined onto the program folder, so "./x" becomes
		// "<program>/x"; all others are returned unchanged.
		if(path.startsWith(".")) {
			return Paths.get(ProgramPath.getProgramPath(), path).toString();
		}
		else {
			return path;
		}
	}
}
