package com.lanrozo.panels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.circontrol.CIRControl;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateways;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.AppHost;
import standin.GcDevice;
import standin.HttpDevice;
import standin.NetworkDevice;
import standin.Recorder;

// Base of the panel tests: the demo account of the stand-in sync server (stubs/data/demo) stored
// in the app as a sync leaves it, its gateways on HOST where the stand-in devices run, and a
// finger for the screen.
@RunWith(RobolectricTestRunner.class)
public abstract class Demo {
	static final String HOST = "127.0.0.4";
	static final String GC100_HOST = "127.0.0.6"; // a GC-100 has the iTach's fixed ports
	static final String GATEWAYS = "<Gateways>"
			+ "<GatewayType name='iTach IR' fixed='true'><Gateway name='iTach' ipAddress='" + HOST + "' ipPort='4998'/></GatewayType>"
			+ "<GatewayType name='GC-100-12' fixed='true'><Gateway name='GC-100' ipAddress='" + GC100_HOST + "'/></GatewayType>"
			+ "<GatewayType name='Network' fixed='true'><Gateway name='Receiver' ipAddress='" + HOST + "' ipPort='5010'"
			+ " networkProtocol='0' enableWOL='true' macAddress='00:11:22:33:44:55' connectionDelay='0'/>"
			+ "<Gateway name='Screen' ipAddress='" + HOST + "' ipPort='5011' networkProtocol='1' connectionDelay='0'/></GatewayType>"
			+ "<GatewayType name='HTTP' fixed='true'><Gateway name='Lights' ipAddress='" + HOST + "' ipPort='8081'"
			+ " method='0' connectionDelay='0'/>"
			+ "<Gateway name='Hub' ipAddress='" + HOST + "' ipPort='8082' method='1' headers='X-Api-Key=demo' connectionDelay='0'/>"
			+ "<Gateway name='Blinds' ipAddress='" + HOST + "' ipPort='8083' method='2' connectionDelay='0'/></GatewayType>"
			+ "<GatewayType name='Embedded IR' fixed='false'><Gateway name='Embedded IR'/></GatewayType></Gateways>";
	GcDevice itach;
	NetworkDevice receiver;
	HttpDevice lights;
	GcDevice gc100;
	NetworkDevice projectionScreen; // over UDP
	HttpDevice hub;
	HttpDevice blinds;
	NetworkDevice port9; // where Wake-on-LAN packets go

	@Before
	public void startDevicesAndSync() throws Exception {
		itach = GcDevice.start(HOST, 4998, null);
		// an AV receiver: answers power and volume commands with its state
		receiver = NetworkDevice.startTcp(HOST, 5010, cmd -> cmd.startsWith("PWR ") ? "PWR:" + cmd.substring(4).trim() + "\r"
				: cmd.startsWith("VOL") ? "VOL:45\r" : null);
		lights = HttpDevice.start(HOST, 8081, null);
		gc100 = GcDevice.start(GC100_HOST, 4998, null, 4999, 5000);
		projectionScreen = NetworkDevice.startUdp(HOST, 5011, null);
		hub = HttpDevice.start(HOST, 8082, null);
		blinds = HttpDevice.start(HOST, 8083, null);
		CIRControl.TRANSMITTED.clear();
		port9 = NetworkDevice.startUdp("127.0.0.1", 9, null);
		DataManager dm = GlobalApplication.dataManager;
		File account = new File("stubs/data/demo"), handset = new File(account, "handset1");
		byte[] panels = read(new File(handset, "panels.xml"));
		dm.writeDataObjectModelById(null, com.lanrozo.data.panels.Panels.class, "panels.xml", panels, true);
		for (Panel p : ((Panels) dm.getObjectModelFromStream(new String(panels, "UTF-8"), Panels.class)).getPanel()) {
			dm.overWriteDataObjectModelStream(p, "panel" + p.getId() + ".xml");
		}
		for (Class<?> c : List.of(Devices.class, Feedbacks.class, DeviceMetaDatas.class, Images.class)) {
			String name = c == DeviceMetaDatas.class ? "metadata.xml" : c.getSimpleName().toLowerCase() + ".xml";
			dm.writeDataObjectModelById(null, c, name, read(new File(handset, name)), true);
		}
		for (String name : account.list()) {
			if (name.matches("device\\d+\\.xml")) {
				dm.writeDataObjectModelById(name.replaceAll("\\D", ""), com.lanrozo.data.device.Device.class, name, read(new File(account, name)), true);
			}
		}
		GlobalApplication.gatewayManager.replaceGateways((Gateways) dm.getObjectModelFromStream(GATEWAYS, Gateways.class));
		GlobalApplication.panels.clear();
		GlobalApplication.loadPanels();
		SettingsPage.loadSettings();
	}

	@After
	public void stopAppAndDevices() {
		GlobalApplication.getApplication().shutdown();
		itach.stop();
		receiver.stop();
		lights.stop();
		gc100.stop();
		projectionScreen.stop();
		hub.stop();
		blinds.stop();
		port9.stop();
	}

	/** Starts the app from its launcher (with the link uri, if any) and follows it to its screen. */
	static Activity launch(String uri) throws Exception {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), InitApplication.class);
		return AppHost.follow(AppHost.start(uri == null ? launch : launch.setData(Uri.parse(uri))), 1000);
	}

	static void tap(Activity screen, Object what) throws InterruptedException {
		press(screen, what, 50);
	}

	/** Holds a finger on the view showing the text (or of the class) what for ms. */
	static void press(Activity screen, Object what, long ms) throws InterruptedException {
		AppHost.settle(100); // lets the screen lay out what it just built
		View v = find(screen.getWindow().getDecorView(), what);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		AppHost.settle(ms);
		screen.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.settle(500); // past the double-tap timeout, so the next tap is one of its own
	}

	/** Flings a finger from x, y by dx, dy. */
	static void swipe(Activity screen, float x, float y, float dx, float dy) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppHost.settle(500);
	}

	/** Runs the app until the stand-in device recorded count items (or 10 s passed); what it recorded. */
	static <T> List<T> await(Recorder<T> device, int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; device.list().size() < count && System.currentTimeMillis() < end;) {
			AppHost.settle(50);
		}
		return device.list();
	}

	static List<String> texts(Activity screen) {
		return AppHost.texts(screen.getWindow().getDecorView());
	}

	/** The first view showing the text what, or of the class what. */
	static View find(View v, Object what) {
		if (what instanceof Class && ((Class<?>) what).isInstance(v) || v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), what);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}
}
