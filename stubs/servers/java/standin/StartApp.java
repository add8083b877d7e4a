/*
 * Starts the app on the Robolectric host as the launcher would, with the stand-in sync server
 * on this machine, and shows where it lands: saves target/screen.png and prints the screen's texts.
 * Run: mvn -q test -Dtest=StartApp
 */
package standin;

import android.app.Activity;
import android.content.Intent;

import com.lanrozo.activity.InitApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SyncServer server = SyncServer.start(8089, new File("stubs/data"));
		try {
			Intent launch = new Intent(RuntimeEnvironment.getApplication(), InitApplication.class);
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			Activity screen = AppHost.follow(AppHost.start(launch), 1500);
			AppHost.screenshot(screen, "target/screen.png");
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/screen.png)");
			for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}
}
