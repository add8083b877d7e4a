package com.lanrozo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.lanrozo.utils.Utility;

/**
 * Base class of every screen: the platform action bar (answered as getSupportActionBar), its
 * show/hide helpers, and the shared options menu whose items are hidden until a screen shows its own.
 */
public class IruleActivity extends Activity {
	/** Whether the action bar was last left showing; the panel screen restores it on resume. */
	public static boolean isActionBarShowing = true;

	private final Handler actionBarHandler = new Handler();
	private final Runnable hideActionBarRunnable = new Runnable() {
		public void run() {
			hideActionBar();
		}
	};

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	public void showActionBar() {
		actionBarHandler.removeCallbacks(hideActionBarRunnable);
		getSupportActionBar().show();
		isActionBarShowing = true;
	}

	public void hideActionBar() {
		actionBarHandler.removeCallbacks(hideActionBarRunnable);
		getSupportActionBar().hide();
		isActionBarShowing = false;
	}

	public void hideActionBarWithDelay(int ms) {
		actionBarHandler.removeCallbacks(hideActionBarRunnable);
		actionBarHandler.postDelayed(hideActionBarRunnable, ms);
	}

	/** The laid-out height of the action bar, or the theme's action bar size before layout. */
	public int getActionBarHeight() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && actionBar.getHeight() > 0) {
			return actionBar.getHeight();
		}
		return Utility.getActionBarHeight();
	}

	@Override
	protected void onDestroy() {
		actionBarHandler.removeCallbacks(hideActionBarRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Up goes back as the back key does. Add Gateway and Add Device lead where the screens' own
	 * option menus lead for the same items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_add_gateway:
				StartApplicationLaunch.isAppActivity = true;
				UserDefinedGateways.addGateway(this);
				return true;
			case R.id.action_add_device:
				StartApplicationLaunch.isAppActivity = true;
				Utility.startNewActivity(this, "Add Device");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
