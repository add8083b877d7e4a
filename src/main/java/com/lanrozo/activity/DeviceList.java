/*
 * Lists the devices known to GatewayUIDataManager and assigns the one the user picks to a gateway.
 * loadListView picks a phone or tablet layout from the screen diagonal and works out the gateway's
 * connection settings, either from static fields of AddNewGateway and SelectedDeviceList or from
 * stored GWDetails. It then fills the list with device names. A tap, or the "Select Device"
 * context menu item, reaches selectDevice, which finds the device ID by name, calls
 * assignDevicetoGateway and closes the screen. StartApplicationLaunch.isAppActivity is set true
 * before leaving, so onPause does not disconnect the gateways.
 */
package com.lanrozo.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DeviceList extends IruleActivity {
	ArrayList<String> deviceList;
	int width;
	int height;
	ListView listView;
	LinearLayout listViewWrapperLayout;
	boolean withoutArrow = false;
	private Bitmap bitmap = null;
	long deviceId;
	private BitmapDrawable bitmapDrawable;
	GatewayUIDataManager gwUIDataManager;
	GWDetails gwDetails;
	HashMap<Long, String> deviceDetails;
	String ipAddress;
	int port;
	String gatewayName;
	String gatewayCategory;
	String protocolName;
	String macAddress;
	boolean enableWOL;
	Integer channel;
	int connectionDelay;

	String networkProtocol;
	String serialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Passing false skips the custom title block, so the title bar is never customised from
		// this call.
		loadListView(false);

	}

	@Override
	protected void onPause() {
		// Gateways are disconnected only when the exit was not flagged as in-app navigation;
		// selectDevice and onBackPressed set the flag true before leaving.
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	private void loadListView(boolean customTitleSupported) {

		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		// The lookup key comes from static fields of other activities; a null result sends
		// loadListView into the fallback branch below.
		gwDetails = gwUIDataManager.getGatewayDetails(
				UserDefinedGateways.gatewayCategory,
				SelectedDeviceList.gatewayName);
		Utility.preventLock(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches is pixels divided by dpi on each axis, then Pythagoras; for example,
        // 1280x800 at 160 dpi gives 8 x 5 in, about 9.43, so the tablet layout is used.
        float screenWidth  = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;
        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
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

		deviceList = new ArrayList<String>();

		// These three are reset on every load and not set anywhere else here, so each assignment
		// passes a null MAC address, WOL off and a delay of 0.
		macAddress = null;
		enableWOL = false;
		connectionDelay = 0;
		// With no AddNewGateway name or no stored details, the address and port come from
		// AddNewGateway; otherwise the stored details supply address, port, name, type and serial
		// number. In both cases channel and protocols come from SelectedDeviceList.
		if (AddNewGateway.gatewayName == null || gwDetails == null) {

			ipAddress = AddNewGateway.ipAddress;
			port = AddNewGateway.localPort;

			gatewayName = SelectedDeviceList.gatewayName;
			gatewayCategory = UserDefinedGateways.gatewayCategory;
			channel = SelectedDeviceList.channelNumber;
			protocolName = SelectedDeviceList.protocolName;
			networkProtocol = SelectedDeviceList.networkProtocol;
			serialNumber = SelectedDeviceList.serialNumber;

		} else {
			ipAddress = gwDetails.getGatewayAddress();
			port = gwDetails.getGatewayPort();
			gatewayName = gwDetails.getGatewayName();
			gatewayCategory = gwDetails.getGatewayType();

			channel = SelectedDeviceList.channelNumber;
			protocolName = SelectedDeviceList.protocolName;
			networkProtocol = SelectedDeviceList.networkProtocol;
			serialNumber = gwDetails.getGatewaySerialNumber();

		}

		deviceDetails = new HashMap<Long, String>();
		// deviceDetails holds the manager's ID-to-name map that selectDevice searches; it may be
		// null.
		deviceDetails = gwUIDataManager.getDevices();

		if (gwUIDataManager.getDevices() != null) {

			// Only names go into the list, in the map's value order; the ID is found again from
			// the name when a row is chosen.
			Iterator<String> devicesListIter = gwUIDataManager.getDevices()
					.values().iterator();

			while (devicesListIter.hasNext()) {

				deviceList.add(devicesListIter.next().toString());
			}
		}

		// The placeholder text must match the strings in onCreateContextMenu and
		// onContextItemSelected, which use it to suppress selection.
		if (deviceList.size() == 0) {

			withoutArrow = true;
			deviceList.add("** No Unassigned Device Found**");
		}

		// Set true whatever the count, so the arrowless adapter is always used.
		withoutArrow = true;
		listView.setAdapter(new ListAdapterWithoutArrows(this, deviceList));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				selectDevice(i);
			}
		});
		registerForContextMenu(listView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Rebuilds the layout and list so the tablet/phone choice reflects the new screen metrics.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		StartApplicationLaunch.isAppActivity = true;
		bitmap = null;
		bitmapDrawable = null;

		super.onBackPressed();
	}

	void selectDevice(int position) {

		if (deviceDetails != null) {
			// Reverse lookup: the first key whose name equals the row text (ignoring case) wins,
			// so with duplicate names the HashMap's iteration order decides the ID.
			deviceId = 0;

			Set<Long> keySet = deviceDetails.keySet();
			for (Long s : keySet) {
				if (deviceDetails.get(s).equalsIgnoreCase(
						deviceList.get(position).toString())) {
					deviceId = s;
					break;
				}

			}

		}

		// 0 means no match was found, so nothing is assigned and the screen stays open.
		if (deviceId != 0) {

			// An empty user name or password is saved as null; a null or non-empty value is saved
			// unchanged.
			if (AddNewGateway.httpUserName != null
					&& AddNewGateway.httpUserName.equalsIgnoreCase("")) {
				AddNewGateway.httpUserNameToBeSaved = null;
			} else {
				AddNewGateway.httpUserNameToBeSaved = AddNewGateway.httpUserName;
			}
			if (AddNewGateway.httpPassword != null
					&& AddNewGateway.httpPassword.equalsIgnoreCase("")) {
				AddNewGateway.httpPasswordToBeSaved = null;
			} else {
				AddNewGateway.httpPasswordToBeSaved = AddNewGateway.httpPassword;
			}

			// gatewayName is passed in two consecutive argument positions.
			gwUIDataManager.assignDevicetoGateway(deviceId, gatewayCategory, gatewayName,
					gatewayName,
					ipAddress, AddNewGateway.httpUserNameToBeSaved,
					AddNewGateway.httpPasswordToBeSaved, macAddress,
					protocolName, port, channel, enableWOL, connectionDelay,
					networkProtocol, null, serialNumber, null);

			StartApplicationLaunch.isAppActivity = true;

			// The activity is marked finishing before onBackPressed runs, which sets isAppActivity
			// again and calls the default back handling.
			finish();
			onBackPressed();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;

		// The placeholder row gets no menu items, so long-pressing it shows nothing.
		if (!deviceList.get(index).equalsIgnoreCase("** No Unassigned Device Found**")) {

			menu.setHeaderTitle("Select");
			menu.setHeaderIcon(android.R.drawable.arrow_down_float);

			menu.add(0, 1, 0, "Select Device");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int position;
		boolean selected = false;
		// ID 1 is the "Select Device" item added in onCreateContextMenu; only it returns true.
		switch (item.getItemId()) {
		case 1:

			AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			position = info.position;

			if (!deviceList.get(position).equalsIgnoreCase("** No Unassigned Device Found**")) {
				selectDevice(position);
			}

			selected = true;
			break;

		default:
			break;
		}
		return selected;
	}

}
