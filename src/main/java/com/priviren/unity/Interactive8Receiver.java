/*
 * Stores the URI form of each received broadcast as the campaign referrer that Interactive8Plugin
 * returns.
 */
package com.priviren.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Interactive8Receiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("RMS", "RECEIVED INTENT");
		Log.d("RMS", "URI:" + intent.toUri(0));
		Interactive8Plugin.setCampaignRefererUri(intent.toUri(0));
	}

}
