/*
 * Static entry points called from Unity that start RevenueCatBridgeActivity on top of Unity's
 * current activity. Each one passes a single intent extra that selects how the paywall is chosen.
 * Placement and entitlement arguments are trimmed and fall back to defaults when blank, while
 * offering ids are passed unchanged. All three launch through startOnUi, which moves to the UI
 * thread when needed and skips finishing or destroyed activities.
 */
package net.velnevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public final class RevenueCatUiBridge {

	private static final String TAG = "RCBridge";

	// Fixed intent extra names
	public static final String EXTRA_REQUIRED_ENTITLEMENT_ID = "rc_required_entitlement_id";
	public static final String EXTRA_PLACEMENT_ID = "rc_placement_id";
	public static final String EXTRA_OFFERING_ID = "rc_offering_id";

	// Default values when argument is null or blank
	private static final String DEFAULT_REQUIRED_ENTITLEMENT_ID = "premium";
	/**
	 * For example, presentIfNeeded("  ") gates on "premium", presentIfNeeded(" pro ") on "pro",
	 * and presentWithPlacement(null) uses "default".
	 */
	private static final String DEFAULT_PLACEMENT_ID = "default";

	/**
	 * Open paywall configured by a RevenueCat placement identifier. If null or
	 * blank, defaults to DEFAULT_PLACEMENT_ID.
	 */
	public static void presentWithPlacement(String placementId) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "currentActivity is null");
			return;
		}
		String placement = isBlank(placementId) ? DEFAULT_PLACEMENT_ID : placementId.trim();
		final Intent intent = new Intent(activity, RevenueCatBridgeActivity.class)
				.putExtra(EXTRA_PLACEMENT_ID, placement);
		startOnUi(activity, intent);
	}

	/**
	 * Open paywall configured by a RevenueCat Offering identifier.
	 */
	public static void presentOffering(String offeringId) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "currentActivity is null");
			return;
		}
		final Intent intent = new Intent(activity, RevenueCatBridgeActivity.class)
				.putExtra(EXTRA_OFFERING_ID, offeringId);
		startOnUi(activity, intent);
	}

	/**
	 * Gate paywall until user owns the entitlement. If null or blank, defaults to
	 * DEFAULT_REQUIRED_ENTITLEMENT_ID.
	 */
	public static void presentIfNeeded(String requiredEntitlementId) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "currentActivity is null");
			return;
		}
		String entitlement = isBlank(requiredEntitlementId) ? DEFAULT_REQUIRED_ENTITLEMENT_ID : requiredEntitlementId.trim();
		final Intent intent = new Intent(activity, RevenueCatBridgeActivity.class)
				.putExtra(EXTRA_REQUIRED_ENTITLEMENT_ID, entitlement);
		startOnUi(activity, intent);
	}

	private static void startOnUi(final Activity activity, final Intent intent) {
		// Checked on the caller's thread, and again inside the posted task, because the activity
		// can finish in between.
		if (activity.isFinishing()) return;
		if (activity.isDestroyed()) return;
		// Already on the main thread, so the activity starts at once instead of being queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			activity.startActivity(intent);
		} else {
			activity.runOnUiThread(() -> {
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					activity.startActivity(intent);
				}
			});
		}
	}

	private static boolean isBlank(String s) {
		// A string of only whitespace counts as blank.
		return s == null || s.trim().isEmpty();
	}
}
