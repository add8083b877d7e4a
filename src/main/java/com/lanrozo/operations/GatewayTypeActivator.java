/*
 * Brings the gateway manager's list of gateway types in line with what this device and the saved
 * panels use. It scans every panel's automation modules for HAI or Nest vendors, then probes
 * onboard IR by connecting a throwaway gateway. For each of the three types it then either adds
 * the type when absent or removes it, saving the gateways after each change.
 */
package com.lanrozo.operations;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.modules.AutomationModule;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.OnBoardIRGateway;

import java.util.Collection;
import java.util.Iterator;

public class GatewayTypeActivator implements PostSyncAction {

	private Gateways gateways;
	private Panels panels;
	
	@Override
	public void run() throws Exception {
		
		gateways = GlobalApplication.gatewayManager;
		panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
		
		boolean hasHAI = false;
		boolean hasNest = false;
		// Each panel entry names its own data file; for example, id 3 loads panel3.xml. A panel
		// that comes back null is skipped.
		for (Panel p: panels.getPanel()) {
			String panelFile = "panel" + p.getId() + ".xml";
			com.lanrozo.data.panel.Panel panel = (com.lanrozo.data.panel.Panel) GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(p.getId()), com.lanrozo.data.panel.Panel.class, panelFile);
			
			if (panel != null) {
				Collection<PageElement> automationModules = panel.getPageElements(AutomationModule.class);
				for (PageElement pageElement: automationModules) {
					
					if (pageElement instanceof AutomationModule) {
						// The vendor comes from the module's config map under the key vendor and
						// is compared ignoring case.
						String manufacturer = (String) ((AutomationModule) pageElement).getConfig().get("vendor");
						if (manufacturer.equalsIgnoreCase("HAI")) {						
							hasHAI = true;
						} else if (manufacturer.equalsIgnoreCase("Nest")) {							
							hasNest = true;
						}
					}
				}
			}
		}
		
		
		boolean hasIR = false;
		// A throwaway gateway is connected only to test for onboard IR. finally disconnects it
		// whether connect returned, failed or threw.
		Gateway testGateway = new OnBoardIRGateway("DUMMY GATEWAY");
		try {
			if (testGateway.connect() == ConnectionStatus.CONNECTED) {
				hasIR = true;
			} else {
				hasIR = false;
			}
		} catch (Exception e) {
			hasIR = false;
		} finally {
			testGateway.disconnect();
		}
		
		if (hasIR) {
			this.createHTCOneGateway("Embedded IR");
		} else {
			this.removeGatewayType("Embedded IR");
		}
		
		if (hasHAI) {
			this.createHAIGateway("HAI");
		} else {
			this.removeGatewayType("HAI");
		}
		
		if (hasNest) {
			this.createNestGateway("Nest");
		} else {
			this.removeGatewayType("Nest");
		}
		
	}

	/**
	 * Removes every type whose name matches ignoring case, using the iterator so the list can
	 * shrink during the loop, and saves after each removal.
	 */
	private void removeGatewayType(String gatewayType) {
		Iterator<GatewayType> iter = gateways.getGatewayTypes().iterator();

		while (iter.hasNext()) {		
			if (iter.next().getName().equalsIgnoreCase(gatewayType)) {
				iter.remove();
				gateways.saveGateways();
			}
		}
		
	}

	/**
	 * Adds an empty type named gatewayType only when no existing name matches ignoring case, and
	 * saves only in that case.
	 */
	private void createHAIGateway(String gatewayType) {

		boolean alreadyExists = false;
		for (GatewayType type: gateways.getGatewayTypes()) {
			if (type.getName().equalsIgnoreCase(gatewayType)) {
				alreadyExists = true;
			} 
		}

		if (!alreadyExists) {
			gateways.getGatewayTypes().add(new GatewayType(gatewayType, false, null));
			gateways.saveGateways();
		}
		
	}
	
	/**
	 * Follows the same add-if-absent rule as createHAIGateway.
	 */
	private void createNestGateway(String gatewayType) {

		boolean alreadyExists = false;
		for (GatewayType type: gateways.getGatewayTypes()) {
			if (type.getName().equalsIgnoreCase(gatewayType)) {
				alreadyExists = true;
			}
		}

		if (!alreadyExists) {
			gateways.getGatewayTypes().add(new GatewayType(gatewayType, false, null));
			gateways.saveGateways();
		}

	}
	
	/**
	 * Unlike the other two, this method seeds the new type with one OnBoardIRGateway before adding
	 * and saving it.
	 */
	private void createHTCOneGateway(String gatewayType) {

		boolean alreadyExists = false;
		for (GatewayType type: gateways.getGatewayTypes()) {
			if (type.getName().equalsIgnoreCase(gatewayType)) {
				alreadyExists = true;
			} 
		}

		if (!alreadyExists) {
			GatewayType type = new GatewayType(gatewayType, false, null);
			type.getGateways().add(new OnBoardIRGateway("Embedded IR"));
			
			gateways.getGatewayTypes().add(type);
			gateways.saveGateways();
		}
		
	}

}
