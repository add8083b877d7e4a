package com.lanrozo.view.elements;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A WebView built on the application context, so a page element's web view does not hold on to
 * the activity that showed it; destroy() detaches it from its page first.
 */
public class NonLeakingWebView extends WebView {

	public NonLeakingWebView(Context context) {
		super(context.getApplicationContext());
	}

	@Override
	public void destroy() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		super.destroy();
	}
}
