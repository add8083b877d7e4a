/*
 * Stand-in for the phone the app runs on (the Robolectric host, with AppHost): every start is a
 * fresh process on a phone with its storage mounted and its Wi-Fi (router, Bonjour) on this
 * machine's loopback. Robolectric keeps statics from one start to the next and starts with
 * external storage "removed"; this puts both as a new process on a phone finds them.
 * robolectric.properties makes it the application of every run.
 */
package standin;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.event.BusProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

public class Phone extends GlobalApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // the router: 127.0.0.1
		Shadows.shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setDhcpInfo(dhcp);
		executorService.shutdownNow();
		executorService = Executors.newScheduledThreadPool(20);
		clear(BusProvider.class, "SINGLETON");
		clear(GatewayUIDataManager.class, "uiDataManagerInst");
		panels.clear();
		InitApplication.appRunStatus = false;
		InitApplication.pageNavigationHistory.clear();
		StartApplicationLaunch.panelId = null;
		StartApplicationLaunch.linkedPanels = null;
		StartApplicationLaunch.linkedPages = null;
		StartApplicationLaunch.isHideActionBarWithDelay = true;
		SettingsPage.authenticationFailed = false;
		SettingsPage.USERNAME = null;
		SettingsPage.PASSWORD = null;
		SettingsPage.PIN = null;
		SettingsPage.VIBRATE = SettingsPage.SOUND = SettingsPage.PREVENT_LOCK = SettingsPage.DIM_SCREEN = false;
		SettingsPage.PARENTAL_LOCK = SettingsPage.PIN_NAVIGATOR = SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP = false;
		SettingsPage.DISABLE_AUTO_DISCOVERY = false;
		super.onCreate();
	}

	private static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
