/*
 * Chooses a cache directory: a LazyList folder on external storage when it is mounted, otherwise
 * the app's internal cache. It creates that folder and maps each URL to a file named by its hash
 * code.
 */
package harry.lib.online;

import android.content.Context;

import java.io.File;

public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"LazyList");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String url) {

		// Two URLs with the same hash share one file, and negative hashes give names like -12345;
		// only the path is built here, no file is created.
		String filename = String.valueOf(url.hashCode());

		File f = new File(cacheDir, filename);
		return f;

	}

}
