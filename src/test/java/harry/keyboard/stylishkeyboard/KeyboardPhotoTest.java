/*
 * Robolectric tests of the photo keyboard flow: picking a gallery image, cropping it to keyboard
 * size, the daily reminder alarm and notification, and where back leads. The activities pass the
 * photo through static fields, so setUp clears them before each test. Test photos are real encoded
 * JPEGs written to the cache dir, because decoding invalid data is made to fail.
 */
package harry.keyboard.stylishkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPhotoTest {
	Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Makes decoding of invalid data fail as it does on a device, so the unreadable photo test
		// reaches the crop screen's error path.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Static fields outlive a test, so they are reset here to keep one test's photo from
		// leaking into the next.
		StylishStartActivity.tempPhotoFile = null;
		StylishChoosePhotoActivity.selectedPhotoFile = null;
	}

	/**
	 * A 200x120 solid red JPEG at quality 90. Each call overwrites the same file in the cache dir.
	 */
	File photo() throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = new File(ctx.getCacheDir(), "photo.jpeg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Starts the crop screen with "flg" as the landscape flag, running setup and making it visible
	 * so its views are laid out.
	 */
	StylishCropActivity crop(boolean land) {
		Intent i = new Intent(ctx, StylishCropActivity.class).putExtra("flg", land);
		return Robolectric.buildActivity(StylishCropActivity.class, i).setup().visible().get();
	}

	@Test
	public void savedCropWritesKeyboardSizedImageAndSetsAlarm() throws Exception {
		SharedPreferences prefs = ctx.getSharedPreferences(AppSettings.prefsName, 0);
		// Portrait runs first, then landscape. Each save must write its own image file and set its
		// own preference flag.
		for (boolean land : new boolean[] { false, true }) {
			StylishStartActivity.tempPhotoFile = null;
			StylishChoosePhotoActivity.selectedPhotoFile = photo();
			StylishCropActivity a = crop(land);
			a.findViewById(R.id.save_btn).performClick();
			// The save finishes asynchronously, so the loop idles the main looper every 50 ms, for
			// up to about 10 s, until the activity is finishing.
			for (int i = 0; i < 200 && !a.isFinishing(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			// Each orientation has its own file name, and the image must match exactly the
			// AppSettings keyboard width and height for that orientation.
			Bitmap b = BitmapFactory.decodeFile(new File(ctx.getFilesDir(),
					land ? "keyboard_image_land.png" : "keyboard_image.png").getPath());
			assertEquals(land ? AppSettings.landscapeKeyboardWidth : AppSettings.portraitKeyboardWidth, b.getWidth());
			assertEquals(land ? AppSettings.landscapeKeyboardHeight : AppSettings.portraitKeyboardHeight, b.getHeight());
			assertTrue(prefs.getBoolean(land ? "isLandScapePhotoSet" : "isPhotoSet", false));
		}
		// After both saves, the next scheduled alarm must repeat daily and target the notification
		// service.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(StylishShowNotification.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void unreadablePhotoShowsErrorAndCloses() throws Exception {
		File f = new File(ctx.getCacheDir(), "bad.jpeg");
		Files.write(f.toPath(), "not a photo".getBytes());
		StylishChoosePhotoActivity.selectedPhotoFile = f;
		// A file holding text instead of image data must close the crop screen during creation and
		// show the error toast.
		assertTrue(crop(false).isFinishing());
		assertEquals("Error crop image or Permission not Granted!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPhotoOpensCrop() throws Exception {
		// Points at a file that does not exist, as after an earlier save removed it. The pick and
		// copy must work regardless.
		StylishStartActivity.tempPhotoFile = new File(ctx.getCacheDir(), "deleted_by_last_save.jpeg");
		StylishChoosePhotoActivity a = Robolectric.buildActivity(StylishChoosePhotoActivity.class,
				new Intent().putExtra("NotificationFlg", true)).setup().get();
		// The landscape button must open an image picker. Its result is then delivered by hand
		// below.
		a.findViewById(R.id.landscape_btn).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://media/external/images/1");
		byte[] bytes = Files.readAllBytes(photo().toPath());
		// Registers the photo bytes under a content URI, so reading the picked image returns them.
		shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(StylishCropActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("flg", false));
		// The picked bytes must be copied unchanged into selectedPhotoFile, and the crop screen
		// must then open it without finishing.
		assertArrayEquals(bytes, Files.readAllBytes(StylishChoosePhotoActivity.selectedPhotoFile.toPath()));
		assertFalse(Robolectric.buildActivity(StylishCropActivity.class, started).setup().get().isFinishing());
	}

	@Test
	public void reminderOpensChoosePhotoAndBackLeadsToTheStartScreen() {
		// Starting the service once must post exactly one notification, and the service must stop
		// itself.
		StylishShowNotification s = Robolectric.buildService(StylishShowNotification.class).create().startCommand(0, 1).get();
		List<Notification> all = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, all.size());
		Intent i = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals(StylishChoosePhotoActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("NotificationFlg", false));
		assertTrue(shadowOf(s).isStoppedBySelf());
		// Back from the choose screen must lead to the start screen only when the screen was
		// opened from the reminder. Otherwise it just finishes.
		for (boolean fromReminder : new boolean[] { true, false }) {
			Activity a = Robolectric.buildActivity(StylishChoosePhotoActivity.class,
					new Intent(i).putExtra("NotificationFlg", fromReminder)).setup().get();
			a.onBackPressed();
			assertTrue(a.isFinishing());
			Intent next = shadowOf(a).getNextStartedActivity();
			// next is null when back started no activity, which counts as not reaching the start
			// screen.
			assertEquals(fromReminder, next != null && next.getComponent().getClassName().equals(StylishStartActivity.class.getName()));
		}
	}
}
