// Stand-in for the OneSignal push-notification SDK (action); not the real library.
package com.onesignal;

public class OSNotificationAction {
	public enum ActionType {
		Opened, ActionTaken
	}

	public ActionType type;
	public String actionID;
}
