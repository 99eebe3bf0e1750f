/*
 * Checks how the three bridge calls choose what the paywall activity shows. The configured
 * offerings make "pro" current for placement "onboarding" and leave "sale" with no placement.
 * Anything the bridge can't resolve, including a failed Purchases call, falls back to the default
 * offering, shown as "default". presentIfNeeded skips the paywall only when the entitlement is
 * active, and no call starts anything without a live game activity.
 */
package net.velnevo;

import static net.velnevo.PaywallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RevenueCatUiBridgeTest {

	private static final PurchasesError NETWORK_ERROR = new PurchasesError(PurchasesErrorCode.NetworkError, "offline");

	@Before
	public void configure() {
		Purchases.configure(configuredStandIn());
	}

	@Test
	public void placementIsTrimmedAndShowsItsOffering() {
		// Whitespace around a placement is trimmed, and a blank placement gives the default
		// offering.
		assertEquals("pro", shownOffering(launch(() -> RevenueCatUiBridge.presentWithPlacement(" onboarding "))));
		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentWithPlacement("  "))));
	}

	@Test
	public void offeringShowsThatOfferingAndFallsBackToTheDefault() {
		assertEquals("sale", shownOffering(launch(() -> RevenueCatUiBridge.presentOffering("sale"))));
		// An unknown id and a failed getOfferings both give the default offering rather than no
		// paywall.
		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentOffering("unknown"))));

		// The anonymous subclass makes a single call fail, and the Offerings passed to it are
		// never read because getOfferings is overridden.
		Purchases.configure(new Purchases(null) {
			@Override public void getOfferings(ReceiveOfferingsCallback callback) { callback.onError(NETWORK_ERROR); }
		});
		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentOffering("sale"))));
	}

	@Test
	public void unpaidCustomerOrAnErrorGetsThePaywall() {
		// The configured Purchases reports no active entitlements, so the paywall shows.
		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentIfNeeded("premium"))));

		Purchases.configure(new Purchases(null) {
			@Override public void getCustomerInfo(ReceiveCustomerInfoCallback callback) { callback.onError(NETWORK_ERROR); }
		});
		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentIfNeeded("premium"))));
	}

	@Test
	public void activeEntitlementDismissesWithoutPaywall() throws Exception {
		Purchases.configure(new Purchases(null) {
			@Override public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
				callback.onReceived(new CustomerInfo(Map.of("premium", "pro_monthly"), Set.of("pro_monthly")));
			}
		});
		// The active premium entitlement satisfies a blank entitlement id but not " gold ", which
		// still gets the paywall.
		RevenueCatBridgeActivity gated = launch(() -> RevenueCatUiBridge.presentIfNeeded("  "));
		assertTrue(gated.isFinishing());
		// The activity finishes without adding a paywall view, and Unity still receives a
		// dismissed event.
		assertNull(paywall(gated));
		assertEquals(0, lastEvent("dismissed").length());

		assertEquals("default", shownOffering(launch(() -> RevenueCatUiBridge.presentIfNeeded(" gold "))));
	}

	@Test
	public void nothingStartsWithoutALiveGameActivity() {
		// When the current activity is null or already finishing, the calls send no intent.
		UnityPlayer.currentActivity = null;
		RevenueCatUiBridge.presentWithPlacement("onboarding");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		game.finish();
		UnityPlayer.currentActivity = game;
		RevenueCatUiBridge.presentOffering("sale");
		RevenueCatUiBridge.presentIfNeeded("premium");
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
