/*
 * Stand-in for Samsung's in-app purchase SDK, which the game supplies; billing is not rebuilt.
 * The callbacks through which Plasma answers its requests.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
	void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemList);

	void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation item);

	void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> itemList);
}
