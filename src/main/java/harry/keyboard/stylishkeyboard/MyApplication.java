/*
 * Boots app-wide settings and the OneSignal push SDK, then routes each opened notification to a
 * screen chosen by the "customkey" string in its payload. The prefix of that key picks the target:
 * a theme (online pager or offline list), a store page, the GIF screen, a web page, or the splash
 * screen. Activities are started from the application context, so every intent carries
 * FLAG_ACTIVITY_NEW_TASK. Any exception while parsing the key or starting an activity falls back
 * to the splash screen.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import harry.lib.online.StylishListOnlineThemeActivity;
import harry.lib.onlineViewPager.StylishOnlineViewPagerActivity;

import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * Set in onCreate to the running application; nothing shown here reads it.
	 */
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Settings are loaded here, before any activity of the process is created, so screens can
		// read AppSettings from the start.
		AppSettings.load(this);
		// The handler is registered at init, so taps on notifications are delivered to
		// NotificationActionHandler; users who disable notifications are unsubscribed.
		com.onesignal.OneSignal.startInit(this)
				.setNotificationOpenedHandler(new NotificationActionHandler()).unsubscribeWhenNotificationsAreDisabled(true)
				.init();
	}

	private class NotificationActionHandler implements
			com.onesignal.OneSignal.NotificationOpenedHandler {

		@Override
		public void notificationOpened(
				com.onesignal.OSNotificationOpenResult result) {
			com.onesignal.OSNotificationAction.ActionType actionType = result.action.type;
			JSONObject data = result.notification.payload.additionalData;

			// The "customkey" value of the notification decides which screen is opened.
			Intent intent = null;
			// Without payload data the key stays "none", which opens the splash screen below.
			String customKey = "none";
			if (data != null) {
				customKey = data.optString("customkey", "none");
				if (customKey != null)
					Log.i("OneSignalExample", "customkey set with value: "
							+ customKey);
			}

			// A button press is only logged; routing still depends on the key alone.
			if (actionType == com.onesignal.OSNotificationAction.ActionType.ActionTaken) {
				Log.i("OneSignalExample", "Button pressed with id: "
						+ result.action.actionID);
			}
			try {
				// Branches are tried in order, and only the first letter's case varies. Theme keys
				// are split on the last "-" and last "_": "Theme-Neon_pack" gives themeName "Neon
				// Theme" and packName "pack". A key with no "_" after the "-" makes substring
				// throw, and the outer catch opens the splash screen.
				if (customKey.startsWith("Theme")
						|| customKey.startsWith("theme")) {
					// SHOW THEME
					if (ConnectivityChecker.getInstance(getApplicationContext())
							.isOnline(getApplicationContext())) {
						// THEME ACTIVITY VIA ONLINE FILE
						intent = new Intent(getApplicationContext(),
								StylishOnlineViewPagerActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is required because the start comes from a
						// non-activity context; REORDER_TO_FRONT reuses an existing instance
						// instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						String themeName = customKey.substring(
								customKey.lastIndexOf("-") + 1,
								customKey.lastIndexOf("_"))
								+ " Theme";
						String packName = customKey.substring(
								customKey.lastIndexOf("_") + 1, customKey.length())
								.trim();
						intent.putExtra("themeName", themeName);
						intent.putExtra("packName", packName);
						startActivity(intent);
						// THEME ACTIVITY VIA ONLINE FILE
					} else {
						// Offline, the theme list opens with no extras instead of the single-theme
						// pager.
						intent = new Intent(getApplicationContext(),
								StylishListOnlineThemeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}

				} else if (customKey.startsWith("Url")
						|| customKey.startsWith("url")) {
					// SHOW URL
					Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="
							+ customKey.substring(
									customKey.lastIndexOf("-") + 1,
									customKey.length()));

					// The store id is everything after the last "-", so "Url-pkg.name" opens the
					// details page for "pkg.name"; without a store app the toast is shown instead.
					intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(),
								"Please Install Google Play Store!",
								Toast.LENGTH_LONG).show();
					}
				} else if (customKey.equals("Gif") || customKey.equals("gif")) {
					// SHOW GIF
					intent = new Intent(getApplicationContext(),
							StylishGifDownloadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (customKey.equals("None") || customKey.equals("none")) {
					// SHOW NONE
					intent = new Intent(getApplicationContext(),
							StylishSplashScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (customKey.startsWith("Web")
						|| customKey.startsWith("web")) {
					// SHOW WEBSITE
					try {
						// The first four characters ("Web" plus one separator) are dropped. Only
						// an http or https address with a host is opened; anything else, including
						// a parse error, opens nothing and is silently ignored.
						String website = customKey.substring(4,
								customKey.length()).trim();
						Uri uri = Uri.parse(website);
						String scheme = uri.getScheme();
						if (("http".equalsIgnoreCase(scheme) || "https"
								.equalsIgnoreCase(scheme)) && uri.getHost() != null) {
							intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					} catch (Exception ex) {
					}

				} else {
					// Keys that match no branch land here, including "GIF" or "NONE", since those
					// checks accept only two exact spellings.
					intent = new Intent(getApplicationContext(),
							StylishSplashScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			} catch (Exception ex) {
				// Catches failures from any branch, such as a malformed theme key, and opens the
				// splash screen.
				intent = new Intent(getApplicationContext(),
						StylishSplashScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}

	}

}
