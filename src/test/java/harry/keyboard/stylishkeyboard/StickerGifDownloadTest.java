/*
 * Checks the sticker and GIF download screens against a local StoreServer that acts as the app's
 * proxy. setUp fills the store with empty files whose names and folders make up the catalogue. It
 * also writes dog.png and jump.png locally, so those entries count as already present and each
 * screen lists only the other one. Tests open a screen, wait for its list and tap download on row
 * 0. They then check that the entry leaves the list and where the files land, and cover a partial
 * failure, an empty store, a stopped server and no network.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StickerGifDownloadTest {
	File store;
	StoreServer server;

	@Before
	public void setUp() throws Exception {
		store = Files.createTempDirectory("store").toFile();
		// The thumbnail names start with the entry key before the first '_'; the lists show "cat"
		// and "run".
		for (String f : new String[] { "StickerThumb/cat_Cats_c.png", "StickerThumb/dog_Dogs_d.png", "StickerData/cat_1.png",
				"StickerData/cat_2.png", "StickerData/cat.png", "GifThumb/run_Run_r.gif", "GifThumb/jump_Jump_j.gif",
				"GifData/run_a.gif", "GifData/run.png" })
			write(new File(store, AppConstants.packageName + "/" + f));
		// The local category images mark dog and jump as already downloaded, so each screen lists
		// a single entry.
		write(new File(AppSettings.basePath + "/category/dog.png"));
		write(new File(AppSettings.gifDataPath + "/gifcategory/jump.png"));
		// Port 0 picks a free port. useAsProxy points the app's HTTP traffic at this server, and
		// tearDown clears those proxy properties again.
		server = StoreServer.start(store, 0);
		server.useAsProxy();
	}

	@After
	public void tearDown() {
		// The proxy properties are global to the JVM, so they are cleared here; otherwise later
		// tests would send requests to a stopped server.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void write(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Empty files are enough because the tests check only which files exist and what they are
		// called, never their contents.
		new FileOutputStream(f).close();
	}

	/** Starts a screen and waits for its list; returns the list. */
	static ListView open(Class<? extends Activity> screen) throws Exception {
		// setupActivity takes the screen through create, start and resume, which begins its
		// catalogue request.
		Activity a = Robolectric.setupActivity(screen);
		TextView loading = (TextView) a.findViewById(R.id.tvLoading);
		// Waits up to 200 rounds of about 50 ms while "Loading..." is visible. It stops early when
		// an error or empty message replaces the text, and it returns the list either way, so the
		// callers make the assertions.
		for (int i = 0; i < 200 && loading.getText().toString().equals("Loading...") && loading.getVisibility() == View.VISIBLE; i++)
			idle();
		return (ListView) a.findViewById(R.id.stickerList);
	}

	/** Files downloaded for the keyboard go to external storage, where the apps they are sent to can read them. */
	static void assertOnExternalStorage(String path) {
		assertTrue(new File(path).isFile());
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
	}

	static String[] list(String dir) {
		// File.list returns null for a missing directory; the names are sorted so the assertions
		// don't depend on the file system's order.
		String[] names = new File(dir).list();
		if (names != null)
			Arrays.sort(names);
		return names;
	}

	static void idle() throws Exception {
		// The real sleep gives the background download thread time to run, and idle then runs
		// whatever it posted to the main thread.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the download button of the first row and waits until the overlay is gone. */
	static void download(ListView list) throws Exception {
		// Row 0 is built straight from the adapter, so the click does not depend on whether the
		// ListView has laid out its children.
		list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
		View overlay = list.getRootView().findViewById(R.id.flDownloading);
		// The overlay has to be visible right after the tap, which shows that a download actually
		// started before the wait.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		for (int i = 0; i < 200 && overlay.getVisibility() == View.VISIBLE; i++)
			idle();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void stickerScreenListsAndDownloadsASet() throws Exception {
		ListView list = open(StylishStickerDownloadActivity.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("cat", list.getAdapter().getItem(0));
		download(list);
		// Once its files are saved, the downloaded entry drops out of the list of sets still to
		// download.
		assertEquals(0, list.getAdapter().getCount());
		assertOnExternalStorage(AppSettings.basePath + "/category/cat.png");
		// StickerData/cat_1.png and cat_2.png arrive as sticker/cat/1.png and 2.png, and
		// StickerData/cat.png becomes category/cat.png.
		assertArrayEquals(new String[] { "1.png", "2.png" }, list(AppSettings.basePath + "/sticker/cat"));
	}

	@Test
	public void gifScreenListsAndDownloadsAGif() throws Exception {
		ListView list = open(StylishGifDownloadActivity.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("run", list.getAdapter().getItem(0));
		download(list);
		assertEquals(0, list.getAdapter().getCount());
		assertOnExternalStorage(AppSettings.gifDataPath + "/gifcategory/run.png");
		// GifData/run_a.gif is saved as gifData/run/a.gif, and GifData/run.png becomes
		// gifcategory/run.png.
		assertArrayEquals(new String[] { "a.gif" }, list(AppSettings.gifDataPath + "/gifData/run"));
	}

	@Test
	public void failedDownloadKeepsTheEntryAndWritesNothing() throws Exception {
		// Without cat.png on the server, one file of the set cannot be fetched, so the whole
		// download must fail.
		new File(store, AppConstants.packageName + "/StickerData/cat.png").delete();
		ListView list = open(StylishStickerDownloadActivity.class);
		download(list);
		assertEquals(1, list.getAdapter().getCount());
		// Only the pre-written dog.png is left in the category folder, and no sticker folder holds
		// a set; sets is null when the folder was never created.
		assertArrayEquals(new String[] { "dog.png" }, list(AppSettings.basePath + "/category"));
		String[] sets = list(AppSettings.basePath + "/sticker");
		assertTrue(sets == null || sets.length == 0);
	}

	@Test
	public void storeOutOfReach() throws Exception {
		// With both GIF thumbnails gone, the store answers with an empty catalogue, which gives
		// the "no GIF" message rather than a connection error.
		new File(store, AppConstants.packageName + "/GifThumb/run_Run_r.gif").delete();
		new File(store, AppConstants.packageName + "/GifThumb/jump_Jump_j.gif").delete();
		ListView list = open(StylishGifDownloadActivity.class);
		TextView loading = (TextView) list.getRootView().findViewById(R.id.tvLoading);
		assertEquals("No Gif Sticker Available!", loading.getText().toString());
		// With the server stopped, requests through the proxy fail, and the sticker screen shows
		// its connection error instead.
		server.stop();
		list = open(StylishStickerDownloadActivity.class);
		loading = (TextView) list.getRootView().findViewById(R.id.tvLoading);
		assertEquals("Connection error...", loading.getText().toString());
		Context ctx = RuntimeEnvironment.getApplication();
		// With no active network, the screen only shows a toast.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(StylishGifDownloadActivity.class);
		assertEquals("Please Connect to Interner!", ShadowToast.getTextOfLatestToast());
	}
}
