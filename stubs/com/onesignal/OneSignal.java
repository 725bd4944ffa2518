// Stand-in for the OneSignal push-notification SDK; not the real library. No push service is contacted;
// openNotification(...) delivers an "opened" notification to the registered handler (for tests/demos).
package com.onesignal;

import android.content.Context;
import org.json.JSONObject;

public class OneSignal {
	private static NotificationOpenedHandler openedHandler;

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static class Builder {
		private NotificationOpenedHandler handler;

		Builder() {
		}

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			this.handler = handler;
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
			// The flag is ignored here; the real SDK acts on it.
			return this;
		}

		public void init() {
			// Only keeps the handler; the real init also starts the SDK and registers the device
			// for push.
			openedHandler = handler;
		}
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static void openNotification(JSONObject additionalData, String actionID) {
		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.notification = new OSNotification();
		result.notification.payload = new OSNotificationPayload();
		result.notification.payload.additionalData = additionalData;
		result.action = new OSNotificationAction();
		result.action.actionID = actionID;
		result.action.type = actionID != null ? OSNotificationAction.ActionType.ActionTaken
				: OSNotificationAction.ActionType.Opened;
		NotificationOpenedHandler h = openedHandler;
		if (h != null)
			h.notificationOpened(result);
	}
}
