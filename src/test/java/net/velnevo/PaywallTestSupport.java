package net.velnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Plays Unity's part for the paywall tests: the game's activity, the bridge call and what Unity receives. */
final class PaywallTestSupport {

	/** Offering "pro" is current for placement "onboarding"; "sale" exists with no placement. */
	static Purchases configuredStandIn() {
		return new Purchases(new Offerings(
				Map.of("pro", new Offering("pro"), "sale", new Offering("sale")),
				Map.of("onboarding", "pro")));
	}

	/** Makes a game activity current, runs the bridge call and starts the activity from the intent it sent. */
	static RevenueCatBridgeActivity launch(Runnable bridgeCall) {
		return Robolectric.buildActivity(RevenueCatBridgeActivity.class, sentIntent(bridgeCall)).setup().get();
	}

	static Intent sentIntent(Runnable bridgeCall) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		bridgeCall.run();
		return shadowOf(game).getNextStartedActivity();
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The activity's root: the paywall's container first, then the restore overlay while there is one. */
	static ViewGroup root(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The paywall view the activity shows, or null. */
	static ViewGroup paywall(Activity activity) {
		return (ViewGroup) ((ViewGroup) root(activity).getChildAt(0)).getChildAt(0);
	}

	static String shownOffering(Activity activity) {
		return ((TextView) paywall(activity).getChildAt(0)).getText().toString();
	}

	static void tapClose(Activity activity) {
		paywall(activity).getChildAt(1).performClick();
	}

	/** The data of the last message Unity received, which must be an OnRcEvent of that type. */
	static JSONObject lastEvent(String type) throws JSONException {
		List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnitySendMessage");
		String last = messages.get(messages.size() - 1).msg;
		String prefix = "RevenueCatPaywall.OnRcEvent ";
		assertTrue(last, last.startsWith(prefix));
		JSONObject event = new JSONObject(last.substring(prefix.length()));
		assertEquals(type, event.getString("type"));
		return event.getJSONObject("data");
	}
}
