/*
 * Starts the app's entry activity on an empty data folder and expects the screens it leads to to
 * end on the settings page, which offers a sync.
 */
package com.lanrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.SettingsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWithNothingSyncedShowsSettings() throws Exception {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), InitApplication.class);
		Activity screen = AppHost.follow(AppHost.start(launch), 1000);
		assertEquals(SettingsPage.class, screen.getClass());
		// List.contains needs one collected text exactly equal to Sync.
		assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("Sync"));
	}
}
