/*
 * Stand-in for Samsung's in-app purchase SDK, which the game supplies; billing is not rebuilt.
 * An item that was bought, with its payment.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation extends ItemInformation {
	private final String _paymentId;
	private final long _purchaseDate;

	public PurchasedItemInformation(String itemId, String itemName, String itemDescription, double itemPrice,
			String currencyUnit, boolean currencyUnitHasPenny, boolean currencyUnitPrecedes,
			String itemImageUrl, String itemDownloadUrl, String paymentId, long purchaseDate) {
		super(itemId, itemName, itemDescription, itemPrice, currencyUnit, currencyUnitHasPenny,
				currencyUnitPrecedes, itemImageUrl, itemDownloadUrl);
		_paymentId = paymentId;
		_purchaseDate = purchaseDate;
	}

	public String getPaymentId() { return _paymentId; }
	public long getPurchaseDate() { return _purchaseDate; }
}
