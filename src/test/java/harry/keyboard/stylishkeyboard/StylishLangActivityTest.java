/*
 * Checks the language screen. reset leaves English as the only selected language. The test writes
 * a Hindi word file, ticks and unticks rows and then checks several things: the selection keeps at
 * least one language, it is stored as a JSON array in the preferences, the adapter shows the name
 * without its suffix, and the Hindi words reach AppSettings.languageCache.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import harry.lib.adapter.LanguageAdapter;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StylishLangActivityTest {

	@Before
	public void reset() {
		AppSettings.selectedLanguages.clear();
		AppSettings.selectedLanguages.add("English.0");
		AppSettings.suggestions.clear();
		AppSettings.languageCache.clear();
		// Clears the static keyboard instance, so nothing from an earlier test is left in it.
		StylishSimpleIME.instance = null;
	}

	@Test
	public void ticksKeepOneLanguageAndReachTheKeyboard() throws Exception {
		new File(AppSettings.languageDir).mkdirs();
		FileWriter w = new FileWriter(AppSettings.languageDir + "Hindi.txt");
		// The cache later holds exactly a, b, c, d, so the words are split on any run of spaces,
		// tabs or newlines and empty pieces are dropped.
		w.write("a  b\n\n c\td\n");
		w.close();
		StylishLangActivity activity = Robolectric.setupActivity(StylishLangActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox hindi = (CheckBox) list.getChildAt(1).findViewById(R.id.langselection);
		// Ticking Hindi adds it next to English, and clicking the English row leaves Hindi alone.
		// A second tick on Hindi would empty the selection, so Hindi stays ticked.
		hindi.performClick();
		list.getChildAt(0).performClick();
		hindi.performClick(); // the last one stays
		assertTrue(hindi.isChecked());
		assertEquals(Arrays.asList("Hindi(India).1"), AppSettings.selectedLanguages);
		// The selection is stored as a JSON array string under "SelectedLanguages".
		assertEquals("[\"Hindi(India).1\"]", activity.getSharedPreferences(AppSettings.prefsName,
				Context.MODE_PRIVATE).getString("SelectedLanguages", null));
		// A new LanguageAdapter shows the entry without its ".1" suffix.
		View row = new LanguageAdapter(activity, AppSettings.selectedLanguages).getView(0, null, list);
		assertEquals("Hindi(India)", ((TextView) row.findViewById(R.id.textlang)).getText().toString());
		// The word file is loaded off the main thread, so this waits up to 200 rounds of 50 ms for
		// the cache to fill.
		for (int i = 0; i < 200 && AppSettings.languageCache.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("a", "b", "c", "d"), AppSettings.languageCache);
	}
}
