/*
 * Stand-in for Samsung's in-app purchase SDK, which the game supplies; billing is not rebuilt.
 * It answers every request at once through the listener, and always as unpaid: no item is for
 * sale or bought, and every purchase fails with STATUS_CODE_UNPAID.
 */
package com.samsungapps.plasma;

import android.app.Activity;

import java.util.ArrayList;

public class Plasma {
	public static final int STATUS_CODE_SUCCESS = 0;
	public static final int STATUS_CODE_UNPAID = 1;

	private PlasmaListener _listener;

	public Plasma(String itemGroupId, Activity activity) {
	}

	public void setPlasmaListener(PlasmaListener listener) {
		_listener = listener;
	}

	public void setDeveloperFlag(int developerFlag) {
	}

	public void requestItemInformationList(int transactionId, int startNumber, int endNumber) {
		_listener.onItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, new ArrayList<ItemInformation>());
	}

	public void requestPurchasedItemInformationList(int transactionId, int startNumber, int endNumber) {
		_listener.onPurchasedItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, new ArrayList<PurchasedItemInformation>());
	}

	public void requestPurchaseItem(int transactionId, String itemId) {
		_listener.onPurchaseItemFinished(transactionId, STATUS_CODE_UNPAID, null);
	}
}
