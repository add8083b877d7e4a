/*
 * Shows every device from devices.xml, split into "Unassigned Devices" and "Assigned Devices"
 * sections, with a custom options menu for moving between the app's pages. Both onResume and
 * configuration changes call loadListView, which rebuilds the layout and then calls
 * populateDeviceList. That method fills three lists kept in step: row text, row IDs (-1 for
 * headers) and header positions. Tapping a device row copies its name and ID into DeviceDetails
 * static fields and opens that activity. The menu key toggles OptionsMenuDesign, and
 * MenuItemSelectedEvent highlights the chosen icon, starts that page and finishes this one unless
 * Devices itself was picked.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class DevicesPage extends IruleActivity implements
		OptionsMenuDesign.OnOptionsMenuInvokedListener {
	/**
	 * Shown as the only row when nothing is listed; the click handler compares against it to
	 * ignore that row.
	 */
	private static final String NO_DEVICES_FOUND = "*** No Devices to Display ***";
	ArrayList<OptionsMenuItemDesign> menuItems;
	private OptionsMenuDesign optionMenu;
	ListView listView;
	int width;
	int height;
	LinearLayout listViewWrapperLayout;
	/**
	 * deviceList and deviceIdList are indexed alike (row i in both), and sectionDividerPos holds
	 * the row indices of the header rows.
	 */
	ArrayList<String> deviceList;
	ArrayList<Long> deviceIdList;
	ArrayList<Integer> sectionDividerPos;
	boolean withoutArrows = false;

	private Bitmap bitmap = null;
	private BitmapDrawable bitmapDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The menu object is built once; loadMenu then gives it its first item set.
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so a device assigned from DeviceDetails moves
		// sections on return.
		loadListView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadListView(boolean customTitleSupported) {

		// Without a data manager the application is shut down instead of drawing the list.
		if (GlobalApplication.dataManager != null) {
			Utility.preventLock(this);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Same diagonal-in-inches test as DeviceList: 7.3 inches or more selects the tablet
			// layout.
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2)
					+ Math.pow(screenHeight, 2));

			width = dm.widthPixels;
			height = dm.heightPixels;

			if (size >= 7.3) {
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
			} else {
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
			}

			if (customTitleSupported) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.titlebar);
				TextView myTitleText = (TextView) findViewById(R.id.myTitle);
				if (myTitleText != null) {
					myTitleText.setText("Devices List");
					myTitleText.setTextSize(22);

					myTitleText.setPadding(0, 3, 0, 0);
					myTitleText.setGravity(Gravity.CENTER_VERTICAL);
					myTitleText.setTextColor(Color.WHITE);
				}
			}

			populateDeviceList();

			// withoutArrows is true only for the placeholder case; otherwise GenericListAdapter
			// receives the header positions.
			if (withoutArrows) {
				listView.setAdapter(new ListAdapterWithoutArrows(this,
						deviceList));
			} else {
				listView.setAdapter(new GenericListAdapter(this, deviceList,
						sectionDividerPos));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					// The text check must come first: with the placeholder, deviceIdList is empty
					// and get(i) would throw. Header rows are skipped by their -1 ID.
					if (!deviceList.get(i).toString()
							.equalsIgnoreCase(NO_DEVICES_FOUND)
							&& deviceIdList.get(i) != -1) {
						DeviceDetails.deviceName = deviceList.get(i).toString();
						DeviceDetails.deviceId = deviceIdList.get(i);
						StartApplicationLaunch.isAppActivity = true;
						Intent intent = new Intent(DevicesPage.this,
								DeviceDetails.class);
						startActivity(intent);
					}
				}
			});

		} else {
			GlobalApplication.getApplication().shutdown();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	private void populateDeviceList() {
		deviceList = new ArrayList<String>();
		deviceIdList = new ArrayList<Long>();
		sectionDividerPos = new ArrayList<Integer>();
		withoutArrows = false;
		Devices devices = (Devices) GlobalApplication.dataManager
				.getDataObjectModelById(null, Devices.class, "devices.xml");
		if (devices != null) {

			// j is the index the next row will get, so each header's position is known when it is
			// added.
			int j = 0;
			deviceList.add("Unassigned Devices");
			deviceIdList.add(Long.valueOf(-1));
			sectionDividerPos.add(j); //unassigned devices
			
			j++;

			for (Device d : devices.getDevice()) {
				Path devPath = d.getPath();
				if (!devPath.isLinked()) {
					deviceList.add(d.getName());
					deviceIdList.add(d.getId()); //unassigned devices
					j++;
				}
			}
			// A size of 1 means only the unassigned header was added, so it is dropped and j
			// reset, putting the assigned header at row 0.
			if(deviceList.size() == 1) {
				deviceList.remove(0);
				deviceIdList.remove(0);
				sectionDividerPos.remove(0);
				
				j=0;
			}
			deviceList.add("Assigned Devices");
			deviceIdList.add(Long.valueOf(-1));
			sectionDividerPos.add(j); //assigned devices
			
			j++;
			
			for (Device d : devices.getDevice()) {
				Path devPath = d.getPath();
				if (devPath.isLinked()) {
					deviceList.add(d.getName());
					deviceIdList.add(d.getId()); //assigned devices
					j++;
				}
			}
			
			// Only the assigned header can be alone here, because the unassigned header survives
			// only with at least one device. With 2 unassigned and 3 assigned devices, rows are
			// header(0), u1, u2, header(3), a1, a2, a3 and positions are [0, 3]. Unassigned
			// devices with none assigned leave "Assigned Devices" as an empty last section.
			if(deviceList.size() == 1) {
				deviceList.remove(0);
				deviceIdList.remove(0);
				sectionDividerPos.remove(0);
			}
			
		}
		
		// Also reached when devices.xml gives no Devices object.
		if (deviceList.size() == 0) {
			withoutArrows = true;
			deviceList.add(NO_DEVICES_FOUND);
		}
	}

	@Override
	public void onBackPressed() {
		StartApplicationLaunch.isAppActivity = true;

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	protected void setMenuBackground() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				// Only the framework's icon menu item view is handled; any other name, or a failed
				// inflation, returns null so normal inflation applies.
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try { // Ask our inflater to create the view
						LayoutInflater f = getLayoutInflater();
						final View v = f.createView(name, null, attrs);
						// The black background is applied in a later message on the current
						// thread, after this factory has returned the view.
						new Handler().post(new Runnable() {
							public void run() { // Set the background color

								v.setBackgroundColor(Color.BLACK);
							}
						});
						return v;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and toggles the custom menu rather than the system options
		// menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void popUpOptionsMenu() {
		if (optionMenu.isShowing()) {
			optionMenu.removeOptionsMenu();
		} else {
			// Items are rebuilt before each showing, so highlights left by a previous selection
			// reset to the default set with Devices lit.
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}

	private void loadMenu() {
		setMenuItems();
	}

	private void setMenuItems() {
		// Panel
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		OptionsMenuItemDesign panelItem = new OptionsMenuItemDesign();
		panelItem.setImage(R.drawable.panels);
		panelItem.setItemId(1);
		menuItems.add(panelItem);

		// Gateways
		OptionsMenuItemDesign gatewayItem = new OptionsMenuItemDesign();
		gatewayItem.setImage(R.drawable.gateways);
		gatewayItem.setItemId(2);
		menuItems.add(gatewayItem);

		// Devices
		OptionsMenuItemDesign devicesItem = new OptionsMenuItemDesign();
		devicesItem.setImage(R.drawable.devices_on);
		devicesItem.setItemId(3);
		menuItems.add(devicesItem);

		// Settings
		OptionsMenuItemDesign settingsItem = new OptionsMenuItemDesign();
		settingsItem.setImage(R.drawable.settings);
		settingsItem.setItemId(4);
		menuItems.add(settingsItem);

		OptionsMenuItemDesign syncItem = new OptionsMenuItemDesign();
		syncItem.setImage(R.drawable.sync);
		syncItem.setItemId(5);
		menuItems.add(syncItem);

		// Items are handed to the menu only while it is hidden; any exception is printed and
		// ignored.
		if (!optionMenu.isShowing()) {
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign selection) {
		Synchronize.authenticationAttempted = false;
		boolean sameActivityMenuPressed = false;
		// Index 2 is the Devices item, dimmed first; item IDs 1 to 5 equal list index plus one, so
		// getItemId() - 1 selects the icon to highlight.
		menuItems.get(2).setImage(R.drawable.devices);
		StartApplicationLaunch.isAppActivity = true;
		switch (selection.getItemId()) {
		case 1:
			menuItems.get(selection.getItemId() - 1).setImage(
					R.drawable.panels_on);
			Utility.startNewActivity(DevicesPage.this,
					ResourceStrings.getApplicationOptionMenuOptionPanelText());
			break;
		case 2:
			menuItems.get(selection.getItemId() - 1).setImage(
					R.drawable.gateways_on);
			Utility.startNewActivity(DevicesPage.this,
					ResourceStrings.getApplicationOptionMenuOptionGatewayText());
			break;
		case 3:
			sameActivityMenuPressed = true;
			menuItems.get(selection.getItemId() - 1).setImage(
					R.drawable.devices_on);
			break;
		case 4:
			menuItems.get(selection.getItemId() - 1).setImage(
					R.drawable.settings_on);
			Utility.startNewActivity(DevicesPage.this,
					ResourceStrings.getApplicationOptionMenuOptionSettingsText());
			break;
		case 5:
			menuItems.get(selection.getItemId() - 1).setImage(
					R.drawable.sync_on);
			// Records this page as the origin for the synchronize screen.
			Synchronize.pageCalledFrom = ResourceStrings
					.getApplicationOptionMenuOptionDeviceText();
			Utility.startNewActivity(DevicesPage.this,
					ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
			break;
		}
		// Every choice except Devices, including an unknown ID, finishes this activity and drops
		// the bitmap references.
		if (!sameActivityMenuPressed) {
			bitmap = null;
			bitmapDrawable = null;
			finish();
		}
	}
}
