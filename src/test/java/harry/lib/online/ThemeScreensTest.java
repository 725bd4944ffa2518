/*
 * Tests the theme list, its tabs and the theme viewer against a StoreServer that serves a
 * temporary folder and acts as the HTTP proxy. setUp lays out empty theme files, starts the server
 * and clears the app's preferences; tearDown stops it, clears the JVM-wide proxy properties and
 * restores the time zone, so no test leaks into the next. waitFor advances real time and the
 * looper clock together. tab switches the pager and waits for that page's grid adapter, and titles
 * reads the labels the grid shows.
 */
package harry.lib.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.lib.onlineViewPager.StylishOnlineViewPagerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StoreServer server;
	/**
	 * Saved because one test changes the process-wide default zone.
	 */
	TimeZone zone = TimeZone.getDefault();
	Context ctx = RuntimeEnvironment.getApplication();

	@Before public void setUp() throws Exception {
		// Recommended files are named "<zone with _ for />-<package>.png". The expected titles
		// show a package turned into a title: com.theme.dark_sky gives "Dark_sky Theme".
		File pkg = new File(tmp.getRoot(), "harry.keyboard.stylishkeyboard");
		for (String f : new String[] { "OnlineThemes/com.theme.blue.png", "OnlineThemes/com.theme.red.png",
				"Recommanded/Europe_Paris-com.theme.blue.png", "Recommanded/Asia_Tokyo-com.theme.green.png",
				"Recommanded/All_All-com.theme.red.png", "Recommanded/Europe_Paris-com.theme.dark_sky.png" }) {
			new File(pkg, f).getParentFile().mkdirs();
			new File(pkg, f).createNewFile();
		}
		server = StoreServer.start(tmp.getRoot(), 0);
		server.useAsProxy();
		// Clears selectedTheme and other keys a previous test may have stored.
		ctx.getSharedPreferences(AppSettings.prefsName, 0).edit().clear().commit();
	}

	@After public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		TimeZone.setDefault(zone);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock and the threads run until done (Picasso, for one, delivers after a delay). */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms real sleep plus 50 ms of looper time, about ten seconds. On
		// timeout it returns silently, and the caller's next assertion fails.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Opens the theme screen on a tab and returns that tab's grid once it has an adapter. */
	GridView tab(final StylishListOnlineThemeActivity a, int pos) throws Exception {
		a.viewPager.setCurrentItem(pos);
		idle();
		final android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pos);
		waitFor(() -> ((GridView) f.getView().findViewById(R.id.gridView1)).getAdapter() != null);
		return (GridView) f.getView().findViewById(R.id.gridView1);
	}

	static ArrayList<String> titles(GridView grid) {
		ArrayList<String> t = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			t.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1)).getText().toString());
		return t;
	}

	@Test public void onlineTabListsThemesNotInstalledAndTapOpensViewer() throws Exception {
		PackageInfo red = new PackageInfo();
		red.packageName = "com.theme.red";
		// red counts as installed, so the online tab lists only blue.
		shadowOf(ctx.getPackageManager()).installPackage(red);
		StylishListOnlineThemeActivity a = Robolectric.buildActivity(StylishListOnlineThemeActivity.class).setup().get();
		GridView grid = tab(a, 1);
		assertEquals(Arrays.asList("Blue Theme"), titles(grid));
		// the request that carries the store account goes over TLS
		assertTrue(server.requestedUrls.contains("https://apps.themeportal.example/AppDataAccessService.asmx?WSDL"));
		// Clicks position 0 with no view and id 0, which runs the grid's item listener.
		grid.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StylishOnlineViewPagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Blue Theme", i.getStringExtra("themeName"));
		assertEquals("com.theme.blue", i.getStringExtra("packName"));
	}

	@Test public void recommendedTabListsDeviceZoneAndAll() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		StylishListOnlineThemeActivity a = Robolectric.buildActivity(StylishListOnlineThemeActivity.class).setup().get();
		// Europe/Paris matches the two Europe_Paris files and the All_All one, while Asia_Tokyo's
		// green theme is left out; the order asserted is red, blue, dark_sky.
		assertEquals(Arrays.asList("Red Theme", "Blue Theme", "Dark_sky Theme"), titles(tab(a, 2)));
	}

	StylishOnlineViewPagerActivity viewer() {
		return Robolectric.buildActivity(StylishOnlineViewPagerActivity.class,
				new Intent(ctx, StylishOnlineViewPagerActivity.class).putExtra("themeName", "Blue Theme")
						.putExtra("packName", "com.theme.blue")).setup().get();
	}

	@Test public void viewerPagesSevenPreviewsAndLinksToStore() throws Exception {
		StylishOnlineViewPagerActivity v = viewer();
		final ViewPager pager = (ViewPager) v.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals("Blue Theme", ((TextView) v.findViewById(R.id.txtThemeName)).getText().toString());
		v.findViewById(R.id.btnStore).performClick();
		Intent i = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The store link is the Play details URL with packName as id.
		assertEquals("http://play.google.com/store/apps/details?id=com.theme.blue", i.getDataString());
	}

	@Test public void viewerOfflineShowsToast() throws Exception {
		// A null active network means offline, so the viewer must show a toast and never set the
		// pager adapter.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StylishOnlineViewPagerActivity v = viewer();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) v.findViewById(R.id.viewPager)).getAdapter());
	}

	/** Lays a window's views out on the 1080x1920 screen. */
	static void layout(View root) {
		// EXACTLY forces the root to the full size, and at xxhdpi (3x) the screen's 360x640 dp
		// comes to 1080x1920 px.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@Test public void offlineTabListsShippedThemesAndKeepsChoice() throws Exception {
		StylishListOnlineThemeActivity a = Robolectric.buildActivity(StylishListOnlineThemeActivity.class).setup().get();
		GridView grid = tab(a, 0);
		assertEquals(2, grid.getAdapter().getCount());
		layout(a.getWindow().getDecorView());
		// each thumbnail is drawn at the cell's size (120dp less the padding)
		final ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.btnAlbum);
		// 336 px is 112 dp at 3x.
		assertEquals(336, thumb.getHeight());
		waitFor(() -> thumb.getDrawable() != null);
		// The drawable's intrinsic size equals the view's, so the image is resized to the cell
		// before it is set.
		assertEquals(thumb.getWidth(), thumb.getDrawable().getIntrinsicWidth());
		assertEquals(336, thumb.getDrawable().getIntrinsicHeight());
		// Position 1 is the red theme, whose images open in a dialog grid.
		grid.performItemClick(null, 1, 1);
		idle();
		GridView sub = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		layout(sub.getRootView());
		// 360 px is 120 dp at 3x.
		assertEquals(360, sub.getChildAt(0).getHeight());
		assertEquals(Arrays.asList("themes/red/1.png", "themes/red/2.png"),
				Arrays.asList(sub.getAdapter().getItem(0), sub.getAdapter().getItem(1)));
		sub.performItemClick(null, 1, 1);
		// Picking an image stores its asset path under selectedTheme.
		assertEquals("themes/red/2.png", ctx.getSharedPreferences(AppSettings.prefsName, 0).getString("selectedTheme", null));
		View chosen = sub.getAdapter().getView(1, null, sub);
		assertEquals(View.VISIBLE, chosen.findViewById(R.id.iv_checkbox).getVisibility());
		final ImageView image = (ImageView) chosen.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null);
		assertNotNull("image read from the app's assets", image.getDrawable());
		// Only the chosen image shows its check mark, and the outer grid marks the theme that
		// holds it.
		assertEquals(View.GONE, sub.getAdapter().getView(0, null, sub).findViewById(R.id.iv_checkbox).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox).getVisibility());
	}
}
