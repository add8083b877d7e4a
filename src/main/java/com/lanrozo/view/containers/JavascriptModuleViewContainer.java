/*
 * Loads a module's HTML page from the app assets into a WebView and plugs in the services its
 * scripts use. The constructor builds the asset URL, configures the WebView, and hands the map
 * from initializeServices to a ModuleWebClient before loading the page; subclass overrides of
 * initializeServices therefore run before their own constructor bodies. destroy tears down the
 * client and the WebView.
 */
package com.lanrozo.view.containers;

import android.graphics.Color;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrozo.modules.ConfigService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;
import com.lanrozo.modules.ModuleWebClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts a JavaScript module page in a WebView and exposes its services to it.
 *
 */
public class JavascriptModuleViewContainer extends PageElementViewContainer {
	protected JavascriptModule module;
	private ModuleWebClient webClient;
	
	public JavascriptModuleViewContainer(WebView v, JavascriptModule m) {
		super(v);
		this.module = m;
		String fileName = "file:///android_asset/modules/";
		if (module.getModuleRoot() != null && !module.getModuleRoot().equals("")) {
			fileName += module.getModuleRoot() + "/";
		}
		fileName += module.getModuleType() + ".html";
		
		v.getSettings().setAllowFileAccess(true);
		v.getSettings().setJavaScriptEnabled(true);
		v.getSettings().setPluginState(WebSettings.PluginState.ON);
		v.setBackgroundColor(Color.TRANSPARENT);
		webClient = new ModuleWebClient(initializeServices(), module);
		v.setWebViewClient(webClient);
		v.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(
					String origin,
					GeolocationPermissions.Callback callback) {
				// Every geolocation request is granted for that origin without being remembered.
				callback.invoke(origin, true, false);
			}
		});
		v.setInitialScale(100);
		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		v.loadUrl(fileName);
	}
	
	public Map<String, JavascriptService> initializeServices() {
		return new HashMap<String, JavascriptService>() {

			private static final long serialVersionUID = 1L;
			
			{
				put("config", new ConfigService(module.getConfig()));
			}
		};
	}
	
	@Override
	public void destroy() {
		super.destroy();
		((WebView)view).getSettings().setJavaScriptEnabled(false);
		webClient.destroy();
		webClient = null;
		((WebView)view).setWebChromeClient(null);
		((WebView)view).destroy();
	}
}
