/*
 * Reuses StickerDownloadTask's listing, staging and move steps with GIF folders. It changes only
 * where progress goes and which callback reports the result. Its own callback is used in place of
 * the listener, which stays null here.
 */
package harry.lib.task;

import android.content.Context;

import harry.keyboard.stylishkeyboard.AppConstants;
import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.StylishGifDownloadActivity;

/**
 * Downloads one GIF folder as StickerDownloadTask does a sticker set, from the store folder GifData
 * ("name.png" and "name_<file>.gif") into gifDataPath/gifcategory/name.png and gifDataPath/gifData/name/.
 */
public class GifDownloadTask extends StickerDownloadTask {
	public interface Callback {
		void onCompleted();
		void onFailed();
	}

	Callback callback;

	public GifDownloadTask(Context context, String name, Callback callback) {
		super(AppConstants.gifDataFolder, name, AppSettings.gifDataPath + "/gifcategory/", AppSettings.gifDataPath + "/gifData/");
		this.callback = callback;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Progress goes to the GIF download screen's static instance, which must exist while the
		// task runs.
		StylishGifDownloadActivity.instance.showProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (done) {
			callback.onCompleted();
		} else {
			callback.onFailed();
		}
	}
}
