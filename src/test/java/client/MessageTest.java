/*
 * Checks Message's static logging: labelled, timestamped lines to System.err when debug is on, a
 * bounded queue when it is off, the console print helpers, and the error log written from the
 * queue; it also checks ProgramPath and SocketConnect.available. Message keeps its switches and
 * queue in static fields, so each test puts them back before and after it runs.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import client.TestKit.Console;

class MessageTest {
	/**
	 * Taken when each test instance is created, before any test swaps System.err.
	 */
	private final PrintStream err = System.err;

	/**
	 * Runs on both sides of every test, so a test that fails cannot leave System.err redirected or
	 * the flags set for the next one.
	 */
	@BeforeEach
	@AfterEach
	void restore() {
		System.setErr(err);
		Message.enable_debug = false;
		Message.enable_play = false;
		Message.queue.clear();
	}

	@Test
	void logsLabelledLinesOrQueuesThem() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		Message.enable_debug = true;
		Message.printInfo("move %d", 3);
		Message.printError("lost");
		Message.printxOutput("out");
		String[] lines = bytes.toString().split(System.lineSeparator());
		// The label sits in fixed-width brackets and is followed by a timestamp to the
		// millisecond, then the formatted text.
		assertTrue(lines[0].matches("\\[  INFO   \\]\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] move 3"), lines[0]);
		assertTrue(lines[1].startsWith("[  ERROR  ]") && lines[1].endsWith("] lost"), lines[1]);
		assertTrue(lines[2].startsWith("[ OUTPUT  ]") && lines[2].endsWith("] out"), lines[2]);
		// With debug on, lines are printed and none go to the queue.
		assertTrue(Message.queue.isEmpty());

		int printed = bytes.size();
		Message.enable_debug = false;
		// 1005 lines with debug off leave 1000 in the queue: n0 to n4 are dropped from the front,
		// so the head is n5, and nothing more is printed.
		for (int i = 0; i < 1005; i++)
			Message.printInfo("n%d", i);
		assertEquals(1000, Message.queue.size());
		assertTrue(Message.queue.peek().endsWith("] n5" + System.lineSeparator()));
		assertEquals(printed, bytes.size());
	}

	@Test
	void printsConsoleLinesInTheirModes() {
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errBytes, true));
		try (Console console = new Console()) {
			Message.printCLI("Login...");
			Message.printxCLI("%d|", 7);
			Message.printDecCLI("hi");
			Message.printErrCLI("bad %s", "move");
			Message.printPlay("12");
			// printxCLI adds no newline, so "7|" runs straight into the boxed "hi"; printErrCLI
			// writes to System.err, and printPlay prints nothing while play is off.
			assertEquals("Login...\n7|******\n* hi *\n******\n", console.text());
			assertEquals("bad move" + System.lineSeparator(), errBytes.toString());
			console.bytes.reset();
			Message.enable_play = true;
			Message.printPlay("%d", 13);
			// With play on, the line is printed after the "$$$>" prefix.
			assertEquals("$$$>13\n", console.text());
			// Afterwards the queue holds only the play line printed while play was off.
			assertEquals(List.of("12" + System.lineSeparator()), List.copyOf(Message.queue));
		}
	}

	@Test
	void writesTheQueueToErrorLog() throws Exception {
		// Fixed so the first header line can be compared; the launcher and game versions come out
		// empty.
		Message.Java_Version = "17";
		Message.printCLI("Login...");
		Message.printCLI("Create Room...");
		Message.printInfo("info %d", 1);
		Message.printPlay("12");
		Message.printDecCLI("hi");
		File dir = Paths.get(ProgramPath.getProgramPath(), "ERROR_LOG").toFile();
		// Files present beforehand are recorded so the new log can be picked out.
		List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : List.of();
		Message.outputMessage();
		File log = Arrays.stream(dir.listFiles()).filter(f -> !before.contains(f)).findFirst().get();
		assertTrue(log.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d-\\d{3}\\.txt"), log.getName());
		List<String> lines = Files.readAllLines(log.toPath());
		// Three header lines come first, then the queued lines in order; the info line keeps its
		// label and timestamp, while the CLI and play lines are bare.
		assertEquals(List.of("Java VERSION: 17", "Launcher VERSION: ", "Game VERSION: ", "Login...", "Create Room..."), lines.subList(0, 5));
		assertTrue(lines.get(5).endsWith("] info 1"), lines.get(5));
		assertEquals(List.of("12", "******", "* hi *", "******"), lines.subList(6, 10));
		assertEquals(10, lines.size());
	}

	@Test
	void programPathAndPorts(@TempDir Path dir) throws Exception {
		String program = ProgramPath.getProgramPath();
		assertTrue(new File(program).isAbsolute() && new File(program).isDirectory(), program);
		// started from a jar, the program folder is the jar's folder
		Path jar = dir.resolve("app.jar");
		// A jar holding only ProgramPath is run with the single-file source launcher on
		// Probe.java, which prints the program folder as seen from the jar.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("client/ProgramPath.class"));
			out.write(ProgramPath.class.getResourceAsStream("ProgramPath.class").readAllBytes());
		}
		Files.writeString(dir.resolve("Probe.java"), "class Probe { public static void main(String[] a) { System.out.print(client.ProgramPath.getProgramPath()); } }");
		Process probe = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", jar.toString(), dir.resolve("Probe.java").toString()).redirectErrorStream(true).start();
		assertEquals(dir.toString(), new String(probe.getInputStream().readAllBytes()));
		// A relative path is joined onto the program folder, and an absolute one comes back
		// unchanged.
		assertEquals(Paths.get(program, "./Board/x").toString(), ProgramPath.changePathToAbsolute("./Board/x"));
		assertEquals("/tmp/x", ProgramPath.changePathToAbsolute("/tmp/x"));
		// Port 0 binds a free port; it is reported as unavailable while bound and available once
		// closed.
		try (ServerSocket taken = new ServerSocket(0)) {
			assertEquals(false, SocketConnect.available(taken.getLocalPort()));
			taken.close();
			assertEquals(true, SocketConnect.available(taken.getLocalPort()));
		}
	}
}
