// Stand-in for the OneSignal push-notification SDK (notification); not the real library.
package com.onesignal;

public class OSNotification {
	public OSNotificationPayload payload;
}
