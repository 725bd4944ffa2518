/*
 * Holds process-wide static settings that the setup screens and the keyboard service read and
 * write directly. load has to run before anything else reads them: it fills the storage paths, the
 * keyboard widths from the screen size, the font list from the assets and the saved choices from
 * the preferences file. Other classes write the matching preference keys themselves.
 * applyLanguageSelection and loadLanguage turn a selectedLanguages entry into a dictionary file
 * and a key file under appDataPath and pass each file that exists to a background load task.
 */
package harry.keyboard.stylishkeyboard;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;

import harry.lib.loader.DictionaryLoadTask;
import harry.lib.loader.LanguageFileLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Settings shared by the screens and the keyboard service. load fills the paths (stickers and GIFs
 * on external storage, where the apps they are shared to can read them, the rest under the app's
 * files dir) and the values kept in the preferences file prefsName.
 */
public class AppSettings {
	public static String prefsName = "StylishKeyboardPrefs";

	/** Paths: appDataPath holds fontFiles/ and dictionaries/; storagePath holds basePath (the stickers) and gifDataPath. */
	public static String appDataPath, basePath, storagePath, gifDataPath, languageDir;
	/** file:// forms of basePath and gifDataPath, for Ion. */
	public static String stickerBasePath, gifRootDir;
	public static String defaultFolder = "default";
	public static String facebookPageUrl = "https://www.facebook.com/";

	public static boolean permitAllThreadPolicy = true;
	public static boolean supportsNewApis = true;
	public static boolean useThreadPool = true;

	/** The daily reminder: first one a day later, at alarmHour:alarmMinute. */
	public static long alarmDelay = AlarmManager.INTERVAL_DAY;
	public static int alarmHour = 10, alarmStartMinute = 0, alarmMinute = 30;

	/**
	 * -1 means no height has been set; the keyboard then falls back to a share of the screen size.
	 */
	public static int portraitKeyboardHeight = -1, landscapeKeyboardHeight = -1;
	public static int portraitKeyboardWidth, landscapeKeyboardWidth;
	public static boolean isPhotoSet, isLandscapePhotoSet;
	public static boolean isPortraitBgColorChange, isLandscapeBgColorChange;

	/** Free fonts: names and asset paths, index 0 being the default typeface. */
	public static ArrayList<String> fontStyles = new ArrayList<String>();
	public static ArrayList<String> fontPaths = new ArrayList<String>();
	/**
	 * selectedFont indexes fontStyles and fontPaths together, so both lists must always keep the
	 * same length and order.
	 */
	public static int selectedFont, fontMode;
	public static int hintTextColor = Color.BLACK;
	public static float hintTextSize = 18;

	/** Entries "<name>.<index in the language list>". */
	public static ArrayList<String> selectedLanguages = new ArrayList<String>();
	/**
	 * The keyboard service uses selectedLanguageIndex as a position in selectedLanguages when it
	 * starts with no words or keys loaded.
	 */
	public static int currentLanguage, selectedLanguageIndex, langChangeFlag;
	public static String selectedLanguageName = "English";
	/** Words of the current dictionary and keys of the current language. */
	public static ArrayList<String> suggestions = new ArrayList<String>();
	public static ArrayList<String> languageCache = new ArrayList<String>();

	public static int selectedSound;
	public static String selectedStickerCategory = "";

	public static boolean isContactListOpen, isContactReadPermission;
	public static ArrayList<String> sharePackages = new ArrayList<String>(Arrays.asList(
			"com.whatsapp", "com.facebook.orca", "org.telegram.messenger"));
	public static ArrayList<String> moreSharePackages = new ArrayList<String>(Arrays.asList(
			"com.google.android.apps.messaging", "com.android.mms"));

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast truncates: 40 dp at density 2.625
	 * is 105.0, plus 0.5 gives 105.5, which truncates to 105.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void load(Context context) {
		appDataPath = context.getFilesDir().getAbsolutePath();
		storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StylishKeyboard";
		basePath = storagePath + "/stickers";
		gifDataPath = storagePath + "/gif";
		languageDir = appDataPath + "/languages/";
		stickerBasePath = "file://" + basePath;
		gifRootDir = "file://" + gifDataPath;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width is taken as the short and long side whatever the orientation is when load runs, so
		// a later rotation needs no reload.
		portraitKeyboardWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
		landscapeKeyboardWidth = Math.max(metrics.widthPixels, metrics.heightPixels);

		fontStyles.clear();
		fontPaths.clear();
		// Entry 0 is always the default typeface with an empty path, so a saved CurrFontStyle of 0
		// stays valid even when the fonts folder is empty.
		fontStyles.add("Default");
		fontPaths.add("");
		// An unreadable fonts folder leaves only the default entry.
		try {
			for (String font : context.getAssets().list("fonts")) {
				// The listed name is the file name up to its last dot, so a file bold.ttf lists as
				// bold with the path fonts/bold.ttf.
				fontStyles.add(font.substring(0, font.lastIndexOf(".")));
				fontPaths.add("fonts/" + font);
			}
		} catch (IOException e) {
		}

		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		selectedFont = prefs.getInt("CurrFontStyle", 0);
		currentLanguage = prefs.getInt("CurrLang", 0);
		selectedLanguageIndex = prefs.getInt("SelectLang", 0);
		selectedLanguageName = prefs.getString("SelectLangName", "English");
		langChangeFlag = prefs.getInt("flg_lang_change", 0);
		selectedSound = prefs.getInt("selectedSound", 0);
		isPhotoSet = prefs.getBoolean("isPhotoSet", false);
		isLandscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
		isPortraitBgColorChange = prefs.getBoolean("ispotraitbgcolorchange", false);
		isLandscapeBgColorChange = prefs.getBoolean("islandscapebgcolorchange", false);
		isContactReadPermission = prefs.getBoolean("isContactReadPermission", false);
		// Cleared before refilling so that calling load again does not duplicate entries.
		selectedLanguages.clear();
		try {
			// The list is stored as a JSON array of strings; with nothing stored, it starts as the
			// single entry English.0.
			JSONArray languages = new JSONArray(prefs.getString("SelectedLanguages", "[\"English.0\"]"));
			for (int i = 0; i < languages.length(); i++) {
				selectedLanguages.add(languages.getString(i));
			}
		} catch (Exception e) {
			// A stored value that does not parse as a JSON array of strings falls back to
			// English.0.
			selectedLanguages.add("English.0");
		}
	}

	/**
	 * Loads the dictionary and the keys of the newest selected language, which becomes the
	 * keyboard's current one.
	 */
	public static void applyLanguageSelection(Context context) {
		// Clearing first means the old language's words are not offered while the new dictionary
		// loads.
		suggestions.clear();
		// The last entry is treated as the newest, so callers must append a newly chosen language
		// before calling; an empty list would throw here.
		loadLanguage(context, selectedLanguages.get(selectedLanguages.size() - 1));
	}

	/** Starts loading the dictionary and the key file of a selectedLanguages entry, where they exist. */
	static void loadLanguage(Context context, String language) {
		// The name ends at the first "(" if there is one, else at the first dot: "Hindi(India).1"
		// gives "Hindi" and "English.0" gives "English".
		String name = language.contains("(") ? language.substring(0, language.indexOf("("))
				: language.substring(0, language.indexOf("."));
		File dictionary = new File(appDataPath + "/dictionaries/" + name + ".txt");
		// A missing file is skipped without notice; the dictionary screen downloads dictionaries
		// into this same path.
		if (dictionary.exists()) {
			// Both tasks run on the shared thread pool, so the dictionary and key loads can
			// overlap.
			new DictionaryLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictionary);
		}
		File keys = new File(languageDir + name + ".txt");
		if (keys.exists()) {
			new LanguageFileLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keys);
		}
	}
}
