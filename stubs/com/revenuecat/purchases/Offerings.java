/*
 * Stand-in for RevenueCat's Offerings (a billing service's model): the offerings by id, and which
 * offering is current for each placement.
 */
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {
	private final Map<String, Offering> all;
	private final Map<String, String> offeringIdByPlacement;

	public Offerings(Map<String, Offering> all, Map<String, String> offeringIdByPlacement) {
		this.all = all;
		this.offeringIdByPlacement = offeringIdByPlacement;
	}

	public Offering get(String identifier) {
		return all.get(identifier);
	}

	/** Null when the placement has no offering. */
	public Offering getCurrentOfferingForPlacement(String placementId) {
		String identifier = offeringIdByPlacement.get(placementId);
		return identifier == null ? null : all.get(identifier);
	}
}
