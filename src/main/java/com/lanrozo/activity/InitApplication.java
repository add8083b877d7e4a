/*
 * Splash screen that starts the app. It forces a fixed locale, reads an optional deep link, loads
 * the configuration XML files on a background executor, then routes to the next screen. When
 * appRunStatus is false, loadDataTask loads panels.xml; if that succeeds it also loads images,
 * devices, settings and feedbacks and finds the home panel, then posts a message to routeHandler.
 * The handler opens StartApplicationLaunch, PanelListView or SettingsPage on the thread that
 * created it. When appRunStatus is true, the activity goes straight to PanelListView with the
 * link's panel and page names. Static fields hold state that other screens read, such as the sound
 * pool, audio manager and navigation history.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.datamanager.FileManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.operations.ButtonThreadOperations;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.ResourceStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//Class that loads the configuration file and makes the list of panels
public class InitApplication extends IruleActivity {



	public static FileManager fileMgr = null;
	public static boolean appRunStatus = false;

	//Global variables
	public static ButtonThreadOperations buttonThreadOperations = new ButtonThreadOperations();
	public static HashMap<String, Integer> pageNavigationHistory = new HashMap<String, Integer>();
	public static Locale locale = Locale.US;
	public static int titileBarHeight;
	public static int statusBarHeight;
	public static AudioManager audioManager;
	public static double size;
	public static int soundID;
	public static SoundPool soundPool;
	public static String sourceApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These start empty; a link may replace them, and with null when a query parameter is
		// absent.
		String panelName = "";
		String pageName = "";
		// Cleared on every create, so it reflects only the current intent's link.
		sourceApp = null;
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.splashscreen);

		Intent senderIntent = getIntent();
		Uri uri = senderIntent.getData();

		if(uri != null) {
			panelName = uri.getQueryParameter("panelName");
			pageName = uri.getQueryParameter("pageName");
			sourceApp = uri.getQueryParameter("sourceApp");
			if(sourceApp != null && sourceApp.length() >  0) {
				if(sourceApp.toString().indexOf("://") == -1) {
					sourceApp += "://";
				}
				StartApplicationLaunch.linkedPanels = new ArrayList<>();
			}
		}

		// Forces the default locale and the resource configuration to locale, whatever the device
		// setting is.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		if(!appRunStatus) {
			fileMgr = GlobalApplication.fileManager;
			{
				// Loading runs on the executor, and routing happens later through routeHandler.
				GlobalApplication.executorService.execute(loadDataTask);
			}	
		} else {
			Intent intent = new Intent(this, PanelListView.class);
			intent.putExtra("panelName", panelName);
			intent.putExtra("pageName", pageName);
			startActivity(intent);
			finish();
		}
		// This runs on both paths, right after the load task is queued, so it can overlap with the
		// background loading.
		GlobalApplication.loadPanels();

			// The static pool outlives this activity, so any earlier pool is released before a new
			// one is made. The new pool allows up to 10 streams on the music stream, and soundID
			// keeps the handle of the button sound.
			if (soundPool != null)
				soundPool.release();
			soundPool =
					new SoundPool(10,
							AudioManager.STREAM_MUSIC, 0);
			soundID = soundPool
					.load(this, R.raw.button, 1);

		if (SettingsPage.PREVENT_LOCK)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		if(pageNavigationHistory == null)
		{
			pageNavigationHistory = new HashMap<String, Integer>();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the splash layout after a configuration change that the activity handles
		// itself.
		setContentView(R.layout.splashscreen);
	}

	public static void methodCalls()
	{
		findHomePanelId();
	}

	//Method to load the configuration file
	private void loadSettings() {
		Settings settings;
		// When settings.xml loads as Settings, its sound and idle-timer flags are copied into
		// SettingsPage. Otherwise a default Settings carrying the current version is registered
		// and written to settings.xml.
		Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		if(object != null && object instanceof Settings) {
			settings = (Settings) object;
			SettingsPage.SOUND = settings.isMakeSound();
			SettingsPage.PREVENT_LOCK = settings.isIdleTimerDisable();
		} else {
			settings = new Settings();
			settings.setVersion(ResourceStrings.getVersion());
			GlobalApplication.dataManager.setCategoryObjectList(Settings.class, settings);
			GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class, "settings.xml", null, false);
		}
	}

	private final Runnable loadDataTask = new Runnable() {
		// The handler is built when the activity object is constructed, so its messages are
		// handled on that construction thread rather than on the executor.
		Handler routeHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 1 means panels.xml loaded: go to StartApplicationLaunch when a home panel was
				// found and no link names a known panel, else PanelListView, which opens the
				// linked panel and page. 0 means no panels, so open SettingsPage.
				if(msg.what == 1) {
					Uri link = getIntent().getData();
					// A panel name that matches no panel is set to null, so a link with an unknown
					// panel takes the home-panel route when one exists.
					String panelName = link == null ? null : link.getQueryParameter("panelName");
					if(getPanelId(panelName) == null)
						panelName = null;
					if(StartApplicationLaunch.panelId != null && panelName == null) {
						Intent intent = new Intent(InitApplication.this,StartApplicationLaunch.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(InitApplication.this, PanelListView.class);
						intent.putExtra("panelName", panelName);
						// A page name is passed only together with a valid panel name.
						intent.putExtra("pageName", panelName == null ? null : link.getQueryParameter("pageName"));
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(InitApplication.this,SettingsPage.class);
					startActivity(intent);
					finish();
				}
				return true;
			}
		});
		public void run() {
			// Whether panels.xml loads decides the message: null keeps messageId 0, which routes
			// to SettingsPage.
			Object object = loadPanels();
			int messageId = 0;
			if(object != null) {//Load the configuration file
				messageId = 1;
				loadImages();
				loadDevices();
				loadSettings();
				loadFeedbacks();
				methodCalls();
			}
			routeHandler.sendMessage(routeHandler.obtainMessage(messageId));
		}
	};

	/**
	 * The first panel marked home becomes the start panel. With no home panel, or no panels.xml,
	 * panelId is set to null, which makes routeHandler choose PanelListView.
	 */
	public static void findHomePanelId() {
		com.lanrozo.data.panels.Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
		if (panels != null) {
			for(Panel panel: panels.getPanel()){
				if(panel.isHome()) {
					StartApplicationLaunch.setPanel(panel);	
					return;					
				}	
			}
		}  
		StartApplicationLaunch.panelId = null;
	}

	/**
	 * Names match case-insensitively, and when several panels match, the last one wins. A null
	 * name never matches, so the result is null.
	 */
	public static String getPanelId(String name) {
		String PanelId = null;
		com.lanrozo.data.panels.Panels panels = (Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
		for(int i = 0; i < panels.getPanel().size(); i++)
		{
			if(panels.getPanel().get(i).getName().equalsIgnoreCase(name))
			{
				PanelId = panels.getPanel().get(i).getId().toString();
			}
		}
		return PanelId;
	}

	/**
	 * For each entry in devices.xml this loads the file device<id>.xml under the id as a string
	 * key; id 12 gives "device12.xml" with key "12". The loaded objects are not kept here.
	 */
	private static void loadDevices() {
		com.lanrozo.data.devices.Devices devices;
		Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		if(object != null) {
			devices = (Devices) object;
			List<Device> deviceLst = devices.getDevice();
			if(deviceLst != null) {
				DESCrypter decrypter = new DESCrypter();
				decrypter.setPublicKey("YOUR_KEY");
				for(int i = 0; i < deviceLst.size(); i++) {
					Device deviceMeta = deviceLst.get(i);
					long deviceId = deviceMeta.getId();
					String deviceFile = "device" + deviceId + ".xml";
					GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(deviceId), com.lanrozo.data.device.Device.class, deviceFile);
				}
			}
		}
	}


	private void loadFeedbacks() {
		GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
	}


	private void loadImages() {
		GlobalApplication.dataManager.getDataObjectModelById(null, Images.class, "images.xml");
	}


	/**
	 * Its result decides whether the rest of the configuration is loaded.
	 */
	private Object loadPanels() {
		return GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
	}

}
