/*
 * Collects the program's log and console output in one static class, and every print method is
 * synchronized on the class. A message goes straight to a console stream when its flag
 * (enable_debug, enable_cli or enable_play) is set. Otherwise it is stored in a bounded queue that
 * keeps the most recent QUEUE_MAX_LIMIT entries. outputMessage writes the version strings and that
 * queue to a timestamped file. Methods named printx add no line separator, while the others end
 * each message with one.
 */
package client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class Message {
	// Launcher 版本
	public static String Launcher_Version = "";
	// 遊戲版本
	public static String Game_Version = "";
	// Java 版本
	public static String Java_Version = "";
	// queue 的大小
	private static int QUEUE_MAX_LIMIT = 1000;

	/**
	 * 是否進入debug模式
	 */
	public static boolean enable_debug = false;
	/**
	 * 是否有進入CLI模式
	 */
	public static boolean enable_cli = false;
	/**
	 * 是否有進入Play Later模式
	 */
	public static boolean enable_play = false;
	/**
	 * 讓這裡丟進去的東西不要被看出來
	 */
	public static PrintStream errorStream = new NullPrintStream();

	/**
	 * 儲存一般CLI的訊息，最多儲存 QUEUE_MAX_LIMIT 筆訊息
	 */
	static CircularFifoQueue<String> queue = new CircularFifoQueue<String>(QUEUE_MAX_LIMIT);

////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxOutput(String s) {
		printxCustom("OUTPUT", s);
	}
	public synchronized static void printOutput(String s) {
		printCustom("OUTPUT", s);
	}
	public synchronized static void printxOutput(String format, Object... s) {
		printxCustom("OUTPUT", format, s);
	}
	public synchronized static void printOutput(String format, Object... s) {
		printCustom("OUTPUT", format, s);
	}
////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxError(String s) {
		printxCustom("ERROR", s);
	}
	public synchronized static void printError(String s) {
		printCustom("ERROR", s);
	}
	public synchronized static void printxError(String format, Object... s) {
		printxCustom("ERROR", format, s);
	}
	public synchronized static void printError(String format, Object... s) {
		printCustom("ERROR", format, s);
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxInfo(String s) {
		printxCustom("INFO", s);
	}
	public synchronized static void printInfo(String s) {
		printCustom("INFO", s);
	}
	public synchronized static void printxInfo(String format, Object... s) {
		printxCustom("INFO", format, s);
	}
	public synchronized static void printInfo(String format, Object... s) {
		printCustom("INFO", format, s);
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxCustom(String label, String s) {
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		// The label is centered in 9 characters, so "INFO" becomes "  INFO   " and "ERROR" becomes
		// "  ERROR  ". This keeps the timestamp column aligned for labels up to 9 characters long.
		String output = String.format("[%s][%s] %s", StringUtils.center(label, 9), ft.format(dNow), s);

		if (enable_debug) {
			System.err.print(output);
		} else {
			// CircularFifoQueue drops its oldest entry when full, so once 1000 entries are held
			// each new one evicts the first. Messages shown on System.err are not stored.
			queue.add(output);
		}
	}

	public synchronized static void printCustom(String label, String s) {
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		String output = String.format("[%s][%s] %s%n", StringUtils.center(label, 9), ft.format(dNow), s);

		if (enable_debug) {
			System.err.print(output);
		} else {
			queue.add(output);
		}
	}

	public synchronized static void printxCustom(String label, String format, Object... s) {
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		String output = String.format("[%s][%s] ", StringUtils.center(label, 9), ft.format(dNow))
				+ String.format(format, s);

		if (enable_debug) {
			System.err.print(output);
		} else {
			queue.add(output);
		}
	}

	public synchronized static void printCustom(String label, String format, Object... s) {
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		String output = String.format("[%s][%s] ", StringUtils.center(label, 9), ft.format(dNow))
				+ String.format(format + "%n", s);

		if (enable_debug) {
			System.err.print(output);
		} else {
			queue.add(output);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxCLI(String s) {
		if (enable_cli) {
			// CLI messages are stored as given, without the timestamp and label that the Custom
			// methods add.
			System.out.print(s);
		} else {
			queue.add(s);
		}
	}

	public synchronized static void printCLI(String s) {
		if (enable_cli) {
			System.out.println(s);
		} else {
			// The platform line separator is stored, matching what println would print on the
			// console.
			queue.add(s + System.lineSeparator());
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxCLI(String format, Object... s) {
		if (enable_cli) {
			System.out.printf(format, s);
		} else {
			queue.add(String.format(format, s));
		}
	}

	public synchronized static void printCLI(String format, Object... s) {
		if (enable_cli) {
			// printf("%n") writes the platform line separator, so the console and queued forms end
			// the same way.
			System.out.printf(format, s);
			System.out.printf("%n");
		} else {
			queue.add(String.format(format, s) + System.lineSeparator());
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printDecCLI(String s) {
		if (enable_cli) {
			// Example: "hi" becomes "* hi *", which is six characters long and framed above and
			// below by six asterisks.
			String tmp = String.format("* %s *", s);
			int tmp_len = tmp.length();

			for (int i = 0; i < tmp_len; i++)
				System.out.print("*");
			System.out.println();

			System.out.println(tmp);
			for (int i = 0; i < tmp_len; i++)
				System.out.print("*");
			System.out.println();
		} else {
			String tmp = String.format("* %s *", s);
			int tmp_len = tmp.length();

			String line = "";
			for (int i = 0; i < tmp_len; i++)
				line += "*";
			line += System.lineSeparator();

			// In queue mode the frame takes three queue entries, all counting toward the
			// 1000-entry limit.
			queue.add(line);
			queue.add(tmp + System.lineSeparator());
			queue.add(line);
		}
	}

	public synchronized static void printDecCLI(String format, Object... s) {
		printDecCLI(String.format(format, s));
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printErrCLI(String s) {
		if (enable_cli) {
			System.err.println(s);
		} else {
			queue.add(s + System.lineSeparator());
		}
	}

	public synchronized static void printxErrCLI(String s) {
		if (enable_cli) {
			System.err.print(s);
		} else {
			queue.add(s);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printErrCLI(String format, Object... s) {
		if (enable_cli) {
			System.err.printf(format, s);
			System.err.printf("%n");
		} else {
			queue.add(String.format(format, s) + System.lineSeparator());
		}
	}

	public synchronized static void printxErrCLI(String format, Object... s) {
		if (enable_cli) {
			System.err.printf(format, s);
		} else {
			queue.add(String.format(format, s));
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxPlay(String s) {
		if (enable_play) {
			// Play output carries the "$$$>" prefix only on the console; queued copies are stored
			// without it.
			System.out.printf("$$$>%s", s);
		} else {
			queue.add(s);
		}
	}

	public synchronized static void printPlay(String s) {
		if (enable_play) {
			System.out.printf("$$$>%s%n", s);
		} else {
			queue.add(s + System.lineSeparator());
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	public synchronized static void printxPlay(String format, Object... s) {
		if (enable_play) {
			System.out.print("$$$>");
			System.out.printf(format, s);
		} else {
			queue.add(String.format(format, s));
		}
	}

	public synchronized static void printPlay(String format, Object... s) {
		if (enable_play) {
			System.out.print("$$$>");
			System.out.printf(format, s);
			System.out.printf("%n");
		} else {
			queue.add(String.format(format, s) + System.lineSeparator());
		}
	}
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Error的時候輸出所有圍堵訊息到檔案內
	 */
	static void outputMessage() {
		Date dNow = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");

		PrintStream ps = null;
		try {
			// Each call creates a new file in an ERROR_LOG folder under the program path, named
			// from the current time down to the millisecond.
			File dir = Paths.get(ProgramPath.getProgramPath(), "ERROR_LOG").toFile();
			if (!dir.exists()) dir.mkdirs();
			ps = new PrintStream(Paths.get(ProgramPath.getProgramPath(), "ERROR_LOG", ft.format(dNow) + ".txt").toFile());

			// The header lists the three version strings, which are empty until assigned.
			ps.println(String.format("Java VERSION: %s", Java_Version));
			ps.println(String.format("Launcher VERSION: %s", Launcher_Version));
			ps.println(String.format("Game VERSION: %s", Game_Version));
			// The queue is written oldest entry first. Entries from the non-x methods already
			// carry their own separators, so print adds none.
			for (String s: queue)
				ps.print(s);

			ps.close();
		} catch (FileNotFoundException e) {
			// If the file cannot be created, the error goes through printError, which adds it to
			// the queue unless enable_debug is set.
			printError(ExceptionUtils.getStackTrace(e));
		}
	}
}
