/*
 * Start screen that publishes its instance and its drawer in static fields so other code can reach
 * them. The menu button opens the drawer from the left edge.
 */
package harry.keyboard.stylishkeyboard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import harry.lib.fragments.CustomDrawerLayout;

import java.io.File;

/**
 * Start screen; its drawer (FragmentDrawer) opens the app's screens.
 */
public class StylishStartActivity extends FragmentActivity {
	public static StylishStartActivity activity;
	public static CustomDrawerLayout drawerLayout;
	/** The photo being cropped; the crop screen fills and deletes it. */
	public static File tempPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each creation overwrites activity, and then drawerLayout, so both point at the most
		// recently created start screen.
		activity = this;
		setContentView(R.layout.sactivity_start);
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
	}
}
