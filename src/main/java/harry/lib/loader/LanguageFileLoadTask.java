/*
 * Tokens are collected off the main thread. On success, onPostExecute swaps the cache on the main
 * thread and asks the running keyboard to redraw. Any error leaves the old cache untouched.
 */
package harry.lib.loader;

import android.content.Context;
import android.os.AsyncTask;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.StylishSimpleIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads a language file (the key labels of that language, separated by whitespace) into
 * AppSettings.languageCache, replacing it, and redraws the keyboard if it runs.
 */
public class LanguageFileLoadTask extends AsyncTask<File, Void, ArrayList<String>> {
	Context context;

	public LanguageFileLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected ArrayList<String> doInBackground(File... files) {
		ArrayList<String> keys = new ArrayList<String>();
		try {
			Scanner scanner = new Scanner(new FileInputStream(files[0]), "UTF-8");
			while (scanner.hasNext()) keys.add(scanner.next());
			scanner.close();
			// Scanner swallows read errors and just ends hasNext early. ioException reports such
			// an error, so a file that was cut short is rejected rather than loaded in part.
			if (scanner.ioException() != null) return null;
		} catch (IOException e) {
			return null;
		}
		return keys;
	}

	@Override
	protected void onPostExecute(ArrayList<String> keys) {
		if (keys == null) return;
		AppSettings.languageCache.clear();
		AppSettings.languageCache.addAll(keys);
		// instance is null when the input method is not running. In that case only the cache
		// changes.
		if (StylishSimpleIME.instance != null) StylishSimpleIME.instance.refreshKeyboard();
	}
}
