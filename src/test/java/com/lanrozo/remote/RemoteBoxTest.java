/*
 * Drives pairing with a RemoteBox on the local machine and the relaying that pairing turns on. The
 * tests pair from SettingsPage and unpair from its Box Info dialog, send TCP and HTTP gateway
 * traffic through the paired box until unpairing makes it direct, and show that a stopped
 * MinionServer refuses relay calls. MinionServer is a shared client reached through get(), so each
 * test that pairs stops it in a finally block along with the devices it started. waitFor polls a
 * condition while letting the app's queued work run, settings() reads the stored Settings model,
 * dialogTitle() reads the dialog on screen, and find() walks the view tree depth-first.
 */
package com.lanrozo.remote;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.HTTPConnection;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ReceivedDataEvent;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.operations.MinionPairTask;
import com.lanrozo.settings.Settings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AppHost;
import standin.HttpDevice;
import standin.NetworkDevice;
import standin.RemoteBox;

@RunWith(RobolectricTestRunner.class)
public class RemoteBoxTest {

	@Test
	public void pairFromSettingsThenUnpairFromBoxInfo() throws Exception {
		RemoteBox box = RemoteBox.start();
		try {
			// The splash started from InitApplication is followed to SettingsPage within a second.
			Activity screen = AppHost.follow(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), InitApplication.class)), 1000);
			assertEquals(SettingsPage.class, screen.getClass());
			View root = screen.getWindow().getDecorView();
			// Group 3 of the settings list is the remote box section; selecting it and settling
			// lays out its row before the search for the pair button.
			find(root, ExpandableListView.class, null).setSelectedGroup(3);
			AppHost.settle(100);
			find(root, Button.class, "Pair with remote box").performClick();
			// Pairing goes through discovery and the box's pair call, so up to 40 s is allowed for
			// the Success! dialog.
			assertTrue(waitFor(() -> "Success!".equals(dialogTitle()), 40000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After confirming, Settings holds the box's uuid and config URL, and the box has
			// logged a pair call.
			assertEquals(box.uuid, settings().getPairedBox());
			assertEquals(box.configUrl, settings().getBoxConfigUrl());
			assertTrue(box.calls.list().contains("pair"));

			// A fresh SettingsPage reads the stored pairing, so the section shows the paired row
			// instead of the button.
			screen = AppHost.start(new Intent(screen, SettingsPage.class));
			root = screen.getWindow().getDecorView();
			ExpandableListView list = find(root, ExpandableListView.class, null);
			list.setSelectedGroup(3);
			AppHost.settle(100);
			assertTrue(AppHost.texts(root).contains("Already Paired!, tap for options"));
			// Child 0 of group 3 is converted to a flat list position and clicked, which opens Box
			// Info naming the config URL.
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
			AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Box Info", dialogTitle());
			assertTrue(Shadows.shadowOf(info).getMessage().toString().contains(box.configUrl));
			// The negative button unpairs: the stored box becomes null, and reselecting the group
			// shows the pair button again.
			info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppHost.settle(100);
			assertEquals(null, settings().getPairedBox());
			list.setSelectedGroup(3);
			AppHost.settle(100);
			assertTrue(AppHost.texts(root).contains("Pair with remote box"));
		} finally {
			MinionServer.get().stop();
			box.stop();
		}
	}

	@Test
	public void sendGoesThroughPairedBoxAndReplyComesBackUntilUnpaired() throws Exception {
		RemoteBox box = RemoteBox.start();
		// The device answers each message with "ACK " in front; port 0 takes a free port, read
		// back through port().
		final NetworkDevice device = NetworkDevice.startTcp("127.0.0.1", 0, data -> "ACK " + data);
		HttpDevice web = HttpDevice.start("127.0.0.1", 0, null);
		try {
			// Discovery must find the box by uuid before MinionPairTask can pair with it, and
			// pairing is complete once shouldUseMinion turns true.
			GlobalApplication.metaDataManager.start();
			assertTrue(waitFor(() -> GlobalApplication.metaDataManager.getDiscoveredDevice(box.uuid) != null, 10000));
			new MinionPairTask(RuntimeEnvironment.getApplication(), settings()).pair(GlobalApplication.metaDataManager.getDiscoveredDevice(box.uuid));
			assertTrue(waitFor(MinionServer::shouldUseMinion, 10000));

			final List<String> replies = new CopyOnWriteArrayList<String>();
			ReceivedDataEvent.Handler listener = new ReceivedDataEvent.Handler() {
				public String getHost() { return "127.0.0.1"; }
				public Integer getPort() { return device.port(); }
				public UUID getUUID() { return null; }
				public void onReceiveData(byte[] data) { replies.add(new String(data)); }
			};
			BusProvider.get().register(listener, ReceivedDataEvent.TYPE);
			NetworkGateway gateway = new NetworkGateway("Amp", "127.0.0.1", device.port());
			gateway.connect();
			assertTrue(waitFor(() -> gateway.getConnectionStatus() == ConnectionStatus.CONNECTED, 5000));
			// The device receives exactly the sent bytes, its ACK reply comes back on the bus, and
			// the box logs a send tcp call for that host and port, which shows the data went
			// through the relay.
			gateway.sendData("PWR ON\r".getBytes(), null, null);
			assertEquals("[PWR ON\r]", device.received.await(1, 5000).toString());
			assertTrue(waitFor(() -> replies.contains("ACK PWR ON\r"), 5000));
			BusProvider.get().fire(new ReceivedDataEvent("127.0.0.10", device.port(), "OTHER".getBytes())); // another unit, same port
			AppHost.settle(300);
			assertFalse(replies.contains("OTHER"));
			assertTrue(box.calls.list().contains("send tcp 127.0.0.1:" + device.port()));
			// A POST from the HTTP gateway with an X-Token header and a SOAP body must arrive with
			// that header, a quoted SOAPAction built from the body's namespace and action
			// (urn:av#Play), and a text/xml content type.
			HTTPGateway hub = new HTTPGateway("Hub", "127.0.0.1", web.port());
			hub.setMethod("POST");
			hub.setHeaders("X-Token=abc");
			hub.connect();
			hub.sendData("/ctl?<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body><u:Play xmlns:u='urn:av'/>"
					+ "</s:Body></s:Envelope>", null, null);
			Map<String, List<String>> headers = web.requests.await(1, 5000).get(0).headers;
			assertEquals(asList("abc", "\"urn:av#Play\"", "text/xml"), asList(headers.get("X-Token").get(0), headers.get("SOAPAction").get(0),
					headers.get("Content-Type").get(0)));

			// Unpaired: the box drops the relayed connection, and the next one is direct.
			settings().setPairedBox(null);
			// Clearing the pairing drops the relayed link, so the gateway falls to NOT_CONNECTED;
			// the settle lets that finish before reconnecting.
			assertTrue(waitFor(() -> gateway.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED, 5000));
			assertFalse(MinionServer.shouldUseMinion());
			AppHost.settle(500);
			gateway.connect();
			assertTrue(waitFor(() -> gateway.getConnectionStatus() == ConnectionStatus.CONNECTED, 5000));
			gateway.sendData("PWR OFF\r".getBytes(), null, null);
			// The second message is the device's second received item, and the box still counts
			// one send tcp call, so it went direct.
			assertEquals("PWR OFF\r", device.received.await(2, 5000).get(1));
			assertEquals(1, box.calls.list().stream().filter(c -> c.startsWith("send tcp")).count());
			BusProvider.get().unregister(listener, ReceivedDataEvent.TYPE);
		} finally {
			MinionServer.get().stop();
			device.stop();
			web.stop();
			box.stop();
		}
	}

	@Test
	public void stoppedClientRefusesRelayCallsAndNextQueryStartsAFreshOne() throws Exception {
		// Once the shared client is stopped, shouldUseMinion is false, and connect, sendData and
		// disconnect on it each throw RemoteServerStoppedException.
		MinionServer stopped = MinionServer.get();
		stopped.stop();
		assertFalse(MinionServer.shouldUseMinion());
		HTTPConnection connection = new HTTPConnection("127.0.0.1", 80, null);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler();
		try {
			stopped.connect(connection, handler);
			fail();
		} catch (RemoteServerStoppedException expected) {
		}
		try {
			stopped.sendData(connection, "/on", handler);
			fail();
		} catch (RemoteServerStoppedException expected) {
		}
		try {
			stopped.disconnect(connection, handler);
			fail();
		} catch (RemoteServerStoppedException expected) {
		}
		// Without a usable box the connection goes direct.
		assertEquals(ConnectionStatus.CONNECTED, connection.connect());
		// A new query replaces the stopped client, so get() no longer returns the same instance.
		MinionServer.queryForMinion();
		assertNotSame(stopped, MinionServer.get());
	}

	/**
	 * Reads the Settings model stored as settings.xml, so each check sees what the app itself
	 * saved.
	 */
	private static Settings settings() {
		return (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or the latest one is dismissed, so a wait for a title only
		// matches a dialog still on screen.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(Shadows.shadowOf(dialog).getTitle());
	}

	/**
	 * Checks first and settles 100 ms between failed checks; a condition already true returns at
	 * once, and for a 5000 ms limit about fifty checks run before the answer is false.
	 */
	private static boolean waitFor(BooleanSupplier condition, long millis) {
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); AppHost.settle(100)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Depth-first, the first match wins; with a non-null text the view must also have that label,
	 * read as a Button's text.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
