/*
 * Tests the rules that login and sync rely on: AuthenticationAsynchTask's private checkLicense run
 * on a handsets.xml whose license is Not Licensed, and the dialog messages shown when the server
 * answers with an error code or cannot be reached. It reuses SyncJobsTest's server start, app
 * start, licence bypass, dialog wait and cache path. Like that class, it starts SyncServer before
 * each test, then shuts the app down and stops the server after.
 */
package com.lanrozo.sync;

import static com.lanrozo.sync.SyncJobsTest.file;
import static com.lanrozo.sync.SyncJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.AuthenticationAsynchTask;
import com.lanrozo.activity.BackupRestoreAsyncTask;
import com.lanrozo.activity.RestAsyncTask;
import com.lanrozo.activity.Synchronize;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.utils.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import standin.SyncServer;

/** The rules the login and sync jobs rest on: the licence check and the server's error answers. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
	private SyncServer server;

	@Before
	public void setUp() throws Exception {
		server = SyncJobsTest.serve();
	}

	@After
	public void tearDown() {
		GlobalApplication.getApplication().shutdown();
		server.stop();
	}

	@Test
	public void theLicenceCheckRefusesANotLicensedAnswer() throws Exception {
		Activity settings = SyncJobsTest.startApp();
		// handsetSuccess starts out true, so the false read back comes from checkLicense, which
		// also stores the expiry message, and panels.xml is not left in the cache.
		AuthenticationAsynchTask refused = checkLicense(settings, "Not Licensed");
		assertEquals(false, field(refused, "handsetSuccess"));
		assertEquals(ResourceStrings.getLicenseExpiredError(), field(refused, "errorMessage"));
		assertFalse(file("panels.xml").exists());
	}

	@Test
	public void theServersErrorAnswersAreShownAsTheirMessages() throws Exception {
		Activity settings = SyncJobsTest.startApp();
		// no session: ERROR:[601]
		new BackupRestoreAsyncTask(settings, "phone", null, null, "1", Synchronize.class.getName(), false).execute();
		shows("User is not logged in.");

		// a session, and a handset the account does not have: ERROR:[603]
		Activity sync = SyncJobsTest.behindTheLicenceCheck(null);
		// Handset 9 is not on the account, so the server answers 603 and the generic communication
		// message is shown.
		Synchronize.currentHandsetId = "9";
		new RestAsyncTask(sync, "demo", Synchronize.sessionToken, Synchronize.auth, "9", Synchronize.class.getName()).execute();
		shows("Unable to Communicate to Server");

		// no server at all: URLConnector's "Exception : " answer is a failure, not a backup to restore
		server.stop();
		// The same backup task, with the server now stopped, must show the server problem message
		// instead of restoring anything.
		new BackupRestoreAsyncTask(sync, "phone", Synchronize.sessionToken, Synchronize.auth, "1", Synchronize.class.getName(), false).execute();
		shows("There is a problem with server.");
	}

	/** Runs the check, as the login does once handsets.xml came, on an answer carrying the licence. */
	private static AuthenticationAsynchTask checkLicense(Activity activity, String license) throws Exception {
		// Both files are written as a login would leave them, and the handsets.xml text carries
		// the license attribute under test.
		GlobalApplication.dataManager.writeDataObjectModelById(null, Panels.class, "panels.xml",
				Files.readAllBytes(new File("stubs/data/demo/handset1/panels.xml").toPath()), true);
		GlobalApplication.dataManager.writeDataObjectModelById(null, Handsets.class, "handsets.xml",
				("<Handsets license='" + license + "'><Handset id='1' name='Phone' handsetType='Android Phone'"
						+ " screenWidth='1' screenHeight='1'/></Handsets>").getBytes(), true);
		AuthenticationAsynchTask task = new AuthenticationAsynchTask(activity, activity, "demo", null, "Settings");
		Field handsetSuccess = AuthenticationAsynchTask.class.getDeclaredField("handsetSuccess");
		handsetSuccess.setAccessible(true);
		// handsetSuccess is set true first, so a false read afterwards can only come from the
		// check.
		handsetSuccess.set(task, true);
		// checkLicense is private and takes no arguments, so it is invoked through reflection
		// instead of running the whole task.
		Method check = AuthenticationAsynchTask.class.getDeclaredMethod("checkLicense");
		check.setAccessible(true);
		check.invoke(task);
		return task;
	}

	private static Object field(Object o, String name) throws Exception {
		// The field is looked up on AuthenticationAsynchTask itself, so o must be an instance of
		// that class.
		Field f = AuthenticationAsynchTask.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
