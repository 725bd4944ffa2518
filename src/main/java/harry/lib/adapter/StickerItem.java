/*
 * Plain holder for one list entry. The constructor leaves type at 0 and downloading false, so
 * callers set those two fields themselves.
 */
package harry.lib.adapter;

/**
 * A sticker set, a GIF or a keyboard panel category. status 2 is not yet downloaded, 1 is on disk;
 * type 2 is the panel's "more" item. thumbCode and thumbSuffix complete the store's thumbnail name
 * <name>_<thumbCode>_<thumbSuffix>.
 */
public class StickerItem {
	public String name, thumbCode, thumbSuffix;
	/**
	 * downloaded and status are both given to the constructor, and this class does not keep them
	 * in step.
	 */
	public boolean downloaded, downloading;
	public int status, type;

	public StickerItem(String name, boolean downloaded, int status, String thumbCode, String thumbSuffix) {
		this.name = name;
		this.downloaded = downloaded;
		this.status = status;
		this.thumbCode = thumbCode;
		this.thumbSuffix = thumbSuffix;
	}
}
