/*
 * Stand-in for androidx.core.view.WindowCompat, which only Google's repository serves: hands on to
 * the platform Window.
 */
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
	public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
		window.setDecorFitsSystemWindows(decorFitsSystemWindows);
	}
}
