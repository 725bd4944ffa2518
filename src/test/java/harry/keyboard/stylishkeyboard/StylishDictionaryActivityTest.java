/*
 * Checks the dictionary download screen. setUp selects English and Hindi(India), serves only
 * English.txt from a temporary store through a StoreServer proxy, and opens the screen. Tapping
 * the English row must download the file, fill AppSettings.suggestions with its words and switch
 * the row's icon. Hindi, which the server lacks, must end in a "Download failed" toast, and with
 * no network in a connect prompt; neither leaves a file behind.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StylishDictionaryActivityTest {
	store.StoreServer server;
	File dictionaries;
	StylishDictionaryActivity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		// The AppSettings fields are static, so they are reset here to keep each test from
		// depending on an earlier one.
		AppSettings.selectedLanguages.clear();
		// The rows follow this order: row 0 is English and row 1 is Hindi(India).
		AppSettings.selectedLanguages.addAll(Arrays.asList("English.0", "Hindi(India).1"));
		AppSettings.suggestions.clear();
		AppSettings.languageCache.clear();
		AppSettings.selectedLanguageName = "English";
		File folder = new File(Files.createTempDirectory("store").toFile(), AppConstants.packageName + "/Dictionary");
		folder.mkdirs();
		FileWriter w = new FileWriter(new File(folder, "English.txt"));
		// The blank line and the spaces around "world" still give exactly ["hello", "world"], so
		// the loader trims words and skips empty lines.
		w.write("hello\n\n  world \n");
		w.close();
		// folder is <temp>/<package>/Dictionary, so two steps up is the temporary root the server
		// serves.
		server = store.StoreServer.start(folder.getParentFile().getParentFile(), 0);
		server.useAsProxy();
		dictionaries = new File(AppSettings.appDataPath, "dictionaries");
		activity = Robolectric.setupActivity(StylishDictionaryActivity.class);
		list = (ListView) activity.findViewById(R.id.list);
		// Idling runs the posted work that fills the list, so getChildAt returns rows in the
		// tests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// Waits up to 200 rounds of 50 ms without failing itself; the test's assertions that
		// follow report a timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadFeedsSuggestions() throws Exception {
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> !AppSettings.suggestions.isEmpty());
		assertEquals(Arrays.asList("hello", "world"), AppSettings.suggestions);
		assertTrue(new File(dictionaries, "English.txt").exists());
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.imageView1);
		// The row's icon switches to ic_available once the dictionary file is on disk.
		assertEquals(R.drawable.ic_available, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void failedOrOfflineDownloadWritesNothing() throws Exception {
		// Hindi.txt is not on the server, so this download fails.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("Please Connect to internet!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dictionaries, "Hindi.txt").exists());
		// Neither the finished file nor its ".part" download file may remain after a failed or
		// offline attempt.
		assertFalse(new File(dictionaries, "Hindi.txt.part").exists());
	}
}
