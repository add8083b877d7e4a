package com.lanrozo.panels;

import android.os.Environment;

import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

// Host fix for the panel tests: each test starts the app as a fresh process on a phone with
// storage would. Robolectric keeps statics from test to test (the shared worker pool and the event
// bus on it stay filled with the earlier tests' loopers and listeners) and starts with external
// storage "removed".
public class DemoPhone extends GlobalApplication {
	@Override
	public void onCreate() {
		executorService.shutdownNow();
		executorService = Executors.newScheduledThreadPool(20);
		try {
			Field bus = BusProvider.class.getDeclaredField("SINGLETON");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
