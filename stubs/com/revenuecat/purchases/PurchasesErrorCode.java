/*
 * Stand-in for RevenueCat's PurchasesErrorCode (a billing service's model).
 */
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
	UnknownError,
	StoreProblemError,
	NetworkError
}
