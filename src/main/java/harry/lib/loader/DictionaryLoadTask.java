/*
 * The file is read on the background thread into a new list. AppSettings.suggestions is replaced
 * only later, on the main thread in onPostExecute, so main-thread readers never see a half-filled
 * list.
 */
package harry.lib.loader;

import android.content.Context;
import android.os.AsyncTask;

import harry.keyboard.stylishkeyboard.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a dictionary file (one word a line) into AppSettings.suggestions, replacing its content.
 */
public class DictionaryLoadTask extends AsyncTask<File, Void, ArrayList<String>> {
	Context context;

	public DictionaryLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected ArrayList<String> doInBackground(File... files) {
		ArrayList<String> words = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(files[0]), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Lines are trimmed and blank lines dropped, so "  hello \n\n" adds just
					// "hello".
					if (line.length() > 0) words.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read error returns null, so onPostExecute keeps the old suggestions instead of
			// clearing them.
			return null;
		}
		return words;
	}

	@Override
	protected void onPostExecute(ArrayList<String> words) {
		if (words == null) return;
		AppSettings.suggestions.clear();
		AppSettings.suggestions.addAll(words);
	}
}
