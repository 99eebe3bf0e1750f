/*
 * Stand-in for Unity's UnityPlayer (the host engine), which the game provides at run time. It holds
 * the activity Unity runs in and writes each message sent to a Unity object to the log under the
 * tag "UnitySendMessage", so a run shows what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + "." + method + " " + message);
	}
}
