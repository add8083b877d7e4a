package com.lanrozo.gateways;

import static com.lanrozo.gateways.User.*;
import static standin.AppHost.until;
import static standin.AppHost.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.AddNewGateway;
import com.lanrozo.activity.GatewayDetail;
import com.lanrozo.activity.GatewayListSubType;
import com.lanrozo.activity.OptionsMenuItemDesign;
import com.lanrozo.activity.R;
import com.lanrozo.activity.UserDefinedGateways;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.gateways.network.HAIGateway;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.operations.GatewayTypeActivator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import standin.AmxBeacon;

/** The gateway screens, from the app's start through the section menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class GatewayJobsTest {
	static final String DEN = kind("iTach IR", "<Gateway name='Den' ipAddress='127.0.0.2' ipPort='4998'/>");
	/**
	 * The TV's path elements in order: gateway type, gateway name, output type, channel 1.
	 */
	static final String TV_ON_DEN = "<Devices><Device id='201' name='TV'><Path><DataElement id='0' name='iTach IR'/><DataElement id='0' "
			+ "name='Den'/><DataElement id='0' name='IR'/><DataElement id='0' name='1'/></Path></Device></Devices>";
	/**
	 * One panel whose home page holds a thermostat module and a lock module, each from a vendor
	 * named after a gateway type. The test of the panel-driven types writes it as the synced
	 * panels.
	 */
	private static final String MODULES = "<Panels><Panel id='901' name='Home' home='false' hidden='false'><PortraitPages><Page id='911' "
			+ "name='Main' is_home='true' entrance='none' enable_gestures='false' enable_motions='false' number_of_columns='4' number_of_rows='6'>"
			+ "<ThermostatModule vendor='Nest' column='0' row='0' width='1' height='1'/><LockModule vendor='HAI' column='0' row='1' width='1' "
			+ "height='1'/></Page></PortraitPages><LandscapePages/><Gestures><Gesture name='Swipe up with one finger' toggle='false'/></Gestures>"
			+ "<Entrances/></Panel></Panels>";

	/**
	 * Set only by the tests that announce a unit; stop() ends it if present.
	 */
	private AmxBeacon beacon;

	/**
	 * Wraps gateways in a fixed type element named type; an empty string gives a type with no
	 * gateways.
	 */
	static String kind(String type, String gateways) {
		return "<GatewayType name='" + type + "' fixed='true'>" + gateways + "</GatewayType>";
	}

	/** A unit announces itself after the screen came on (which restarts the app's discovery). */
	private void beacon(String model, String type) throws Exception {
		// Sent before the announcement starts, so the announcement reaches a running discovery.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		beacon = AmxBeacon.start("127.0.0.5", 9131, 200, AmxBeacon.globalCache(model, "127.0.0.5"));
		// Blocks until the metadata manager holds a discovered unit of that type.
		until(() -> GlobalApplication.metaDataManager.getDiscoveredDeviceFromGatewayType(type).size() > 0);
	}

	@After
	public void stop() {
		if (beacon != null)
			beacon.stop();
		close();
	}

	@Test
	public void categoriesCountTheirGateways() throws Exception {
		// Den and Hall belong to two different types, but both fall under one category.
		gateways(DEN + kind("GC-100-6", "<Gateway name='Hall' ipAddress='127.0.0.3'/>") + kind("Network", "")
				+ kind("HTTP", "<Gateway name='Hub' ipAddress='127.0.0.1' ipPort='80' connectionDelay='0'/>"));
		// One category counts both of those gateways; an empty type reads No Gateways Defined, and
		// the singular form is used for one.
		assertEquals(asList("Global Cache", "2 Gateways Defined", "Network", "No Gateways Defined", "HTTP", "1 Gateway Defined"),
				texts(menu(startApp(), 1)).subList(0, 6));
	}

	@Test
	public void aCategoryListsItsGatewaysAndTheDiscoveredUnits() throws Exception {
		gateways(DEN);
		Activity main = menu(startApp(), 1);
		beacon("iTachIP2IR", "iTach IR");
		// Defined gateways come first, then discovered ones. The discovered ID is built from the
		// announced vendor, model and address.
		assertEquals(asList("Existing Gateways", "Den", "iTach IR,  Address: 127.0.0.2", "Auto Discovered", "GlobalCache iTachIP2IR",
				"iTach IR,  Address: 127.0.0.5\nID: GlobalCache_iTachIP2IR_127.0.0.5"), texts(tap(main, "Global Cache")).subList(0, 6));
	}

	@Test
	public void eachTypeIsAddedByHandAndADuplicateNameIsRefused() throws Exception {
		// One empty type of each kind that is added by hand.
		gateways(kind("iTach RS232", "") + kind("Network", "") + kind("HTTP", "") + kind("HAI", "") + kind("Nest", ""));
		// In a category, the ** row opens the type chooser; the chosen type's form takes name and
		// address.
		Activity a = tap(tap(tap(menu(startApp(), 1), "Global Cache"), "**"), "iTach RS232");
		type(a, "Rack", "127.0.0.1");
		Activity main = back(back(a));
		// Each row: category, five field values (null skips a field), then the text of a button to
		// press, or null.
		for (String[] add : new String[][] { { "Network", "Amp", "127.0.0.1", "5010", "", "", "UDP" },
				{ "HTTP", "Hub", "127.0.0.1", "8081", "", "", "Post" }, { "HAI", "Omni", "127.0.0.1", "4369", "k1", "k2", null },
				{ "Nest", "Thermo", "me@example.com", "pw", "SN-1", null, null } }) {
			// In these categories the ** row opens the add form directly.
			a = tap(tap(main, add[0]), "**");
			type(a, asList(add).subList(1, 6).toArray(new String[0]));
			if (add[6] != null)
				press(a, add[6]);
			main = back(back(a));
		}
		// Item 0 of a gateway list's menu adds another gateway of that type.
		a = menu(tap(main, "HAI"), 0);
		type(a, "Omni Garage", "127.0.0.1", "4370", "", "");
		main = back(back(a));
		a = menu(tap(main, "Network"), 0);
		// Amp already exists, so going back must stay on this screen and raise the duplicate-name
		// dialog.
		type(a, "Amp");
		assertEquals(a, back(a));
		assertTrue(dialog(), dialog().startsWith("Duplicate Gateway Name"));
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the dialog is confirmed, the form is still open, so a new name can be typed and
		// saved.
		type(a, "Amp 2");
		back(a);

		Gateways saved = (Gateways) reload(Gateways.class, "gateways.xml");
		assertEquals("127.0.0.1", saved.getGateway("iTach RS232", "Rack").getHostAddress());
		NetworkGateway amp = (NetworkGateway) saved.getGateway("Network", "Amp");
		// The pressed UDP button saved protocol 1, while Amp 2, added without pressing it, keeps
		// protocol 0.
		assertEquals(asList(5010, 1, 0), asList(amp.getPort(), amp.getProtocol(), ((NetworkGateway) saved.getGateway("Network", "Amp 2")).getProtocol()));
		// The pressed Post button is saved as method 1.
		assertEquals(1, ((HTTPGateway) saved.getGateway("HTTP", "Hub")).getMethod());
		HAIGateway omni = (HAIGateway) saved.getGateway("HAI", "Omni");
		assertEquals(asList(4369, "k1", "k2"), asList(omni.getPort(), omni.getKey1(), omni.getKey2()));
		HAIGateway garage = (HAIGateway) saved.getGateway("HAI", "Omni Garage");
		// Key fields left empty are saved as empty strings, not dropped.
		assertEquals(asList(4370, "", ""), asList(garage.getPort(), garage.getKey1(), garage.getKey2()));
		NestGateway nest = (NestGateway) saved.getGateway("Nest", "Thermo");
		assertEquals(asList("me@example.com", "pw", "SN-1"), asList(nest.getUsername(), nest.getPassword(), nest.getSerialNumber()));
	}

	@Test
	public void aGlobalCacheGatewayIsAddedAsANewOneAndTheGroupsAddLeadsToTheTypeChooser() throws Exception {
		gateways(kind("Network", "<Gateway name='Deck Amp' ipAddress='127.0.0.1' ipPort='5010' connectionDelay='0'/>") + kind("GC-100-6", ""));
		// Deck Amp's screen is visited first, so the check below catches a title left over from
		// it.
		Activity main = back(back(tap(tap(menu(startApp(), 1), "Network"), "Deck Amp")));
		// The first ** opens the type chooser; in that type's list, with no unit discovered, the
		// ** row opens a blank add form.
		Activity add = tap(tap(tap(tap(main, "Global Cache"), "**"), "GC-100-6"), "**"); // no unit discovered
		assertNotEquals("Deck Amp", add.getActionBar().getTitle());
		type(add, "Rack", "127.0.0.1");
		Activity list = back(add);
		assertEquals("127.0.0.1", ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("GC-100-6", "Rack").getHostAddress());
		// Once a gateway exists, the ** row is gone; opening through menu item 0 and going back
		// lands on the sub-type list.
		list = back(menu(list, 0)); // GatewayListSubType, where the gone ** row led
		Shadows.shadowOf(list).clickMenuItem(R.id.action_add_gateway);
		// That screen's add action leads to the type chooser as well.
		assertTrue(go() instanceof GatewayListSubType);
	}

	@Test
	public void renamingCarriesItsDevicesAlongAndDeletingUnlinksThem() throws Exception {
		gateways(DEN);
		file("devices.xml", TV_ON_DEN);
		Activity a = tap(tap(menu(startApp(), 1), "Global Cache"), "Den");
		type(a, "Den 2", "127.0.0.1");
		// Renaming the gateway rewrites the path of every device on it.
		a = back(a);
		assertEquals("Den 2", ((Devices) reload(Devices.class, "devices.xml")).getDevice(201L).getPath().getGatewayName());

		Shadows.shadowOf(tap(a, "Den 2")).clickMenuItem(R.id.action_delete_gateway);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("iTach IR", "Den 2"));
		// Deleting the gateway keeps the device but clears the gateway name in its path.
		assertNull(((Devices) reload(Devices.class, "devices.xml")).getDevice(201L).getPath().getGatewayName());
	}

	@Test
	public void discoveredUnitsAreAdoptedFromTheDiscoverGatewaysScreenAndFromTheList() throws Exception {
		Activity list = tap(menu(startApp(), 1), "Global Cache");
		beacon("GC-100-06", "GC-100-6");
		// The discover screen for this type lists the announced unit under NEW GATEWAYS.
		Activity discover = tap(tap(list, "**"), "GC-100-6");
		assertEquals(asList("NEW GATEWAYS", "127.0.0.5", "EXISTING GATEWAYS", "** No Gateways Found **"), texts(discover).subList(0, 4));
		Activity main = back(back(tap(discover, "127.0.0.5")));
		// A unit adopted from that screen is saved under the name New Gateway with its announced
		// address.
		assertEquals("127.0.0.5", ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("GC-100-6", "New Gateway").getHostAddress());

		// The first announcement stops before a unit of another model is announced.
		beacon.stop();
		beacon("iTachIP2IR", "iTach IR");
		tap(tap(main, "Global Cache"), "GlobalCache iTachIP2IR");
		Gateway adopted = ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("iTach IR", "GlobalCache iTachIP2IR");
		// Tapping a discovered row in the category list adopts the unit under its announced name,
		// with the announced address and ID.
		assertEquals(asList("127.0.0.5", "GlobalCache_iTachIP2IR_127.0.0.5"), asList(adopted.getHostAddress(), adopted.getUUID()));
	}

	@Test
	public void gatewayTypesFollowThePanelsAfterASync() throws Exception {
		// Writes the panels as a sync would, plus the panel's own file (panel901.xml), whose body
		// is the same XML without the Panels wrapper.
		GlobalApplication.dataManager.writeDataObjectModelById(null, Panels.class, "panels.xml", MODULES.getBytes("UTF-8"), true);
		file("panel901.xml", MODULES.replaceAll("</?Panels>", ""));
		// The activator turns on the gateway types the saved panels need.
		new GatewayTypeActivator().run();
		List<String> main = texts(menu(startApp(), 1));
		// main.toString() is the failure message, so a failing run shows every text found.
		assertTrue(main.toString(), main.containsAll(asList("Embedded IR", "1 Gateway Defined", "HAI", "Nest")));

		// With no panels left, the activator runs again.
		GlobalApplication.dataManager.writeDataObjectModelById(null, Panels.class, "panels.xml", "<Panels/>".getBytes("UTF-8"), true);
		new GatewayTypeActivator().run();
		Gateways saved = (Gateways) reload(Gateways.class, "gateways.xml");
		// Only the last saved type is checked; it must still be Embedded IR.
		assertEquals("Embedded IR", saved.getGatewayTypes().get(saved.getGatewayTypes().size() - 1).getName());
	}

	@Test
	public void editsOutlastTheScreenGoingOffAndAWolToggle() throws Exception {
		gateways(kind("Network", "<Gateway name='Deck Amp' ipAddress='127.0.0.1' ipPort='5010' enableWOL='true' macAddress='00:11:22:33:44:55' "
				+ "connectionDelay='0'/>"));
		// Item 0 of the Network list's menu opens a blank add form.
		Activity a = menu(tap(menu(startApp(), 1), "Network"), 0);
		type(a, "Amp", "127.0.0.1", "5010");
		// Pausing and resuming the top screen must not lose the typed fields.
		screenOffAndOn();
		Activity main = back(back(a));
		GatewayType network = ((Gateways) reload(Gateways.class, "gateways.xml")).getGatewayTypes().get(0);
		// The new gateway is saved after the existing Deck Amp.
		assertEquals(asList("Deck Amp", "Amp"), network.getGateways().stream().map(Gateway::getName).collect(Collectors.toList()));

		a = tap(tap(main, "Network"), "Deck Amp");
		// Only the fourth field is typed; the first three keep their values.
		type(a, null, null, null, "admin");
		views(a, Switch.class).get(0).performClick(); // WOL off
		// Each toggle is followed by go(), so the app handles it before the next click.
		go();
		views(a, Switch.class).get(0).performClick(); // and on again
		go();
		back(back(a));
		NetworkGateway amp = (NetworkGateway) ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("Network", "Deck Amp");
		// The username edit is kept, WOL is on again after both toggles, and the MAC address
		// survives them.
		assertEquals(asList("admin", true, "00:11:22:33:44:55"), asList(amp.getUsername(), amp.isEnableWOL(), amp.getMacAddress()));
	}

	@Test
	public void aBroadcastAddressKeepsAnHttpGatewaysMethodAndADeleteFromTheMenuDesignStays() throws Exception {
		gateways(kind("HTTP", "") + kind("Network", "<Gateway name='Amp' ipAddress='127.0.0.1' ipPort='5010' connectionDelay='0'/>"));
		Activity a = tap(tap(menu(startApp(), 1), "HTTP"), "**");
		// Only a name and an address ending in 255 are typed; no method button is pressed.
		type(a, "Hub", "192.168.1.255");
		Activity main = back(back(a));
		assertEquals(0, ((HTTPGateway) ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("HTTP", "Hub")).getMethod()); // Get

		a = tap(tap(main, "Network"), "Amp");
		// Item id 1 of the menu design is delete; the test calls the screen's handler directly
		// instead of opening the menu.
		OptionsMenuItemDesign delete = new OptionsMenuItemDesign();
		delete.setItemId(1);
		((AddNewGateway) a).MenuItemSelectedEvent(delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Lets the app finish the delete before the file is reread.
		go();
		assertNull(((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("Network", "Amp"));
	}

	/** Nothing in the app opens this screen; it is started as the gateway screens would. */
	@Test
	public void gatewayDetailShowsItsChannelsAndConfiguration() throws Exception {
		gateways(DEN);
		file("devices.xml", TV_ON_DEN);
		// Sets the static fields that name the category and the gateway before the screen is
		// built.
		UserDefinedGateways.gatewayCategory = "iTach IR";
		GatewayDetail.gatewayName = "Den";
		Activity detail = Robolectric.buildActivity(GatewayDetail.class).setup().visible().get();
		// Channel 1 lists the TV from TV_ON_DEN; channels 2 and 3 are empty.
		assertEquals(asList("IR", "Channel 1   TV", "Channel 2", "Channel 3", "Gateway Configuration", "Name", "IPv4 Address"), texts(detail).subList(0, 7));
		List<EditText> fields = views(detail, EditText.class);
		// The fields show the saved name and address as hints.
		assertEquals(asList("Den", "127.0.0.2"), asList(fields.get(0).getHint().toString(), fields.get(1).getHint().toString()));
	}
}
