/*
 * Checks the font screen's three tabs: built-in fonts on page 0, fonts from
 * SystemFontFragment.fontsDir on page 1 and online fonts from the store on page 2. setUp copies
 * one asset font under three names, clears the stored preferences, serves the store through a
 * StoreServer proxy and waits until the online tab lists two fonts. Tests cover listing and
 * selection, an online download and its selection, a dropped download, the popup menu's intents
 * and the keypad sound grid. Page lists are found through the pager's fragment tags, and every row
 * is built fresh from its adapter so it shows current state.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import harry.lib.adapter.StylishEmojiTextView;
import harry.lib.fragment.font.SystemFontFragment;
import harry.lib.progress.DonutProgress;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StylishFontSetActivityTest {
	store.StoreServer server;
	StylishFontSetActivity activity;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Alpha and Beta serve as online fonts and Sys as the one system font; the same asset file
		// is used for all three, since only a loadable font is needed.
		File root = Files.createTempDirectory("store").toFile(), fonts = new File(root, AppConstants.packageName + "/Fonts");
		File sys = new File(root, "sys");
		fonts.mkdirs();
		sys.mkdirs();
		File font = new File("src/main/assets/fonts/MonoItalic.ttf");
		Files.copy(font.toPath(), new File(fonts, "Alpha.ttf").toPath());
		Files.copy(font.toPath(), new File(fonts, "Beta.ttf").toPath());
		Files.copy(font.toPath(), new File(sys, "Sys.ttf").toPath());
		SystemFontFragment.fontsDir = sys.getPath();
		// Clears the stored preferences, then reloads AppSettings, so every test starts from the
		// default font choice.
		app.getSharedPreferences(AppSettings.prefsName, 0).edit().clear().commit();
		AppSettings.load(app);
		// fontAdapter is static, so it is cleared here; otherwise an adapter from an earlier
		// test's activity would carry over.
		StylishFontSetActivity.fontAdapter = null;
		server = store.StoreServer.start(root, 0);
		server.useAsProxy();
		activity = Robolectric.setupActivity(StylishFontSetActivity.class);
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle(Duration.ofSeconds(3));
		// The online list is ready once it holds the two store fonts, Alpha and Beta.
		waitFor(() -> list(2).getAdapter() != null && list(2).getAdapter().getCount() == 2);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/**
	 * Unlike a bare sleep loop, each round also runs 500 ms of main-looper time. The final
	 * assertion turns a timeout of about 200 rounds into a failure.
	 */
	void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(Duration.ofMillis(500));
		}
		assertTrue(done.getAsBoolean());
	}

	ListView list(int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how a page's fragment is found here.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView().findViewById(R.id.fontList);
	}

	View row(int page, int i) {
		return list(page).getAdapter().getView(i, null, list(page));
	}

	String text(int page, int i) {
		return ((TextView) row(page, i).findViewById(R.id.textlang)).getText().toString();
	}

	boolean checked(int page, int i) {
		CheckBox box = (CheckBox) row(page, i).findViewById(R.id.langselection);
		// A row counts as chosen only when its box is both visible and ticked, so a hidden box
		// counts as unticked.
		return box.getVisibility() == View.VISIBLE && box.isChecked();
	}

	@Test
	public void tabsListFontsAndSelectionIsStored() {
		assertEquals("Default MonoBoldItalic MonoItalic", text(0, 0) + " " + text(0, 1) + " " + text(0, 2));
		assertEquals("Sys", text(1, 0));
		assertEquals(1, list(1).getAdapter().getCount());
		assertEquals("Alpha Beta", text(2, 0) + " " + text(2, 1));
		row(1, 0).performClick();
		// The stored index runs across the tabs: page 0 holds indexes 0–2, so Sys, row 0 of page
		// 1, is 3.
		assertEquals(3, app.getSharedPreferences(AppSettings.prefsName, 0).getInt("CurrFontStyle", -1));
		assertTrue(checked(1, 0));
		assertFalse(checked(0, 0) || checked(0, 1) || checked(0, 2) || checked(2, 0) || checked(2, 1));
	}

	@Test
	public void onlineFontDownloadsAndCanBeSelected() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The current network is kept so it can be restored after the offline attempt.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(2, 0).performClick();
		idle(Duration.ofSeconds(1));
		assertEquals("Please Connect to internet!", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		row(2, 0).performClick();
		File file = new File(AppSettings.appDataPath + "/fontFiles/Alpha.ttf");
		waitFor(() -> StylishFontSetActivity.fontCount == 2);
		assertTrue(file.length() > 0);
		// The font URL is HTTPS; the server's list of requested URLs shows the app asked the store
		// host through the proxy.
		assertTrue(server.requestedUrls.contains("https://apps.fontstore.example/admin/apps/" + AppConstants.packageName + "/Fonts/Alpha.ttf"));
		// The progress dialog's donut reached 100 before the download finished.
		assertEquals(100, ((DonutProgress) ShadowDialog.getLatestDialog().findViewById(R.id.donut_prog)).getProgress());
		assertEquals("Alpha Beta", text(2, 0) + " " + text(2, 1));
		assertEquals(View.VISIBLE, row(2, 0).findViewById(R.id.langselection).getVisibility());
		row(2, 0).performClick();
		assertTrue(checked(2, 0));
		// Alpha is row 0 of page 2, after 3 fonts on page 0 and 1 on page 1, so its index is 3 + 1
		// + 0 = 4.
		assertEquals(4, AppSettings.selectedFont);
		// the keyboard's text view finds the same font without the font screen's lists
		AppSettings.load(app);
		StylishEmojiTextView view = new StylishEmojiTextView(app);
		view.setText("a");
		assertNotSame(Typeface.DEFAULT, view.getTypeface());
	}

	@Test
	public void droppedDownloadLeavesNoFontBehind() throws Exception {
		File file = new File(AppSettings.appDataPath + "/fontFiles/Alpha.ttf");
		// a proxy that sends a part of the font, then drops the connection
		try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			// Points HTTPS proxying at this socket, so the font request reaches the thread below
			// instead of the store server.
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			new Thread(() -> {
				try (java.net.Socket raw = proxy.accept()) {
					// The thread answers the proxy CONNECT, wraps the tunnel in TLS through
					// StoreServer.tls and reads the GET. It then promises 100000 bytes and sends
					// only 5000.
					raw.getInputStream().read(new byte[4096]);
					raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					java.net.Socket s = store.StoreServer.tls(raw);
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					s.getOutputStream().write(new byte[5000]);
					// Waits up to about 5 s for the app to create the target file, so the
					// connection drops in the middle of the download.
					for (int i = 0; i < 100 && !file.exists(); i++)
						Thread.sleep(50);
					// SO_LINGER with a zero timeout makes the close send a TCP reset, so the app
					// sees an abrupt failure rather than a normal end of stream.
					raw.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}).start();
			row(2, 0).performClick();
			// The dialog closes when the download ends, successful or not.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// A download cut short must not leave a partial font file.
		assertFalse(file.exists());
	}

	@Test
	public void popupRowsStartWhatTheyName() {
		int[] rows = { R.id.llSetting, R.id.lltellurfrd, R.id.llrateus, R.id.ll_followonfb, R.id.ll_privacy };
		String[] started = new String[5];
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.btnkeyboardSetting).performClick();
			activity.popupWindow.getContentView().findViewById(rows[i]).performClick();
			Intent it = shadowOf(activity).getNextStartedActivity();
			// An explicit intent is recorded by its short class name, any other by action and
			// data; the chooser has no data, hence "null".
			started[i] = it.getComponent() != null ? it.getComponent().getShortClassName() : it.getAction() + " " + it.getDataString();
		}
		assertEquals(".StylishKeypadSettingActivity", started[0]);
		assertEquals(Intent.ACTION_CHOOSER + " null", started[1]);
		assertEquals(Intent.ACTION_VIEW + " http://play.google.com/store/apps/details?id=" + AppConstants.packageName, started[2]);
		assertEquals(Intent.ACTION_VIEW + " " + AppSettings.facebookPageUrl, started[3]);
		assertEquals(".StylishPrivacyPolicyActivity", started[4]);
	}

	@Test
	public void keypadSettingStoresTheTappedSound() {
		StylishKeypadSettingActivity settings = Robolectric.setupActivity(StylishKeypadSettingActivity.class);
		GridView grid = (GridView) settings.findViewById(R.id.soundGrid);
		// Taps position 2 directly; the grid needs no laid-out child view for this.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, app.getSharedPreferences(AppSettings.prefsName, 0).getInt("selectedSound", -1));
		// Among the first five cells, only the tapped one shows its selected mark.
		for (int i = 0; i < 5; i++)
			assertEquals(i == 2, grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE);
	}
}
