package client;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ProgramPath {
	public static String getProgramPath() {
		String folder = "";
		try {
			// Started from a jar there is no class folder, and the jar's own folder is the program folder.
			URL url = ClassLoader.getSystemClassLoader().getResource(".");
			folder = url != null ? url.toURI().getPath()
					: new File(ProgramPath.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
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
