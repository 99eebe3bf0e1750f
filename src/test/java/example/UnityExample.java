/*
 * Drives one pass through the Java side as Unity would and prints what happens instead of
 * asserting anything. It sets up Purchases so that offering "pro" is current for placement
 * "onboarding" and makes a plain activity the game's current one. It then asks the bridge for that
 * placement's paywall, taps Close, raises running-low memory pressure through MemoryManager and
 * opens a full-window video.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.unity3d.player.UnityPlayer;

import net.eltetor.fourchordsjustin.memorymanager.MemoryManager;
import net.eltetor.video.VideoPlayer;
import net.velnevo.RevenueCatBridgeActivity;
import net.velnevo.RevenueCatUiBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

/** Plays Unity's part once: a paywall by placement, memory pressure and a video. Run as the README says. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() {
		// Sends Robolectric's captured log to standard output, so every message logged under the
		// tag UnitySendMessage prints during the run.
		ShadowLog.stream = System.out;

		// The game's RevenueCat plugin configures the SDK: offering "pro" is current for placement "onboarding".
		Purchases.configure(new Purchases(new Offerings(Map.of("pro", new Offering("pro")), Map.of("onboarding", "pro"))));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;

		RevenueCatUiBridge.presentWithPlacement("onboarding");
		// The bridge only sends an intent and Robolectric doesn't launch it, so the paywall
		// activity is built from the intent the game activity recorded.
		RevenueCatBridgeActivity paywall = Robolectric.buildActivity(RevenueCatBridgeActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) paywall.findViewById(android.R.id.content)).getChildAt(0);
		// The content's first child is the paywall's container, and the container's first child is
		// the paywall view. PaywallTestSupport.paywall takes the same path.
		ViewGroup paywallView = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		System.out.println("Paywall shows: " + ((TextView) paywallView.getChildAt(0)).getText());
		paywallView.getChildAt(1).performClick(); // Close
		// Closing slides the paywall down before it finishes, and 300 ms of main-looper time lets
		// that slide run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("Paywall closed: " + paywall.isFinishing());

		MemoryManager.initialize(RuntimeEnvironment.getApplication());
		// Running-low is the mildest level that MemoryManagerTest expects to be forwarded to
		// Unity.
		RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);

		VideoPlayer video = new VideoPlayer(game);
		// The numbers are fractions of the window: left 0, top 0, full width and full height.
		video.showVideoAtLocation("intro.mp4", 0f, 0f, 1f, 1f);
		System.out.println("Playing video: " + video.isPlayingVideo());
	}
}
