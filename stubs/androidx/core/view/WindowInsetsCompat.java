/*
 * Stand-in for androidx.core.view.WindowInsetsCompat, which only Google's repository serves: its
 * inset types are the platform's WindowInsets.Type.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
	public static final class Type {
		public static int statusBars() { return WindowInsets.Type.statusBars(); }

		public static int navigationBars() { return WindowInsets.Type.navigationBars(); }
	}
}
