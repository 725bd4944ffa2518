// Stand-in for the OneSignal push-notification SDK (payload); not the real library.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	public JSONObject additionalData;
}
