package com.priviren.unity.misc;

import android.util.Log;

import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPUPlugin {
	/**
	 * Reads all of /proc/cpuinfo into one JSON object per block of "name : value" lines. Blocks
	 * are separated by blank lines, one per processor. On an exception, what was read so far is
	 * returned.
	 */
	public JSONArray getData(){
		JSONArray data = new JSONArray();
		JSONObject block = new JSONObject();
		String line;
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon >= 0) {
					block.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				} else if (line.trim().length() == 0 && block.length() > 0) {
					data.put(block);
					block = new JSONObject();
				}
			}
			reader.close();
		}
		catch(Exception e)
		{
			Log.d("plugin", "Exception reading /proc/cpuinfo");
			e.printStackTrace();
		}
		if (block.length() > 0)
			data.put(block);
		return data;
	}
}
