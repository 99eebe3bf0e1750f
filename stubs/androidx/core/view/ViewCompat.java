/*
 * Stand-in for androidx.core.view.ViewCompat, which only Google's repository serves: hands on to the
 * platform View.
 */
package androidx.core.view;

import android.view.View;
import android.view.WindowInsetsController;

public final class ViewCompat {
	/** Null where the platform gives no controller for the view. */
	public static WindowInsetsControllerCompat getWindowInsetsController(View view) {
		WindowInsetsController controller = view.getWindowInsetsController();
		return controller == null ? null : new WindowInsetsControllerCompat(controller);
	}
}
