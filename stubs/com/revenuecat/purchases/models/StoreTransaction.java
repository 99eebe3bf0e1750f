/*
 * Stand-in for RevenueCat's StoreTransaction (a billing service's model).
 */
package com.revenuecat.purchases.models;

import java.util.List;

/**
 * Holds only an order id and product ids. RevenueCat's class also carries the purchase token, time
 * and state.
 */
public class StoreTransaction {
	private final String orderId;
	private final List<String> productIds;

	public StoreTransaction(String orderId, List<String> productIds) {
		this.orderId = orderId;
		this.productIds = productIds;
	}

	public String getOrderId() {
		return orderId;
	}

	public List<String> getProductIds() {
		return productIds;
	}
}
