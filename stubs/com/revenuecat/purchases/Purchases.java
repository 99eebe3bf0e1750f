/*
 * Stand-in for RevenueCat's Purchases, a billing service that can't be had here. configure sets the
 * shared instance, as the game's RevenueCat plugin would. The customer has paid for nothing: no
 * active entitlements and no active subscriptions. Offerings are the ones it was configured with.
 */
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.Collections;

public class Purchases {
	private static Purchases sharedInstance;

	private final Offerings offerings;

	public Purchases(Offerings offerings) {
		this.offerings = offerings;
	}

	public static void configure(Purchases purchases) {
		sharedInstance = purchases;
	}

	public static Purchases getSharedInstance() {
		return sharedInstance;
	}

	public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
		callback.onReceived(new CustomerInfo(Collections.emptyMap(), Collections.emptySet()));
	}

	public void getOfferings(ReceiveOfferingsCallback callback) {
		callback.onReceived(offerings);
	}
}
