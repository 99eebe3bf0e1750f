/*
 * Stand-in for RevenueCat's PaywallView (a billing service's paywall): a plain placeholder that shows
 * the offering's identifier, or "default" for the default offering, and when asked a "Close" button
 * that calls the dismiss handler. It sells nothing, so it never calls the listener.
 */
package com.revenuecat.purchases.ui.revenuecatui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PaywallView extends FrameLayout {

	public PaywallView(Context context, Offering offering, PaywallListener listener, Object fontProvider,
			Boolean shouldDisplayDismissButton, Function0<Unit> dismissHandler) {
		super(context);
		setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setText(offering == null ? "default" : offering.getIdentifier());
		title.setTextColor(Color.BLACK);
		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		if (Boolean.TRUE.equals(shouldDisplayDismissButton)) {
			Button close = new Button(context);
			close.setText("Close");
			close.setOnClickListener(v -> dismissHandler.invoke());
			addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
	}
}
