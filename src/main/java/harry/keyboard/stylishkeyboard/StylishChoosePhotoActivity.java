/*
 * Lets the user pick a gallery image for either keyboard orientation, copies it into the app's
 * private files and opens the crop screen. The button pressed becomes the request code, and
 * onActivityResult turns that code back into the crop screen's "flg" extra. The copied file
 * travels to the crop screen through the static selectedPhotoFile.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a gallery photo for the portrait or the landscape keyboard and hands it to the crop
 * screen. Also opened from the daily reminder (extra "NotificationFlg" true).
 */
public class StylishChoosePhotoActivity extends Activity implements View.OnClickListener {

	public static File selectedPhotoFile;
	boolean notificationFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sactivity_choose_photo);
		// Read once here; onBackPressed uses it to decide where back leads.
		notificationFlg = getIntent().getBooleanExtra("NotificationFlg", false);
		findViewById(R.id.portrait_btn).setOnClickListener(this);
		findViewById(R.id.landscape_btn).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Opened from the reminder: back leads to the start screen
		if (notificationFlg)
			startActivity(new Intent(this, StylishStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		// Request code 1 = portrait, 2 = landscape.
		startActivityForResult(i, v.getId() == R.id.landscape_btn ? 2 : 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// The copy always has the same name, so each pick overwrites the previous one.
		File file = new File(getFilesDir(), "selected_photo.jpeg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read reports no more bytes.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Could not read the photo", Toast.LENGTH_LONG).show();
			return;
		}
		// Assigned only after the whole copy has been written and closed.
		selectedPhotoFile = file;
		// The crop screen takes selectedPhotoFile only while tempPhotoFile is null.
		StylishStartActivity.tempPhotoFile = null;
		Intent i = new Intent(this, StylishCropActivity.class);
		// True only for request code 2, the landscape button.
		i.putExtra("flg", requestCode == 2);
		startActivity(i);
	}
}
