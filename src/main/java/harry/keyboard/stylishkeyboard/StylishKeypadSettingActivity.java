/*
 * Shows the key click sounds in a grid. A tap stores the sound's index, plays it as a preview and
 * redraws the grid. The back button and the back key both go through onBackPressed.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import harry.lib.adapter.SoundAdapter;

/** Keyboard settings: the key click sound (AppSettings.selectedSound indexes sounds). */
public class StylishKeypadSettingActivity extends Activity {
	/** The click sounds, as AudioManager sound effects. */
	public static int[] sounds = { AudioManager.FX_KEY_CLICK, AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR,
			AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN };
	boolean backflg;
	SoundAdapter soundAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skeypad_setting);
		// Read once at creation; onBackPressed uses it.
		backflg = getIntent().getBooleanExtra("backflg", false);
		soundAdapter = new SoundAdapter(this, sounds);
		GridView grid = (GridView) findViewById(R.id.soundGrid);
		grid.setAdapter(soundAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keyboard's press reads this in-memory value; the saved copy restores it on
				// the next AppSettings.load.
				AppSettings.selectedSound = position;
				getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE).edit().putInt("selectedSound", position).commit();
				((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(sounds[position]);
				soundAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// backflg true: opened from outside the app's screens, so back leads to the start screen
		if (backflg)
			startActivity(new Intent(this, StylishStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		super.onBackPressed();
	}
}
