/*
 * Stand-in for RevenueCat's PaywallListener (a billing service's paywall callbacks).
 */
package com.revenuecat.purchases.ui.revenuecatui;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

/**
 * Every method here is abstract, whereas RevenueCat's Kotlin interface gives each one an empty
 * default body.
 */
public interface PaywallListener {
	void onPurchaseStarted(Package rcPackage);

	void onPurchaseCompleted(CustomerInfo customerInfo, StoreTransaction storeTransaction);

	void onPurchaseError(PurchasesError error);

	void onPurchaseCancelled();

	void onRestoreStarted();

	void onRestoreCompleted(CustomerInfo customerInfo);

	void onRestoreError(PurchasesError error);
}
