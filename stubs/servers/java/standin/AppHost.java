/*
 * Stand-in for the phone that hosts the app: drives the app under Robolectric as Android would,
 * starting each activity the app asks for, and lets a run look at the screen it lands on.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AppHost {

	/** Lets the app run for the given time: its clock moves with real time, its worker threads work meanwhile. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long now = System.currentTimeMillis(), last = now; ; last = now, now = System.currentTimeMillis()) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			if (now >= end) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts an activity as the launcher or another screen's intent would. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** Follows the activities the app starts, from the given one, until it stops starting new ones. */
	public static Activity follow(Activity activity, long settleMillis) throws ClassNotFoundException {
		for (int hops = 0; hops < 10; hops++) {
			settle(settleMillis);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return activity;
			}
			activity = start(next);
		}
		return activity;
	}

	/** The texts shown on the screen, in view order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The views of the given type on the activity's window, in view order. */
	public static <T> List<T> views(Activity activity, Class<T> type) {
		return views(activity.getWindow().getDecorView(), type);
	}

	/** The views of the given type in the view and its children, in view order. */
	public static <T> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, out);
		return out;
	}

	private static <T> void collect(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	/** Lets the app run until the condition holds; fails after 15 s. */
	public static void until(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); settle(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	/** Saves a PNG of the activity's window. */
	public static void screenshot(Activity activity, String path) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (OutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
