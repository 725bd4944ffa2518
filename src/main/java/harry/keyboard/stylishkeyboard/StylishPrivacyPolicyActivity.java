/*
 * Shows the privacy layout; its back button finishes the activity, returning to whatever screen
 * opened it.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the privacy text.
 */
public class StylishPrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sactivity_privacy);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
