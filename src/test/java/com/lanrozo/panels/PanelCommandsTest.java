package com.lanrozo.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.circontrol.CIRControl;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.R;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Command;
import com.lanrozo.data.panel.Message;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.gc.itach.ITachIR;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.operations.ConvertCodetoGC;
import com.lanrozo.operations.ConvertCodetoHTC;
import com.lanrozo.paging.CustomSlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.AppHost;
import standin.HttpDevice;
import standin.NetworkDevice;

// Presses reach the stand-in devices, their replies come back as feedback.
public class PanelCommandsTest extends Demo {
	private StartApplicationLaunch screen;

	@Before
	public void openHomePanel() throws Exception {
		screen = (StartApplicationLaunch) launch(null);
		// Gives the page's entrance command time to go out before a test counts what a device
		// received.
		AppHost.settle(1000);
	}

	@Test
	public void buttonsOfEachKindReachTheirDevices() throws Exception {
		assertEquals("STATUS?\r", await(receiver.received, 1).get(0)); // the page's entrance
		tap(screen, "TV Power");
		// The number after 1:1 is a per-send id, so only its digits are checked.
		assertTrue(await(itach.commands, 1).get(0).matches("sendir,1:1,\\d+,38000,1,1,341,170,21,3951"));
		// The status icon turns to its success image once the IR send goes out.
		assertEquals(R.drawable.send_data_success, shadowOf(((ImageView) screen.findViewById(R.id.commandStatusImage)).getDrawable()).getCreatedFromResId());
		tap(screen, "Receiver Power");
		// Receiver Power toggles: the first tap sends PWR ON, the second PWR OFF.
		tap(screen, "Receiver Power");
		// Held for 300 ms, Mute sends MUTE ON on press and MUTE OFF on release.
		press(screen, "Mute", 300);
		assertEquals(List.of("STATUS?\r", "PWR ON\r", "PWR OFF\r", "MUTE ON\r", "MUTE OFF\r"), await(receiver.received, 5));
		tap(screen, "Movie");
		// Movie shows a message, moves to the Cinema Room page and sends a GET to the lights in
		// one tap.
		assertEquals("Dimming the lights", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(texts(screen).contains("Cinema Room"));
		assertEquals("GET /lights?state=off", await(lights.requests, 1).get(0).toString());
	}

	@Test
	public void udpHttpPostAndPutGc100AndThePhonesBlasterReachTheirDevices() throws Exception {
		// A leftward fling of 150 px from mid-screen moves to the next page.
		swipe(screen, 200, 250, -150, 0); // the Lights page
		tap(screen, "Screen Down");
		assertEquals(List.of("SCREEN DOWN\r"), await(projectionScreen.received, 1));
		// Sent straight to the Hub gateway: a body that is a SOAP envelope gets SOAPAction and a
		// text/xml content type, as 422 checks.
		GlobalApplication.gatewayManager.getGateway("HTTP", "Hub").sendData("/av?<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'>"
				+ "<s:Body><u:Play xmlns:u='urn:av'/></s:Body></s:Envelope>", null, null);
		HttpDevice.Request soap = await(hub.requests, 1).get(0);
		assertEquals(List.of("\"urn:av#Play\"", "text/xml"), List.of(soap.headers.get("SOAPAction").get(0), soap.headers.get("Content-Type").get(0)));
		tap(screen, "Evening");
		// Index 1 because the SOAP request above is the hub's first.
		HttpDevice.Request post = await(hub.requests, 2).get(1), put = await(blinds.requests, 1).get(0);
		assertEquals("POST /scene name=evening", post.toString());
		assertEquals(List.of("demo"), post.headers.get("X-Api-Key"));
		// Form bodies are posted as urlencoded, with the gateway's configured X-Api-Key header.
		assertEquals(List.of("application/x-www-form-urlencoded"), post.headers.get("Content-Type"));
		assertEquals(null, post.headers.get("SOAPAction")); // not kept from the SOAP send
		assertEquals("PUT /blinds/1 position=50", put.toString());
		tap(screen, "DVD Play");
		assertTrue(await(gc100.commands, 1).get(0).matches("sendir,4:2,\\d+,38000,1,1,341,170,48,3951"));
		tap(screen, "Fan");
		// TRANSMITTED is cleared in Demo's setup, so index 0 is the Fan's frame.
		assertEquals(38000, CIRControl.TRANSMITTED.get(0).getFrequency());
		assertArrayEquals(new int[] { 341, 170, 21, 3951 }, CIRControl.TRANSMITTED.get(0).getFrame());
	}

	@Test
	public void aHeldRepeatButtonRepeatsUntilReleased() throws Exception {
		press(screen, "Vol +", 1200);
		int sent = await(receiver.received, 5).size();
		assertTrue("sent " + sent, sent >= 5); // the entrance, then Volume Up every 200 ms
		AppHost.settle(1000);
		// After release and a further second the count must not grow, so repeating stops on
		// release.
		assertEquals(sent, receiver.received.list().size());
	}

	@Test
	public void repliesShowAsTextAndVolumeFeedback() throws Exception {
		tap(screen, "Receiver Power");
		// The receiver answers PWR:ON, which the page shows as Power On.
		assertTrue(texts(screen).contains("Power On"));
		tap(screen, "Receiver Power");
		assertTrue(texts(screen).contains("Power Off"));
		// The hardware volume key sends VOL UP, fourth after STATUS?, PWR ON and PWR OFF.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("VOL UP\r", await(receiver.received, 4).get(3));
		AppHost.settle(500);
		// VOL:45 through the formula x-80 is -35 dB, 56 % of the range -80..0
		assertTrue(texts(screen).contains("-35 dB"));
		assertEquals(56, ((ProgressBar) find(screen.getWindow().getDecorView(), ProgressBar.class)).getProgress());
	}

	@Test
	public void drawersGesturesAndTheGatewayStatusDialog() throws Exception {
		CustomSlidingDrawer drawer = (CustomSlidingDrawer) find(screen.getWindow().getDecorView(), CustomSlidingDrawer.class);
		// A rightward swipe starting at the left edge opens the drawer instead of flinging the
		// page.
		swipe(screen, 5, 250, 150, 0);
		assertTrue(drawer.isExpanded());
		int[] handle = new int[2];
		drawer.getHandle().getLocationOnScreen(handle);
		swipe(screen, handle[0] + drawer.getHandle().getWidth() / 2f, 250, -150, 0); // dragged closed: no page fling
		assertTrue(!drawer.isExpanded() && StartApplicationLaunch.pageNumber == 0);
		swipe(screen, 5, 250, 150, 0);
		tap(screen, "Power On");
		// An upward two-hundred-pixel swipe is a gesture that sends VOL UP, third in the list at
		// 473.
		swipe(screen, 200, 300, 0, -200);
		assertEquals(List.of("STATUS?\r", "PWR ON\r", "VOL UP\r"), await(receiver.received, 3));
		// Opens the gateway status dialog, one row per gateway or device with a status image.
		screen.onClickProgressBar(null);
		ListView rows = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Each row adds its gateway text, device text and the resource name of its status
			// image, so one string can be searched.
			seen.append(((TextView) row.findViewById(R.id.gateway_text)).getText()).append(((TextView) row.findViewById(R.id.device_text)).getText())
					.append(screen.getResources().getResourceEntryName(shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId())).append(' ');
		}
		// The iTach gateway and its TV device show green; the Cable Box device shows gray.
		assertTrue(seen.toString(), seen.toString().contains("iTachstatus_gateway_green TVstatus_device_green"));
		assertTrue(seen.toString(), seen.toString().contains("Cable Boxstatus_device_gray"));
	}

	@Test
	public void wakeOnLanFromAGatewayAndFromAButton() throws Exception {
		tap(screen, "Wake PC");
		List<String> packets = await(port9.received, 2);
		// magicPacketMac reads the MAC a Wake-on-LAN packet carries.
		assertEquals("00:11:22:33:44:55", NetworkDevice.magicPacketMac(packets.get(0))); // the receiver's gateway, on connecting
		assertEquals("00:1A:2B:3C:4D:5E", NetworkDevice.magicPacketMac(packets.get(1)));
	}

	@Test
	public void prontoCodesBecomeGlobalCacheAndBlasterCodes() {
		// Frequency, counts and the four burst values come out comma-separated with the bursts
		// unchanged.
		assertEquals("38000,3,3,341,170,21,3951", new String(ConvertCodetoGC.getConvertCommand(
				"0000 006D 0001 0001 0155 00AA 0015 0F6F", "Database Codes", -1), StandardCharsets.UTF_8));
		String code39857Hz = "0000 0068 0001 0001 0155 00AA 0015 0F6F"; // rounds to 40 kHz
		assertTrue(new String(ConvertCodetoGC.getConvertCommand(code39857Hz, "Database Codes", -1), StandardCharsets.UTF_8).startsWith("40000,"));
		// The blaster conversion rounds the same code to the same 40000.
		assertEquals(40000, ConvertCodetoHTC.getConvertCommand(code39857Hz, "Database Codes").getFrequency());
		// This code, whose first word is 0100, gives an empty array, so nothing would be sent.
		assertEquals(0, ConvertCodetoGC.getConvertCommand("0100 006D 0001 0001 0155 00AA 0015 0F6F", "Hex Codes", 1).length);
	}

	@Test
	public void aPushReleaseButtonReleasesTheCommandAfterItsPushAndOneWithoutCommandsStillAnswers() throws Exception {
		// %1$s reuses the name as the code, so each command sends its own name.
		String command = "<Command name='%s'><Code name='%1$s' type='Network Codes'/><Recipient id='202' name='Receiver'/></Command>";
		String button = "<Button name='%s' text='%1$s' imageId='501' imageName='button' column='0' row='0' width='1' height='1' pushRelease='true'>%s</Button>";
		String xml = "<Panel id='9' name='P' home='false' hidden='false' swipeDisabled='false'><PortraitPages>"
				+ "<Page id='91' name='Main' is_home='true' entrance='none' enable_gestures='false' enable_motions='false' number_of_columns='1' number_of_rows='1'>"
				+ String.format(button, "Zones", String.format(command, "On 1") + String.format(command, "Off 1") + String.format(command, "On 2") + String.format(command, "Off 2"))
				+ String.format(button, "Note", "<Message show='true' title='Note' text='Hello'/>")
				+ "</Page></PortraitPages><LandscapePages/><Gestures><Gesture name='Swipe up with one finger' toggle='false'>" + String.format(command, "Up")
				+ "</Gesture><Gesture name='Swipe down with one finger' toggle='true'/></Gestures><Entrances><AutoEnter name='E' repeatable='false' repeatEvery='0'>" + String.format(command, "Status") + "</AutoEnter></Entrances></Panel>";
		Panel panel = (Panel) GlobalApplication.dataManager.getObjectModelFromStream(xml, Panel.class);
		List<PageElement> buttons = panel.getPortraitPages().getPage().get(0).getPageElements();
		Button zones = (Button) buttons.get(0);
		StringBuilder sent = new StringBuilder();
		// With two push/release pairs each press advances: the first gives On 1/Off 1, the second
		// On 2/Off 2.
		for (int press = 0; press < 2; press++)
			sent.append(((Command) zones.getPushCommand()).getName()).append('/').append(((Command) zones.getReleaseCommand()).getName()).append(' ');
		assertEquals("On 1/Off 1 On 2/Off 2 ", sent.toString());
		Button note = (Button) buttons.get(1);
		// A button holding only a Message returns it as its push command; run on the executor with
		// a 5 s limit so a blocking call fails the test.
		assertTrue(GlobalApplication.executorService.submit(note::getPushCommand).get(5, TimeUnit.SECONDS) instanceof Message);
		// The test passes if the listener returns without throwing for a toggle gesture with no
		// commands.
		InitApplication.buttonThreadOperations.startCommandListener(panel.getGestures().getGesture().get(1)); // a toggle without commands
	}

	@Test
	public void elementsShareTheGroupsOfTheirSelectedAndDeselectedTags() {
		String button = "<Button name='%s' text='%1$s' imageId='501' imageName='button' selectedImageId='502' selectedImageName='on' %s column='0' row='0' width='1' height='1'><Message show='true' title='%1$s' text=''/></Button>";
		String xml = "<Panel id='9' name='P' home='false' hidden='false' swipeDisabled='false'><PortraitPages>"
				+ "<Page id='91' name='Main' is_home='true' entrance='none' enable_gestures='false' enable_motions='false' number_of_columns='1' number_of_rows='1'>"
				+ String.format(button, "Movie", "selectedTag='scene' deselectedTag='off'") + String.format(button, "Dim", "selectedTag='scene'")
				+ String.format(button, "Bright", "deselectedTag='off'") + "</Page></PortraitPages><LandscapePages/><Gestures><Gesture name='Swipe up with one finger' "
				+ "toggle='false'/></Gestures><Entrances/></Panel>";
		List<PageElement> buttons = ((Panel) GlobalApplication.dataManager.getObjectModelFromStream(xml, Panel.class)).getPortraitPages().getPage().get(0).getPageElements();
		Button movie = (Button) buttons.get(0), dim = (Button) buttons.get(1), bright = (Button) buttons.get(2);
		// Selected compares selectedTag and Default compares deselectedTag: Dim shares scene with
		// Movie but has no deselected tag.
		assertTrue(dim.sharesSameTagGroups(movie, "Selected") && !dim.sharesSameTagGroups(movie, "Default"));
		// Bright shares off with Movie only in its deselected state.
		assertTrue(bright.sharesSameTagGroups(movie, "Default") && !bright.sharesSameTagGroups(movie, "Selected"));
	}

	@Test
	public void globalCacheGatewaysTakeAModulesSendTimeOutOnASilentUnitAndPassRelayFeedback() throws Exception {
		Gateway itachGateway = GlobalApplication.gatewayManager.getGateway("iTach IR", "iTach");
		// An empty option map and the port-1 path reach the unit as sendir on 1:1 with IR_CODE.
		itachGateway.sendData(IR_CODE.getBytes(), irChannel("iTach"), new HashMap<String, Object>()); // as GatewayService hands on a module's send
		assertTrue(await(itach.commands, 1).get(0).matches("sendir,1:1,\\d+," + IR_CODE));

		// A handler of null makes this unit accept the connection but never reply.
		NetworkDevice silent = NetworkDevice.startTcp("127.0.0.7", 4998, null);
		try {
			ITachIR unit = new ITachIR("Silent", "127.0.0.7");
			unit.connect();
			AppHost.until(() -> unit.getConnectionStatus() == ConnectionStatus.CONNECTED);
			unit.sendData(IR_CODE.getBytes(), irChannel("Silent"), null);
			unit.sendData(IR_CODE.getBytes(), irChannel("Silent"), null); // before any reply
			// The second send goes out with no reply to the first; the test waits for the unit to
			// leave CONNECTED.
			AppHost.until(() -> unit.getConnectionStatus() != ConnectionStatus.CONNECTED); // the response timeout resets it
		} finally {
			silent.stop();
		}

		Gateway gc = GlobalApplication.gatewayManager.getGateway("GC-100-12", "GC-100");
		Path relay = new Path("GC-100-12", "GC-100", "Relay");
		// Output channel 1 of the relay path; its feedback must arrive through the processor added
		// at 562.
		relay.setOutputChannel(1);
		List<String> fed = new CopyOnWriteArrayList<String>();
		gc.addFeedbackDataProcessor(bytes -> fed.add(new String(bytes, StandardCharsets.UTF_8)), relay);
		AppHost.until(() -> gc.getConnectionStatus() == ConnectionStatus.CONNECTED);
		gc.sendData("1,1".getBytes(), relay, null);
		// Waits until a state line starting state,3:1,1 is passed back after the relay send.
		AppHost.until(() -> fed.stream().anyMatch(f -> f.startsWith("state,3:1,1")));
	}

	@Test
	public void aNetworkGatewayWithALoginSendsItsCredentialsAndIsLetIn() throws Exception {
		// Replies Login: to the first command, Password: to the username line, and Welcome to
		// anything else.
		NetworkDevice amp = NetworkDevice.startTcp("127.0.0.8", 0, cmd -> cmd.equals("PWR ON\r") ? "Login:" : cmd.equals("admin\r\n") ? "Password:" : "Welcome\r");
		try {
			NetworkGateway gateway = new NetworkGateway("Amp", "127.0.0.8", amp.port());
			gateway.setUsername("admin");
			gateway.setPassword("secret");
			gateway.connect();
			AppHost.until(() -> gateway.getConnectionStatus() == ConnectionStatus.CONNECTED);
			gateway.sendData("PWR ON\r".getBytes(), null, null);
			// The command keeps its own \r ending while the username and password go out ending in
			// \r\n.
			assertEquals(List.of("PWR ON\r", "admin\r\n", "secret\r\n"), await(amp.received, 3));
			AppHost.until(gateway::isAuthenticated);
			// Logging in leaves the gateway connected rather than resetting it.
			assertEquals(ConnectionStatus.CONNECTED, gateway.getConnectionStatus());
		} finally {
			amp.stop();
		}
	}

	private static final String IR_CODE = "38000,1,1,341,170,21,3951";

	/** The first IR port of the named iTach. */
	private static Path irChannel(String gateway) {
		// Path of gateway type, gateway name and IR, with output channel 1 as the port.
		Path path = new Path("iTach IR", gateway, "IR");
		path.setOutputChannel(1);
		return path;
	}
}
