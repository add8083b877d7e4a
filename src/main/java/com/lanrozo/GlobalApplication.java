/*
 * Sets up process-wide state when the Android application starts and exposes it through static
 * fields. onCreate builds the file, data and image managers, loads the gateway list (seeding
 * gateways.xml from a bundled raw resource when it cannot be read), loads settings, starts
 * discovery unless it is disabled, and submits the command executor to the shared thread pool. Two
 * receivers tie the connections to screen state: screen-off tears them down and screen-on restarts
 * discovery. Panels are read last, from a panels.xml index plus one file per panel, into a static
 * map that other code reads.
 */
package com.lanrozo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.lanrozo.activity.R;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.StopConnecting;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.metadata.DeviceMetaDataManager;
import com.lanrozo.operations.CommandExecutor;
import com.lanrozo.remote.MinionServer;
import com.lanrozo.utils.Utility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GlobalApplication extends Application {
	private final static String LOG_TAG = GlobalApplication.class
			.getSimpleName();
	/**
	 * Assigned at the start of onCreate; until then getApplication and getAppResources see null.
	 */
	private static GlobalApplication instance;

	public static DeviceMetaDataManager metaDataManager;
	public static Gateways gatewayManager;
	public static FileManager fileManager;
	public static DataManager dataManager;
	public static ImageManager imageManager;
	/**
	 * Shared pool of 20 threads; the command executor submitted in onCreate occupies one of them
	 * for as long as it runs.
	 */
	public static ScheduledExecutorService executorService = Executors
			.newScheduledThreadPool(20);

	/**
	 * Keyed by the id from the panels index; getPanels hands out this same map rather than a copy.
	 */
	public static Map<Long, Panel> panels = new HashMap<Long, Panel>();

	private final CommandExecutor commandExecutor = new CommandExecutor();

	private BroadcastReceiver screenOffReceiver;

	private BroadcastReceiver screenOnReceiver;

	private WifiManager.MulticastLock multiCastLock;

	@Override
	public void onCreate() {
		instance = this;
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// The lock is only created here, not acquired; callers get it through getMultiCastLock.
		multiCastLock = wifiManager
				.createMulticastLock("IRULE_MULTICAST_LOCK");

		// FileManager must exist first because the data and image managers are built on it.
		fileManager = new FileManager();
		dataManager = new DataManager(fileManager);
		imageManager = new ImageManager(fileManager);

		InputStream is;
		try {
			// A null result means gateways.xml could not be read, so the bundled copy is written
			// and then read back below; on a first launch the second read returns the seeded data.
			if (null == dataManager.getDataObjectModelById(null,
					Gateways.class, "gateways.xml")) {
				is = getResources().openRawResource(R.raw.gateways);
				dataManager.writeDataObjectModelById(null, Gateways.class,
						"gateways.xml", Utility.getBytes(is), false);
			}
			gatewayManager = (Gateways) dataManager.getDataObjectModelById(null,
					Gateways.class, "gateways.xml");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to deserialize Gateways", e);
			// onCreate continues after this, so gatewayManager may stay null, which the screen-off
			// receiver checks for.
			shutdown();
		}

		// Settings must be loaded before DISABLE_AUTO_DISCOVERY is read just below.
		SettingsPage.loadSettings();

		metaDataManager = new DeviceMetaDataManager();
		if (false == SettingsPage.DISABLE_AUTO_DISCOVERY) {
			metaDataManager.start();
		}
		MinionServer.queryForMinion();

		executorService.submit(commandExecutor);

		// On screen-off it disconnects gateways, fires StopConnecting on the bus, then stops the
		// minion server and discovery.
		screenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != gatewayManager) {
					gatewayManager.disconnectGateways();
				}
				BusProvider.get().fire(new StopConnecting());
				MinionServer.get().stop();
				metaDataManager.stop();

			}
		};

		// On screen-on it only re-queries the minion and restarts discovery; gateways are not
		// reconnected here.
		screenOnReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MinionServer.queryForMinion();
				if (false == SettingsPage.DISABLE_AUTO_DISCOVERY) {
					metaDataManager.start();
				}
			}
		};
		registerReceiver(screenOffReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		registerReceiver(screenOnReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));

		GlobalApplication.loadPanels();
	}

	public static GlobalApplication getApplication() {
		return instance;
	}

	public static Resources getAppResources() {
		return GlobalApplication.getApplication().getResources();
	}

	public Handler getCommandHandler() {
		return commandExecutor.getHandler();
	}

	/**
	 * Any exception is caught and printed, so a failure at one step skips every step after it.
	 */
	public void shutdown() {
		try {
			unregisterReceiver(screenOffReceiver);
			unregisterReceiver(screenOnReceiver);
			gatewayManager.disconnectGateways();
			metaDataManager.stop();
			commandExecutor.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public WifiManager.MulticastLock getMultiCastLock() {
		return multiCastLock;
	}
	
	/**
	 * Each non-null index entry loads "panel" + id + ".xml"; for id 7 that is panel7.xml, stored
	 * under key 7. Panels that return null are skipped, and a repeat call overwrites keys without
	 * removing old ones.
	 */
	public static void loadPanels(){
		Panels ps = (Panels) dataManager.getDataObjectModelById(null,
				Panels.class, "panels.xml");
		if(null!=ps){
			for (com.lanrozo.data.panels.Panel p : ps.getPanel()) {
				if(null!=p){
					String panelFile = "panel" + p.getId() +".xml"; 
					Panel panel = (Panel) dataManager.getDataObjectModelById(String.valueOf(p.getId()),
							Panel.class, panelFile);
					if(null!=panel){
						panels.put(p.getId(), panel);
					}
				}
			}	
		}
	}
	
	public static Map<Long,Panel> getPanels(){
		return panels;
	}
	
	/**
	 * Returns null for an id that loadPanels did not store.
	 */
	public static Panel getPanel(Long panelId){
		return panels.get(panelId);
	}
}
