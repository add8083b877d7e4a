/*
 * Activity screen that, once authentication has been attempted, shows an expandable list with two
 * groups: handsets taken from the shared matchingHandsets map, and two gateway entries for backup
 * and restore. Each resume rebuilds the layout, choosing a tablet or phone layout from the screen
 * diagonal, and on the first visit of a session starts an authentication task. The static flags
 * authenticationAttempted and sessionDisconnected carry state between visits and between this page
 * and the tasks it launches. Tapping a handset stores its id and starts a sync task; tapping a
 * gateway entry asks for confirmation and then starts a backup or restore task. Each network
 * action first checks connectivity and shows a dialog when none is found, and a custom options
 * menu opened by the menu key moves to other pages.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Synchronize extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener {
	ExpandableListView listView;
	ExpandableListAdapter mAdapter;
	ArrayList<String> headers;
	ArrayList<ArrayList<String>> child;
	/**
	 * Static, so later instances and the tasks see the same values; this class only reads
	 * sessionToken and auth, passing them unchanged into every RestAsyncTask and
	 * BackupRestoreAsyncTask it starts.
	 */
	public static String sessionToken = null;
	public static String auth = null;
	HashMap<String, String> urlValues;
	/**
	 * Handset ids mapped to display names; the LinkedHashMap keeps insertion order, so
	 * fillListData lists names in that order and its parallel id list lines up by position. It
	 * must be populated before fillListData runs.
	 */
	static LinkedHashMap<Long, String> matchingHandsets;
	String handsetText;
	/**
	 * Set from the tapped handset row as the decimal string of its Long key, then handed to the
	 * sync, backup and restore tasks.
	 */
	public static String currentHandsetId;
	/**
	 * Page name that goToPreviousPage passes to Utility.startNewActivity when leaving without a
	 * network.
	 */
	public static String pageCalledFrom;
	/**
	 * When non-null at onCreate it is shown in an alert; it is cleared only when OK is pressed, so
	 * each message appears once.
	 */
	public static String errorMessage;
	public static HashMap<String, String> gmailAuthKeys;
	/**
	 * When true at the end of loadListView it is cleared and a sync is started; while true,
	 * startSynchProcess re-authenticates instead of syncing.
	 */
	public static boolean sessionDisconnected = false;
	MenuItem infoBtn1, infoBtn2, infoBtn3, infoBtn4, infoBtn5;
	LinearLayout expandaableViewWrapperLayout;
	private OptionsMenuDesign optionMenu;
	ArrayList<OptionsMenuItemDesign> menuItems;
	/**
	 * Set true right after the authentication task is launched; reset on back press and on every
	 * menu selection, so the next visit authenticates again.
	 */
	static boolean authenticationAttempted = false; // by default
													// authentication will be
													// attempted
													// for the first time in a
													// session.
	static String userName, deviceType;
	/**
	 * Placeholder row text; the child click handler compares row text against it to ignore taps on
	 * the placeholder.
	 */
	private static final String NO_MATCHING_HANDSETS = "No available handsets";
	private Bitmap bitmap = null;
	int width, height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // create the view
		// Built before loadMenu because setMenuItems calls optionMenu.isShowing.
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		if (errorMessage != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Authentication Failed");
			builder.setMessage(errorMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// Clearing here stops the same error from showing again on the next onCreate.
					errorMessage = null;
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The whole content view is rebuilt on each resume, so the layout and list reflect the
		// current static state; false skips the custom title.
		loadListView(false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * To Load the ListView
	 * 
	 * @param customTitleSupported
	 */
	private void loadListView(boolean customTitleSupported) {
		// Without a data manager the screen is not built and the application is shut down instead.
		if (GlobalApplication.dataManager != null) {
			Utility.preventLock(this);
			width = Utility.getDisplayWidth();
			height = Utility.getDisplayHeight();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Physical width and height in inches give the diagonal, e.g. 1280x800 px at 160 dpi
			// is 8 x 5 in, diagonal about 9.43, so tablet layout; 720x1280 at 320 dpi is 2.25 x 4
			// in, about 4.59, so phone layout.
			float x = dm.widthPixels / dm.xdpi;
			float y = dm.heightPixels / dm.ydpi;
			double diag = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

			if (diag >= 7.3) {
				// The tablet and phone layouts use different ids for the list and its wrapper, so
				// each findViewById must match the layout just set.
				this.setContentView(R.layout.expandablelistviewtablet);
				listView = (ExpandableListView) findViewById(R.id.list);
				expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
			} else {
				this.setContentView(R.layout.expandablelistviewphone);
				listView = (ExpandableListView) findViewById(R.id.listphone);
				expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
			}
			/*----------------------------Code for custom title-------------------------------------*/
			if (customTitleSupported) {
				// Runs only when the caller passes true; both callers in this class pass false.
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
				TextView myTitleText = (TextView) findViewById(R.id.myTitle);
				if (null != myTitleText) {
					myTitleText.setText("Synchronize");
					myTitleText.setTextSize(22);
					myTitleText.setPadding(0, 3, 0, 0); // set padding in
														// pixels
					myTitleText.setGravity(Gravity.CENTER_VERTICAL);
					myTitleText.setTextColor(Color.WHITE);
				}
			}
			/*-----------------------------------------------------------------------------*/

			handsetText = ResourceStrings.getSyncronizePageHandsetDefaultText();
			// First visit of a session: the flag becomes true only if the task was launched; with
			// no network a dialog sends the user back instead.
			if (!authenticationAttempted) {
				startAuthenticationProcess();
			}

			// A separate check rather than an else, so the list is filled in the same call right
			// after the task is launched, from matchingHandsets as it stands then.
			if (authenticationAttempted) {// authentication attempted, no series of actions which will make the next
											// "if" block never get executed come in between

				try {
					// Device Name to be set during signing in
					deviceType = Build.MODEL;
				} catch (final NullPointerException e) {
					Log.w("NULL", "InitApplication.utils.findDeviceType(this)", e);
				}
				fillListData();

			}
			if (sessionDisconnected) {
				// Cleared before the call so startSynchProcess takes the sync branch rather than
				// authenticating again.
				sessionDisconnected = false;
				startSynchProcess();
			}
		} else {
			// Without a data manager the screen is not built and the application is shut down
			// instead.
			GlobalApplication.getApplication().shutdown();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Layout choice and list are redone for the new screen metrics before the superclass
		// handles the change.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Resetting means returning here later authenticates again; isAppActivity true marks this
		// as navigation inside the app, so onPause keeps gateways connected.
		authenticationAttempted = false;
		StartApplicationLaunch.isAppActivity = true;
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Gateways are disconnected only when leaving the app; back press and menu selection set
		// the flag to true first.
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	/**
	 * Network counts as present when WiFi, mobile or Ethernet reports connected; unlike the
	 * authentication and backup checks, the active network is not checked here.
	 */
	private void startSynchProcess() {
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo ethernet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((wifi.isConnected()) || ((mobile != null) && mobile.isConnected()) || ((ethernet != null) && ethernet.isConnected())) {
			// A disconnected session is re-authenticated instead of synced.
			if (sessionDisconnected) {
				startAuthenticationProcess();
			} else {
				final RestAsyncTask rest = new RestAsyncTask(this, userName, sessionToken, auth, currentHandsetId, Synchronize.class.getName());
				rest.execute();
			}
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * childPosition 0 offers backup, any other value restore; the click handler passes only 0 or
	 * 1.
	 */
	private void startBackupProcess(final int childPosition) {
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo ethernet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (((wifi.isConnected()) || ((mobile != null) && mobile.isConnected()) || ((ethernet != null) && ethernet.isConnected())) && connMgr.getActiveNetworkInfo().isConnected()) {
			if (childPosition == 0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Backup Gateways");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(ResourceStrings.getBackupGatewaysDialogMsg());
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// The last argument true selects backup; in the restore branch it is
						// false. "Yes" dismisses the dialog before launching, "No" only dismisses.
						final BackupRestoreAsyncTask backup = new BackupRestoreAsyncTask(Synchronize.this, deviceType, sessionToken, auth, currentHandsetId,
								Synchronize.class.getName(), true);
						backup.applicationContext = Synchronize.this;
						backup.execute();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Restore Gateways");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(ResourceStrings.getRestoreGatewaysDialogMsg());
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// false selects restore for the same task type used by the backup branch.
						final BackupRestoreAsyncTask backup = new BackupRestoreAsyncTask(Synchronize.this, deviceType, sessionToken, auth, currentHandsetId,
								Synchronize.class.getName(), false);
						backup.applicationContext = Synchronize.this;
						backup.execute();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			// OK only closes the dialog; the user stays on this page.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * If no network connection available, it displays the Turn WIFI or MOBILE Network message
	 * Otherwise initiates the Authentication Process
	 */
	private void startAuthenticationProcess() {
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo ethernet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (((wifi.isConnected()) || ((mobile != null) && mobile.isConnected()) || ((ethernet != null) && ethernet.isConnected())) && connMgr.getActiveNetworkInfo().isConnected()) {
			// The flag set after execute marks the task as launched, not as succeeded.
			final AuthenticationAsynchTask authTask = new AuthenticationAsynchTask(this, this, userName, null, Synchronize.class.getName());
			authTask.applicationContext = this;
			authTask.execute();
			authenticationAttempted = true;
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No Network Connection");
			builder.setMessage("Please Turn on your WIFI or 3G/4G").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// Unlike the other no-network dialogs, OK leaves the page, because
					// authenticationAttempted stays false and the list is never filled.
					goToPreviousPage();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The previous page is started first, then this one is finished so it does not stay in the
	 * back stack.
	 */
	private void goToPreviousPage() {
		Utility.startNewActivity(this, pageCalledFrom);
		finish();
	}

	/**
	 * Fills the ListView with the Handsets and Gateways groups and their entries as children
	 */
	private void fillListData() {
		// Index order matters: headers and child both use 0 for handsets and 1 for gateways, which
		// the adapter and click handler rely on.
		headers = new ArrayList<String>();
		headers.add("Handsets");
		headers.add("Gateways");
		child = new ArrayList<ArrayList<String>>();
		final ArrayList<String> handsetChild = new ArrayList<String>();
		final Collection<String> values = matchingHandsets.values();
		// Names and ids come from the same map, so they match by position; e.g. {42→"Tab",
		// 7→"Phone"} gives names ["Tab","Phone"] and ids [42,7], and tapping row 1 sets
		// currentHandsetId to "7".
		final ArrayList<Long> handsetIdChild = new ArrayList<Long>();
		final Collection<Long> keySet = matchingHandsets.keySet();
		if ((values != null) && (values.size() > 0)) {
			handsetChild.addAll(values);
			handsetIdChild.addAll(keySet);
		} else {
			// Empty map gives one placeholder row and an empty id list; the click handler filters
			// that row by its text.
			handsetChild.add(NO_MATCHING_HANDSETS);
		}
		child.add(handsetChild);
		final ArrayList<String> gatewayChild = new ArrayList<String>();
		gatewayChild.add(ResourceStrings.getSyncronizePageBackupGatewayText());
		gatewayChild.add(ResourceStrings.getSyncronizePageRestoreGatewayText());
		child.add(gatewayChild);
		// The adapter reads the headers and child fields on every call, so it shows whatever lists
		// fillListData last assigned.
		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
				if (groupPosition == 0) {// Handset click
					// Match is by text, so any handset whose name equals the placeholder text is
					// also ignored.
					if (!child.get(groupPosition).get(childPosition).toString().equals(NO_MATCHING_HANDSETS)) {
						currentHandsetId = handsetIdChild.get(childPosition).toString();
						startSynchProcess();
					}
				} else if (groupPosition == 1) {
					// Only two gateway rows exist: 0 is backup, 1 is restore.
					if (childPosition == 0 || childPosition == 1) {
						startBackupProcess(childPosition);
					}
				}
				// Returning true marks every child click as handled.
				return true;
			}
		});
		/* Expanding all the Groups */
		for (int i = 0; i < headers.size(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key toggles the custom popup instead of the system menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves the headers and child lists to the list view, building a new row view from
	 * genericlistview on every call.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		private AdapterHelper helper;

		MyExpandableListAdapter(final Context context) {
			helper = new AdapterHelper(context);
		}

		public Object getChild(final int groupPosition, final int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(final int groupPosition, final int childPosition) {

			// Ids are positions within the group, declared stable by hasStableIds.
			return childPosition;
		}

		public int getChildrenCount(final int groupPosition) {
			return child.get(groupPosition).size();
		}

		/**
		 * isCheck wins because it is applied last: (true,false) gives the backup icon,
		 * (false,false) restore, (false,true) devicesync.
		 */
		public View getCombinedView(final String label, boolean isBackupImage, boolean isCheck) {
			final View viewWrapper = getLayoutInflater().inflate(R.layout.genericlistview, null, true);
			final TextView text = (TextView) viewWrapper.findViewById(R.id.text);
			text.setText(label);
			final ImageView image = (ImageView) viewWrapper.findViewById(R.id.image);

			if (isBackupImage) {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.backup);
			} else {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.restore);

			}
			if (isCheck) {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.devicesync);

			}
			return viewWrapper;
		}

		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {

			View view = null;
			// Rows are matched case-insensitively against the gateway labels; any other row,
			// including the placeholder, is drawn as a handset with the devicesync icon.
			if (getChild(groupPosition, childPosition).toString().equalsIgnoreCase(ResourceStrings.getSyncronizePageBackupGatewayText())) {
				final String label = ResourceStrings.getSyncronizePageBackupGatewayText();
				view = getCombinedView(label, true, false);
			} else if (getChild(groupPosition, childPosition).toString().equalsIgnoreCase(ResourceStrings.getSyncronizePageRestoreGatewayText())) {
				final String label = ResourceStrings.getSyncronizePageRestoreGatewayText();
				view = getCombinedView(label, false, false);
			} else { // for handsets list.
				final String label = getChild(groupPosition, childPosition).toString();
				view = getCombinedView(label, false, true);
			}

			return view;

		}

		public Object getGroup(final int groupPosition) {
			return headers.get(groupPosition);
		}

		public int getGroupCount() {
			return headers.size();
		}

		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition,
				final boolean isExpanded, final View convertView,
				final ViewGroup parent) {
			// Group headers are built by AdapterHelper from the header text.
			return helper.getGenericViewForHeader(getGroup(groupPosition).toString());
		}

		public boolean isChildSelectable(final int groupPosition,
				final int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	// *************************** Menu in the top Bar ********************************************

	/**
	 * Method to popup the dropdown menu
	 */
	private void popUpOptionsMenu() {
		// Menu key toggles the popup: closes it if open, otherwise rebuilds the items and shows it
		// anchored to the list.
		if (optionMenu.isShowing()) {
			optionMenu.removeOptionsMenu();
		} else {
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}

	/**
	 * Method to load all menu items into arraylists
	 */
	private void loadMenu() {
		// Menu items are built once at creation so the popup has them before its first display.
		setMenuItems();
	}

	/**
	 * Sets the Icon and ItemID of the Menu Items
	 */
	private void setMenuItems() {
		// Item ids run 1 to 5 and each sits at list index id-1, which MenuItemSelectedEvent relies
		// on; sync_on marks this page as current.
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		OptionsMenuItemDesign menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.panels);
		menuItem.setItemId(1);
		menuItems.add(menuItem);

		OptionsMenuItemDesign menuItem1 = new OptionsMenuItemDesign();
		menuItem1.setImage(R.drawable.gateways);
		menuItem1.setItemId(2);
		menuItems.add(menuItem1);

		menuItem1 = new OptionsMenuItemDesign();
		menuItem1.setImage(R.drawable.devices);
		menuItem1.setItemId(3);
		menuItems.add(menuItem1);

		menuItem1 = new OptionsMenuItemDesign();
		menuItem1.setImage(R.drawable.settings);
		menuItem1.setItemId(4);
		menuItems.add(menuItem1);

		menuItem1 = new OptionsMenuItemDesign();
		menuItem1.setImage(R.drawable.sync_on);
		menuItem1.setItemId(5);
		menuItems.add(menuItem1);

		// Items are handed to the popup only while it is closed; exceptions from that call are
		// printed and otherwise ignored.
		if (!optionMenu.isShowing()) {
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param: OptionsMenuItemDesign menu. If any menu has been
	 *          selected from the options menu, it is handled here
	 */
	@Override
	public void MenuItemSelectedEvent(final OptionsMenuItemDesign menu) {
		// Any selection resets authentication so a later visit re-authenticates, and isAppActivity
		// keeps onPause from disconnecting gateways.
		authenticationAttempted = false;
		boolean sameActivityMenuPressed = false;
		StartApplicationLaunch.isAppActivity = true; // Flag to find out if the menu click is within the application or exiting the application
		// The sync icon is turned off first; case 5 turns it back on.
		menuItems.get(4).setImage(R.drawable.sync);

		switch (menu.getItemId()) {
		case 1:
			menuItems.get(menu.getItemId() - 1).setImage(R.drawable.panels_on);
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionPanelText());
			break;

		case 2:
			menuItems.get(menu.getItemId() - 1).setImage(R.drawable.gateways_on);
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionGatewayText());
			break;

		case 3:
			menuItems.get(menu.getItemId() - 1).setImage(R.drawable.devices_on);
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionDeviceText());
			break;

		case 4:
			menuItems.get(menu.getItemId() - 1).setImage(R.drawable.settings_on);
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSettingsText());
			break;

		case 5:
			// Choosing this page's own item keeps it open; every other item starts its page and
			// finishes this one.
			sameActivityMenuPressed = true;
			menuItems.get(menu.getItemId() - 1).setImage(R.drawable.sync_on);
			break;
		}
		// unless this page's own menu item was pressed, release the bitmap and close
		if (!sameActivityMenuPressed) {
			bitmap = null;
			finish();
		}

	}

}
