// A stand-in for Unity's UnityPlayer, which the Unity engine brings: only the members that the plugin
// calls. UnitySendMessage prints what Unity would receive. It is left out of the packaged jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * Reaches no GameObject here; tests read the printed line.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
	}
}
