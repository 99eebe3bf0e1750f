/*
 * Checks VideoPlayer against the activity's decor view. A video is placed by window fractions, and
 * a request for the same path while it plays reuses that video. A request for another path stops
 * the video, and completion or removeView takes it off the window. The last test makes a request
 * from another thread after completion but before the main looper has run the queued cleanup.
 */
package net.eltetor.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	private ViewGroup window;
	private VideoPlayer player;

	@Before
	public void open() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The tests compare the decor view's child count before and after, and they expect the
		// player's VideoView to be its last child.
		window = (ViewGroup) activity.getWindow().peekDecorView();
		player = new VideoPlayer(activity);
	}

	private VideoView shown() {
		return (VideoView) window.getChildAt(window.getChildCount() - 1);
	}

	@Test
	public void playsAtWindowFractionsUntilCompletion() {
		int children = window.getChildCount();
		player.showVideoAtLocation("intro.mp4", 0.25f, 0.5f, 0.5f, 0.25f);
		VideoView view = shown();
		FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Each margin and size is the fraction times the window size, truncated by the int cast.
		// For example, 0.25 of a 1000-pixel width gives leftMargin 250.
		assertEquals((int) (0.25f * window.getWidth()), placed.leftMargin);
		assertEquals((int) (0.5f * window.getHeight()), placed.topMargin);
		assertEquals((int) (0.5f * window.getWidth()), placed.width);
		assertEquals((int) (0.25f * window.getHeight()), placed.height);
		ShadowVideoView video = shadowOf(view);
		assertEquals("intro.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(player.isPlayingVideo());

		player.showVideoAtLocation("intro.mp4", 0f, 0f, 1f, 1f);
		// The same path while playing keeps the same view, even though the bounds asked for
		// differ.
		assertSame(view, shown());

		video.getOnCompletionListener().onCompletion(null);
		assertFalse(player.isPlayingVideo());
		assertEquals(children, window.getChildCount());
	}

	@Test
	public void removeViewStopsAndRemoves() {
		int children = window.getChildCount();
		player.showVideoAtLocation("a.mp4", 0f, 0f, 1f, 1f);
		VideoView first = shown();
		player.showVideoAtLocation("b.mp4", 0f, 0f, 1f, 1f);
		// A new path stops the first view instead of adding a second one, so the count rises by
		// only one.
		assertEquals(ShadowVideoView.STOP, shadowOf(first).getCurrentVideoState());
		assertEquals(children + 1, window.getChildCount());

		VideoView second = shown();
		player.removeView();
		assertEquals(ShadowVideoView.STOP, shadowOf(second).getCurrentVideoState());
		assertEquals(children, window.getChildCount());
		assertFalse(player.isPlayingVideo());
	}

	@Test
	public void videoRequestedBeforeQueuedCleanupRunsKeepsPlaying() throws Exception {
		player.showVideoAtLocation("a.mp4", 0f, 0f, 1f, 1f);
		shadowOf(shown()).getOnCompletionListener().onCompletion(null);
		Thread unity = new Thread(() -> {
			player.isPlayingVideo();
			player.showVideoAtLocation("b.mp4", 0f, 0f, 1f, 1f);
		});
		unity.start();
		unity.join();
		// Runs the cleanup that the completion queued. The request made later on the other thread
		// must survive it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlayingVideo());
		assertEquals("b.mp4", shadowOf(shown()).getVideoPath());
	}
}
