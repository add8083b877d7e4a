/*
 * Turns a JavaScript module into a WebView placed on the page grid and wraps it in a
 * JavascriptModuleViewContainer. Pixel size and margins come from the element's grid values times
 * the cell size, with the action bar height added to the top margin when present. A touch listener
 * plays a tap sound on finger lift, sets the gesture filter's module-touched flag and requests
 * focus. onSetVariable does nothing, so module views keep their built geometry.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;

public class ModuleElementProcessor extends ElementProcessor {

	public ModuleElementProcessor() {
		super(JavascriptModule.class);
	}

	protected ModuleElementProcessor(Class<?> clazz) {
		super(clazz);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,
			boolean hasActionbar) {

		if (!JavascriptModule.class.isInstance(element)) {
			throw new IllegalArgumentException(
					"Processor can only process instances of "
							+ JavascriptModule.class.toString());
		}

		JavascriptModule modElement = (JavascriptModule) element;

		WebView webView = new NonLeakingWebView(context);
		// Example: width 3, height 2, column 1, row 2 with 100 by 80 pixel cells gives a 300 by
		// 160 view at left 100 and top 160.
		int width = (int) (((PageElement) modElement).getWidth() * cellWidth);
		int height = (int) (((PageElement) modElement).getHeight() * cellHeight);
		ViewGroup.MarginLayoutParams layout = new RelativeLayout.LayoutParams(width,
				height);
		layout.leftMargin = (int) (((PageElement) modElement).getColumn() * cellWidth);
		layout.topMargin = (int) (((PageElement) modElement).getRow() * cellHeight);
		if (hasActionbar) {
			layout.topMargin += Utility.getTopMargin();
		}
		webView.setLayoutParams(layout);

		webView.setInitialScale(100);

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					StartApplicationLaunch.playSoundOnTap();
				}
				SimpleGestureFilter.isModuleTouched = true;
				v.requestFocus();
				// Returning false lets the WebView handle the touch itself as well.
				return false;
			}

		});

		// The universal file URL setting is applied only on API 16 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings()
					.setAllowUniversalAccessFromFileURLs(
							true);
		}
		

		return new JavascriptModuleViewContainer(webView, modElement);

	}

	/**
	 * Property changes are not applied to module views.
	 */
	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName, Context appContext, float cellWidth,
			float cellHeight, boolean hasActionbar) {

	}

}
