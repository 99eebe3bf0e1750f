/*
 * Stand-in for RevenueCat's Offering (a billing service's model).
 */
package com.revenuecat.purchases;

public class Offering {
	private final String identifier;

	public Offering(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
