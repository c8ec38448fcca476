/*
 * Bridges Unity game code to Samsung's Plasma in-app purchase library and to the Samsung Apps
 * store. A lazily created singleton holds one Plasma object, which only init assigns, so init must
 * run before SetDeveloperFlag or any request method, all of which dereference it. Request methods
 * post their Plasma call to the activity's UI thread. Results come back through the listener
 * callbacks, which turn the transaction id, status code and item data into JSON and send it to the
 * Unity object "PlasmaManager".
 */
package com.priviren.unity.plasma;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlasmaPlugin implements PlasmaListener {
	/**
	 * Shared instance, created on the first instance() call and reused afterwards.
	 */
	private static PlasmaPlugin _instance;
	/**
	 * Null until init runs; each init call replaces it.
	 */
	private Plasma _plasma; 

	static public PlasmaPlugin instance() {
		if (_instance == null)
			_instance = new PlasmaPlugin();
		return _instance;
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public void OpenSamsungAppStore(String packageName) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("samsungapps://ProductDetail/" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			getActivity().startActivity(intent);
		}
		catch (Exception e) {
			try {
				intent = new Intent();
				intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
			}
			catch (Exception e2) {
			}
		}
	}

	private void UnitySendMessage(String gameObject, String methodName, String arg) {
		UnityPlayer.UnitySendMessage(gameObject, methodName, arg);
	}

	/**
	 * When useDeveloperFlag is false the flag is reset to 0, whereas init leaves it untouched in
	 * that case.
	 */
	public void SetDeveloperFlag(boolean useDeveloperFlag, int developerFlag) {
		if (useDeveloperFlag)
			_plasma.setDeveloperFlag(developerFlag);
		else
			_plasma.setDeveloperFlag(0);
	}
	
	public void init(String itemGroupId, boolean useDeveloperFlag, int developerFlag) {
		// Plasma 인스턴스 생성
		_plasma = new Plasma(itemGroupId, getActivity()); // plasma 제약 조건글 그룹 아이디 입력 
		// Registering this object is what routes Plasma results into the on... callbacks below.
		_plasma.setPlasmaListener(this);
		if (useDeveloperFlag)
			_plasma.setDeveloperFlag(developerFlag);
	}
	
	public void requestItemInformationList(final int transactionId, final int startNumber, final int endNumber) {
		// The method returns before Plasma is invoked; the list arrives later in
		// onItemInformationListReceived, tagged with the same transactionId.
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
			    _plasma.requestItemInformationList(transactionId, startNumber, endNumber);			
			}
        });
	}

	public void requestPurchasedItemInformationList(final int transactionId, final int startNumber, final int endNumber) {
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
			    _plasma.requestPurchasedItemInformationList(transactionId, startNumber, endNumber);			
			}
        });
	}

	/**
	 * The outcome arrives in onPurchaseItemFinished with this transactionId.
	 */
	public void requestPurchaseItem(final int transactionId, final String itemId) {
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
			    _plasma.requestPurchaseItem(transactionId, itemId);			
			}
        });
	}

	/**
	 * Used by both purchase callbacks. Any exception is logged and the partly filled object is
	 * still returned, so a failing item yields missing keys rather than being dropped from the
	 * result.
	 */
	private JSONObject purchasedItemToJSON(PurchasedItemInformation item) {
		JSONObject jsonItem = new JSONObject();
		try {
			jsonItem.put("currencyUnitHasPenny", item.getCurrencyUnitHasPenny());
		    jsonItem.put("currencyUnitPrecedes", item.getCurrencyUnitPrecedes());
		    jsonItem.put("itemPrice", item.getItemPrice());
		    jsonItem.put("currencyUnit", item.getCurrencyUnit());
			jsonItem.put("itemDescription", item.getItemDescription());
			jsonItem.put("itemDownloadUrl", item.getItemDownloadUrl());
			jsonItem.put("itemId", item.getItemId());
			jsonItem.put("itemImageUrl", item.getItemImageUrl());
			jsonItem.put("itemName", item.getItemName());
			jsonItem.put("paymentId", item.getPaymentId());
			jsonItem.put("purchaseDate", item.getPurchaseDate());
		} catch (JSONException e) {
			Log.d("RMS Plasma","error creating JSON object: " + e.getMessage());
		}
		catch (Exception e) {
			Log.d("RMS Plasma","error creating JSON object: " + e.getMessage());
		}
		
		return jsonItem;		
	}
	
	/**
	 * Sends {transactionId, statusCode, itemList}; a null list gives an empty array. Items are
	 * built inline with the same fields as purchasedItemToJSON, minus paymentId and purchaseDate.
	 */
	public void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemList) {
		JSONObject root = new JSONObject();
		try {
			root.put("transactionId", transactionId);
			root.put("statusCode", statusCode);
			
			JSONArray jsonArray = new JSONArray();
			
			if (itemList != null)
			for (ItemInformation item : itemList) {
				JSONObject jsonItem = new JSONObject();
				jsonItem.put("currencyUnitHasPenny", item.getCurrencyUnitHasPenny());
			    jsonItem.put("currencyUnitPrecedes", item.getCurrencyUnitPrecedes());
			    jsonItem.put("itemPrice", item.getItemPrice());
			    jsonItem.put("currencyUnit", item.getCurrencyUnit());
				jsonItem.put("itemDescription", item.getItemDescription());
				jsonItem.put("itemDownloadUrl", item.getItemDownloadUrl());
				jsonItem.put("itemId", item.getItemId());
				jsonItem.put("itemImageUrl", item.getItemImageUrl());
				jsonItem.put("itemName", item.getItemName());
				jsonArray.put(jsonItem);
			}
			
			root.put("itemList", jsonArray);
		}
		catch (JSONException e) {
			// The message below is still sent after an error, so Unity may receive a root missing
			// later keys.
			Log.d("RMS Plasma","error creating JSON object: " + e.getMessage());
		}

		UnitySendMessage("PlasmaManager", "itemInformationListReceived", root.toString());
	}
	
	public void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation item) {
		JSONObject root = new JSONObject();
		try {
			root.put("transactionId", transactionId);
			root.put("statusCode", statusCode);
			
			// With a null item the "item" key is left out entirely, not set to null.
			if (item!=null)
				root.put("item", purchasedItemToJSON(item));
		}
		catch (JSONException e) {
			Log.d("RMS Plasma","error creating JSON object: " + e.getMessage());
		}

		// The Unity method name keeps the "on" prefix here, unlike the two list callbacks.
		UnitySendMessage("PlasmaManager", "onPurchaseItemFinished", root.toString());
	}

	public void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> itemList ) {
		JSONObject root = new JSONObject();
		try {
			root.put("transactionId", transactionId);
			root.put("statusCode", statusCode);
			
			JSONArray jsonArray = new JSONArray();
			
			// Same shape as the item-list message, but each entry also carries paymentId and
			// purchaseDate.
			if (itemList != null)
				for (PurchasedItemInformation item : itemList)
					jsonArray.put(purchasedItemToJSON(item));
			
			root.put("itemList", jsonArray);
		}
		catch (JSONException e) {
			Log.d("RMS Plasma","error creating JSON object: " + e.getMessage());
		}

		UnitySendMessage("PlasmaManager", "purchasedItemInformationListReceived", root.toString());		
	}
}
