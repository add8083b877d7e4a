/*
 * Extends the gateway container so that modules which are, or need, a conductor use a
 * vendor-specific ConductorService instead of the plain gateway. The base constructor calls
 * initializeServices, so this override swaps the map entry there, and process then routes incoming
 * bytes to whichever service is active; updateModuleList and clearModuleList rely on the conductor
 * having been created.
 */
package com.lanrozo.view.containers;

import android.webkit.WebView;

import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.modules.ConductorFactory;
import com.lanrozo.modules.ConductorService;
import com.lanrozo.modules.GatewayService;
import com.lanrozo.modules.JavascriptModule;
import com.lanrozo.modules.JavascriptService;

import java.util.Map;

public class ConductorModuleViewContainer extends AutomationModuleViewContainer {
	private ConductorService conductorService;
	
	public ConductorModuleViewContainer(WebView v, JavascriptModule m) {
		super(v, m);
	}

	@Override
	public Map<String, JavascriptService> initializeServices() {
		AutomationModule automationModule = (AutomationModule)module;
		Map<String, JavascriptService> map = super.initializeServices();
		// The conductor is picked by the "vendor" config value and stored under its own service
		// type key in place of "gateway".
		if(((AutomationModule)module).requiresConductor() || ((AutomationModule)module).isConductor()) {
			GatewayService gatewayService = (GatewayService)map.get("gateway");
			map.remove("gateway");
			conductorService = ConductorFactory.getConductorService(automationModule.getGateway(), automationModule.getDevicePath(), (String) module.getConfig().get("vendor"));
			map.put(conductorService.getServiceType(), conductorService);
			
			// Only a module that relies on a conductor, not the conductor itself, registers with
			// it together with its gateway service.
			if(!((AutomationModule)module).isConductor())
				conductorService.registerModule(module, gatewayService);
		}
		
		return map;
	}

	@Override
	public void process(byte[] data, Path path) {
		if(((AutomationModule)module).requiresConductor() || ((AutomationModule)module).isConductor())
			conductorService.onReceiveData(data);
		else super.process(data, path);
	}
	
	public void updateModuleList() {
		conductorService.updateModuleList();
	}
	
	public void clearModuleList() {
		conductorService.clearModuleList();
	}

	public void setElement(Object element) {
		module = (JavascriptModule) element;
	}
}
