/*
 * Plain holder whose public fields the constructor sets and callers may change in place.
 */
package harry.lib.adapter;

/**
 * A language's dictionary and whether its file is on disk.
 */
public class DictionaryItem {
	public String name;
	public boolean downloaded;

	public DictionaryItem(String name, boolean downloaded) {
		this.name = name;
		this.downloaded = downloaded;
	}
}
