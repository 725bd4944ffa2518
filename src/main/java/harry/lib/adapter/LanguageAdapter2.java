/*
 * Lists languages with a checkbox each and keeps the user's selection both in the shared
 * AppSettings state and in shared preferences. Either the checkbox or the whole row can toggle a
 * language, and each path adds or removes the "<name>.<position>" entry and then calls
 * AppSettings.applyLanguageSelection. After that it treats the last entry of
 * AppSettings.selectedLanguages as the current language. It writes the list, that language's
 * number, its index and its display name to preferences with a synchronous commit. The editor is
 * created once in the constructor and reused by every click.
 */
package harry.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class LanguageAdapter2 extends BaseAdapter {

	ArrayList<String> mitems;
	Context mcontext = null;
	private LayoutInflater mInflater;
	SharedPreferences sharedpreferences;
	Editor editor;

	public LanguageAdapter2(Context context, ArrayList<String> items) {
		this.mcontext = context;
		this.mitems = items;
		sharedpreferences = mcontext.getSharedPreferences(AppSettings.prefsName,
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Cuts the stored entry before the first "(" or, if there is none, before the first ".". For
	 * example, "English (US).0" gives "English " with a trailing space, and "Hindi.3" gives
	 * "Hindi". Entries always contain "." because both click paths append one.
	 */
	private void setLanguageName(String s) {
		if (s.contains("(")) {
			AppSettings.selectedLanguageName = s.substring(0, s.indexOf("(", 0));
		} else {
			AppSettings.selectedLanguageName = s.substring(0, s.indexOf(".", 0));
		}
	}

	public String getItemAt(int position) {
		return mitems.get(position);
	}

	@Override
	public int getCount() {
		return this.mitems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LanguageViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.slang_item, null);
			holder = new LanguageViewHolder();

			holder.label = (TextView) convertView.findViewById(R.id.textlang);
			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_lang);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.langselection);

			convertView.setTag(holder);
		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}

		holder.label.setText(mitems.get(position));
		// Selected languages are stored as "<name>.<position>"
		if (AppSettings.selectedLanguages.contains((mitems.get(position) + "." + position))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		if (position % 2 == 0) {
			holder.rowLayout.setBackgroundColor(mcontext.getResources().getColor(
					R.color.setting_colors));
		} else {
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// Listeners are set again on every call, so a recycled row captures the current position
		// and holder rather than those of the item it showed before.
		holder.checkBox.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				AppSettings.languageCache.clear();
				AppSettings.langChangeFlag = 0;
				// The CheckBox has already toggled itself when onClick runs, so isChecked is the
				// new state: checked means add the entry and unchecked means remove it.
				if (holder.checkBox.isChecked()) {
					AppSettings.selectedLanguages.add(mitems.get(position) + "." + position);

				} else if (!holder.checkBox.isChecked()) {
					// When only one entry is left, the uncheck is undone and nothing is removed,
					// so this path never shrinks the list below one entry.
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove(mitems.get(position) + "."
								+ position);
					} else {
						holder.checkBox.setChecked(true);
					}
				}
				AppSettings.applyLanguageSelection(mcontext);

				if (AppSettings.selectedLanguages.size() == 1) {
					AppSettings.langChangeFlag = 0;
					editor.putInt("flg_lang_change", 0);
				}

				// The most recently added entry becomes current. For "Hindi.3" the text after the
				// last "." is "3", so currentLanguage becomes 3, and selectedLanguageIndex becomes
				// the list's last index.
				String lastEntry = AppSettings.selectedLanguages
						.get(AppSettings.selectedLanguages.size() - 1);
				String languageNumber = lastEntry.substring(
						lastEntry.lastIndexOf(".") + 1,
						lastEntry.length());

				AppSettings.currentLanguage = Integer.parseInt(languageNumber);
				AppSettings.selectedLanguageIndex = AppSettings.selectedLanguages.size() - 1;

				setLanguageName(lastEntry);
				AppSettings.langChangeFlag = 0;

				final JSONArray jarray = new JSONArray(AppSettings.selectedLanguages);
				// Set JSONArray in Shared Preferences
				editor.putString("SelectedLanguages", jarray.toString());
				editor.putInt("CurrLang", Integer.parseInt(languageNumber));
				editor.putInt("SelectLang", AppSettings.selectedLanguageIndex);
				editor.putString("SelectLangName", AppSettings.selectedLanguageName);
				editor.putInt("flg_lang_change", AppSettings.langChangeFlag);
				editor.commit();
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				AppSettings.languageCache.clear();
				AppSettings.langChangeFlag = 0;
				// A row click does not toggle the CheckBox, so this listener flips it by hand. It
				// adds the entry when the box was unchecked and removes it when the box was
				// checked.
				if (!holder.checkBox.isChecked()) {
					AppSettings.selectedLanguages.add(mitems.get(position) + "." + position);
					holder.checkBox.setChecked(true);
				} else if (holder.checkBox.isChecked()) {

					holder.checkBox.setChecked(false);
					// As in the checkbox path, the last remaining entry is kept and its box is
					// checked again.
					if (AppSettings.selectedLanguages.size() > 1) {
						AppSettings.selectedLanguages.remove(mitems.get(position) + "."
								+ position);
					} else {
						holder.checkBox.setChecked(true);
					}
				}

				AppSettings.applyLanguageSelection(mcontext);

				if (AppSettings.selectedLanguages.size() == 1) {
					AppSettings.langChangeFlag = 0;
					editor.putInt("flg_lang_change", 0);
				}
				String lastEntry = AppSettings.selectedLanguages
						.get(AppSettings.selectedLanguages.size() - 1);
				String languageNumber = lastEntry.substring(
						lastEntry.lastIndexOf(".") + 1,
						lastEntry.length());

				AppSettings.currentLanguage = Integer.parseInt(languageNumber);
				AppSettings.selectedLanguageIndex = AppSettings.selectedLanguages.size() - 1;

				setLanguageName(lastEntry);
				AppSettings.langChangeFlag = 0;

				final JSONArray jarray = new JSONArray(AppSettings.selectedLanguages);
				// Set JSONArray in Shared Preferences
				editor.putString("SelectedLanguages", jarray.toString());
				editor.putInt("CurrLang", Integer.parseInt(languageNumber));
				editor.putInt("SelectLang", AppSettings.selectedLanguageIndex);
				editor.putString("SelectLangName", AppSettings.selectedLanguageName);
				editor.putInt("flg_lang_change", AppSettings.langChangeFlag);
				editor.commit();
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views so that getView finds them through the tag instead of searching the
	 * layout again.
	 */
	static class LanguageViewHolder {
		protected TextView label;

		protected CheckBox checkBox;
		RelativeLayout rowLayout;
	}
}
