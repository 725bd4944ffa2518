/*
 * Plain holder with public fields, set once by the constructor and readable by any caller.
 */
package harry.lib.online;

/**
 * A theme offered by the store: its shown name, preview image and store page.
 */
public class ThemeInfo {
	public String name, imageUrl, storeUrl;

	public ThemeInfo(String name, String imageUrl, String storeUrl) {
		this.name = name;
		this.imageUrl = imageUrl;
		this.storeUrl = storeUrl;
	}
}
