/*
 * Checks the rules the gateway and device screens rest on, without opening a screen. Reading and
 * writing gateways.xml and devices.xml goes through the app's DataManager. Whether a path is
 * linked depends on the gateways the gateway manager holds. The channel counts come from the
 * gateway UI metadata.
 */
package com.lanrozo.gateways;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.GatewayUIDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the gateway and device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest {
	/**
	 * Every gateway type the tests create; the first test gives each one a gateway with all
	 * attributes set.
	 */
	private static final String[] TYPES = { "GC-100-6", "GC-100-12", "iTach IR", "iTach RS232", "iTach Relay", "Network", "HTTP", "HAI",
			"Nest", "Embedded IR" };

	@After
	public void stop() {
		User.close();
	}

	@Test
	public void eachTypeMakesItsGatewayAndGatewaysXmlReadsBackAsWritten() {
		StringBuilder xml = new StringBuilder("<Gateways>");
		for (String type : TYPES)
			xml.append("<GatewayType name='" + type + "' fixed='true'><Gateway name='G' uuId='u1' ipAddress='127.0.0.1' ipPort='99' enableWOL="
					+ "'true' macAddress='00:11' connectionDelay='3' username='me' password='pw' method='2' networkProtocol='1' key1='k1' key2='k2' "
					+ "serialNumber='S1'/></GatewayType>");
		DataManager data = GlobalApplication.dataManager;
		// Every gateway is read from the same attribute set, so each type picks the attributes it
		// uses.
		Gateways read = (Gateways) data.getObjectModelFromStream(xml + "</Gateways>", Gateways.class);
		for (String type : TYPES)
			assertEquals(type, read.getGateway(type, "G").getGatewayType());
		// A type name not in the list gives a gateway whose type is the empty string.
		assertEquals("", Gateways.createGateway("Other", "G", "127.0.0.1", 1, 0).getGatewayType());

		String written = data.getObjectModelasStream(read, null);
		// The first write already gives the final form: reading it and writing it again yields the
		// same text.
		assertEquals(written, data.getObjectModelasStream(data.getObjectModelFromStream(written, Gateways.class), null));
		String ip = "ipPort=\"99\" enableWOL=\"true\" macAddress=\"00:11\" connectionDelay=\"3\" username=\"me\" password=\"pw\" ";
		// Each part must appear in the output. They show that a type can write values other than
		// those read (port 4999 for a gateway read with 99) or keep only name and uuId.
		for (String part : new String[] { "ipPort=\"4999\"/>", ip + "networkProtocol=\"1\"/>", ip + "method=\"2\" headers=\"\"/>",
				"ipPort=\"99\" key1=\"k1\" key2=\"k2\"/>", "\"home.nest.com\" " + ip + "method=\"2\" headers=\"\" serialNumber=\"S1\"/>",
				"<Gateway name=\"G\" uuId=\"u1\"/>" })
			assertTrue(written, written.contains(part));
	}

	@Test
	public void aPathIsLinkedOnlyToAnExistingGatewayAndOnlyALinkedPathIsSaved() {
		Path den = new Path("iTach IR", "Den", "IR");
		assertFalse(den.isLinked());
		// Adding Den to the manager's third type links the path, so that type must be the one the
		// path names.
		GlobalApplication.gatewayManager.getGatewayTypes().get(2).getGateways().add(Gateways.createGateway("iTach IR", "Den", "127.0.0.1", 0, 0));
		assertTrue(den.isLinked());
		// An IR path without a channel differs from one on channel 2, yet the two serial paths are
		// expected to be equal although their channels differ.
		assertNotEquals(den, channel(new Path("iTach IR", "Den", "IR"), 2));
		assertEquals(channel(new Path("iTach RS232", "Rack", "RS232"), 1), channel(new Path("iTach RS232", "Rack", "RS232"), 2));

		String xml = "<Devices><Device id='1' name='TV'><Path><DataElement id='0' name='iTach IR'/><DataElement id='0' name='Den'/>"
				+ "<DataElement id='0' name='IR'/><DataElement id='0' name='3'/></Path></Device><Device id='2' name='Amp'><Path><DataElement "
				+ "id='0' name='Network'/><DataElement id='0' name='Gone'/><DataElement id='0' name='Network'/><DataElement id='0' name=''/>"
				+ "</Path></Device></Devices>";
		DataManager data = GlobalApplication.dataManager;
		Devices devices = (Devices) data.getObjectModelFromStream(xml, Devices.class);
		// The fourth path element is read as the output channel number.
		assertEquals(Integer.valueOf(3), devices.getDevice(1L).getPath().getOutputChannel());
		String written = data.getObjectModelasStream(devices, null);
		// Den is written because it exists; the path to the missing gateway Gone is dropped.
		assertTrue(written, written.contains("name=\"Den\"") && !written.contains("Gone"));
	}

	@Test
	public void eachModelHasItsChannels() {
		GatewayUIDataManager ui = GatewayUIDataManager.getGatewayUIDataManager();
		StringBuilder counts = new StringBuilder();
		for (String model : asList("GC-100-6", "GC-100-12", "iTach IR", "iTach RS232", "iTach Relay"))
			for (String protocol : asList("IR", "RS232", "Relay"))
				counts.append(ui.getGatewayMetaData(model).getChannelsForProtocol(protocol));
		// Per model, the IR, RS232 and Relay counts in that order, e.g. 6, 2 and 1 for the second
		// model. The concatenation works only while each count is a single digit.
		assertEquals("310" + "621" + "300" + "010" + "001", counts.toString());
	}

	/**
	 * Sets the channel on the given path and returns that same object, so a comparison can be
	 * written inline.
	 */
	private static Path channel(Path path, int channel) {
		path.setOutputChannel(channel);
		return path;
	}
}
