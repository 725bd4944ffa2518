/*
 * Shows the splash layout, starts the asset copy in the background only while the "assetsCopied"
 * flag is unset, and 1.5 s later opens the start screen and finishes itself.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

/**
 * Launcher: copies the art assets on the first start only, then opens the start screen.
 */
public class StylishSplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssplash_screen);
		final SharedPreferences prefs = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE);
		if (!prefs.getBoolean("assetsCopied", false)) {
			new AssetCopyTask(getApplicationContext()) {
				@Override
				protected void onPostExecute(Object result) {
					// The flag is set only after the copy task finishes, so a run cut off mid-copy
					// copies again on the next start. The 1.5 s timer never waits for the copy.
					prefs.edit().putBoolean("assetsCopied", true).commit();
				}
			}.execute();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StylishSplashScreenActivity.this, StylishStartActivity.class));
				finish();
			}
		}, 1500);
	}
}
