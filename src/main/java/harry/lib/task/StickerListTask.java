/*
 * Runs the listing on the background thread and reports on the main thread. A null result from
 * doInBackground means onConnectionError; any array, even an empty one, means onListLoaded.
 */
package harry.lib.task;

import android.content.Context;
import android.os.AsyncTask;

import harry.lib.online.AppThemeLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the store for the file names of one folder ("name_title_page.ext" entries). getPackageNames
 * answers an empty list on any failure, so an empty answer is checked with a plain request to the
 * store host: any HTTP answer means an empty folder (onListLoaded), none a connection error.
 */
public class StickerListTask extends AsyncTask<Void, Void, String[]> {
	public interface Listener {
		void onConnectionError();
		void onListLoaded(String[] names);
	}

	String packageName, folder;
	Listener listener;

	public StickerListTask(Context context, String packageName, String folder, Listener listener) {
		this.packageName = packageName;
		this.folder = folder;
		this.listener = listener;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		String[] names = new AppThemeLoader().getPackageNames(packageName, folder);
		if (names.length == 0) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://apps.themeportal.example/admin/apps/").openConnection();
				// The probe gives up after 10 s when the host cannot be reached, which ends in the
				// catch.
				connection.setConnectTimeout(10000);
				// Only reaching the server matters here. The status code is ignored, since any
				// answer shows the connection works.
				connection.getResponseCode();
			} catch (IOException e) {
				return null;
			}
		}
		return names;
	}

	@Override
	protected void onPostExecute(String[] names) {
		if (names == null) {
			listener.onConnectionError();
		} else {
			listener.onListLoaded(names);
		}
	}
}
