/*
 * Stand-in for androidx.core.view.WindowInsetsControllerCompat, which only Google's repository
 * serves: hands on to the platform WindowInsetsController.
 */
package androidx.core.view;

import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
	public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE =
			WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

	private final WindowInsetsController controller;

	WindowInsetsControllerCompat(WindowInsetsController controller) {
		this.controller = controller;
	}

	public void hide(int types) { controller.hide(types); }

	public void setSystemBarsBehavior(int behavior) { controller.setSystemBarsBehavior(behavior); }
}
