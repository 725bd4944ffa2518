/*
 * Lists installed keyboard languages and makes the tapped one current. Each entry is a
 * "<name>.<integer>" string: the name is shown, and the row at AppSettings.selectedLanguageIndex
 * is highlighted. A tap clears cached suggestions and keys, parses the integer into
 * AppSettings.currentLanguage, and starts background loads of the language's dictionary and key
 * file. It then saves the choice to preferences and asks StylishSimpleIME.instance to refresh the
 * keyboard.
 */
package harry.lib.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishSimpleIME;
import harry.lib.loader.DictionaryLoadTask;
import harry.lib.loader.LanguageFileLoadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Display the languages within the list view
 * 
 */
public class LanguageAdapter extends BaseAdapter{
	Context context = null;

	ArrayList<String> languageFiles;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Each entry must look like "<name>.<integer>". The text before the last "." is the label, and
	 * the integer after it becomes currentLanguage.
	 */
	public LanguageAdapter(Context context, ArrayList<String> items) {
		super();
		this.context = context;
		this.languageFiles = items;
		prefs = this.context.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	// Load the dictionary files of the selected language
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadDictionary(String langName) {
		// The base name is cut at the first "(" if there is one, otherwise at the first ".". For
		// example, "English(US).1" and "English.1" both give "English", which becomes
		// selectedLanguageName and the stem of both .txt paths.
		if (langName.contains("(")) {
			langName = langName.substring(0, langName.indexOf("(", 0));
		} else {
			if (langName.indexOf(".", 0) >= 0) {
				langName = langName.substring(0, langName.indexOf(".", 0));
			}
		}
		AppSettings.selectedLanguageName = langName;
		File dictionaryFile = new File(AppSettings.appDataPath+"/dictionaries/"+ langName + ".txt");
		// Each file loads only if it exists, so a missing dictionary does not stop the key file
		// from loading. Neither task is awaited before the click handler carries on.
		if (dictionaryFile.exists()) {
			// useThreadPool chooses executeOnExecutor on the thread pool so the task can run
			// beside other AsyncTasks; execute uses the default serial executor.
			if(AppSettings.useThreadPool){
				new DictionaryLoadTask(context).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, dictionaryFile);
			}else{
				new DictionaryLoadTask(context).execute(dictionaryFile);
			}
		}
		
		// loads the language file from the language folder
		File keyFile = new File(AppSettings.languageDir + langName + ".txt");
		if (keyFile.exists()) {
			if(AppSettings.useThreadPool){
				new LanguageFileLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyFile);
			}else{
				new LanguageFileLoadTask(context).execute(keyFile);
			}
		}
	}
	public String getLanguageFile(int id) {
		return languageFiles.get(id);
	}		
	@Override
	public int getCount() {
		return languageFiles.size();
	}
	@Override
	public Object getItem(int position) {
		return getLanguageFile(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skeypad_lang_item, null);
			LanguageViewHolder holder = new LanguageViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textlang);
			convertView.setTag(holder);
		}
		LanguageViewHolder holder = (LanguageViewHolder) convertView.getTag();
		// The label is everything before the last ".", so "Hindi.3" shows as "Hindi".
		int idx = languageFiles.get(position).lastIndexOf(".");
		final String name = languageFiles.get(position).substring(0, idx);
		holder.nameView.setText(name);
		
		// highlight the selected language
		if(AppSettings.selectedLanguageIndex == position){
			convertView.setBackgroundResource(R.drawable.patti_bg_selected);
		}else{
			convertView.setBackgroundResource(R.drawable.patti_bg_unselected);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Old suggestions and keys are cleared before the new language takes over.
				// loadDictionary sets the language name that is committed with the selection.
				AppSettings.suggestions.clear();
				AppSettings.languageCache.clear();
				AppSettings.selectedLanguageIndex = position;
				// The text after the last "." must be an integer: "Hindi.3" gives currentLanguage
				// 3, and any other text makes parseInt throw NumberFormatException.
				AppSettings.currentLanguage = Integer.parseInt(languageFiles.get(position).substring(languageFiles.get(position).lastIndexOf(".")+1, languageFiles.get(position).length()));
				loadDictionary(languageFiles.get(position));
				
				// Written after loadDictionary so that "SelectLangName" stores the trimmed name.
				// The load tasks may still be running when commit returns.
				prefsEditor.putInt("CurrLang", AppSettings.currentLanguage);
				prefsEditor.putInt("SelectLang", AppSettings.selectedLanguageIndex);
				prefsEditor.putString("SelectLangName", AppSettings.selectedLanguageName);
				prefsEditor.commit();

				// StylishSimpleIME.instance must be set whenever a language row is tapped.
				StylishSimpleIME.instance
						.refreshKeyboard();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	private LayoutInflater inflater;

	static class LanguageViewHolder {
		protected TextView nameView;
	}
}
