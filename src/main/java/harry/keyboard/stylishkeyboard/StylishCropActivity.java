/*
 * Lets the user crop a chosen photo to the keyboard's aspect ratio and saves it as the portrait or
 * landscape keyboard background. onCreate resolves the source file, decodes it into the crop view
 * and sets the ratio from the "flg" extra. The save button hands the cropped bitmap to
 * SaveImageTask, which scales and writes a PNG to internal storage, then updates AppSettings and
 * preferences and schedules a daily notification. Each exit goes through onBackPressed, which
 * first shows an interstitial ad if one has loaded.
 */
package harry.keyboard.stylishkeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class StylishCropActivity extends Activity implements View.OnClickListener {

	CropImageView cropView;
	Bitmap bitmap;
	SharedPreferences.Editor prefsEditor;
	private InterstitialAd interstitialAd;
	/**
	 * Shared with SaveImageTask; it picks both the target file and which settings flags are set.
	 */
	boolean isPortrait = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** For Showing Screen Always ON */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sactivity_crop);

		/** START ADS CODE */
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception ex) {
		}
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception ex) {
		}
		/** END ADS CODE */

		prefsEditor = getSharedPreferences(AppSettings.prefsName,
				MODE_PRIVATE).edit();
		WindowManager mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		// Default keyboard sizes are filled in only when unset (-1): a 1080x1920 display gives 640
		// px portrait and 540 px landscape height.
		int portraitHeight = mDisplayMetrics.heightPixels / 3;
		int landscapeHeight = mDisplayMetrics.widthPixels / 2;
		if (AppSettings.portraitKeyboardHeight == -1)
			AppSettings.portraitKeyboardHeight = portraitHeight;
		if (AppSettings.landscapeKeyboardHeight == -1)
			AppSettings.landscapeKeyboardHeight = landscapeHeight;
		// Source file fallback: a previously shared temp file, else the photo chosen elsewhere,
		// else "temp_photo.jpeg" on external storage if mounted, otherwise in internal files.
		if (StylishStartActivity.tempPhotoFile == null) {
			if (StylishChoosePhotoActivity.selectedPhotoFile != null) {
				StylishStartActivity.tempPhotoFile = StylishChoosePhotoActivity.selectedPhotoFile;
			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()))
					StylishStartActivity.tempPhotoFile = new File(Environment
							.getExternalStorageDirectory(), "temp_photo.jpeg");
				else
					StylishStartActivity.tempPhotoFile = new File(getFilesDir(),
							"temp_photo.jpeg");
			}
		}

		// The whole file is decoded at full size; a missing or undecodable file yields null,
		// handled below.
		bitmap = BitmapFactory.decodeFile(StylishStartActivity.tempPhotoFile.getAbsolutePath());

		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StylishCropActivity.this.onBackPressed();
			}
		});

		// "flg" true means landscape; the extra must be present.
		isPortrait = !getIntent().getExtras().getBoolean("flg");
		cropView = (CropImageView) findViewById(R.id.imageView1);
		cropView.setFixedAspectRatio(true);
		// Portrait crops to 10:6 and landscape to the wider 10:4.
		if (isPortrait)
			cropView.setAspectRatio(10, 6);
		else
			cropView.setAspectRatio(10, 4);
		if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		} else {
			Toast.makeText(getApplicationContext(),
					"Error crop image or Permission not Granted!",
					Toast.LENGTH_LONG).show();
			onBackPressed();
		}
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the decoded photo's pixel memory as soon as the screen goes away.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Sets a daily wake-up alarm that starts the StylishShowNotification service and records the
	 * scheduling time in preferences. The caller commits prefsEditor afterwards, so that value is
	 * saved in the same write.
	 */
	private void scheduleNotification() {
		Intent intent = new Intent(getApplicationContext(),
				StylishShowNotification.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT plus cancel replaces any earlier alarm for the same intent, so
		// repeated saves keep one alarm.
		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		// The day comes from now plus alarmDelay, and the hour and minute are then overwritten
		// from AppSettings; a time already in the past fires right away, then every day.
		calendar.setTimeInMillis(System.currentTimeMillis()
				+ AppSettings.alarmDelay);
		prefsEditor
				.putLong("CurrentMiliSeconds", System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
		calendar.set(Calendar.MINUTE, AppSettings.alarmStartMinute);
		calendar.set(Calendar.MINUTE, AppSettings.alarmMinute);
		/* Repeats once a day */
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Saves one cropped bitmap behind a non-cancelable "Saving..." dialog; its own bitmap field
	 * shadows the activity's.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
		Bitmap bitmap;
		ProgressDialog progressDialog;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveImage(params);
		}

		protected Boolean saveImage(Void[] params) {
			File image = null, imageLand = null;
			image = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");
			imageLand = new File(getFilesDir().getAbsolutePath() + "/keyboard_image_land.png");
				try {
					if (isPortrait) {
						// Scaled exactly to the stored keyboard width and height, so the 10:6 or
						// 10:4 crop is stretched if those sizes have a different ratio.
						this.bitmap = Bitmap.createScaledBitmap(bitmap,
								AppSettings.portraitKeyboardWidth,
								AppSettings.portraitKeyboardHeight, false);
						FileOutputStream out = new FileOutputStream(image);
						// PNG is lossless, so the quality value 100 has no effect.
						this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} else {
						this.bitmap = Bitmap.createScaledBitmap(bitmap,
								AppSettings.landscapeKeyboardWidth,
								AppSettings.landscapeKeyboardHeight, false);
						FileOutputStream out = new FileOutputStream(imageLand);
						this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}
			
				} catch (FileNotFoundException e) {
					// A file that can't be opened fails without a toast; onSaveResult still
					// cancels the result and closes the screen.
					return false;
				} catch (Exception e) {
					// Other failures show a toast and close the screen from the UI thread, since
					// doInBackground can't touch views.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								Toast.makeText(getApplicationContext(),
										"Image Set failed. try again",
										Toast.LENGTH_LONG).show();
							} catch (Exception ex) {
							}
							StylishCropActivity.this.onBackPressed();
						}
					});
					return false;
				}
			// Drop the cached copy of the saved image so the new one is shown
			Picasso.with(getApplicationContext()).invalidate(isPortrait ? image : imageLand);
			return true;
		}

		protected void onPostExecute(Boolean result) {
			onSaveResult(result);
		}

		protected void onSaveResult(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Only a successful save deletes the temp photo and marks the photo as set. It also
			// turns off the background-color option for that orientation, so the image is used
			// instead of a plain color.
			if (result) {
				if (StylishStartActivity.tempPhotoFile.exists()) {
					StylishStartActivity.tempPhotoFile.delete();
				}
				if (isPortrait) {
					AppSettings.isPhotoSet = true;
					prefsEditor.putBoolean("isPhotoSet",
							true);
					AppSettings.isPortraitBgColorChange = false;
					prefsEditor.putBoolean("ispotraitbgcolorchange",
							false);
				} else {
					AppSettings.isLandscapePhotoSet = true;
					prefsEditor.putBoolean("isLandScapePhotoSet",
							true);
					AppSettings.isLandscapeBgColorChange = false;
					prefsEditor.putBoolean("islandscapebgcolorchange",
							false);

				}
				// Scheduling comes before apply/commit so its timestamp is persisted together with
				// the photo flags.
				StylishCropActivity.this.scheduleNotification();
				if (AppSettings.supportsNewApis) {
					prefsEditor.apply();
				} else
					prefsEditor.commit();
				setResult(Activity.RESULT_OK);
			} else
				setResult(Activity.RESULT_CANCELED);
			// On both outcomes the screen closes, passing through the interstitial check.
			onBackPressed();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(StylishCropActivity.this);
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Failures while showing the ad are ignored so the screen still closes.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception ex) {
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			Bitmap croppedImage = null;
			try {
				// Crop errors are swallowed; a null result shows a toast and closes the screen.
				croppedImage = cropView.getCroppedImage();
			} catch (Exception ex) {
			}
			if (croppedImage != null) {
				new SaveImageTask(croppedImage).execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"error cropping image", Toast.LENGTH_LONG).show();
				onBackPressed();
			}
			break;
		}
	}
}
