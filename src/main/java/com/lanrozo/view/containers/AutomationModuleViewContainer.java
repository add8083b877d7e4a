/*
 * Runs a JavaScript module page that talks to a gateway: during the base constructor, the
 * overridden initializeServices adds a GatewayService under "gateway" next to the base config
 * service, and process later feeds received bytes to it.
 */
package com.lanrozo.view.containers;

import android.webkit.WebView;

import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;

import java.util.Map;

public class AutomationModuleViewContainer extends JavascriptModuleViewContainer {
	/**
	 * Set during the superclass constructor; it has no initializer, so that value is not reset
	 * afterwards.
	 */
	private GatewayService gatewayService;
	
	public AutomationModuleViewContainer(WebView v, JavascriptModule m) {
		super(v, m);
	}
	
	@Override
	public Map<String, JavascriptService> initializeServices() {
		AutomationModule automationModule = (AutomationModule)module;
		Map<String, JavascriptService> map = super.initializeServices();
		
		gatewayService = new GatewayService(automationModule.getGateway(), automationModule.getDevicePath(), ((AutomationModule)module).requiresConductor(), ((AutomationModule)module).isConductor());
		map.put("gateway", gatewayService);
		
		return map;
	}
	
	public void process(byte[] data, Path path) {
		gatewayService.onReceiveData(data);
	}
}
