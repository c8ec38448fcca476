/*
 * Tests PlasmaPlugin, which sends Samsung Plasma billing results to Unity as JSON messages for
 * PlasmaManager. One test sends real requests through the Plasma stub, which answers at once with
 * empty lists and an unpaid purchase. The other calls the listener methods directly with built
 * items to check each field the JSON carries. samsungAppStoreOpensTheProductElseTheStoreMain
 * checks the store-link intent and its fallback. All replies are read back from the "Unity" log.
 */
package com.priviren.unity.plasma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlasmaPluginTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	/** The JSON of the last message sent to PlasmaManager.method. */
	private static JSONObject lastMessage(String method) throws Exception {
		// Matches on "PlasmaManager.<method>: " so replies to other callbacks in the same log are
		// passed over.
		String prefix = "PlasmaManager." + method + ": ";
		String found = null;
		// Keeps overwriting found, so the last matching reply wins. If there is none, found stays
		// null and building the JSONObject fails.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
		return new JSONObject(found);
	}

	private static PurchasedItemInformation purchased(String id) {
		// Each field derives from id; for "a" the name is "Name a", the price 1.5 and the payment
		// id "pay-a". The same objects also serve as plain ItemInformation, their superclass.
		return new PurchasedItemInformation(id, "Name " + id, "About " + id, 1.5, "$", true, false,
				"http://img/" + id, "http://dl/" + id, "pay-" + id, 1700000000000L);
	}

	@Test
	public void samsungAppStoreOpensTheProductElseTheStoreMain() {
		PlasmaPlugin.instance().OpenSamsungAppStore("com.example.game");
		// By default Robolectric records any started intent, so the product-detail URI goes
		// through unchanged.
		assertEquals("samsungapps://ProductDetail/com.example.game",
				shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName main = new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		PlasmaPlugin.instance().OpenSamsungAppStore("com.example.game");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void requestsAnswerUnpaidThroughPlasmaManager() throws Exception {
		PlasmaPlugin plugin = PlasmaPlugin.instance();
		plugin.init("100000012345", true, 1);
		plugin.requestItemInformationList(1, 1, 15);
		plugin.requestPurchasedItemInformationList(2, 1, 15);
		plugin.requestPurchaseItem(3, "000000012345");
		// Runs any replies the plug-in posted to the main looper before they are read from the
		// log.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject items = lastMessage("itemInformationListReceived");
		assertEquals(1, items.getInt("transactionId"));
		assertEquals(0, items.getJSONArray("itemList").length());
		JSONObject bought = lastMessage("purchasedItemInformationListReceived");
		assertEquals(2, bought.getInt("transactionId"));
		assertEquals(0, bought.getJSONArray("itemList").length());
		JSONObject purchase = lastMessage("onPurchaseItemFinished");
		assertEquals(3, purchase.getInt("transactionId"));
		// The stub answers STATUS_CODE_UNPAID (1) with a null item. Only a non-zero status and a
		// missing "item" key are required.
		assertNotEquals(0, purchase.getInt("statusCode"));
		assertFalse(purchase.has("item"));
	}

	@Test
	public void listenerResultsCarryEveryItemField() throws Exception {
		PlasmaPlugin plugin = PlasmaPlugin.instance();
		List<PurchasedItemInformation> items = Arrays.asList(purchased("a"), purchased("b"));

		// Purchased items are passed as plain items. The check of "paymentId" below shows that the
		// item list carries only the ItemInformation fields, even for these objects.
		plugin.onItemInformationListReceived(4, 0, new ArrayList<ItemInformation>(items));
		JSONArray list = lastMessage("itemInformationListReceived").getJSONArray("itemList");
		assertEquals(2, list.length());
		JSONObject b = list.getJSONObject(1);
		assertEquals("b", b.getString("itemId"));
		assertEquals("Name b", b.getString("itemName"));
		assertEquals("About b", b.getString("itemDescription"));
		// A delta of 0 means the price must come through exactly as 1.5.
		assertEquals(1.5, b.getDouble("itemPrice"), 0);
		assertEquals("$", b.getString("currencyUnit"));
		assertEquals(true, b.getBoolean("currencyUnitHasPenny"));
		assertEquals(false, b.getBoolean("currencyUnitPrecedes"));
		assertEquals("http://img/b", b.getString("itemImageUrl"));
		assertEquals("http://dl/b", b.getString("itemDownloadUrl"));
		assertFalse(b.has("paymentId"));

		plugin.onPurchasedItemInformationListReceived(5, 0, new ArrayList<PurchasedItemInformation>(items));
		list = lastMessage("purchasedItemInformationListReceived").getJSONArray("itemList");
		assertEquals(2, list.length());
		assertEquals("a", list.getJSONObject(0).getString("itemId"));
		assertEquals("pay-b", list.getJSONObject(1).getString("paymentId"));
		// 1700000000000 is beyond the int range, so the date must survive as a long.
		assertEquals(1700000000000L, list.getJSONObject(1).getLong("purchaseDate"));

		// A null list still gives an empty "itemList" rather than a failure.
		plugin.onItemInformationListReceived(6, 0, null);
		assertEquals(0, lastMessage("itemInformationListReceived").getJSONArray("itemList").length());

		plugin.onPurchaseItemFinished(7, 0, purchased("c"));
		JSONObject item = lastMessage("onPurchaseItemFinished").getJSONObject("item");
		assertEquals("c", item.getString("itemId"));
		assertEquals("pay-c", item.getString("paymentId"));
	}
}
