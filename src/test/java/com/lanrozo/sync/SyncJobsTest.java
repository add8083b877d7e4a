/*
 * Runs the login, sync, settings and gateway backup flows from the app's start against a
 * SyncServer on port 8089, serving the files under stubs/data, started fresh for each test and
 * stopped after the app shuts down. Static helpers drive the screens: startApp reaches the screen
 * the splash routes to, next starts whichever activity the app requests, login fills the account
 * fields and presses Sync, and behindTheLicenceCheck opens Synchronize past the licence check.
 * click and shows answer and wait on dialogs, while file and read reach the app's cache folder on
 * external storage, where synced files land. SyncRulesTest reuses these helpers.
 */
package com.lanrozo.sync;

import static org.junit.Assert.assertEquals;
import static standin.AppHost.until;
import static standin.AppHost.views;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.DevicesPage;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.activity.Synchronize;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.AppHost;
import standin.SyncServer;

/** Login, sync, settings and gateway backups from the app's start against the stand-in sync server (account demo / demo123). */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	private SyncServer server;

	@Before
	public void setUp() throws Exception {
		server = serve();
	}

	/** The stand-in sync server on 8089, where R.string.server_name points. */
	static SyncServer serve() throws Exception {
		return SyncServer.start(8089, new File("stubs/data"));
	}

	@After
	public void tearDown() {
		GlobalApplication.getApplication().shutdown();
		// Stopping the server frees port 8089 for the next test's serve().
		server.stop();
	}

	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void settingsAreSavedAndReadBackOnTheNextStart() throws Exception {
		Activity settings = startApp();
		for (String label : new String[] { "Make sound on tap", "Vibrate on tap", "Prevent system lock", "Dim Screen",
				"Lock Settings", "Action Bar on long tap", "Disable auto-discovery" }) {
			// A switch's label is the first child of its parent, so each label toggles only its
			// own switch; settle(0) then runs what the click posted.
			for (Switch s : views(settings, Switch.class))
				if (((TextView) ((ViewGroup) s.getParent()).getChildAt(0)).getText().toString().equals(label))
					s.performClick();
			AppHost.settle(0);
		}
		// The third EditText is the PIN field; the first two are the username and password that
		// login fills.
		views(settings, EditText.class).get(2).setText("1234");
		// Leaving with back writes settings.xml, checked here through the makeSound element.
		settings.onBackPressed();
		assertTrue(read("settings.xml").contains("<makeSound>true</makeSound>"));

		// the next start: nothing in memory, the flags at their defaults
		GlobalApplication.dataManager.getCategoryObjectList().clear();
		// These static fields are SettingsPage's in-memory copy; set to false, only the saved file
		// can turn the switches back on.
		SettingsPage.SOUND = SettingsPage.VIBRATE = SettingsPage.PREVENT_LOCK = SettingsPage.DIM_SCREEN = false;
		SettingsPage.PARENTAL_LOCK = SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP = SettingsPage.DISABLE_AUTO_DISCOVERY = false;
		SettingsPage.PIN = null;
		settings = startApp();
		// All seven switches come back checked and the PIN reads 1234, all from disk.
		assertEquals(7, views(settings, Switch.class).size());
		for (Switch s : views(settings, Switch.class))
			assertTrue(s.isChecked());
		assertEquals("1234", views(settings, EditText.class).get(2).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndTheRightOneEndsAtTheLicence() throws Exception {
		// Both logins stay on SettingsPage: the wrong password shows the login error, while the
		// right one passes login but meets the expired-licence answer, so no panels.xml is
		// written.
		assertEquals(SettingsPage.class, login("wrong").getClass());
		shows("Incorrect username and/or password");

		assertEquals(SettingsPage.class, login("demo123").getClass());
		shows(ResourceStrings.getLicenseExpiredError());
		assertFalse(file("panels.xml").exists());
	}

	@Test
	public void aSyncedHandsetsFilesLandAndDevicesOrTheHomePanelOpen() throws Exception {
		// With a Trial licence type stored, the handset list shows Demo Phone as its second text.
		Activity sync = behindTheLicenceCheck("Trial");
		assertEquals("Demo Phone", AppHost.texts(sync.getWindow().getDecorView()).get(1));
		// Row 1 is the handset; answering yes to the unassigned-device question syncs it and opens
		// DevicesPage.
		click(sync, 1, ResourceStrings.getUnassignedDeviceDialogMsg(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(DevicesPage.class, next(sync).getClass());
		// Every synced file, an image under iruleimages included, must be there and non-empty.
		for (String name : new String[] { "panels.xml", "panel101.xml", "devices.xml", "device201.xml", "device204.xml",
				"feedbacks.xml", "metadata.xml", "images.xml", "iruleimages/501.png" })
			assertTrue(name, file(name).length() > 0);
		// device201.xml does not hold this code as plain text, yet the model reloaded from it
		// returns it for Database Codes / Power; clearing the category list forces that reload.
		String code = "0000 006D 0002 0000 0155 00AA 0015 0F6F";
		assertFalse(read("device201.xml").contains(code));
		GlobalApplication.dataManager.getCategoryObjectList().clear();
		assertEquals(code, ((com.lanrozo.data.device.Device) GlobalApplication.dataManager.getDataObjectModelById("201",
				com.lanrozo.data.device.Device.class, "device201.xml")).getCode("Database Codes", "Power").getContent());

		// Answering no to the same question opens the home panel screen, which shows exactly one
		// AdView for the trial licence.
		click(sync, 1, ResourceStrings.getUnassignedDeviceDialogMsg(), DialogInterface.BUTTON_NEGATIVE);
		Activity home = next(sync);
		assertEquals(StartApplicationLaunch.class, home.getClass());
		assertEquals(1, views(home, AdView.class).size()); // the trial banner
	}

	@Test
	public void gatewaysAreBackedUpAndRestoredAndAMissingBackupIsReported() throws Exception {
		Activity sync = behindTheLicenceCheck(null);
		// Row 4 is restore; before any backup exists, the server reports that there is nothing to
		// restore.
		click(sync, 4, ResourceStrings.getRestoreGatewaysDialogMsg(), DialogInterface.BUTTON_POSITIVE);
		shows("No gateway backups are available for restore.");

		click(sync, 1, ResourceStrings.getUnassignedDeviceDialogMsg(), DialogInterface.BUTTON_POSITIVE);
		GatewayUIDataManager gateways = GatewayUIDataManager.getGatewayUIDataManager();
		// Device 0 creates the Den iTach gateway, then device 201 is assigned to it with the same
		// settings.
		for (long device : new long[] { 0, 201 }) // a new gateway, then the TV on its first IR port
			gateways.assignDevicetoGateway(device, "iTach IR", "Den iTach", "Den iTach", "127.0.0.1", null, null, null, "IR",
					4998, 1, false, 0, null, null, null, null);
		// Device 202 gets an HAI path on output channel 2, so the test can check that the backup
		// keeps that channel.
		Path omni = ((Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml")).getDevice(202L).getPath();
		omni.setGatewayType("HAI");
		omni.setOutputChannel(2);
		click(sync, 3, ResourceStrings.getBackupGatewaysDialogMsg(), DialogInterface.BUTTON_POSITIVE);
		shows("Gateway backup succeeded.");
		assertEquals(Integer.valueOf(2), omni.getOutputChannel()); // an HAI device keeps its channel

		// After deleting the gateway and restoring, gateways.xml names Den iTach again, and device
		// 201's path points back to it once devices.xml is reloaded.
		gateways.deleteGateway("iTach IR", "Den iTach");
		click(sync, 4, ResourceStrings.getRestoreGatewaysDialogMsg(), DialogInterface.BUTTON_POSITIVE);
		shows("Gateway restored successfully.");
		assertTrue(read("gateways.xml").contains("Den iTach"));
		GlobalApplication.dataManager.getCategoryObjectList().clear();
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		assertEquals("Den iTach", devices.getDevice(201L).getPath().getGatewayName());
	}

	/** Logs in from Settings' Sync button and returns the screen the login ends on. */
	static Activity login(String password) throws Exception {
		Activity settings = startApp();
		views(settings, EditText.class).get(0).setText("demo");
		views(settings, EditText.class).get(1).setText(password);
		for (Button b : views(settings, Button.class))
			if (b.getText().toString().equals("Sync"))
				b.performClick();
		// Sync starts one screen, and that one starts the screen where the login ends, hence the
		// two hops.
		return next(next(settings));
	}

	/**
	 * The login up to the licence check, which the stand-in always refuses, then Synchronize as a
	 * passed check leaves it: the login's session and handset list, the licence type stored and
	 * the handset list shown.
	 */
	static Activity behindTheLicenceCheck(String licenseType) throws Exception {
		login("demo123");
		((Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml"))
				.setLicenseType(licenseType);
		// authenticationAttempted is a private static field, so it is set through reflection with
		// a null target.
		Field attempted = Synchronize.class.getDeclaredField("authenticationAttempted");
		attempted.setAccessible(true);
		attempted.setBoolean(null, true);
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Synchronize.class));
	}

	/** Starts the app as the launcher does and returns the screen the splash routes to. */
	static Activity startApp() throws Exception {
		return next(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), InitApplication.class)));
	}

	/** Starts the next activity the app asks for, waiting for it. */
	static Activity next(Activity from) throws Exception {
		// A one-slot array lets the lambda keep the intent it polled; until() retries until the
		// app has started one.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return AppHost.start(next[0]);
	}

	/** Taps a row of the list (flat position, group headers count) and answers the question it brings. */
	static void click(Activity a, int position, String question, int button) {
		views(a, ExpandableListView.class).get(0).performItemClick(null, position, 0);
		shows(question);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// settle(0) runs what the answer posted, before the caller's next check.
		AppHost.settle(0);
	}

	/** Waits until the dialog on top shows the text. */
	static void shows(String text) {
		// Only a showing dialog counts, so text left on a dismissed one cannot end the wait.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
	}

	static File file(String name) {
		// Path of the app's cache folder on external storage, where synced and restored files are
		// written.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.lanrozo.activity/cache/" + name);
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()));
	}
}
