/*
 * Posts one notification that opens the photo chooser with NotificationFlg set, then stops itself
 * at once. It keeps no state between starts.
 */
package harry.keyboard.stylishkeyboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started daily by the crop screen's alarm: reminds the user to set a new keyboard photo. */
public class StylishShowNotification extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent i = new Intent(this, StylishChoosePhotoActivity.class);
		i.putExtra("NotificationFlg", true);
		// Required because the chooser is started from outside any activity task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fixed id 1 means a new reminder replaces one the user has not yet opened.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_menu_gallery)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Set a new photo for your keyboard")
				.setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
		stopSelf();
		// All the work is already done, so the system is told not to recreate the service if it is
		// killed.
		return START_NOT_STICKY;
	}
}
