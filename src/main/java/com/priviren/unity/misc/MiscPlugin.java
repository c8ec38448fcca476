/*
 * Static helpers that Unity calls to read device facts: raw /proc text, CPU architecture, storage
 * sizes in megabytes and a device id, plus a Wi-Fi multicast lock. The /proc readers share
 * readProcFile, which returns an empty string on failure. Both storage methods sum the system root
 * and the external storage partitions, and they differ only in which sum they return.
 */
package com.priviren.unity.misc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.RandomAccessFile;

public class MiscPlugin {
	public static void UnlockMulticast(){
		// Does nothing if no Wi-Fi service is returned.
		WifiManager m = (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
		if (m != null) {
			WifiManager.MulticastLock lock = m.createMulticastLock("Log_Tag");
			lock.acquire();
		}
	}
	
	public static String getTotalRAM(){
		// The read is single-line, so only the first line of /proc/meminfo and a newline come
		// back.
		return readProcFile("meminfo");
	}

	public static String getCPUInfo(){
		return readProcFile("cpuinfo");
	}
	
	public static String getAllCPUInfo(){
		return new CPUPlugin().getData().toString();
	}
	
	public static String getArchitecture(){
		return System.getProperty("os.arch");
	}
	
	
	public static long getTotalStorageMb(){
		long total=0,available=0,free=0;
		
		StatFs stats = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		long blocksize = stats.getBlockSize();
		// Bytes are the block count times the block size. For example, 262144 blocks of 4096 bytes
		// make 1073741824 bytes.
		total+=(stats.getBlockCount() * blocksize); available += (stats.getAvailableBlocks() * blocksize); free += stats.getFreeBlocks() * blocksize;
		
		StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		blocksize = sd.getBlockSize();		
		total+=(sd.getBlockCount() * blocksize); available += (sd.getAvailableBlocks() * blocksize); free += sd.getFreeBlocks() * blocksize;
		
		// Integer division truncates: 1073741824 bytes gives 1024, and any remainder under a
		// megabyte is dropped.
		return total / (1024*1024);
	}
	
	public static long getFreeStorageMb(){
		long total=0,available=0,free=0;
		
		StatFs stats = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		long blocksize = stats.getBlockSize();
		total+=(stats.getBlockCount() * blocksize); available += (stats.getAvailableBlocks() * blocksize); free += stats.getFreeBlocks() * blocksize;
		
		StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		blocksize = sd.getBlockSize();		
		total+=(sd.getBlockCount() * blocksize); available += (sd.getAvailableBlocks() * blocksize); free += sd.getFreeBlocks() * blocksize;
		
		return free / (1024*1024);
	}
	
	private static String readProcFile(String procFile)
    {
		return readProcFile(procFile, false);
    }
	
	/**
	 * When multiLine is false the loop runs once and returns the first line. When it is true the
	 * loop reads to end of file. Each line gets a trailing newline.
	 */
	static String readProcFile(String procFile, boolean multiLine)
    {
		String print = ""; 
		RandomAccessFile reader = null; 
		String load;
        try
        {
        	reader = new RandomAccessFile("/proc/" + procFile, "r"); 	
        	do { 
        		load = reader.readLine(); 
        		if (load != null) { //check for null condition 
        			print = print + load + "\n"; 
        		} 
        		} while (multiLine && load != null); 
        	reader.close();
        }
        catch(Exception e)
        {
        	Log.d("plugin", "Exception reading /proc/" + procFile);
        	e.printStackTrace();
        }
		
		return print;
    }

    /**
     * Prefers the telephony device id and falls back to ANDROID_ID. Returns null instead of an
     * empty string when neither yields a value.
     */
    public static String GetDeviceId(){
    	Log.d("plugin", "GetDeviceId called");
    	String auid = null;
    	Log.d("plugin", "Getting UnityPlayer.currentActivity");
        Context context = UnityPlayer.currentActivity; 
        Log.d("plugin", "Getting Telephony manager");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null){
			try{
				Log.d("plugin", "Getting device id ");
				auid = tm.getDeviceId();
			}catch (SecurityException e){
				e.printStackTrace();
			}
		}
		if(auid == null || auid.length() == 0){
			if(context != null){
				Log.d("plugin","Getting content resolver id ");
				auid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		}
    	if(auid == null || auid.length() == 0){
    		auid = null;
    	}
		return auid;
    }
}
