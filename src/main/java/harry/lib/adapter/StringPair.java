/*
 * Holds two public strings that stay null until a caller assigns them.
 */
package harry.lib.adapter;

public class StringPair {
	public String first = null;
	public String second = null;

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}
}
