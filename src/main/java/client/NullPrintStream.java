package client;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A PrintStream that discards all that it is given.
 */
public class NullPrintStream extends PrintStream {
	public NullPrintStream() {
		super(OutputStream.nullOutputStream());
	}
}
