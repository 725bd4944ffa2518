// Stand-in for the OneSignal push-notification SDK (open result); not the real library.
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
	public OSNotificationAction action;
}
