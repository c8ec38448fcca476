/*
 * Checks MiscPlugin's static device queries under Robolectric. The /proc files and os.arch come
 * from the machine running the tests, so expected values are read from it rather than fixed.
 * Storage, Wi-Fi and telephony answers come from Robolectric shadows that each test sets up
 * itself.
 */
package com.priviren.unity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MiscPluginTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void allCpuInfoHasOneObjectPerProcessorBlock() throws Exception {
		JSONArray cpus = new JSONArray(MiscPlugin.getAllCPUInfo());
		// Counts the "processor" lines in the host's file. Exactly that many JSON objects must
		// carry a "processor" key, one per processor block.
		List<String> lines = Files.readAllLines(Paths.get("/proc/cpuinfo"));
		int processors = 0;
		for (String line : lines)
			if (line.startsWith("processor")) processors++;
		int withProcessor = 0;
		for (int i = 0; i < cpus.length(); i++)
			if (cpus.getJSONObject(i).has("processor")) withProcessor++;
		assertEquals(processors, withProcessor);
		String first = MiscPlugin.getCPUInfo();
		// getCPUInfo gives the file's first line. For a first line "processor\t: 0", the text
		// after the colon, trimmed, is "0", and this must equal the first object's value.
		assertEquals(first.substring(first.indexOf(':') + 1).trim(), cpus.getJSONObject(0).getString("processor"));
	}

	@Test
	public void procFilesGiveTheirFirstLineAndArchitecture() {
		assertTrue(MiscPlugin.getTotalRAM().startsWith("MemTotal:"));
		String cpu = MiscPlugin.getCPUInfo();
		// Only the first line is returned, and it keeps its newline: the one '\n' is the last
		// character.
		assertTrue(cpu.endsWith("\n"));
		assertEquals(cpu.length() - 1, cpu.indexOf('\n'));
		assertEquals(System.getProperty("os.arch"), MiscPlugin.getArchitecture());
	}

	@Test
	public void unlockMulticastHoldsALock() {
		MiscPlugin.UnlockMulticast();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// A single UnlockMulticast call must leave exactly one active Wi-Fi lock.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
	}

	@Test
	public void storageAddsSystemAndExternalInMebibytes() {
		// ShadowStatFs counts 4096-byte blocks: 256 blocks are 1 MiB.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 256 * 3, 256, 128);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256 * 5, 256 * 2, 256);
		// Free storage counts the free blocks, not the available ones. Root has 256 free blocks
		// and external has 512, so 768 × 4096 bytes is 3 MiB. The available blocks, 128 and 256,
		// would give only 1.5 MiB. The total is 3 + 5 = 8 MiB.
		assertEquals(8, MiscPlugin.getTotalStorageMb());
		assertEquals(3, MiscPlugin.getFreeStorageMb());
	}

	@Test
	public void deviceIdFallsBackFromTelephonyToAndroidIdToNull() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The order matters: the telephony device id wins while it can be read.
		telephony.setDeviceId("356938035643809");
		assertEquals("356938035643809", MiscPlugin.GetDeviceId());

		// Without READ_PHONE_STATE, the telephony id is out. ANDROID_ID has not been set yet, so
		// null is expected.
		telephony.setReadPhoneStatePermission(false);
		assertNull(MiscPlugin.GetDeviceId());

		// Once ANDROID_ID has a value, it becomes the fallback.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", MiscPlugin.GetDeviceId());
	}
}
