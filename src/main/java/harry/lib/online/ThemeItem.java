/*
 * One theme entry: its image url and whether that url points to a local image.
 */
package harry.lib.online;

public class ThemeItem {

	public ThemeItem(String url, boolean isLocal) {
		this.url = url;
		this.isLocal = isLocal;
	}
	String url;
	boolean isLocal;
}
