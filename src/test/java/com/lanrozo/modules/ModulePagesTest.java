package com.lanrozo.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateways;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppHost;
import standin.NetworkDevice;

// The module pages of a panel page, driven as their script would drive them (WebView runs
// no JavaScript here): each irule:// request goes through the page's ModuleWebClient, the answers
// are the javascript: URLs the app loads back into the page.
@RunWith(RobolectricTestRunner.class)
public class ModulePagesTest {
	private static final String HOST = "127.0.0.18";
	/**
	 * One network command for Lamp (recipient 801); the Switch, Blind and Integra modules and the
	 * panel's gesture each carry a copy.
	 */
	private static final String LAMP = "<Command name='On'><Code name='On' type='Network Codes'/><Recipient id='801' name='Lamp'/></Command>";
	// every other module kind a page can hold, each with its page
	private static final String OTHERS = java.util.stream.Stream.of("DimmerHorizontal", "DimmerVertical", "Scene", "Lock", "Thermostat",
			"KeypadButton", "AlarmKeypad", "Shade", "HShade", "HBlind", "Drape", "HDrape", "Weather", "Camera640")
			.map(n -> "<" + n + "Module column='0' row='5' width='1' height='1'/>").collect(java.util.stream.Collectors.joining());
	/**
	 * Eighteen modules on one page, all in the single portrait page that the app opens as home.
	 */
	private static final String PANELS = "<Panels><Panel id='901' name='Modules' home='true' hidden='false'><PortraitPages>"
			+ "<Page id='911' name='Main' is_home='true' entrance='none' enable_gestures='false' enable_motions='false' number_of_columns='4' number_of_rows='6'>"
			+ "<ClockModule name='Clock' column='0' row='0' width='4' height='1'/>"
			+ "<SwitchModule name='Switch' address='12' column='0' row='1' width='4' height='2'>" + LAMP + "</SwitchModule>"
			+ "<BlindModule name='Blind' vendor='Leviton' nodeId='7' column='0' row='3' width='4' height='2'>" + LAMP + "</BlindModule>" + OTHERS
			+ "<IntegraModule column='0' row='5' width='1' height='1'>" + LAMP + "</IntegraModule>"
			+ "</Page></PortraitPages><LandscapePages/><Gestures><Gesture name='Swipe up with two fingers' toggle='false'>" + LAMP + "</Gesture></Gestures><Entrances/></Panel></Panels>";
	private static final String DEVICES = "<Devices><Device id='801' name='Lamp' useForVolumeControl='false'><Path>"
			+ "<DataElement id='0' name='Network'/><DataElement id='0' name='Lamps'/><DataElement id='0' name='Network'/><DataElement id='0' name=''/>"
			+ "</Path></Device></Devices>";

	private NetworkDevice device;
	/**
	 * Keyed by the page name in the asset URL; a second view with the same page would replace the
	 * first.
	 */
	private final Map<String, WebView> pages = new HashMap<String, WebView>();

	@Before
	public void openModulePanel() throws Exception {
		// Port 0 takes a free port, which device.port() reads back for the gateway; data starting
		// with OPEN gets OPENED without a carriage return, anything else OK\r.
		device = NetworkDevice.startTcp(HOST, 0, data -> data.startsWith("OPEN") ? "OPENED" : "OK\r");
		DataManager dm = GlobalApplication.dataManager;
		// Each panel is stored as its own panel<id>.xml as well as in panels.xml, before
		// loadPanels reads them.
		for (Panel p : ((Panels) dm.getObjectModelFromStream(PANELS, Panels.class)).getPanel()) {
			dm.overWriteDataObjectModelStream(p, "panel" + p.getId() + ".xml");
		}
		dm.writeDataObjectModelById(null, com.lanrozo.data.panels.Panels.class, "panels.xml", PANELS.getBytes("UTF-8"), true);
		dm.writeDataObjectModelById(null, Devices.class, "devices.xml", DEVICES.getBytes("UTF-8"), true);
		dm.writeDataObjectModelById(null, Feedbacks.class, "feedbacks.xml", "<Feedbacks/>".getBytes("UTF-8"), true);
		GlobalApplication.gatewayManager.replaceGateways((Gateways) dm.getObjectModelFromStream("<Gateways><GatewayType name='Network' fixed='true'>"
				+ "<Gateway name='Lamps' ipAddress='" + HOST + "' ipPort='" + device.port() + "' networkProtocol='0' connectionDelay='0'/>"
				+ "</GatewayType></Gateways>", Gateways.class));
		GlobalApplication.loadPanels();
		ConductorFactory.clearAllServices();

		// Follows the launcher for up to 1500 ms; the module views exist only once
		// StartApplicationLaunch has built the page.
		Activity screen = AppHost.follow(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), InitApplication.class)), 1500);
		assertEquals(StartApplicationLaunch.class, screen.getClass());
		collect(screen.getWindow().getDecorView());
	}

	@After
	public void stopDevice() {
		device.stop();
	}

	@Test
	public void modulePagesLoadAndTalkToTheirDevice() throws Exception {
		// TreeSet sorting puts Integra first because capitals sort before lower case; conductor
		// has no element in PANELS yet is expected among the pages.
		assertEquals("[Integra, alarmkeypad, blind, camera, clock, conductor, drape, hblind, hdimmer, hdrape, hshade, keypadbutton, lock, lsswitch, scene,"
				+ " shade, thermostat, vdimmer, weather]", new java.util.TreeSet<String>(pages.keySet()).toString());
		for (String type : pages.keySet()) {
			// open throws if the asset is absent, so each collected type must have its own page
			// under modules/.
			RuntimeEnvironment.getApplication().getAssets().open("modules/" + type + ".html").close();
		}
		WebView lamp = pages.get("lsswitch");
		String config = call(lamp, "irule://config/getModuleConfig/{}/1");
		// The callback id 1 is the last path segment of the request URL.
		assertTrue(config, config.startsWith("javascript:iRule.fireCallback(\"1\", \"success\", {") && config.contains("\"address\":\"12\""));
		// The callback registered here with id 2 later carries the device's replies as events.
		assertEquals("javascript:iRule.fireCallback(\"2\", \"start\", {\"data\":[]})", call(lamp, "irule://gateway/registerReceiveCallback/{}/2"));

		call(lamp, "irule://gateway/send/{%22data%22:[79,78,13]}/3");
		// The bytes 79,78,13 arrive as ON\r; the device answers OK\r, which comes back at 106 as
		// 79,75,13.
		assertEquals("[ON\r]", device.received.await(1, 5000).toString());
		AppHost.settle(500);
		assertEquals("javascript:iRule.fireCallback(\"2\", \"event\", {\"data\":[79,75,13]})", shadowOf(lamp).getLastLoadedUrl());
	}

	@Test
	public void conductorRelaysBetweenModulesAndDevice() throws Exception {
		WebView conductor = pages.get("conductor");
		WebView blind = pages.get("blind");
		call(conductor, "irule://gateway/registerForFeedback/{}/1");
		Matcher id = Pattern.compile("\"moduleId\":\"(\\d+)\"").matcher(call(conductor, "irule://gateway/getRegisteredModules/{}/2"));
		assertTrue(id.find());
		call(blind, "irule://gateway/registerReceiveCallback/{}/1");

		call(blind, "irule://gateway/send/{%22data%22:[79,80,69,78,13]}/2");
		String fromModule = shadowOf(conductor).getLastLoadedUrl();
		// With the conductor registered for feedback, the blind's send reaches it as an event
		// marked from MODULE.
		assertTrue(fromModule, fromModule.startsWith("javascript:iRule.fireCallback(\"1\", \"event\", {") && fromModule.contains("\"from\":\"MODULE\""));
		call(conductor, "irule://gateway/sendToDevice/{%22data%22:[79,80,69,78,13]}/3");
		assertEquals("[OPEN\r]", device.received.await(1, 5000).toString());
		AppHost.settle(500);
		// OPENED, the device's reply to OPEN, reaches the conductor as raw bytes under its
		// feedback callback 1.
		assertEquals("javascript:iRule.fireCallback(\"1\", \"event\", {\"data\":[79,80,69,78,69,68]})", shadowOf(conductor).getLastLoadedUrl());

		call(conductor, "irule://gateway/sendToModules/{%22moduleId%22:%22" + id.group(1) + "%22,%22data%22:[79,75]}/4");
		// Data relayed through sendToModules is expected as decimals, 79.0 and 75.0, unlike the
		// whole bytes of 124.
		assertEquals("javascript:iRule.fireCallback(\"1\", \"event\", {\"data\":[79.0,75.0]})", shadowOf(blind).getLastLoadedUrl());
	}

	@Test
	public void unknownServiceOrMethodIsOnlyAckedAndOtherUrlsAreLeftToTheView() {
		WebView clock = pages.get("clock");
		// For the clock page the weather service's getModuleConfig is not served; only an
		// acknowledgement with id 9 comes back.
		assertEquals("javascript:iRule.fireAck(\"9\")", call(clock, "irule://weather/getModuleConfig/{}/9"));
		// The id is still 10 although the arguments themselves hold a slash.
		assertEquals("javascript:iRule.fireAck(\"10\")", call(clock, "irule://config/getConfig/{%22a%22:%22b/c%22}/10"));
		// false leaves an ordinary http URL for the WebView to load.
		assertFalse(shadowOf(clock).getWebViewClient().shouldOverrideUrlLoading(clock, "http://" + HOST + "/x/y/z"));
	}

	private static String call(WebView page, String url) {
		// true means the client took the URL; the 300 ms settle lets its answer be posted, and if
		// nothing is loaded the previous URL is returned.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		AppHost.settle(300);
		return shadowOf(page).getLastLoadedUrl();
	}

	// the module web views of the page, by the type their page names
	private void collect(View v) {
		if (v instanceof WebView) {
			// String.valueOf turns a view that loaded nothing into "null", which never matches;
			// matches needs the whole URL to fit.
			Matcher m = Pattern.compile("file:///android_asset/modules/(\\w+)\\.html").matcher(String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()));
			if (m.matches()) {
				pages.put(m.group(1), (WebView) v);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
