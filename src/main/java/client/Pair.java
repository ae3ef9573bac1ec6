package client;

/**
 * Two values side by side, e.g. a check's verdict and its message.
 */
public class Pair<A, B> {
	public final A a;
	public final B b;

	private Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public static <A, B> Pair<A, B> makePair(A a, B b) {
		return new Pair<A, B>(a, b);
	}
}
