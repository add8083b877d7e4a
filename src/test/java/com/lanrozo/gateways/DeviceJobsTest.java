/*
 * Drives the device screens the way a user would. Each test starts the app on data files written
 * as a sync leaves them, opens the device list and then taps rows, menus and dialogs through
 * User's helpers. It checks the result in two places: on screen, and in the files reread as the
 * next start would read them. Gateways come from GatewayJobsTest's XML pieces, so the TV's path
 * names a gateway that exists.
 */
package com.lanrozo.gateways;

import static com.lanrozo.gateways.User.*;
import static standin.AppHost.until;
import static standin.AppHost.views;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.DevicesPage;
import com.lanrozo.activity.R;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Collections;

import standin.BonjourService;
import standin.HttpDevice;

/**
 * The device screens on what a sync left: a TV on the Den iTach, a projector with serial metadata
 * and a light hub found by Bonjour; from the app's start through the section menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DeviceJobsTest {
	/**
	 * The device list screen opened in setup; each test starts from it.
	 */
	private Activity devices;

	@Before
	public void startOnTheDeviceList() throws Exception {
		// The gateway types offering serial and HTTP must be present, because the projector and
		// light tests create or adopt gateways of those kinds.
		gateways(GatewayJobsTest.DEN + GatewayJobsTest.kind("iTach RS232", "") + GatewayJobsTest.kind("HTTP", ""));
		file("panels.xml", "<Panels/>");
		// Adds Projector and Lights without a Path beside the TV, so they show as unassigned.
		file("devices.xml", GatewayJobsTest.TV_ON_DEN.replace("</Devices>", "<Device id='205' name='Projector'/><Device id='203' name='Lights'/></Devices>"));
		// Devices are read from one file per id; the TV carries one IR code and no metadata.
		file("device201.xml", "<Device id='201' name='TV' vendor='Acme' model='TV-1' fixed='false'><CodesType name='Database Codes'>"
				+ "<Code name='Volume Up' repetition='1'>0000 006D 0002 0000 0155 00AA 0015 0F6F</Code></CodesType></Device>");
		file("device205.xml", "<Device id='205' name='Projector' vendor='Acme' model='P-1' fixed='false' metadata='405'><CodesType name='Network Codes'/></Device>");
		file("device203.xml", "<Device id='203' name='Lights' vendor='Acme' model='Hub-1' fixed='false' metadata='403'><CodesType name='Network Codes'/></Device>");
		// Metadata 405 gives the projector two connection types, IR and serial, plus serial
		// settings. Metadata 403 gives the lights HTTP settings (path api, port 8081) and a
		// discovery name.
		file("metadata.xml", "<DeviceMetaDatas><DeviceMetaData id='405' connectionTypes='IR, SERIAL'><SerialMetaData baudRate='9600' "
				+ "dataBits='7' stopBits='1' parity='Even' flowControl='Hardware'/></DeviceMetaData><DeviceMetaData id='403' connectionTypes="
				+ "'HTTP'><HTTPMetaData path='api' port='8081' auth='false'/><DiscoveryMetaData name='_hue._tcp.\\|Hub'/></DeviceMetaData></DeviceMetaDatas>");
		// One feedback tied to device 201, so only the TV's details list a feedback.
		file("feedbacks.xml", "<Feedbacks><DeviceFeedback id='301' device='201' name='TV status' delimiter='' length='0' tokenized='false'/></Feedbacks>");
		// Item 2 of the start screen's options menu opens the device list.
		devices = menu(startApp(), 2);
	}

	@After
	public void stop() {
		close();
	}

	/**
	 * Rereads devices.xml from disk, so the result shows what was saved rather than what the app
	 * holds in memory.
	 */
	static Path path(long device) {
		return ((Devices) reload(Devices.class, "devices.xml")).getDevice(device).getPath();
	}

	/**
	 * The first button on a device's details screen opens its configuration; go() returns
	 * whichever screen that starts.
	 */
	static Activity configure(Activity details) throws Exception {
		views(details, Button.class).get(0).performClick();
		return go();
	}

	@Test
	public void theDeviceListSeparatesUnassignedFromAssigned() throws Exception {
		// Unassigned devices come first in file order (Projector, then Lights), then the assigned
		// TV.
		assertEquals(asList("Unassigned Devices", "Projector", "Lights", "Assigned Devices", "TV"), texts(devices).subList(0, 5));
		View header = views(devices, ListView.class).get(0).getChildAt(0);
		// The header row is exactly as tall as its divider view.
		assertEquals(header.getHeight(), header.findViewById(R.id.sectionDidiver).getHeight()); // no row shows around the header
	}

	@Test
	public void deviceDetailsShowTheConnectionTheModelAndTheFeedbacks() throws Exception {
		assertEquals(asList("Gateway", "Den", "Type", "iTach IR", "Address", "127.0.0.2", "Channel Type", "IR", "Channel Name", "Channel 1",
				"Configure", "DEVICE CONFIGURATION", "Device", "TV", "Vendor", "Acme", "Model", "TV-1", "Use for volume control",
				"FEEDBACKS", "TV status"), texts(tap(devices, "TV")).subList(1, 22));
	}

	@Test
	public void aDeviceIsAssignedThroughConnectionTypeGatewayAndChannel() throws Exception {
		// The projector's metadata offers two connection types, and the chooser lists them in that
		// order.
		Activity types = configure(tap(devices, "Projector"));
		assertEquals(asList("How would you like to control this device?", "IR", "SERIAL"), texts(types).subList(0, 3));
		Activity channels = tap(tap(types, "IR"), "Den");
		// Channel 1 already carries the TV, so it shows one assigned device; Channel 2 is free.
		assertEquals(asList("Channel Selection", "Channel 1", "1 Device assigned", "Channel 2"), texts(channels).subList(0, 4));
		// Picking a free channel ends the flow back on the device list.
		assertEquals(DevicesPage.class, tap(channels, "Channel 3").getClass());
		Path path = path(205);
		// The saved path holds all four parts: gateway type, gateway name, output type and channel
		// number.
		assertEquals(asList("iTach IR", "Den", "IR", 3), asList(path.getGatewayType(), path.getGatewayName(), path.getOutputType(), path.getOutputChannel()));
	}

	/** The new gateway's serial port is set up from the device's serial metadata. */
	@Test
	public void aDeviceIsAssignedToANewGatewayWhoseSerialPortIsSetUp() throws Exception {
		HttpDevice web = HttpDevice.start("127.0.0.1", 80, null);
		try {
			// The ** row leads to creating a new gateway of one of the types with serial channels.
			Activity gatewayTypes = tap(tap(configure(tap(devices, "Projector")), "SERIAL"), "**");
			assertEquals(asList("GC-100-6", "GC-100-12", "iTach RS232"), texts(gatewayTypes).subList(0, 3));
			Activity gateway = tap(gatewayTypes, "iTach RS232");
			type(gateway, "Rack", "127.0.0.1");
			// Going back saves the new gateway, assigns the projector to it and sends the serial
			// setup.
			back(gateway);
			assertEquals("Rack", path(205).getGatewayName());
			// The form body carries the projector's metadata (baud rate, flow control, stop bits,
			// parity, data bits) as the gateway's own form values.
			assertEquals("POST /serial.htm MULTIPORT=1&BAUD=5&FLOW=1&STOPBITS=0&PARITY=2&DATABITS=1&clksubmit=Save",
					web.requests.await(1, 5000).get(0).toString());
		} finally {
			web.stop();
		}
	}

	@Test
	public void aDeviceIsAssignedToAGatewayFoundByBonjour() throws Exception {
		// Announces a service named Hub on port 8081, of the service type that the lights'
		// discovery name holds.
		BonjourService hub = BonjourService.start("_hue._tcp.local.", "Hub", 8081, Collections.singletonMap("UDN", "hub-7"));
		try {
			// Waits until the app's discovery lists the hub; without this the configuration screen
			// could open with nothing under Auto Discovered.
			until(() -> GlobalApplication.metaDataManager.getDiscoveredDevices("_hue._tcp.|Hub").size() > 0);
			Activity found = configure(tap(devices, "Lights"));
			// A device whose metadata has a discovery name goes straight to the units found by
			// discovery.
			assertEquals(asList("Auto Discovered", "Hub"), texts(found).subList(0, 2));
			tap(found, "Hub");
			assertEquals("Hub", path(203).getGatewayName());
			Gateway gateway = ((Gateways) reload(Gateways.class, "gateways.xml")).getGateway("HTTP", "Hub");
			// The adopted gateway's address joins the announced host with the metadata path api;
			// the port is 8081.
			assertEquals(asList("127.0.0.1/api", 8081), asList(gateway.getHostAddress(), gateway.getPort()));
		} finally {
			hub.stop();
		}
	}

	@Test
	public void aDeviceIsMarkedForVolumeControl() throws Exception {
		// The first switch on the TV's details screen is the volume-control toggle, and flipping
		// it saves at once.
		views(tap(devices, "TV"), Switch.class).get(0).performClick();
		assertTrue(((Devices) reload(Devices.class, "devices.xml")).getDevice(201L).getUseForVolumeControl());
	}

	@Test
	public void aDevicesGatewayConnectionIsRemoved() throws Exception {
		Activity tv = tap(devices, "TV");
		// Overwrites devices.xml with a much longer copy while the screen is open. The save that
		// follows must fully replace it: leftover tail bytes would leave the file not ending in
		// </Devices>.
		file("devices.xml", GatewayJobsTest.TV_ON_DEN + "<!-- " + "an older, longer version ".repeat(100) + "-->");
		Shadows.shadowOf(tv).clickMenuItem(R.id.action_remove_device);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("Gateway", "Not Connected"), texts(tv).subList(1, 3));
		assertNull(path(201).getGatewayName());
		// Reads the raw bytes, not the parsed model, so any leftover tail would show.
		assertTrue(new String(Files.readAllBytes(dataFile("devices.xml").toPath()), "UTF-8").trim().endsWith("</Devices>"));
	}

	@Test
	public void aChannelListsItsDevicesTakesAnUnassignedOneAndGivesOneUp() throws Exception {
		// Item 1 of the device list's menu opens the gateway categories; from there, Den's first
		// channel.
		Activity channel = tap(tap(tap(menu(devices, 1), "Global Cache"), "Den"), "Channel 1");
		assertEquals("TV", texts(channel).get(0));
		// Item 0 of the channel's menu lists the unassigned devices, and picking Projector puts it
		// on this channel.
		channel = tap(menu(channel, 0), "Projector");
		assertEquals(asList("TV", "Projector"), texts(channel).subList(0, 2));
		// Long-pressing row 0 (the TV) and taking the first context item, then confirming, takes
		// the TV off the channel.
		longPress(channel, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Projector", texts(channel).get(0));
		back(back(channel));
		// After leaving both screens, the saved paths show the TV unlinked and the projector on
		// Den.
		assertEquals(asList(null, "Den"), asList(path(201).getGatewayName(), path(205).getGatewayName()));
	}
}
