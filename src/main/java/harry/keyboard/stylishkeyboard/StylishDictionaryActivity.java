/*
 * Lists one row per selected language, marked by whether its dictionary file already exists under
 * the app's files dir. Tapping a missing one while online downloads it behind a progress dialog.
 * The download writes to a ".part" file, renames it into place, marks the row done and, if that
 * language is the one in use, starts loading it at once. dictionaryFile builds the same path that
 * AppSettings.loadLanguage reads.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import harry.lib.adapter.DictionaryAdapter;
import harry.lib.adapter.DictionaryItem;
import harry.lib.loader.DictionaryLoadTask;
import harry.lib.progress.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The dictionaries of the selected languages; a tap downloads a missing one from the store.
 */
public class StylishDictionaryActivity extends Activity {
	/** Store folder of the dictionaries, "<name>.txt" each. */
	public static String dictionaryFolder = "Dictionary";

	/**
	 * One row per selectedLanguages entry, in the same order, so a list position indexes this list
	 * directly.
	 */
	ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();
	DictionaryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slist_screen);
		((TextView) findViewById(R.id.listTitle)).setText("Dictionary");
		for (String language : AppSettings.selectedLanguages) {
			// cut as the language adapters do: "Hindi(India).1" and "Hindi.1" give "Hindi"
			String name = language.substring(0, language.indexOf(language.contains("(") ? "(" : "."));
			items.add(new DictionaryItem(name, dictionaryFile(name).exists()));
		}
		adapter = new DictionaryAdapter(this, items);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on rows whose dictionary is already present do nothing.
				if (items.get(position).downloaded) return;
				if (ConnectivityChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext()))
					downloadDictionary(items.get(position));
				else
					Toast.makeText(getApplicationContext(), "Please Connect to internet!", Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	static File dictionaryFile(String name) {
		return new File(AppSettings.appDataPath + "/dictionaries/" + name + ".txt");
	}

	void downloadDictionary(final DictionaryItem item) {
		new AsyncTask<Void, Integer, Boolean>() {
			// Created in onPreExecute on the main thread and used by the progress and result
			// callbacks.
			Dialog progressDialog;
			DonutProgress progressView;
			File target = dictionaryFile(item.name);

			@Override
			protected void onPreExecute() {
				progressDialog = new Dialog(StylishDictionaryActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				View v = getLayoutInflater().inflate(R.layout.sdict_loading_dialog, null);
				progressView = (DonutProgress) v.findViewById(R.id.donut_prog);
				progressDialog.setContentView(v);
				progressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// written beside the target and renamed when complete, so a failure leaves no file
				File part = new File(target.getPath() + ".part");
				HttpURLConnection connection = null;
				try {
					// Creates the dictionaries folder on the first download.
					target.getParentFile().mkdirs();
					URL url = new URL("http://apps.themeportal.example/admin/apps/" + AppConstants.packageName
							+ "/" + dictionaryFolder + "/" + item.name + ".txt");
					connection = (HttpURLConnection) url.openConnection();
					// Asking for an uncompressed body keeps getContentLength equal to the bytes
					// read, so the percentage can reach 100.
					connection.setRequestProperty("Accept-Encoding", "identity");
					// Any reply other than 200 counts as a failed download.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
					int length = connection.getContentLength();
					InputStream is = connection.getInputStream();
					OutputStream os = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[4096];
						long total = 0;
						int count;
						while ((count = is.read(buffer)) != -1) {
							os.write(buffer, 0, count);
							total += count;
							// Progress is published only when the length is known (not -1): 2500
							// of 10000 bytes gives 25. total is a long, so total * 100 cannot
							// overflow.
							if (length > 0) publishProgress((int) (total * 100 / length));
						}
					} finally {
						os.close();
						is.close();
					}
					// Success depends on the rename, so the target name only ever holds a complete
					// file.
					return part.renameTo(target);
				} catch (Exception e) {
					return false;
				} finally {
					// After a successful rename the part file no longer exists and this does
					// nothing; after a failure it removes the partial bytes.
					part.delete();
					if (connection != null) connection.disconnect();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				progressView.setProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				if (!result) {
					Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
					return;
				}
				item.downloaded = true;
				adapter.notifyDataSetChanged();
				// Loads the new dictionary at once only for the language in use; the others are
				// loaded when that language is chosen.
				if (item.name.equals(AppSettings.selectedLanguageName))
					new DictionaryLoadTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
