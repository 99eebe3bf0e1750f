/*
 * Stand-in for RevenueCat's StoreProduct (a billing service's model).
 */
package com.revenuecat.purchases.models;

public class StoreProduct {
	private final String id;

	public StoreProduct(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
