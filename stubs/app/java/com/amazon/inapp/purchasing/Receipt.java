/* Stand-in for Amazon's purchase receipt (see PurchasingManager). */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final Item.ItemType itemType;

	public Receipt(String sku, Item.ItemType itemType) {
		this.sku = sku;
		this.itemType = itemType;
	}

	public String getSku() { return sku; }
	public Item.ItemType getItemType() { return itemType; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Receipt && String.valueOf(sku).equals(String.valueOf(((Receipt) o).sku)) && itemType == ((Receipt) o).itemType;
	}

	@Override
	public int hashCode() {
		return String.valueOf(sku).hashCode();
	}
}
