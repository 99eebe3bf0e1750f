/*
 * Exercises the paywall activity opened for offering "pro": its full-screen window and slide-up
 * entrance, and how each PaywallListener callback reaches Unity as an OnRcEvent with JSON data.
 * Completions, Close and Back finish the activity only after a slide-down. A restore puts an
 * overlay over the paywall that offers Cancel after a delay and is removed again on an error or an
 * empty result.
 */
package net.velnevo;

import static net.velnevo.PaywallTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.TextView;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RevenueCatBridgeActivityTest {

	/**
	 * The purchase and restore error tests share this error, and the events carry its ordinal and
	 * its name.
	 */
	private static final PurchasesError STORE_ERROR = new PurchasesError(PurchasesErrorCode.StoreProblemError, "store down");

	private RevenueCatBridgeActivity activity;

	@Before
	public void open() {
		Purchases.configure(configuredStandIn());
		activity = launch(() -> RevenueCatUiBridge.presentOffering("pro"));
	}

	@Test
	public void opensFullScreenAndSlidesThePaywallUp() {
		ActivityController<RevenueCatBridgeActivity> controller = Robolectric.buildActivity(
				RevenueCatBridgeActivity.class, sentIntent(() -> RevenueCatUiBridge.presentOffering("pro")));
		// Stops short of visible so the pre-draw listener can be attached before the first frame
		// is drawn.
		RevenueCatBridgeActivity opened = controller.create().start().postCreate(null).resume().get();
		List<Float> frames = new ArrayList<>();
		paywall(opened).getViewTreeObserver().addOnPreDrawListener(() -> frames.add(paywall(opened).getTranslationY()));
		controller.visible();
		// The first drawn frame has the paywall pushed down by the root's full height, which is
		// off-screen below. The paywall is back at 0 by the time visible returns.
		assertEquals(root(opened).getHeight(), frames.get(0), 0f);
		assertEquals(0f, paywall(opened).getTranslationY(), 0f);

		// The decor no longer fits the system windows, the status and navigation bars are
		// requested hidden, and a swipe brings them back.
		assertEquals(false, ReflectionHelpers.getField(opened.getWindow(), "mDecorFitsSystemWindows"));
		WindowInsetsController controls = opened.getWindow().getDecorView().getWindowInsetsController();
		int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
		assertEquals(0, controls.getRequestedVisibleTypes() & bars);
		assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controls.getSystemBarsBehavior());
	}

	@Test
	public void purchaseEventsReachUnity() throws Exception {
		activity.onPurchaseError(STORE_ERROR);
		// No purchase has started yet, so storeProductId reads as "null".
		assertEquals("null", lastEvent("purchase_error").getString("storeProductId"));

		activity.onPurchaseStarted(new Package("$rc_monthly", new StoreProduct("pro_monthly")));
		JSONObject started = lastEvent("purchase_started");
		assertEquals("$rc_monthly", started.getString("packageId"));
		assertEquals("pro_monthly", started.getString("storeProductId"));

		// The product from the last onPurchaseStarted is remembered and attached to the error and
		// cancel events that follow; cancelling doesn't finish the activity.
		activity.onPurchaseError(STORE_ERROR);
		JSONObject error = lastEvent("purchase_error");
		assertEquals("pro_monthly", error.getString("storeProductId"));
		assertEquals(PurchasesErrorCode.StoreProblemError.ordinal(), error.getInt("code"));
		assertEquals("StoreProblemError", error.getString("codeName"));
		assertEquals("store down", error.getString("message"));

		activity.onPurchaseCancelled();
		assertEquals("pro_monthly", lastEvent("purchase_cancelled").getString("storeProductId"));
		assertFalse(activity.isFinishing());

		activity.onPurchaseCompleted(new CustomerInfo(Map.of("premium", "pro_monthly"), Set.of("pro_monthly")),
				new StoreTransaction("GPA.1", List.of("pro_monthly")));
		JSONObject completed = lastEvent("purchase_completed");
		assertEquals("GPA.1", completed.getString("transactionId"));
		// In a completion, storeProductId is the transaction's product list rather than the
		// package's product, and entitlementsActive lists the keys of the active map.
		assertEquals("[\"pro_monthly\"]", completed.getJSONArray("storeProductId").toString());
		assertEquals("[\"premium\"]", completed.getJSONArray("entitlementsActive").toString());
		assertEquals("[\"pro_monthly\"]", completed.getJSONArray("activeSubscriptions").toString());
		// Completion finishes only after the slide-down, and 300 ms of looper time is enough for
		// it.
		idle(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slowRestoreOffersCancel() throws Exception {
		activity.onRestoreStarted();
		lastEvent("restore_started");
		// The overlay is the root's second child. Its first child is a column in which index 1 is
		// the message and index 2 is Cancel.
		ViewGroup column = (ViewGroup) ((ViewGroup) root(activity).getChildAt(1)).getChildAt(0);
		TextView message = (TextView) column.getChildAt(1);
		View cancel = column.getChildAt(2);
		assertEquals(RevenueCatBridgeActivity.RESTORING_PURCHASES, message.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());

		// After 30 seconds of restoring, the message changes and Cancel appears; tapping Cancel
		// finishes the activity.
		idle(Duration.ofSeconds(30));
		assertEquals(RevenueCatBridgeActivity.TAKING_LONGER_THAN_NORMALLY, message.getText().toString());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restoreWithNothingActiveKeepsThePaywall() throws Exception {
		activity.onRestoreStarted();
		activity.onRestoreCompleted(new CustomerInfo(Map.of(), Set.of()));
		assertFalse(lastEvent("restore_completed").getBoolean("hasActiveSubscriptions"));
		assertEquals("No active subscriptions found", ShadowToast.getTextOfLatestToast());
		// Back to one child: the overlay is gone and the paywall stays.
		assertEquals(1, root(activity).getChildCount());
		assertFalse(activity.isFinishing());

		activity.onRestoreStarted();
		// One active subscription counts as a success even with no active entitlement.
		activity.onRestoreCompleted(new CustomerInfo(Map.of(), Set.of("pro_monthly")));
		assertTrue(lastEvent("restore_completed").getBoolean("hasActiveSubscriptions"));
		idle(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restoreErrorToastsAndRemovesTheOverlay() throws Exception {
		activity.onRestoreStarted();
		activity.onRestoreError(STORE_ERROR);
		JSONObject error = lastEvent("restore_error");
		assertEquals("StoreProblemError", error.getString("codeName"));
		assertEquals(PurchasesErrorCode.StoreProblemError.ordinal(), error.getInt("code"));
		assertEquals("store down", error.getString("message"));
		assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, root(activity).getChildCount());
		idle(Duration.ofMillis(300));
		// A restore error leaves the activity open even after the slide-down time has passed.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void closeSlidesDownOnceAndFinishes() throws Exception {
		// The slide-down is still running at 150 ms, and a second tap must not cut it short.
		ShadowChoreographer.setPaused(true); // frames come only as the clock moves
		tapClose(activity);
		// A dismissed event carries an empty data object.
		assertEquals(0, lastEvent("dismissed").length());
		idle(Duration.ofMillis(150));
		tapClose(activity);
		assertFalse("a second exit cut the slide-down short", activity.isFinishing());
		idle(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyDismisses() throws Exception {
		activity.onBackPressed();
		assertEquals(0, lastEvent("dismissed").length());
		idle(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
	}
}
