/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the game supplies at run
 * time; Unity is not rebuilt. Only the members the plug-ins use. A message is logged under the
 * tag "Unity" as "gameObject.methodName: message", where Unity would deliver it to that
 * GameObject.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/** The game's activity; Unity sets it. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
