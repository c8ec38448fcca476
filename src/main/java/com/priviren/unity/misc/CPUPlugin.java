package com.priviren.unity.misc;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPUPlugin {
	/**
	 * Reads all of /proc/cpuinfo into one JSON object per block of "name : value" lines. Blocks
	 * are separated by blank lines, one per processor. When reading fails, what was read so far is
	 * used.
	 */
	public JSONArray getData(){
		JSONArray data = new JSONArray();
		try {
			for (String block : MiscPlugin.readProcFile("cpuinfo", true).split("\n\\s*\n")) {
				JSONObject cpu = new JSONObject();
				for (String line : block.split("\n")) {
					int colon = line.indexOf(':');
					if (colon >= 0)
						cpu.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
				if (cpu.length() > 0)
					data.put(cpu);
			}
		} catch (JSONException e) {
			Log.d("plugin", "error creating JSON object: " + e.getMessage());
		}
		return data;
	}
}
