/*
 * Fills the shared list screen with every language in the languages resource array and leaves the
 * ticks and their storage to LanguageAdapter2. The back button runs the normal back handling.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import harry.lib.adapter.LanguageAdapter2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard's languages with a tick each; LanguageAdapter2 keeps AppSettings.selectedLanguages
 * and the preferences in step with the ticks.
 */
public class StylishLangActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slist_screen);
		((TextView) findViewById(R.id.listTitle)).setText("Languages");
		// Copied into an ArrayList because Arrays.asList alone gives a fixed-size list.
		ArrayList<String> languages = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.languages)));
		((ListView) findViewById(R.id.list)).setAdapter(new LanguageAdapter2(this, languages));
		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
