/* Stand-in for Amazon's purchase updates offset (see PurchasingManager). */
package com.amazon.inapp.purchasing;

public class Offset {
	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		return new Offset(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
