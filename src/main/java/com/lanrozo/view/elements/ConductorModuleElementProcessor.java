/*
 * Builds the same WebView as AutomationModuleElementProcessor, with identical sizing, margins,
 * scale and touch handling, but wraps it in a ConductorModuleViewContainer. It overrides the whole
 * build instead of calling the parent, so a change to the shared geometry or touch code must be
 * made in each module processor separately. The factory checks it before ModuleElementProcessor.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.ConductorModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class ConductorModuleElementProcessor extends AutomationModuleElementProcessor {


	public ConductorModuleElementProcessor() {
		// Goes through the protected constructor with AutomationModule, the same class the
		// parent's no-argument constructor uses.
		super(AutomationModule.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element, Context context, float cellWidth, float cellHeight, boolean hasActionbar) {

		if (!AutomationModule.class.isInstance(element)) {
			throw new IllegalArgumentException("Processor can only process instances of " + AutomationModule.class.toString());
		}

		if (!PageElement.class.isInstance(element)) {
			throw new IllegalArgumentException("Processor can only process instances of " + PageElement.class.toString());
		}
		JavascriptModule modElement = (JavascriptModule) element;

		WebView webView = new NonLeakingWebView(context);
		// Example: width 2, height 1, column 3, row 0 with 120 by 90 pixel cells gives a 240 by 90
		// view at left 360 and top 0, plus the action bar margin when present. The int casts drop
		// fractions.
		int width = (int) (((PageElement) modElement).getWidth() * cellWidth);
		int height = (int) (((PageElement) modElement).getHeight() * cellHeight);
		ViewGroup.MarginLayoutParams layout = new RelativeLayout.LayoutParams(width, height);
		layout.leftMargin = (int) (((PageElement) modElement).getColumn() * cellWidth);
		layout.topMargin = (int) (((PageElement) modElement).getRow() * cellHeight);
		if (hasActionbar) {
			layout.topMargin += Utility.getTopMargin();
		}
		webView.setLayoutParams(layout);

		// 100 means 100 percent, so the page starts unscaled.
		webView.setInitialScale(100);

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					StartApplicationLaunch.playSoundOnTap();
				}
				SimpleGestureFilter.isModuleTouched = true;
				v.requestFocus();
				return false;
			}

		});

		// The container type is the only difference from the parent's result.
		return new ConductorModuleViewContainer(webView, modElement);

	}

}
