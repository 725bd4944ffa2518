/*
 * Launches the splash screen, waits until it records in shared preferences that bundled assets
 * reached external storage, and checks that it forwards to StylishStartActivity, finishes, and
 * does not copy again on a second launch. It then taps each drawer row of the start screen and
 * checks the screen started, its request code, any flag extra and the share row's chooser text.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;

import harry.lib.online.StylishListOnlineThemeActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StylishStartActivityTest {

	@Test
	public void launcherCopiesAssetsOnceAndDrawerRowsOpenTheirScreens() throws Exception {
		StylishSplashScreenActivity splash = Robolectric.buildActivity(StylishSplashScreenActivity.class).setup().get();
		File art = new File(AppSettings.basePath, "artdata/art1.png");
		SharedPreferences prefs = splash.getSharedPreferences(AppSettings.prefsName, 0);
		// Copying runs off the main thread, so this polls up to 200 times at 50 ms (about ten
		// seconds), idling the main looper each round so posted callbacks can set the flag.
		for (int n = 0; n < 200 && !prefs.getBoolean("assetsCopied", false); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StickerGifDownloadTest.assertOnExternalStorage(art.getPath());
		// Advances the paused looper's clock by two seconds so a delayed start posted by the
		// splash has run before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(StylishStartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// With assetsCopied already true, a fresh launch must leave the deleted file missing.
		art.delete();
		Robolectric.buildActivity(StylishSplashScreenActivity.class).setup();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(art.exists());

		StylishStartActivity start = Robolectric.buildActivity(StylishStartActivity.class).setup().get();
		int[] rows = { R.id.llThemes, R.id.llImages, R.id.llFonts, R.id.llLang, R.id.llDict, R.id.llSetting };
		Class<?>[] screens = { StylishListOnlineThemeActivity.class, StylishChoosePhotoActivity.class, StylishFontSetActivity.class,
				StylishLangActivity.class, StylishDictionaryActivity.class, StylishKeypadSettingActivity.class };
		// Codes 6 and 7 are compared on their low 16 bits only, so extra high bits still match; -1
		// marks rows opened without a requested result and is compared as is.
		int[] codes = { 6, 7, -1, -1, -1, -1 };
		String[] flags = { null, "NotificationFlg", "fontflg", null, null, "backflg" };
		for (int i = 0; i < rows.length; i++) {
			start.findViewById(rows[i]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(codes[i], codes[i] < 0 ? started.requestCode : started.requestCode & 0xffff);
			// The default of true makes a missing extra fail, so the extra must be present and
			// false.
			if (flags[i] != null)
				assertFalse(started.intent.getBooleanExtra(flags[i], true));
		}
		start.findViewById(R.id.llTellFrnds).performClick();
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The package name is appended to share_message with no separator.
		assertEquals(start.getString(R.string.share_message) + AppConstants.packageName,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
