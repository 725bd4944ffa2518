/*
 * Runs StylishSimpleIME as a Robolectric service whose input connection comes from an EditText,
 * and presses key buttons found by their labels. Sounds records the last sound effect instead of
 * playing it. Tests check these things: dictionary hints and word replacement; the GIF and sticker
 * panels sending files to the editor's app; the layout choice being stored; switching to a
 * language's keys and dictionary; the photo background passing through Picasso's cache; key
 * sounds; and the contacts key's intent. colourAt and over give a rough pixel colour from
 * backgrounds and bitmaps alone, without drawing.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StylishSimpleIMETest.Sounds.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class StylishSimpleIMETest {
	@Implements(AudioManager.class)
	public static class Sounds extends ShadowAudioManager {
		static int last;

		@Implementation
		protected void playSoundEffect(int effect, float volume) {
			last = effect;
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	StylishSimpleIME ime;
	View root;
	EditText editor;
	EditorInfo info = new EditorInfo();

	@Before
	public void setUp() {
		// Loads the stored settings first, then resets the fields the tests depend on, so a load
		// can't bring back a state from an earlier test.
		AppSettings.load(app);
		AppSettings.suggestions.clear();
		AppSettings.languageCache.clear();
		AppSettings.selectedStickerCategory = "";
		AppSettings.portraitKeyboardHeight = -1;
		Sounds.last = -9;
	}

	void start() {
		// Each call builds a new service, so calling start again acts as a keyboard restart that
		// rereads the stored settings.
		ime = Robolectric.buildService(StylishSimpleIME.class).create().get();
		root = ime.onCreateInputView();
		editor = new EditText(app);
		info.packageName = "com.example.chat";
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
		ime.onStartInputView(info, false);
	}

	/**
	 * Depth-first search that returns the first Button whose text equals the label, or null when
	 * there is none.
	 */
	static View find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	void press(String... labels) {
		for (String l : labels)
			find((View) ime.bottom.getParent(), l).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the keyboard out on the 1080x1920 screen. */
	void layout() {
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 1080, root.getMeasuredHeight());
	}

	/** Colour at (x, y) of v: backgrounds and ImageView bitmaps, stretched over their views, blended in drawing order. */
	static int colourAt(View v, int x, int y, int below) {
		// Later children are blended over earlier ones. Each child gets coordinates relative to
		// its own top-left corner; text and other drawing do not count.
		if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
			return below;
		below = over(v.getBackground(), x, y, v, below);
		if (v instanceof ImageView)
			below = over(((ImageView) v).getDrawable(), x, y, v, below);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			below = colourAt(c, x - c.getLeft(), y - c.getTop(), below);
		}
		return below;
	}

	static int over(Drawable d, int x, int y, View v, int below) {
		// Drawables that are neither a colour nor a bitmap count as transparent, which leaves
		// below unchanged.
		int c = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : Color.TRANSPARENT;
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Scales the view coordinate into the bitmap: a 4-pixel-wide bitmap over a 1080-pixel
			// view maps x = 540 to 540 * 4 / 1080 = 2.
			c = b.getPixel(x * b.getWidth() / v.getWidth(), y * b.getHeight() / v.getHeight());
		}
		// Source-over blending with an opaque result: pure red at alpha 128 over black gives a ≈
		// 0.502 and red ≈ 128.
		float a = Color.alpha(c) / 255f;
		return Color.rgb(Math.round(a * Color.red(c) + (1 - a) * Color.red(below)),
				Math.round(a * Color.green(c) + (1 - a) * Color.green(below)),
				Math.round(a * Color.blue(c) + (1 - a) * Color.blue(below)));
	}

	ViewGroup strip() {
		// The category strip is the first child of the panel's first child.
		return (ViewGroup) ((ViewGroup) ime.panel.getChildAt(0)).getChildAt(0);
	}

	View item(int child, int pos) {
		GridView grid = (GridView) ime.panel.getChildAt(child);
		// Builds the cell from the adapter, so it works without the grid having laid out its
		// children.
		return grid.getAdapter().getView(pos, null, grid);
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	void assertSent(String type, String uri) {
		Intent i = next();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals(type, i.getType());
		assertEquals("com.example.chat", i.getPackage());
		assertEquals(Uri.parse(uri), i.getParcelableExtra(Intent.EXTRA_STREAM));
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context
		// rather than from an activity.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The stream URI must name an existing file on external storage, where the receiving app
		// can read it.
		StickerGifDownloadTest.assertOnExternalStorage(Uri.parse(uri).getPath());
	}

	static File write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	@Test
	public void typingSuggestsFromTheDictionaryAndATapReplacesTheWord() {
		AppSettings.suggestions.addAll(Arrays.asList("hello", "world"));
		start();
		// Even with the stray "x", "hxello" gets "hello" as its only hint; tapping the hint
		// replaces the whole typed word and adds a space.
		press("h", "x", "e", "l", "l", "o");
		assertEquals("hxello", editor.getText().toString());
		assertEquals(1, ime.hints.getChildCount());
		View hint = ime.hints.getChildAt(0);
		assertEquals("hello", ((TextView) hint.findViewById(R.id.hint_item)).getText().toString());
		hint.performClick();
		assertEquals("hello ", editor.getText().toString());
		assertEquals(0, ime.hints.getChildCount());
		press("w", " ");
		// After "w" and a space there are no hints left.
		assertEquals("hello w ", editor.getText().toString());
		assertEquals(0, ime.hints.getChildCount());
	}

	@Test
	public void gifPanelSendsTheTappedGifToTheEditorsApp() throws Exception {
		write(AppSettings.gifDataPath + "/gifData/funny/cat.gif", "GIF89a");
		start();
		press("GIF");
		assertEquals("funny", ((TextView) strip().getChildAt(0)).getText().toString());
		item(1, 0).performClick();
		// The URI is built from gifRootDir but must name the file written under gifDataPath,
		// because assertSent checks that the file exists.
		assertSent("image/gif", AppSettings.gifRootDir + "/gifData/funny/cat.gif");
	}

	@Test
	public void stickerPanelShowsTheChosenSetAndMoreOpensTheDownloads() throws Exception {
		for (String set : new String[] { "animals", "hearts" }) {
			write(AppSettings.basePath + "/category/" + set + ".png", "png");
			// Two sets give three strip entries: one per set, then a last entry that opens the
			// sticker download screen.
			write(AppSettings.basePath + "/sticker/" + set + "/" + set + "1.png", "png");
		}
		start();
		press("STK");
		// With the category reset to "" in setUp, opening the panel selects the first set.
		assertEquals("animals", AppSettings.selectedStickerCategory);
		assertEquals(3, strip().getChildCount());
		strip().getChildAt(1).performClick();
		assertEquals("hearts", AppSettings.selectedStickerCategory);
		layout();
		// strip rows keep their 48dp; the grid gets the rest of the panel, and its cells a size
		assertEquals(144, strip().getChildAt(0).getHeight());
		GridView grid = (GridView) ime.panel.getChildAt(1);
		// The grid takes the panel's height minus the 144 px strip row.
		assertEquals(ime.panel.getHeight() - 144, grid.getHeight());
		View cell = grid.getChildAt(0);
		assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0);
		cell.performClick();
		assertSent("image/png", AppSettings.stickerBasePath + "/sticker/hearts/hearts1.png");
		strip().getChildAt(2).performClick();
		assertEquals(StylishStickerDownloadActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void layoutChoiceIsKeptAndRedrawsTheKeys() {
		start();
		press("LAY");
		// There are five layouts; cell 2 is stored as 2 and draws its keys with lay3, so the cell
		// index is zero-based against the drawable names.
		assertEquals(5, ((GridView) ime.panel.getChildAt(0)).getAdapter().getCount());
		item(0, 2).findViewById(R.id.GridItemButton).performClick();
		assertEquals(2, app.getSharedPreferences(AppSettings.prefsName, Context.MODE_PRIVATE).getInt("selectedLayout", 0));
		assertEquals(View.VISIBLE, ime.keys.getVisibility());
		assertEquals(app.getDrawable(R.drawable.lay3).getConstantState(), find(ime.keys, "q").getBackground().getConstantState());
		// A fresh service reads the stored layout and draws the keys with lay3 again.
		start();
		assertEquals(app.getDrawable(R.drawable.lay3).getConstantState(), find(ime.keys, "q").getBackground().getConstantState());
	}

	@Test
	public void languageChoiceLoadsItsDictionaryAndKeys() throws Exception {
		AppSettings.selectedLanguages.add("Greek.1");
		// The Greek letters file supplies the keys, and dictionaries/Greek.txt supplies the single
		// suggestion "αβγ".
		write(AppSettings.languageDir + "Greek.txt", "α β γ δ ε ζ η θ ι κ λ");
		write(AppSettings.appDataPath + "/dictionaries/Greek.txt", "αβγ\n");
		start();
		assertNotNull(find(ime.keys, "q"));
		press("LNG");
		ListView list = (ListView) ime.panel.getChildAt(0);
		// Row 1 of the language list is Greek here.
		list.getAdapter().getView(1, null, list).performClick();
		waitForGreek();
		// The Greek keys are laid out as two children, and the "q" key is gone.
		assertEquals(2, ime.keys.getChildCount());
		assertNull(find(ime.keys, "q"));
		// after a restart the keyboard loads the language chosen on it again
		AppSettings.suggestions.clear();
		AppSettings.languageCache.clear();
		start();
		waitForGreek();
	}

	void waitForGreek() throws Exception {
		// Waits up to 200 rounds of 50 ms for both the λ key and the suggestions, which are loaded
		// in the background.
		for (int i = 0; i < 200 && (find(ime.keys, "λ") == null || AppSettings.suggestions.isEmpty()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(find(ime.keys, "λ"));
		assertEquals(Arrays.asList("αβγ"), AppSettings.suggestions);
	}

	/** The background photo once Picasso has delivered it. */
	Bitmap photoShown() throws Exception {
		// Picasso delivers the photo asynchronously, so this polls until the background holds a
		// BitmapDrawable.
		for (int i = 0; i < 200 && !(ime.bg.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return ((BitmapDrawable) ime.bg.getDrawable()).getBitmap();
	}

	@Test
	public void photoBackgroundComesThroughTheCacheShowsThroughTheKeysAndKeysClick() throws Exception {
		// A 4x4 all-blue PNG in the files directory under the name keyboard_image.png serves as
		// the keyboard photo.
		File photo = new File(app.getFilesDir(), "keyboard_image.png");
		Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		blue.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		AppSettings.isPhotoSet = true;
		AppSettings.selectedSound = 2;
		start();
		Bitmap shown = photoShown();
		assertEquals(Color.BLUE, shown.getPixel(0, 0));
		layout();
		Rect keys = new Rect();
		ime.keys.getHitRect(keys);
		// Samples the middle of the keys area, starting from black below the keyboard.
		int c = colourAt(root, keys.centerX(), keys.top + ime.keys.getHeight() / 2, Color.BLACK);
		// the photo's blue blended with the red key art
		assertTrue(Color.blue(c) > 100 && Color.red(c) > 80);
		// shown again from the cache until it is invalidated
		ime.onStartInputView(info, false);
		// While the image is cached, Picasso hands back the same Bitmap object; after invalidate
		// it decodes the file again into a new bitmap.
		assertSame(shown, photoShown());
		Picasso.with(app).invalidate(photo);
		ime.onStartInputView(info, false);
		assertNotSame(shown, photoShown());
		press("a");
		// Sound setting 2 plays FX_KEYPRESS_SPACEBAR, while setting 9 plays FX_KEY_CLICK.
		assertEquals(AudioManager.FX_KEYPRESS_SPACEBAR, Sounds.last);
		AppSettings.selectedSound = 9;
		press("b");
		assertEquals(AudioManager.FX_KEY_CLICK, Sounds.last);
		AppSettings.isPhotoSet = false;
		ime.onStartInputView(info, false);
		// Turning the photo off clears the background image on the next input start.
		assertNull(ime.bg.getDrawable());
	}

	@Test
	public void contactsKeyOpensTheContactListWithEditorAndHeight() {
		AppSettings.portraitKeyboardHeight = 600;
		start();
		press("CON");
		Intent i = next();
		assertEquals(StylishContactListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("com.example.chat", i.getStringExtra("pkgName"));
		// The intent carries the editor's package as "pkgName" and the stored portrait height,
		// 600, as "kbdHeight".
		assertEquals(600, i.getIntExtra("kbdHeight", 0));
	}
}
