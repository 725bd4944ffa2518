/*
 * doInBackground lists the store folder, keeps this set's files, downloads them into staging paths
 * and then swaps them into place. Progress goes to the sticker download screen, and the result
 * goes to the listener on the main thread. Subclasses reuse the package constructor with other
 * folders and target paths.
 */
package harry.lib.task;

import android.content.Context;
import android.os.AsyncTask;

import harry.keyboard.stylishkeyboard.AppConstants;
import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.StylishStickerDownloadActivity;
import harry.lib.online.AppThemeLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one sticker set. Store layout: the folder StickerData holds, for a set "name", its
 * thumbnail "name.png" and its stickers "name_<file>". The thumbnail goes to
 * basePath/category/name.png, the stickers to basePath/sticker/name/<file>. Files are written
 * beside their targets with a ".part" name and moved in place only when all arrived, so a failed
 * download (no sticker listed, or a file the store doesn't answer) leaves nothing behind.
 */
public class StickerDownloadTask extends AsyncTask<Void, String, Boolean> {
	public interface Listener {
		void onDownloadComplete();
		void onDownloadFailed();
	}

	String folder, name;
	/**
	 * thumb and dir are the final targets. The staging paths are derived from them in
	 * doInBackground.
	 */
	File thumb, dir;
	Listener listener;

	public StickerDownloadTask(Context context, String name, Listener listener) {
		// The directory arguments are plain string prefixes joined to the name, so they must end
		// with a slash.
		this("StickerData", name, AppSettings.basePath + "/category/", AppSettings.basePath + "/sticker/");
		this.listener = listener;
	}

	StickerDownloadTask(String folder, String name, String thumbDir, String dataDir) {
		this.folder = folder;
		this.name = name;
		thumb = new File(thumbDir + name + ".png");
		dir = new File(dataDir + name);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File partThumb = new File(thumb.getPath() + ".part"), partDir = new File(dir.getPath() + ".part");
		boolean done = false;
		try {
			String url = "http://apps.themeportal.example/admin/apps/" + AppConstants.packageName + "/" + folder + "/";
			ArrayList<String> files = new ArrayList<String>();
			for (String file : new AppThemeLoader().getPackageNames(AppConstants.packageName, folder)) {
				// The underscore stops set "cat" from taking files of set "cats": "cat_1.png"
				// matches, "cats_1.png" does not.
				if (file.startsWith(name + "_")) {
					files.add(file);
				}
			}
			if (files.isEmpty()) {
				return false;
			}
			partDir.mkdirs();
			thumb.getParentFile().mkdirs();
			for (int i = 0; i < files.size(); i++) {
				// Strips "name_" from the store file name, so set "cat" with file "cat_1.png" is
				// saved as 1.png in the staging directory.
				save(url + files.get(i), new File(partDir, files.get(i).substring(name.length() + 1)));
				// Percent of sticker files done, by integer division: 1 of 3 gives 33, and 3 of 3
				// gives 100. The thumbnail is not counted.
				publishProgress(String.valueOf((i + 1) * 100 / files.size()));
			}
			save(url + name + ".png", partThumb);
			// Any older copy of the set is removed first, because renaming onto an existing
			// non-empty directory fails.
			delete(dir);
			done = partDir.renameTo(dir) && partThumb.renameTo(thumb);
			// If the thumbnail rename fails after the directory has moved, the set directory is
			// removed again so no half-installed set remains.
			if (!done) {
				delete(dir);
			}
		} catch (IOException e) {
		} finally {
			// Runs on every exit, including the early return and an IOException. After a
			// successful move the staging paths no longer exist, so these calls do nothing.
			delete(partDir);
			partThumb.delete();
		}
		return done;
	}

	/**
	 * Copies the response body in 8 KB chunks. An HTTP error status makes getInputStream throw an
	 * IOException, which fails the whole download.
	 */
	static void save(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * Deletes depth first, because a directory must be empty before its delete succeeds. For a
	 * plain file or a missing path, listFiles is null and only the final delete runs.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Progress text goes to the sticker download screen's static instance.
		StylishStickerDownloadActivity.currentInstance.updateProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (done) {
			listener.onDownloadComplete();
		} else {
			listener.onDownloadFailed();
		}
	}
}
