/*
 * Builds the whole keyboard in code. onCreateInputView sets the height and the view tree,
 * onStartInputView restyles it for each editor, and refreshKeyboard rebuilds the keys and the
 * bottom row. Every key tap goes through press, which commits text, updates the word being typed,
 * opens or closes a panel or starts another screen, and then redraws the suggestions.
 * selectLayout, showSticker and showGifFolder act on the panel built last, since they index the
 * gifs and stickers lists that openPanel filled.
 */
package harry.keyboard.stylishkeyboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import harry.lib.adapter.GifAdapter;
import harry.lib.adapter.HintAdapter;
import harry.lib.adapter.LanguageAdapter;
import harry.lib.adapter.LayoutAdapter;
import harry.lib.adapter.StickerAdapter2;
import harry.lib.adapter.StickerItem;
import harry.lib.adapter.StickerListAdapter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard: a suggestion strip over the key area (or one of the GIF, sticker, layout and
 * language panels in its place) and a bottom row of panel keys, space, delete and enter.
 */
public class StylishSimpleIME extends InputMethodService {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so tearing down an
	 * older service does not clear a newer one.
	 */
	public static StylishSimpleIME instance;
	/**
	 * Fallback rows, used only while languageCache is empty.
	 */
	static final String[] QWERTY = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };
	/** Bottom row keys; the first four open the panels of the same index. */
	static final String[] PANELS = { "GIF", "STK", "LAY", "LNG", "CON" };
	static final String DEL = "\u232B", ENTER = "\u21B5";
	static final int[] LAYOUTS = { R.drawable.lay1, R.drawable.lay2, R.drawable.lay3, R.drawable.lay4, R.drawable.lay5 };

	SharedPreferences prefs;
	/**
	 * layout indexes LAYOUTS; panelShown is -1 while the keys show, otherwise the index of the
	 * open panel.
	 */
	int layout, kbdHeight, panelShown = -1;
	/**
	 * word holds the text typed since the last space, enter or suggestion, and gives the number of
	 * characters a suggestion replaces; gifFolder is the GIF subfolder on show.
	 */
	String word = "", gifFolder;
	ImageView bg;
	LinearLayout hints, keys, panel, bottom;
	/**
	 * Replaced each time openPanel builds the GIF or sticker panel, so their positions always
	 * refer to the grid last built.
	 */
	ArrayList<StickerItem> gifs = new ArrayList<StickerItem>(), stickers = new ArrayList<StickerItem>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE);
		layout = prefs.getInt("selectedLayout", 0);
		// After a restart: the dictionary and keys of the language chosen on the keyboard.
		int i = AppSettings.selectedLanguageIndex;
		// Loads only when both lists are empty, so data already in memory is not loaded again; the
		// bounds check skips a saved index that no longer fits the list.
		if (AppSettings.suggestions.isEmpty() && AppSettings.languageCache.isEmpty() && i >= 0
				&& i < AppSettings.selectedLanguages.size())
			AppSettings.loadLanguage(this, AppSettings.selectedLanguages.get(i));
	}

	@Override
	public void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	boolean landscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public View onCreateInputView() {
		// Height as on the crop screen: set there, else a third of the tall side (portrait) or half
		// the short side (landscape).
		DisplayMetrics m = getResources().getDisplayMetrics();
		int set = landscape() ? AppSettings.landscapeKeyboardHeight : AppSettings.portraitKeyboardHeight;
		// Example for an unset 1080 x 2340 screen: 2340 / 3 = 780 px in portrait, and 1080 / 2 =
		// 540 px in landscape.
		kbdHeight = set != -1 ? set : landscape() ? Math.min(m.widthPixels, m.heightPixels) / 2
				: Math.max(m.widthPixels, m.heightPixels) / 3;
		int strip = AppSettings.dpToPx(this, 40);
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.LTGRAY);
		bg = new ImageView(this);
		bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// -1 is MATCH_PARENT, so the background image fills the whole frame behind the column.
		frame.addView(bg, -1, -1);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		frame.addView(column, -1, -1);
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		scroll.addView(hints = new LinearLayout(this));
		column.addView(scroll, -1, strip);
		// keys and panel both have height 0 and weight 1, and openPanel always hides one of them,
		// so the visible one takes all the space between the strip and the bottom row.
		column.addView(keys = vertical(), new LinearLayout.LayoutParams(-1, 0, 1));
		column.addView(panel = vertical(), new LinearLayout.LayoutParams(-1, 0, 1));
		// The bottom row is one fifth of the height under the strip: 780 px minus a 105 px strip
		// leaves 675, which gives 135.
		column.addView(bottom = new LinearLayout(this), -1, (kbdHeight - strip) / 5);
		LinearLayout root = new LinearLayout(this);
		// The frame sits inside root so its fixed height applies, rather than the parent
		// stretching it.
		root.addView(frame, -1, kbdHeight);
		refreshKeyboard();
		return root;
	}

	LinearLayout vertical() {
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		return l;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		word = "";
		// bg stays null until onCreateInputView has run, so this skips restyling before the views
		// exist.
		if (bg != null) {
			applyBackground();
			refreshKeyboard();
			showHints();
		}
	}

	/** The cropped photo of this orientation, else the theme chosen offline, else a plain colour. */
	void applyBackground() {
		Bitmap b = null;
		String theme = prefs.getString("selectedTheme", null);
		// A cropped photo for the current orientation takes priority over a theme.
		if (landscape() ? AppSettings.isLandscapePhotoSet : AppSettings.isPhotoSet) {
			Picasso.with(this).load(new File(getFilesDir(),
					landscape() ? "keyboard_image_land.png" : "keyboard_image.png")).into(bg);
			return;
		}
		// Cancels any photo load still pending, so it cannot replace the theme or empty image set
		// below.
		Picasso.with(this).cancelRequest(bg);
		if (theme != null) {
			try {
				// selectedTheme is an asset path; any failure leaves b null, which shows the
				// frame's plain gray.
				InputStream in = getAssets().open(theme);
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
		}
		if (b != null)
			bg.setImageBitmap(b);
		else
			bg.setImageDrawable(null);
	}

	/** Rebuilds the keys (the language's, 10 a row, or QWERTY) and the bottom row; shows the keys. */
	public void refreshKeyboard() {
		// Does nothing until the input view has been built.
		if (keys == null)
			return;
		keys.removeAllViews();
		LinearLayout row = null;
		ArrayList<String> labels = AppSettings.languageCache;
		for (int i = 0; i < labels.size(); i++) {
			// A new row starts every ten labels: 23 labels give rows of 10, 10 and 3.
			if (i % 10 == 0)
				keys.addView(row = new LinearLayout(this), new LinearLayout.LayoutParams(-1, 0, 1));
			key(row, labels.get(i), 1);
		}
		// The isEmpty test in the loop condition means the QWERTY rows appear only when the
		// language supplied no keys.
		for (int r = 0; labels.isEmpty() && r < QWERTY.length; r++) {
			keys.addView(row = new LinearLayout(this), new LinearLayout.LayoutParams(-1, 0, 1));
			for (char c : QWERTY[r].toCharArray())
				key(row, "" + c, 1);
		}
		bottom.removeAllViews();
		for (String p : PANELS)
			key(bottom, p, 1);
		// Space has weight 3, so it is as wide as three keys; the bottom row has 10 weight units
		// in all.
		key(bottom, " ", 3);
		key(bottom, DEL, 1);
		key(bottom, ENTER, 1);
		// Every rebuild closes any open panel and shows the keys.
		openPanel(-1);
	}

	void key(LinearLayout row, final String label, float weight) {
		Button b = new Button(this);
		b.setText(label);
		b.setAllCaps(false);
		b.setPadding(0, 0, 0, 0);
		// Every key takes the drawable of the chosen layout, so a layout change only shows after a
		// rebuild.
		b.setBackgroundResource(LAYOUTS[layout]);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press(label);
			}
		});
		// Width 0 with a weight shares the row's width in proportion to the weights.
		row.addView(b, new LinearLayout.LayoutParams(0, -1, weight));
	}

	void press(String label) {
		int s = AppSettings.selectedSound;
		int[] sounds = StylishKeypadSettingActivity.sounds;
		((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(sounds[s >= 0 && s < sounds.length ? s : 0], -1f);
		InputConnection ic = getCurrentInputConnection();
		// Panel keys are recognised by their position in PANELS; position 4 (CON) starts the
		// contact screen with the editor's package and the keyboard height.
		int p = Arrays.asList(PANELS).indexOf(label);
		if (p == 4) {
			Intent i = new Intent(this, StylishContactListActivity.class);
			i.putExtra("pkgName", editorPackage());
			i.putExtra("kbdHeight", kbdHeight);
			start(i);
		} else if (p >= 0) {
			// Pressing the key of the panel already open closes it.
			openPanel(panelShown == p ? -1 : p);
		} else if (label.equals(DEL)) {
			// word is shortened so suggestions keep matching, while the delete key event is sent
			// even when word is empty.
			if (word.length() > 0)
				word = word.substring(0, word.length() - 1);
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		} else if (label.equals(ENTER)) {
			word = "";
			sendKeyChar('\n');
		} else {
			if (ic != null)
				ic.commitText(label, 1);
			// A space ends the word; any other label, including a multi-character language key, is
			// appended to it.
			word = label.equals(" ") ? "" : word + label;
		}
		// Suggestions are redrawn after every key, panel keys included.
		showHints();
	}

	/** Suggestions for the word being typed; a tap replaces the word with the suggestion. */
	void showHints() {
		hints.removeAllViews();
		if (word.length() == 0)
			return;
		WordSuggester suggester = new WordSuggester(new String[] { word });
		// Asks WordSuggester for matches of word among the current dictionary's words.
		suggester.suggest(AppSettings.suggestions, 3, word.toCharArray());
		final ArrayList<String> results = suggester.getResults();
		fill(hints, new HintAdapter(this, results, 0, getResources().getDisplayMetrics().widthPixels),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
						InputConnection ic = getCurrentInputConnection();
						if (ic != null) {
							// Relies on word equalling the text just before the cursor: with word
							// "hel" and the suggestion "hello", it deletes 3 characters and
							// commits "hello ".
							ic.deleteSurroundingText(word.length(), 0);
							ic.commitText(results.get(pos) + " ", 1);
						}
						word = "";
						// word is now empty, so this call just clears the strip.
						showHints();
					}
				});
	}

	/** Adds the adapter's rows to a strip; listener gets taps on them. */
	void fill(LinearLayout strip, BaseAdapter adapter, final AdapterView.OnItemClickListener listener) {
		for (int i = 0; i < adapter.getCount(); i++) {
			final int pos = i;
			// Each row is built fresh with no view recycling, and the listener is handed null for
			// the parent, so listeners must use only the position.
			View v = adapter.getView(i, null, strip);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(null, v, pos, pos);
				}
			});
			strip.addView(v);
		}
	}

	LinearLayout strip() {
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		LinearLayout strip = new LinearLayout(this);
		scroll.addView(strip);
		// Panels add their strip before their grid, so the strip shows above the grid.
		panel.addView(scroll);
		return strip;
	}

	GridView grid(int columns) {
		GridView grid = new GridView(this);
		grid.setNumColumns(columns);
		panel.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		return grid;
	}

	/** Files of dir ending in ext, sorted, as items named without ext. */
	ArrayList<StickerItem> items(String dir, String ext, int type) {
		ArrayList<StickerItem> list = new ArrayList<StickerItem>();
		// list returns null for a missing or unreadable folder, which gives an empty result; the
		// sort keeps positions stable between builds.
		String[] names = new File(dir).list();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names)
				if (n.endsWith(ext)) {
					StickerItem item = new StickerItem(n.substring(0, n.length() - ext.length()), true, 1, "", "");
					item.type = type;
					list.add(item);
				}
		}
		return list;
	}

	/** Shows panel p (0 GIF, 1 sticker, 2 layout, 3 language) instead of the keys; -1 the keys. */
	void openPanel(int p) {
		panelShown = p;
		panel.removeAllViews();
		panel.setVisibility(p < 0 ? View.GONE : View.VISIBLE);
		keys.setVisibility(p < 0 ? View.VISIBLE : View.GONE);
		// Four columns in landscape and three in portrait.
		int columns = landscape() ? 4 : 3;
		if (p == 0) {
			final ArrayList<String> folders = new ArrayList<String>();
			for (StickerItem f : items(AppSettings.gifDataPath + "/gifData", "", 0))
				folders.add(f.name);
			// Keeps the last chosen folder while it still exists, else takes the first; with no
			// folders it becomes null.
			if (!folders.contains(gifFolder))
				gifFolder = folders.isEmpty() ? null : folders.get(0);
			fill(strip(), new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders),
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
							gifFolder = folders.get(pos);
							// Rebuilds the whole panel so the grid shows the chosen folder.
							openPanel(0);
						}
					});
			gifs = items(AppSettings.gifDataPath + "/gifData/" + gifFolder, ".gif", 0);
			grid(columns).setAdapter(new GifAdapter(this, gifs, 2, kbdHeight / 2, gifFolder));
		} else if (p == 1) {
			final ArrayList<StickerItem> sets = items(AppSettings.basePath + "/category", ".png", 1);
			// Keeps selectedStickerCategory while a category image with that name exists, else
			// takes the first category, or "" when there are none.
			String chosen = sets.isEmpty() ? "" : sets.get(0).name;
			for (StickerItem s : sets)
				if (s.name.equals(AppSettings.selectedStickerCategory))
					chosen = s.name;
			AppSettings.selectedStickerCategory = chosen;
			// A trailing item of type 2 opens the sticker download screen instead of picking a
			// category.
			StickerItem more = new StickerItem("more", false, 2, "", "");
			more.type = 2;
			sets.add(more);
			fill(strip(), new StickerListAdapter(this, sets, "category"), new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					if (sets.get(pos).type == 2) {
						start(new Intent(StylishSimpleIME.this, StylishStickerDownloadActivity.class));
					} else {
						AppSettings.selectedStickerCategory = sets.get(pos).name;
						openPanel(1);
					}
				}
			});
			// Stickers are the PNG files in basePath/sticker/<category>.
			stickers = items(AppSettings.basePath + "/sticker/" + chosen, ".png", 0);
			grid(columns).setAdapter(new StickerAdapter2(this, stickers, columns, kbdHeight / 2, chosen));
		} else if (p == 2) {
			ArrayList<String> names = new ArrayList<String>();
			// The names run Layout 1 to Layout 5 in LAYOUTS order, so a grid position is the index
			// that selectLayout expects.
			for (int i = 1; i <= LAYOUTS.length; i++)
				names.add("Layout " + i);
			grid(columns).setAdapter(new LayoutAdapter(this, names));
		} else if (p == 3) {
			ListView list = new ListView(this);
			list.setAdapter(new LanguageAdapter(this, AppSettings.selectedLanguages));
			panel.addView(list, -1, -1);
		}
	}

	public void selectLayout(int pos) {
		layout = pos;
		// Saved so that onCreate restores the layout after a restart.
		prefs.edit().putInt("selectedLayout", pos).commit();
		refreshKeyboard();
	}

	public void showSticker(int pos, String folder) {
		send(folder + stickers.get(pos).name + ".png", "image/png");
	}

	public void showGifFolder(int pos, String folder) {
		send(folder + gifs.get(pos).name + ".gif", "image/gif");
	}

	String editorPackage() {
		EditorInfo info = getCurrentInputEditorInfo();
		// "none" marks an editor with no known package; send checks for it.
		return info != null && info.packageName != null ? info.packageName : "none";
	}

	/** Sends an image file into the app being typed in. */
	void send(String uri, String type) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType(type);
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		// Targets the app being typed in; without a package the system picks the receiver.
		if (!editorPackage().equals("none"))
			i.setPackage(editorPackage());
		start(i);
	}

	void start(Intent i) {
		// A service has no activity task of its own, so every start needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No app to open this", Toast.LENGTH_SHORT).show();
		}
	}
}
