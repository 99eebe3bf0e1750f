/*
 * Full-screen activity that shows a RevenueCat PaywallView and reports every paywall event to one
 * Unity method as JSON of the form {"type": ..., "data": {...}}. onCreate picks what to show from
 * intent extras in a fixed priority: entitlement gate, then offering id, then placement, then the
 * default paywall, and any lookup failure falls back to the default. The paywall slides up after
 * its first layout, and nearly every exit goes through dismissWithSlideDown, which finishes the
 * activity when the slide-down ends. During a restore, a blocking spinner overlay runs a 30-second
 * timer that then reveals a Cancel button.
 */
package net.velnevo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener;
import com.revenuecat.purchases.ui.revenuecatui.views.PaywallView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RevenueCatBridgeActivity extends androidx.activity.ComponentActivity implements PaywallListener {

	private static final String TAG = "RCBridge";
	/**
	 * Name of the Unity GameObject that receives every event; UnitySendMessage delivers it to that
	 * object's OnRcEvent method.
	 */
	private static final String UNITY_GO = "RevenueCatPaywall";
	private static final String UNITY_METHOD = "OnRcEvent"; // single entry for all events

	// Root containers
	private FrameLayout root;           // full-screen container
	private FrameLayout content;        // hosts PaywallView (container)
	private FrameLayout overlay;        // restore spinner overlay
	/**
	 * Null while no overlay exists; stays hidden until the restore timeout fires.
	 */
	private Button overlayCancel;

	/**
	 * Product id of the most recently started purchase, reused by the error and cancel events
	 * because those callbacks carry no package; it is sent as "null" if no purchase has started.
	 */
	private String storeProductId;

	// Slide animation + scrim
	private View paywallHost; // whichever view we animate
	/**
	 * Created only when presentWithSlideUp is asked for one; the only caller passes false, so it
	 * stays null.
	 */
	private View scrim;
	/**
	 * Set by the first dismissWithSlideDown call and never reset, so the close button, back,
	 * purchase and restore paths together start at most one exit animation and one finish.
	 */
	private boolean isAnimatingOut = false;

	// Timeout handling for restore
	private Handler handler;
	/**
	 * Pending restore timeout; handler and runnable are always set together or cleared together.
	 */
	private Runnable timeoutRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Edge-to-edge full screen
		enableEdgeToEdge(getWindow());
		// Immersive mode is reapplied in onResume and on focus gain because the system can bring
		// the bars back.
		enterImmersive();

		// Build root and content container
		root = new FrameLayout(this);
		// root is the content view: content holds the paywall, and the overlay and scrim are added
		// to root above it.
		setContentView(root);

		content = new FrameLayout(this);
		content.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(content);

		// Read extras
		String requiredEntitlement = getIntent().getStringExtra(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID);
		String placementId = getIntent().getStringExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID);
		String offeringId = getIntent().getStringExtra(RevenueCatUiBridge.EXTRA_OFFERING_ID);
		Log.i(TAG, "onCreate extras entitlementId = " + requiredEntitlement + " placementId = " + placementId);

		if (requiredEntitlement != null && !requiredEntitlement.isEmpty()) {
			// Gate by entitlement. If active, do NOT show paywall; report dismissal and close.
			Log.i(TAG, "Entitlement gate path. Checking entitlementId=" + requiredEntitlement);
			// The result arrives in a callback; until then only the empty container is on screen.
			Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
				@Override
				public void onReceived(@NonNull CustomerInfo customerInfo) {
					boolean hasRequired = customerInfo.getEntitlements().getActive().containsKey(requiredEntitlement);
					Log.i(TAG, "CustomerInfo received. Active entitlements=" + customerInfo.getEntitlements().getActive().keySet() + " hasRequired=" + hasRequired);
					if (hasRequired) {
						Log.i(TAG, "Entitlement active; not showing paywall");
						// A failed send is swallowed so finish() still runs; plain finish() is
						// used because nothing was shown to slide away.
						try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable t) {}
						finish();
					} else {
						showPaywall(null);
					}
				}

				@Override
				public void onError(@NonNull PurchasesError error) {
					Log.e(TAG, "getCustomerInfo error code=" + error.getCode() + " message=" + error.getMessage());
					// On error, show paywall as fallback
					showPaywall(null);
				}
			});
		} else {
			if (offeringId != null && !offeringId.isEmpty()) {
				Log.i(TAG, "Open specific offering. offeringId = " + offeringId);
				Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
					@Override
					public void onReceived(@NonNull Offerings offerings) {
						// An unknown id gives null, which the paywall treats as the default
						// offering, so a bad id still shows a paywall.
						Offering offering = offerings.get(offeringId);
						if (offering == null) {
							Log.w(TAG, "Offering with id " + offeringId + " not found");

						} else {
							Log.i(TAG, "Showing offering id = " + offering.getIdentifier());
						}
						showPaywall(offering);
					}
					@Override
					public void onError(@NonNull PurchasesError error) {
						Log.e(TAG, "getOfferings error code = " + error.getCode() + " message=" + error.getMessage());
						showPaywall(null);
					}
				});
			} else if (placementId != null && !placementId.isEmpty()) {
				// Placement path
				Log.i(TAG, "Placement path. placementId = " + placementId);
				Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
					@Override
					public void onReceived(@NonNull Offerings offerings) {
						// A placement with no current offering also gives null, which means the
						// default paywall.
						Offering offering = offerings.getCurrentOfferingForPlacement(placementId);
						Log.i(TAG, "Show byPlacement(" + placementId + ") = " + (offering != null ? offering.getIdentifier() : "null"));
						showPaywall(offering);
					}
					@Override
					public void onError(@NonNull PurchasesError error) {
						Log.e(TAG, "getOfferings error code = " + error.getCode() + " message=" + error.getMessage());
						showPaywall(null);
					}
				});
			} else {
				// No entitlement specified; show default paywall
				Log.i(TAG, "No entitlement or placement provided. Showing default paywall (null offering).");
				showPaywall(null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enter immersive mode
		enterImmersive();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			enterImmersive();
		}
	}

	/**
	 * Builds the PaywallView with this activity as its listener and puts it in content. Its
	 * dismiss callback reports "dismissed" to Unity and then slides the paywall out. If building
	 * or adding the view throws, the activity closes without sending any event.
	 */
	private void showPaywall(@Nullable Offering offering) {
		try {
			PaywallView paywallView = new PaywallView(
					this,
					offering, // null -> default offering
					this, // PaywallListener
					null,
					Boolean.TRUE,
					() -> {
						try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable t) {}
						dismissWithSlideDown();
						// The dismiss callback is a Kotlin function returning Unit, so it must
						// return Unit.INSTANCE.
						return kotlin.Unit.INSTANCE;
					}
			);

			// Add full-screen and animate slide-up without scrim
			content.removeAllViews();
			content.addView(paywallView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// false means no scrim: the paywall slides over root's plain background.
			presentWithSlideUp(paywallView, false);
		} catch (Throwable t) {
			Log.e(TAG, "Failed to create/show PaywallView", t);
			// Fallback: close if we cannot present
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Every back press is reported as a dismissal, whatever state the paywall is in.
		try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable t) {}
		dismissWithSlideDown();
	}

	private void enableEdgeToEdge(@NonNull final Window window) {
		// Lets the layout draw under the status and navigation bars; the transparent colors stop
		// the bars from tinting the paywall.
		WindowCompat.setDecorFitsSystemWindows(window, false);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}

	private void enterImmersive() {
		View decor = getWindow().getDecorView();
		// The controller can be null, in which case the deprecated system-UI flags below give the
		// same hidden-bar effect.
		WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(decor);
		if (controller != null) {
			controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
			// Swiping shows the bars briefly, and they then hide again on their own.
			controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			// Fallback when no insets controller is available
			decor.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
		}
	}

	/**
	 * Maps null to the literal string "null", so these JSON fields are always present as strings.
	 */
	private static String safe(String s) { return s == null ? "null" : s; }

	// JSONArray helper
	private static JSONArray toJsonArray(Iterable<String> items) {
		JSONArray arr = new JSONArray();
		for (String s : items) arr.put(s);
		return arr;
	}

	// =========
	// JSON send helper
	// =========
	private void sendToUnity(String type, JSONObject data) {
		try {
			JSONObject root = new JSONObject();
			root.put("type", type);
			root.put("data", data == null ? new JSONObject() : data);
			// The send is run on the UI thread; if the caller is not on it, the send is queued,
			// and the log line below can appear before the message is delivered.
			runOnUiThread(() -> UnityPlayer.UnitySendMessage(UNITY_GO, UNITY_METHOD, root.toString()));
			Log.i(TAG, "UnitySendMessage " + type + " -> " + root.toString());
		} catch (Throwable t) {
			Log.e(TAG, "Failed to send to Unity: " + t);
		}
	}

	// =========
	// Restore overlay with timeout and cancel
	// =========
	public static final String RESTORING_PURCHASES = "Restoring purchases\u2026";
	public static final String TAKING_LONGER_THAN_NORMALLY = "Taking longer than normally";
	public static final String CANCEL = "Cancel";

	/**
	 * Replaces any existing overlay with a new one that covers all of root and blocks touches to
	 * the paywall beneath. It shows a spinner, a message and a hidden Cancel button, then starts
	 * the 30-second timeout.
	 */
	private void showSpinnerOverlay() {
		Log.i(TAG, "showSpinnerOverlay");
		if (overlay != null) {
			root.removeView(overlay);
		}
		overlay = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(lp);
		// 0xCC alpha is about 80 % opaque black.
		overlay.setBackgroundColor(0xCC000000); // semi opaque
		// Clickable and focusable so taps and key focus stop at the overlay instead of reaching
		// the paywall during a restore.
		overlay.setClickable(true);
		overlay.setFocusable(true);
		overlay.setFocusableInTouchMode(true);

		// Center content
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams colLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		colLp.gravity = Gravity.CENTER;

		ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

		overlayMessage = new TextView(this);
		overlayMessage.setText(RESTORING_PURCHASES);
		overlayMessage.setTextColor(Color.WHITE);
		overlayMessage.setTextSize(18);
		overlayMessage.setPadding(0, 32, 0, 0);

		overlayCancel = new Button(this);
		overlayCancel.setText(CANCEL);
		overlayCancel.setVisibility(View.GONE);
		overlayCancel.setOnClickListener(v -> {
			// Unlike the other exits, this calls finish() directly: there is no slide animation
			// and no "dismissed" event is sent to Unity.
			Log.i(TAG, "Restore cancel tapped");
			// Cancel closes the paywall
			finish();
		});

		column.addView(spinner);
		column.addView(overlayMessage);
		LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLp.topMargin = 32;
		column.addView(overlayCancel, btnLp);

		overlay.addView(column, colLp);
		root.addView(overlay);
		// Keeps the overlay above content and any scrim in drawing order.
		overlay.bringToFront();

		startTimeout();
	}

	/**
	 * Text under the spinner, which the timeout swaps to the longer-wait message; it is null
	 * whenever no overlay exists.
	 */
	private TextView overlayMessage;

	private void hideSpinnerOverlay() {
		Log.i(TAG, "hideSpinnerOverlay");
		// The timer is stopped first so its runnable cannot touch views that are about to be
		// dropped; with no overlay, only the timer is cleared.
		stopTimeout();
		if (overlay != null) {
			root.removeView(overlay);
			overlay = null;
			overlayMessage = null;
			overlayCancel = null;
		}
	}

	private void startTimeout() {
		Log.i(TAG, "startTimeout 30s");
		// Clearing the previous timer keeps at most one pending, so a second restore start counts
		// the 30 seconds again from zero.
		stopTimeout();
		// Bound to the main looper so the runnable edits views on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		timeoutRunnable = () -> {
			Log.w(TAG, "Restore taking longer than expected; showing cancel");
			// The null checks cover the overlay having been removed before the delay ran out.
			if (overlayMessage != null) overlayMessage.setText(TAKING_LONGER_THAN_NORMALLY);
			if (overlayCancel != null) overlayCancel.setVisibility(View.VISIBLE);
		};
		handler.postDelayed(timeoutRunnable, 30_000);
	}

	private void stopTimeout() {
		// Removing the callback and then clearing both fields makes repeated calls do nothing
		// further.
		if (handler != null && timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
		handler = null;
		timeoutRunnable = null;
	}

	// =========
	// PaywallListener implementation to push rich events to Unity
	// =========
	@Override
	public void onPurchaseStarted(@NonNull com.revenuecat.purchases.Package rcPackage) {
		try {
			// Remembered for onPurchaseError and onPurchaseCancelled.
			storeProductId = rcPackage.getProduct().getId();
			sendToUnity("purchase_started", new JSONObject()
					.put("packageId", rcPackage.getIdentifier())
					.put("storeProductId", rcPackage.getProduct().getId())
			);
		} catch (Throwable ignored) {}
	}

	@Override
	public void onPurchaseCompleted(@NonNull CustomerInfo customerInfo, @NonNull StoreTransaction storeTransaction) {
		try {
			// Here storeProductId is an array of every product id in the transaction, unlike the
			// single string sent by the other events.
			sendToUnity("purchase_completed", new JSONObject()
					.put("transactionId", safe(storeTransaction.getOrderId()))
					.put("storeProductId", toJsonArray(storeTransaction.getProductIds()))
					.put("entitlementsActive", toJsonArray(customerInfo.getEntitlements().getActive().keySet()))
					.put("activeSubscriptions", toJsonArray(customerInfo.getActiveSubscriptions()))
			);
		} catch (Throwable ignored) {}
		// Runs even if building the event failed, so a completed purchase always closes the
		// paywall.
		dismissWithSlideDown();
	}

	@Override
	public void onPurchaseError(@NonNull PurchasesError error) {
		try {
			// code is the enum's ordinal and codeName its name; the paywall stays open after the
			// error.
			sendToUnity("purchase_error", new JSONObject()
					.put("storeProductId", safe(storeProductId))
					.put("code", error.getCode().ordinal())
					.put("codeName", error.getCode().name())
					.put("message", safe(error.getMessage()))
			);
		} catch (Throwable ignored) {}
	}

	@Override
	public void onPurchaseCancelled() {
		try {
			// No dismissal follows, so the user stays on the paywall.
			sendToUnity("purchase_cancelled", new JSONObject()
					.put("storeProductId", safe(storeProductId))
			);
		} catch (Throwable ignored) {}
	}

	@Override
	public void onRestoreStarted() {
		Log.i(TAG, "onRestoreStarted");
		// The overlay goes up before the event is sent, so the user is blocked from the paywall
		// for the whole restore.
		showSpinnerOverlay();
		sendToUnity("restore_started", new JSONObject());
	}

	@Override
	public void onRestoreCompleted(@NonNull CustomerInfo info) {
		boolean hasActiveSubs = !info.getActiveSubscriptions().isEmpty();
		boolean hasEntitlement = !info.getEntitlements().getActive().isEmpty();
		Log.i(TAG, "onRestoreCompleted hasActiveSubs = " + hasActiveSubs);
		try {
			sendToUnity("restore_completed", new JSONObject()
					.put("hasActiveSubscriptions", hasActiveSubs || hasEntitlement)
					.put("entitlementsActive", toJsonArray(info.getEntitlements().getActive().keySet()))
					.put("activeSubscriptions", toJsonArray(info.getActiveSubscriptions()))
			);
		} catch (Throwable ignored) {}

		// The overlay is removed before the toast or the slide-down so the spinner is not left
		// over either one.
		hideSpinnerOverlay();

		if (!hasActiveSubs && !hasEntitlement) {
			// Nothing was restored, so the paywall stays open for a purchase.
			Toast.makeText(this, "No active subscriptions found", Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "Active subscriptions or entitlements after restore; closing paywall");
			dismissWithSlideDown();
		}
	}

	@Override
	public void onRestoreError(@NonNull PurchasesError error) {
		Toast.makeText(this, "Restore failed", Toast.LENGTH_SHORT).show();
		try {
			sendToUnity("restore_error", new JSONObject()
					.put("code", error.getCode().ordinal())
					.put("codeName", error.getCode().name())
					.put("message", safe(error.getMessage()))
			);
		} catch (Throwable ignored) {}
		// The paywall stays open after a failed restore; only the overlay is removed.
		hideSpinnerOverlay();
	}

	/**
	 * Records target as the view that dismissWithSlideDown will later move. The slide waits for
	 * the next pre-draw, so root has been measured and the view can be placed off-screen before
	 * its first frame is drawn, which keeps it from flashing in place.
	 */
	private void presentWithSlideUp(@NonNull final View target, final boolean showScrim) {
		paywallHost = target;

		// Optional dim behind
		if (showScrim && scrim == null) {
			scrim = new View(this);
			scrim.setBackgroundColor(Color.BLACK);
			scrim.setAlpha(0f);
			scrim.setClickable(true);
			root.addView(scrim, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// content is raised back above the newly added scrim so the dim layer sits behind the
			// paywall.
			content.bringToFront();
		}

		// Start fully below the screen and animate up after first layout pass
		target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override public boolean onPreDraw() {
				// The listener is removed at once so the entry animation runs only on the first
				// frame.
				target.getViewTreeObserver().removeOnPreDrawListener(this);

				int height = root.getHeight();
				// root can still be 0 high if layout has not finished; the display height is the
				// fallback.
				if (height == 0) {
					height = getResources().getDisplayMetrics().heightPixels;
				}
				// Starts exactly one root height below its place; for example, a 2400 px root
				// gives translationY 2400, which animates to 0 over 280 ms.
				target.setTranslationY(height);

				if (scrim != null && showScrim) {
					scrim.animate().alpha(0.4f).setDuration(220)
							.setInterpolator(new DecelerateInterpolator()).start();
				}
				target.animate().translationY(0f).setDuration(280)
						.setInterpolator(new DecelerateInterpolator()).start();
				return true;
			}
		});
	}

	/**
	 * Slides the presented view down by the full display height over 220 ms, fades any scrim, and
	 * finishes the activity from the animation's end action. Only the first call has any effect
	 * because of isAnimatingOut.
	 */
	private void dismissWithSlideDown() {
		if (isAnimatingOut) return;
		isAnimatingOut = true;

		int height = getResources().getDisplayMetrics().heightPixels;

		if (scrim != null) {
			scrim.animate().alpha(0f).setDuration(180)
					.setInterpolator(new AccelerateInterpolator()).start();
		}

		// Falls back to content when nothing has been presented yet, for example a back press
		// before the offerings callback arrives.
		View target = paywallHost != null ? paywallHost : content;
		target.animate()
				.translationY(height)
				.setDuration(220)
				.setInterpolator(new AccelerateInterpolator())
				.withEndAction(() -> {
					if (scrim != null) {
						root.removeView(scrim);
						scrim = null;
					}
					super.finish();
					// Turns off the system close animation, since the slide-down has already
					// played.
					overridePendingTransition(0, 0);
				})
				.start();
	}


}
