/*
 * Tests the screen that lists phone contacts and shares a picked one. setUp registers Phones as
 * the contacts provider and clears the static permission flag. open launches the screen with a
 * target package and keyboard height. rows polls until the list shows the expected count and
 * flattens it to "name\nnumber" entries joined by commas. tap clicks the first row. The tests
 * cover the consent dialog, sorting, merging and search, the share intent for each kind of
 * package, and closing the wait dialog when the screen is left mid-load.
 */
package harry.lib.contacts.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.*;

import harry.keyboard.stylishkeyboard.AppSettings;
import harry.keyboard.stylishkeyboard.R;
import harry.keyboard.stylishkeyboard.StylishContactListActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

	/**
	 * Returns the same four rows for every query, whatever the arguments. Bob appears twice, and
	 * "(12) 34-56" has the same digits as "123456"; the tests expect a single bob row showing
	 * 123456.
	 */
	public static class Phones extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE });
			c.addRow(new Object[] { "carol", "555", 2 });
			c.addRow(new Object[] { "bob", "(12) 34-56", 2 });
			c.addRow(new Object[] { "Alice", "789", 1 });
			c.addRow(new Object[] { "bob", "123456", 2 });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Static because the provider instance is created by the framework, not by the test; a count
	 * of one means it opens for good on the first countDown.
	 */
	static final java.util.concurrent.CountDownLatch leaving = new java.util.concurrent.CountDownLatch(1);

	/** Answers only once the test has left the screen. */
	public static class SlowPhones extends Phones {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			try {
				// An interrupt is ignored and the query answers at once.
				leaving.await();
			} catch (InterruptedException e) {
			}
			return super.query(u, p, s, a, o);
		}
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		// False makes the screen ask for consent before loading; tests that set it true get the
		// list without the dialog.
		AppSettings.isContactReadPermission = false;
	}

	ListView list;

	StylishContactListActivity open(String pkg) {
		StylishContactListActivity a = Robolectric.buildActivity(StylishContactListActivity.class, new Intent(RuntimeEnvironment
				.getApplication(), StylishContactListActivity.class).putExtra("pkgName", pkg).putExtra("kbdHeight", 300)).setup().get();
		list = (ListView) a.findViewById(R.id.list);
		return a;
	}

	String rows(int count) throws InterruptedException {
		// Loading and filtering finish asynchronously, so this waits for the exact count, up to
		// 200 rounds of 50 ms.
		for (int n = 0; n < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != count); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String text = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text += "," + ((TextView) row.findViewById(R.id.txtName)).getText() + "\n" + ((TextView) row.findViewById(R.id.txtNumber)).getText();
		}
		// Drops the leading comma; an empty list makes substring throw, so callers always expect
		// at least one row.
		return text.substring(1);
	}

	void tap() {
		// getView builds a fresh row with the adapter's click handling, and position 0 is the
		// first row left after any filter.
		list.getAdapter().getView(0, null, list).performClick();
	}

	@Test
	public void allowListsSortedContactsSearchNarrowsAndTapSharesToThePackage() throws Exception {
		StylishContactListActivity a = open("com.whatsapp");
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		assertNull(list.getAdapter());
		consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The order is case-insensitive, so Alice comes before bob, and the two bob rows show as
		// one.
		assertEquals("Alice\n789,bob\n123456,carol\n555", rows(3));
		((EditText) a.findViewById(R.id.editText1)).setText("AR");
		// "AR" keeps only carol, so the match ignores case.
		assertEquals("carol\n555", rows(1));
		tap();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("carol\n555", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(a.isFinishing());
	}

	@Test
	public void denyClosesUnknownPackageGetsChooserAndNoneAToast() throws Exception {
		StylishContactListActivity a = open("com.other");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Reopening with the flag set skips the dialog and loads at once.
		AppSettings.isContactReadPermission = true;
		a = open("com.other");
		rows(3);
		tap();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// For a package the screen does not know, the send intent is wrapped in a chooser, and the
		// first row here is Alice.
		assertEquals("Alice\n789", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		open("none");
		rows(3);
		tap();
		// The package name "none" produces a toast and no started intent.
		assertEquals("Sorry! You can't share this contact", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileContactsLoadClosesTheWaitDialog() throws Exception {
		// The blocking provider keeps the load pending, so the wait dialog is still up when the
		// screen is torn down.
		Robolectric.setupContentProvider(SlowPhones.class, ContactsContract.AUTHORITY);
		AppSettings.isContactReadPermission = true;
		org.robolectric.android.controller.ActivityController<StylishContactListActivity> c = Robolectric
				.buildActivity(StylishContactListActivity.class).setup();
		android.app.Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		c.pause().stop().destroy();
		assertFalse(wait.isShowing());
		// Releases the blocked query after the screen is gone, then lets its pending main-thread
		// work run before the test ends.
		leaving.countDown();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
