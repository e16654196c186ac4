/* Stand-in for Amazon's catalog item (see PurchasingManager). */
package com.amazon.inapp.purchasing;

public class Item {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
}
