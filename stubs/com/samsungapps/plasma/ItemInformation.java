/*
 * Stand-in for Samsung's in-app purchase SDK, which the game supplies; billing is not rebuilt.
 * An item offered for sale.
 */
package com.samsungapps.plasma;

public class ItemInformation {
	private final String _itemId;
	private final String _itemName;
	private final String _itemDescription;
	private final double _itemPrice;
	private final String _currencyUnit;
	private final boolean _currencyUnitHasPenny;
	private final boolean _currencyUnitPrecedes;
	private final String _itemImageUrl;
	private final String _itemDownloadUrl;

	public ItemInformation(String itemId, String itemName, String itemDescription, double itemPrice,
			String currencyUnit, boolean currencyUnitHasPenny, boolean currencyUnitPrecedes,
			String itemImageUrl, String itemDownloadUrl) {
		_itemId = itemId;
		_itemName = itemName;
		_itemDescription = itemDescription;
		_itemPrice = itemPrice;
		_currencyUnit = currencyUnit;
		_currencyUnitHasPenny = currencyUnitHasPenny;
		_currencyUnitPrecedes = currencyUnitPrecedes;
		_itemImageUrl = itemImageUrl;
		_itemDownloadUrl = itemDownloadUrl;
	}

	public String getItemId() { return _itemId; }
	public String getItemName() { return _itemName; }
	public String getItemDescription() { return _itemDescription; }
	public double getItemPrice() { return _itemPrice; }
	public String getCurrencyUnit() { return _currencyUnit; }
	public boolean getCurrencyUnitHasPenny() { return _currencyUnitHasPenny; }
	public boolean getCurrencyUnitPrecedes() { return _currencyUnitPrecedes; }
	public String getItemImageUrl() { return _itemImageUrl; }
	public String getItemDownloadUrl() { return _itemDownloadUrl; }
}
