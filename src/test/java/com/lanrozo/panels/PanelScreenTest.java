/*
 * Exercises the app's panel screen, StartApplicationLaunch, from a fresh launch. The tests cover
 * which elements and page indicators the home panel builds, what the camera web view and the
 * gateway status icon show, and how the panel list takes over when no panel is home. They also
 * cover how a PIN, a deep link, swipes, taps, the back key and a URL element's refresh period move
 * or change the screen. Each test launches its own screen and checks the activity's static state
 * (panelId, pageNumber, panelElementViewContainer) next to its views. AppHost.settle lets queued
 * work run between steps; the camera test contrasts it with Thread.sleep.
 */
package com.lanrozo.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.ActionMenuItemView;
import com.android.internal.view.menu.MenuView;
import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.PanelListView;
import com.lanrozo.activity.R;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.data.panel.UrlElement;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.ElementFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import standin.AppHost;

// The panel screen from the app's start, and the ways off it.
public class PanelScreenTest extends Demo {

	@Test
	public void startOpensTheHomePanelWithEveryElementAndConnectsItsGateways() throws Exception {
		// Launching with no link opens the home panel, and the second of settling gives the
		// gateways and the camera view time to come up before the checks.
		StartApplicationLaunch screen = (StartApplicationLaunch) launch(null);
		AppHost.settle(1000);
		assertTrue(texts(screen).toString(), texts(screen).containsAll(List.of("Living Room", "TV Power", "Lights", "Panels", "Mail")));
		// Two children in the pageNumber holder, one per page of the home panel; page 2 holds the
		// Cable Box named below.
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.pageNumber)).getChildCount());
		// The only WebView expected in the window is the URL element's, and it has loaded its
		// configured camera address.
		WebView camera = (WebView) find(screen.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1:8081/camera", shadowOf(camera).getLastLoadedUrl());
		// The first action-menu item view is the gateway status action; it is read through
		// MenuView.ItemView to reach its MenuItem and icon.
		MenuItem status = ((MenuView.ItemView) find(screen.getWindow().getDecorView(), ActionMenuItemView.class)).getItemData();
		assertEquals(R.id.action_gateway_status, status.getItemId());
		// yellow: the Cable Box on page 2 has no gateway, the others are connected
		assertEquals(R.drawable.status_gateway_yellow, shadowOf(status.getIcon()).getCreatedFromResId());
	}

	@Test
	public void withoutAHomePanelTheListOpensThePickedPanel() throws Exception {
		((Panels) GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml")).getPanel().get(0).setHome(false);
		Activity list = launch(null);
		assertEquals(PanelListView.class, list.getClass());
		// Clicking row 1 picks the second panel; following the screen that click starts within 500
		// ms shows the Projector element.
		shadowOf((ListView) find(list.getWindow().getDecorView(), ListView.class)).performItemClick(1);
		assertTrue(texts(AppHost.follow(list, 500)).contains("Projector"));
	}

	@Test
	public void theSectionMenuIsGuardedByThePin() throws Exception {
		Activity screen = launch(null);
		// The lock and PIN are saved after launch but before the menu opens, so the Panels entry
		// asks for the PIN.
		SettingsPage.PARENTAL_LOCK = true;
		SettingsPage.PIN = "1234";
		SettingsPage.saveSettings();
		// The MENU key opens the app's own options popup, whose holder's first row starts with the
		// Panels entry.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ViewGroup items = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.options_menu_holder);
		((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick(); // Panels
		AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
		EditText code = (EditText) find(pin.getWindow().getDecorView(), EditText.class);
		code.setText("9999");
		// A wrong code keeps the dialog showing and starts nothing; only the matching code 1234
		// starts PanelListView.
		pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(pin.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		code.setText("1234");
		pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PanelListView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLinkOpensTheNamedPanelAndPage() throws Exception {
		// A link on the app's URL scheme names the panel and page by name rather than by id.
		StartApplicationLaunch screen = (StartApplicationLaunch) launch(ResourceStrings.URL_SCHEME_APP_PATH + "/open?panelName=home&pageName=Lights");
		assertEquals("Lights", screen.getActionBar().getTitle()); // the app was not running
		// A second link to the running screen switches panel as well: Cinema resolves to id 102,
		// and its Remote page sets the title.
		screen = (StartApplicationLaunch) launch(ResourceStrings.URL_SCHEME_APP_PATH + "/open?panelName=Cinema&pageName=Remote");
		assertEquals("102", StartApplicationLaunch.panelId);
		assertEquals("Remote", screen.getActionBar().getTitle());
	}

	@Test
	public void swipeLinksNavigationBackAndLaunchElements() throws Exception {
		StartApplicationLaunch screen = (StartApplicationLaunch) launch(null);
		// A 150 px leftward drag from x=200 turns to the next page, Lights; a rightward drag from
		// x=100 goes back to page 0.
		swipe(screen, 200, 250, -150, 0);
		assertEquals("Lights", screen.getActionBar().getTitle());
		swipe(screen, 100, 250, 150, 0);
		assertEquals(0, StartApplicationLaunch.pageNumber);
		// Tapping the Lights element on page 0 is a link to that page, so the title changes just
		// as the swipe did.
		tap(screen, "Lights");
		assertEquals("Lights", screen.getActionBar().getTitle());
		swipe(screen, 100, 250, 150, 0);
		// From page 0 again, the Cinema element opens the Cinema panel, and its Back element
		// returns to panel 101.
		tap(screen, "Cinema");
		assertEquals("Cinema", screen.getActionBar().getTitle());
		tap(screen, "Back");
		assertEquals("101", StartApplicationLaunch.panelId);
		tap(screen, "Cinema");
		// The back key from Cinema leaves the panel and lands on the Main page.
		screen.onBackPressed();
		assertEquals("Main", screen.getActionBar().getTitle());
		// The Mail, Web and Gateways elements each start another activity: an ACTION_SENDTO
		// intent, an intent carrying the web address as data, and GatewayListMain.
		tap(screen, "Mail");
		assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());
		tap(screen, "Web");
		assertEquals("http://127.0.0.1:8081/", shadowOf(screen).getNextStartedActivity().getDataString());
		tap(screen, "Gateways");
		assertEquals("com.lanrozo.activity.GatewayListMain", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void actionBarHidesAndComesBackScreenStaysOnAndDimsAfterAMinute() throws Exception {
		// Dimming and prevent-lock are saved before the launch, so keep-screen-on is already set
		// when the screen opens.
		SettingsPage.DIM_SCREEN = true;
		SettingsPage.PREVENT_LOCK = true;
		SettingsPage.saveSettings();
		StartApplicationLaunch screen = (StartApplicationLaunch) launch(null);
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// After two idle seconds the action bar hides; a tap on a view that is not a button brings
		// it back.
		AppHost.settle(2000);
		assertFalse(screen.getActionBar().isShowing());
		tap(screen, ProgressBar.class); // the volume feedback, no button
		assertTrue(screen.getActionBar().isShowing());
		// Advancing the main looper by 61 s passes the one-minute idle, and brightness drops to
		// 0.01; the next tap restores BRIGHTNESS_OVERRIDE_NONE so the system level applies again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(0.01f, screen.getWindow().getAttributes().screenBrightness, 0.001);
		tap(screen, ProgressBar.class);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, screen.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void aUrlElementReloadsItsOwnViewOnTheScreensThreadAtItsCurrentPeriod() throws Exception {
		StartApplicationLaunch screen = (StartApplicationLaunch) launch(null);
		AppHost.settle(1000);
		PageElementViewContainer camera = null;
		// The loop keeps the last container whose element is a UrlElement, which here is the
		// camera.
		for (PageElementViewContainer c : StartApplicationLaunch.panelElementViewContainer)
			if (c.getElement() instanceof UrlElement)
				camera = c;
		WebView view = (WebView) camera.getView();
		((UrlElement) camera.getElement()).setRefreshPeriod(0.2);
		new ElementFactory().onSetVariable(camera, "refreshPeriod"); // as a SetVariable command changes it
		UrlElement other = new UrlElement();
		other.setAddress("http://127.0.0.1:8081/other");
		// Building another page's URL element must leave the camera's reload alone, which the
		// checks below confirm.
		new ElementFactory(screen, 1, 1, false).getElementView(other); // another page's element is built

		// about:blank marks the view: it survives the 500 ms sleep because the main thread is
		// held, and the settle then runs the reload back to the camera address.
		view.loadUrl("about:blank");
		Thread.sleep(500); // the screen's thread does not run meanwhile
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		AppHost.settle(500);
		assertEquals("http://127.0.0.1:8081/camera", shadowOf(view).getLastLoadedUrl());

		((UrlElement) camera.getElement()).setRefreshPeriod(0);
		new ElementFactory().onSetVariable(camera, "refreshPeriod");
		AppHost.settle(300); // a reload posted just before
		view.loadUrl("about:blank");
		AppHost.settle(600);
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
	}
}
