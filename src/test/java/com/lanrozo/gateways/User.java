package com.lanrozo.gateways;

import static standin.AppHost.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.InitApplication;
import com.lanrozo.activity.R;
import com.lanrozo.datamanager.DataManager;
import com.lanrozo.datamanager.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.AppHost;

/**
 * A user going through the app's screens on the phone stand-in: a started screen pauses the one
 * under it, a finished one is torn down.
 */
public class User {
	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	static Activity startApp() throws Exception {
		screens.clear();
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), InitApplication.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return go();
	}

	/** Lets the app run, opens what it started, closes what it finished; returns the top screen. */
	static Activity go() throws Exception {
		for (int hops = 0; hops < 20; hops++) {
			AppHost.settle(150);
			Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<? extends Activity> top = screens.peek();
			if (next != null) {
				if (top != null)
					top.pause();
				screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().visible());
				if (top != null && top.get().isFinishing() && screens.remove(top))
					top.stop().destroy();
			} else if (top != null && top.get().isFinishing()) {
				screens.pop().pause().stop().destroy();
				screens.peek().resume();
			} else {
				return top.get();
			}
		}
		throw new AssertionError("the app keeps starting screens");
	}

	/** The screen goes off and on again over the top screen. */
	static void screenOffAndOn() {
		screens.peek().pause().resume();
		AppHost.settle(150);
	}

	/** The user leaves: the screens close, then the app shuts down. */
	static void close() {
		while (!screens.isEmpty())
			screens.pop().pause().stop().destroy();
		GlobalApplication.getApplication().shutdown();
	}

	/** Presses the menu key and taps an item of the screen's own menu. */
	static Activity menu(Activity a, int item) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View holder = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.options_menu_holder);
		((ViewGroup) ((ViewGroup) holder).getChildAt(0)).getChildAt(item).performClick();
		return go();
	}

	/** Taps the first row starting with this text in the screen's list. */
	static Activity tap(Activity a, String row) throws Exception {
		AdapterView<?> list = views(a, AdapterView.class).get(0);
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(row)) {
				list.performItemClick(null, i, 0);
				return go();
			}
		throw new AssertionError("no row " + row + " in " + texts(a));
	}

	static Activity press(Activity a, String text) throws Exception {
		for (TextView v : views(a, TextView.class))
			if (v.getText().toString().equals(text)) {
				v.performClick();
				return go();
			}
		throw new AssertionError("no " + text + " in " + texts(a));
	}

	/** Long-presses a row of the screen's list and picks the first item of its context menu. */
	static void longPress(Activity a, int row) {
		views(a, ListView.class).get(0).getChildAt(row).performLongClick();
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
		AppHost.settle(100);
	}

	static Activity back(Activity a) throws Exception {
		a.onBackPressed();
		return go();
	}

	/** Types into the screen's text fields in order; null skips a field. */
	static void type(Activity a, String... values) {
		List<EditText> fields = views(a, EditText.class);
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				fields.get(i).setText(values[i]);
	}

	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppHost.settle(100);
	}

	static String dialog() {
		return String.join("|", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	static List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/** Puts a file into the app's data folder, as a sync leaves it. */
	static void file(String name, String xml) throws Exception {
		Files.write(dataFile(name).toPath(), xml.getBytes("UTF-8"));
	}

	/** A file in the app's data folder. */
	static File dataFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.lanrozo.activity/cache/" + name);
	}

	/** What the app reads from its files on the next start. */
	static Object reload(Class<?> type, String file) {
		return new DataManager(new FileManager()).getDataObjectModelById(null, type, file);
	}

	/** Replaces the app's gateways as a restore does. */
	static void gateways(String types) {
		GlobalApplication.gatewayManager.replaceGateways((Gateways) GlobalApplication.dataManager
				.getObjectModelFromStream("<Gateways>" + types + "</Gateways>", Gateways.class));
	}
}
