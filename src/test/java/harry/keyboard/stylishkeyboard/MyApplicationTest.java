/*
 * Checks which screen the application opens when a push notification is tapped. It calls
 * OneSignal.openNotification with a JSON payload whose "customkey" holds a key, then reads the
 * activity the application started under Robolectric. open returns that Intent and screen reduces
 * it to the started class name. The one test goes through theme, url, web, gif, unknown, missing
 * and offline keys in turn.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.onesignal.OneSignal;

import harry.lib.online.StylishListOnlineThemeActivity;
import harry.lib.onlineViewPager.StylishOnlineViewPagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	Intent open(String key) throws Exception {
		// A null key passes a null payload rather than an object without "customkey", so the
		// no-data path is exercised too.
		OneSignal.openNotification(key == null ? null : new JSONObject().put("customkey", key), null);
		// getNextStartedActivity removes the intent from the shadow application's queue, so each
		// call sees only what this open started; it is null when nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String screen(String key) throws Exception {
		return open(key).getComponent().getClassName();
	}

	@Test
	public void openedNotificationOpensTheScreenItsKeyNames() throws Exception {
		// Per the assertions below, the text after "theme-" splits at '_' into a name, which gains
		// " Theme", and a package, which loses its trailing space.
		Intent viewer = open("theme-Blue_pkg.name ");
		assertEquals(StylishOnlineViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("Blue Theme", viewer.getStringExtra("themeName"));
		assertEquals("pkg.name", viewer.getStringExtra("packName"));
		String splash = StylishSplashScreenActivity.class.getName();
		// "Theme-Blue" differs in case and has no '_' part, and it falls back to the splash
		// screen.
		assertEquals(splash, screen("Theme-Blue"));
		// A url- key becomes a Play Store details link for the package that follows.
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=pkg.name"), open("url-pkg.name").getData());
		assertEquals(StylishGifDownloadActivity.class.getName(), screen("gif"));
		assertEquals(splash, screen("none"));
		assertEquals(splash, screen(null));
		assertEquals(splash, screen("other"));
		assertEquals(Uri.parse("http://example.com/a"), open("web-http://example.com/a").getData());
		// A web- key with a non-http scheme starts no activity, so open returns null.
		assertNull(open("web-ftp://example.com/a"));
		// With no active network, the same theme key opens the online theme list instead of the
		// pager screen.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(StylishListOnlineThemeActivity.class.getName(), screen("theme-Blue_pkg.name"));
	}
}
