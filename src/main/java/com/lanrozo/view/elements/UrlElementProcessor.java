/*
 * Shows a UrlElement's address in a web view placed on the cell grid, and reloads it on a timer
 * when the element has a positive refresh period. getViewContainer returns null when the address
 * is null. Otherwise it builds and configures the view, loads the URL and starts the refresh
 * timer. The helpers read the urlElement and webView fields, so each entry point binds those
 * fields first. The timer task binds them again on the UI thread before each reload.
 */
package com.lanrozo.view.elements;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanrozo.activity.SimpleGestureFilter;
import com.lanrozo.data.panel.UrlElement;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class UrlElementProcessor extends ElementProcessor {
	
	private UrlElement urlElement;
	private WebView webView;
	
	/**
	 * Each web view's refresh timer, so that a new refresh period replaces the view's earlier one.
	 */
	private final Map<WebView, Timer> timers = new WeakHashMap<WebView, Timer>();
	 
	
	UrlElementProcessor() {
		super(UrlElement.class);
	}

	@Override
	public PageElementViewContainer getViewContainer(Object element,
			Context context, float cellWidth, float cellHeight,boolean hasActionbar) {
		
		if(!UrlElement.class.isInstance(element))
			throw new IllegalArgumentException("Processor can only process instances of "+
					UrlElement.class.toString());
		
		urlElement = (UrlElement)element;
		
		PageElementViewContainer viewContainer = null;

		if(urlElement.getAddress() != null)
		{
			 webView = new NonLeakingWebView(context);
			 
			create_webview(cellWidth,cellHeight,hasActionbar);
			update_webview_url();
			refresh_webview();
			
			viewContainer = new PageElementViewContainer(webView,element,cellWidth,cellHeight,hasActionbar);
		}
		return viewContainer;
	}

	private void create_webview(float cellWidth, float cellHeight,boolean hasActionbar)
	{
		update_webview_size(cellWidth, cellHeight,hasActionbar);
    	// JavaScript is enabled, the cache is cleared and caching is turned off, so each load or
    	// timed reload fetches the page again instead of reusing a stored copy.
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.clearCache(true);
    	webView.clearHistory();
    	WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	
    	webSettings.setSupportZoom(true);
    	webSettings.setUseWideViewPort(true);
    	
    	// The listener returns false, so the web view still handles the touch itself for scrolling
    	// and links.
    	webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SimpleGestureFilter.isModuleTouched = true;
				v.requestFocus();
				return false;
			}
		});
	}
	
	private void update_webview_size(float cellWidth,float cellHeight,boolean hasActionbar)
	{
		// Unlike the feedback views, the web view gets a fixed pixel size. For example, a width of
		// 3 with a cell width of 100 gives 300 px.
		ViewGroup.MarginLayoutParams ml = new RelativeLayout.LayoutParams(
				(int)(urlElement.getWidth()*cellWidth),
				(int)(urlElement.getHeight()*cellHeight));
		
		ml.leftMargin = (int)(urlElement.getColumn()*cellWidth); 
		ml.topMargin = (int)(urlElement.getRow()*cellHeight); 
		
		if(hasActionbar)
			ml.topMargin+= Utility.getTopMargin();
		webView.setLayoutParams(ml);
		
	}
	
	private void update_webview_url()
	{
		String addr = urlElement.getAddress();
		
		if(addr!= null)
		{
			if( 	!addr.startsWith("http://") &&
					!addr.startsWith("https://") &&
					!addr.startsWith("file:///"))
				addr = "http://" + addr;
			
		// A malformed address throws here and is only printed, so the view keeps showing whatever
		// it had loaded before.
		try {
				URL addrUrl = new URL(addr);
				// Each load installs a new WebClient that holds this URL, so the client can answer
				// HTTP authentication with the URL's user info.
				webView.setWebViewClient(new WebClient(addrUrl));
				webView.loadUrl(addrUrl.toString());
				// Scale is applied on every load, which is why a change to scaleToFit goes through
				// update_webview_url.
				update_webview_scale();
				
			} catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
}
	
	private void update_webview_scale()
	{
		if(urlElement.isScaleToFit())
		{
			// An initial scale of 1 with overview mode zooms the page out to fit the view's width.
			// A scale of 0 restores the default zoom.
			webView.setInitialScale(1);
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		else
		{
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.setInitialScale(0);
		}
	}
	
	private void refresh_webview()
	{
		final Timer timer = new Timer();
		// The new timer is registered and the earlier one is cancelled even when the new period
		// turns out to be non-positive, so setting the period to 0 stops an existing refresh.
		Timer earlier = timers.put(webView, timer);
		if (earlier != null)
			earlier.cancel();
		double d = urlElement.getRefreshPeriod();
		// For example, 2.5 seconds gives 2500 ms. A period below 0.001 s truncates to 0, so no
		// refresh is scheduled.
		final int refreshMilisecond= (int)(d*1000); 
		
		// Timer rejects a non-positive period
		// The task keeps its own view and element, since the fields follow whichever element was
		// built or updated last.
		final WebView view = webView;
		final UrlElement element = urlElement;
		if(d >= 0 && refreshMilisecond > 0)  
		{
				// The timer stops when its view leaves the window, as it does when its page is rebuilt.
				view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						timer.cancel();
					}
				});
				// The first reload comes one period after scheduling, and later reloads repeat
				// every period.
				timer.schedule(new TimerTask() {
	  	          @Override
	  	          public void run() {
	  	        	
	  	        	// This runs on the Timer's own thread, so the reload is posted to the UI thread.
	  	        	view.post(new Runnable() {
	  	        		@Override
	  	        		public void run() {
	  	        			webView = view;
	  	        			urlElement = element;
	  	        			update_webview_url();
	  	        		}
	  	        	});
	  	          }
	  	        }, refreshMilisecond  ,refreshMilisecond);
		}
	}
	
	
	@Override
	public void onSetVariable(PageElementViewContainer container,
			String variableName,Context appContext, float cellWidth, float cellHeight, boolean hasActionbar) {
		

		
		if(UrlElement.class.isInstance(container.getElement()))
		{
			urlElement = UrlElement.class.cast(container.getElement());
			webView = (WebView)container.getView();
			
			// Size changes only update the layout and do not reload the page.
			if(variableName.equals("row") || variableName.equals("column") ||  
					variableName.equals("width") || variableName.equals("height"))
			{
				update_webview_size(cellWidth, cellHeight , hasActionbar);

			}
			else if(variableName.equals("address") || variableName.equals("scaleToFit") )
			{
				update_webview_url();
				
			}
			else if(  variableName.equals("refreshPeriod"))
			{
				refresh_webview();
			}
			
		}
	}
}
