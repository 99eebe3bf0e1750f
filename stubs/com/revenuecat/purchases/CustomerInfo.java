/*
 * Stand-in for RevenueCat's CustomerInfo (a billing service's model): the active entitlements, each
 * mapped to the product that grants it, and the active subscriptions' product ids.
 */
package com.revenuecat.purchases;

import java.util.Map;
import java.util.Set;

public class CustomerInfo {
	private final EntitlementInfos entitlements;
	private final Set<String> activeSubscriptions;

	public CustomerInfo(Map<String, String> activeEntitlements, Set<String> activeSubscriptions) {
		this.entitlements = new EntitlementInfos(activeEntitlements);
		this.activeSubscriptions = activeSubscriptions;
	}

	public EntitlementInfos getEntitlements() {
		return entitlements;
	}

	public Set<String> getActiveSubscriptions() {
		return activeSubscriptions;
	}

	public static final class EntitlementInfos {
		private final Map<String, String> active;

		EntitlementInfos(Map<String, String> active) {
			this.active = active;
		}

		/** Keyed by entitlement id. */
		public Map<String, String> getActive() {
			return active;
		}
	}
}
