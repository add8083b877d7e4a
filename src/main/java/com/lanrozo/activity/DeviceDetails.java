/*
 * Shows one device's details as an expandable list with three groups: its gateway connection, its
 * configuration and its feedbacks. The device to show comes from the static deviceId and
 * deviceName. onCreate loads the device's metadata and code model once. Each onResume or
 * configuration change rebuilds the layout and the rows through loadListview and fillListData, and
 * an inner adapter draws each row by its group and position. The rows also let the user open
 * gateway setup, toggle volume control (which is saved to devices.xml) or remove the device from
 * its gateway. Moving to another screen in the app sets StartApplicationLaunch.isAppActivity so
 * that onPause does not disconnect the gateways.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.device.Code;
import com.lanrozo.data.device.CodesType;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.HasExecutableCommands;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.network.NestGateway;
import com.lanrozo.paging.PageManager;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.PageElementViewContainer;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetails extends IruleActivity implements
		OptionsMenuDesign.OnOptionsMenuInvokedListener {

	/**
	 * Static, so the value stored here before the activity starts is the one onCreate and
	 * fillListData use; fillListData resets it to 0 when no valid id and name are present, which
	 * hides the remove-device action.
	 */
	static long deviceId;
	/**
	 * Row text per group, indexed the same as headers; the adapter reads it directly, so each
	 * inner list's order decides which label a value gets.
	 */
	ArrayList<ArrayList<String>> child;

	ArrayList<String> headers;

	ArrayList<String> feedback;

	ExpandableListAdapter mAdapter;
	LinearLayout expandaableViewWrapperLayout;
	ExpandableListView listView;
	boolean useForVolumeControl;
	String vendor;
	String model;
	String gatewayName;
	int width, height;
	int valueWidth;
	int labelWidth;
	private Device deviceDetail;
	private Devices devices;
	private com.lanrozo.data.device.Device deviceModelDetails;
	static DeviceMetaData metadata;
	/**
	 * Sentinel in gatewayConnectionName, compared by value to decide whether the extra gateway
	 * rows are shown and what the Configure button opens.
	 */
	final static String NOT_CONNECTED = "Not Connected";
	String gatewayConnectionName;
	private String gatewayType;
	private String gatewayAddress;
	private String gatewayOutputType;
	private String gatewayOutputChannel;
	private OptionsMenuDesign optionMenu;
	ArrayList<OptionsMenuItemDesign> menuItems;
	/**
	 * Used both as the last row value of the gateway group and as the button text; the adapter
	 * finds the button row by this text rather than by its position.
	 */
	private final String CONFIGURE = "Configure";
	static String deviceName;
	private MenuItem removeDeviceMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		// Loaded once per creation; the Configure handler reads metadata to choose connection
		// types.
		metadata = getDeviceMetadata(deviceId);
		deviceModelDetails = getDeviceForModel(String.valueOf(deviceId));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on each resume, so changes made on gateway screens show up when the
		// user returns.
		loadListview(false);
		// The action bar menu may not exist yet on the first resume; when it does, its visibility
		// is synced with the gatewayName the rebuild just set.
		if (removeDeviceMenu != null) {
			if (deviceId != 0 && gatewayName != null) {
				removeDeviceMenu.setVisible(true);
			} else {
				removeDeviceMenu.setVisible(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Bitmap bitmap = null;
	private BitmapDrawable bitmapDrawable;


	@Override
	public void onBackPressed() {
		// Marks this as navigation inside the app so that onPause leaves the gateways connected.
		StartApplicationLaunch.isAppActivity = true;
		super.onBackPressed();
		bitmap = null;
		bitmapDrawable = null;
		finish();
	}

	@Override
	protected void onPause() {
		// Gateways are disconnected only when the app is left, not when another of its screens is
		// opened; every in-app navigation here sets the flag first.
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	/**
	 * Picks a tablet or phone layout from the physical screen diagonal, then fills the list.
	 * customTitleSupported is false at every call site shown.
	 */
	private void loadListview(boolean customTitleSupported) {
		width = Utility.getDisplayHeight();
		Utility.preventLock(this);
		// A fresh list is needed because fillListData's no-device branch appends to it rather than
		// replacing it.
		feedback = new ArrayList<String>();
		// workaround:for getting exact pixel value of the screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Pixels divided by dots per inch gives inches. For example 1080/400 = 2.7 and 1920/400 =
		// 4.8, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.5 and the phone layout is used. 1280/160
		// = 8 and 800/160 = 5 give about 9.4, which selects the tablet layout.
		float screenWidth = (dm.widthPixels / dm.xdpi);
		float screenHeight = (dm.heightPixels / dm.ydpi);
		double size = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2));
		width = dm.widthPixels;
		height = dm.heightPixels;
		// A quarter of the width for labels and 60% for values; at 1080 px that is 270 and 648.
		labelWidth = width / 4;
		valueWidth = (width * 6) / 10;
		// workaround end

		if (size >= 7.3) {
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		} else {
			setContentView(R.layout.expandablelistviewphone);
			listView = (ExpandableListView) findViewById(R.id.listphone);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
		}

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			TextView myTitleText = (TextView) findViewById(R.id.myTitle);
			if (myTitleText != null) {
				myTitleText.setText(deviceName);
				myTitleText.setTextSize(22);
				TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
				myTitleText.setEllipsize(end);
				myTitleText.setGravity(android.view.Gravity.CENTER_VERTICAL);
				myTitleText.setPadding(0, 3, 0, 0);
				myTitleText.setTextColor(Color.WHITE);
			}
		}
		fillListData();
		registerForContextMenu(listView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation swaps the pixel width and height, so the layout and column widths are rebuilt
		// before the superclass handles the change.
		loadListview(false);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Two lookups: the device code model by id gives a metadata id, which is then looked up in the
	 * metadata.xml collection. Returns null when the device or its metadata id is absent.
	 */
	public static DeviceMetaData getDeviceMetadata(long deviceId) {
		DeviceMetaData deviceMetadata = null;
		com.lanrozo.data.device.Device deviceMetadataComposite = (com.lanrozo.data.device.Device) GlobalApplication.dataManager
				.getDataObjectModelById(String.valueOf(deviceId),
						com.lanrozo.data.device.Device.class, null);
		if (deviceMetadataComposite != null) {
			Long metaDataId = deviceMetadataComposite.getMetadataId();
			if (metaDataId != null) {
				DeviceMetaDatas deviceMetaDatas = (DeviceMetaDatas) GlobalApplication.dataManager
						.getDataObjectModelById(null, DeviceMetaDatas.class,
								"metadata.xml");
				deviceMetadata = deviceMetaDatas.getMetadata(metaDataId);
			}
		}
		return deviceMetadata;
	}


	/**
	 * Linear search of devices.xml by the static deviceId. The candidate is cleared after each
	 * mismatch, so the result is null when nothing matches; with ids 3, 7 and deviceId 7, the loop
	 * breaks on the second entry. It also stores the Devices collection in the devices field,
	 * which onCheckVolumeControl and saveDevices use later.
	 */
	private Device getDeviceDetail() {
		devices = (Devices) GlobalApplication.dataManager
				.getDataObjectModelById(null, Devices.class, "devices.xml");
		Device deviceDetail = null;
		for (int i = 0; i < devices.getDevice().size(); i++) {
			deviceDetail = devices.getDevice().get(i);
			Long id = deviceDetail.getId();
			if (deviceId == id.longValue())
				break;
			deviceDetail = null;
		}
		return deviceDetail;
	}

	private com.lanrozo.data.device.Device getDeviceForModel(String deviceId) {
		com.lanrozo.data.device.Device deviceDetail = (com.lanrozo.data.device.Device) GlobalApplication.dataManager
				.getDataObjectModelById(deviceId,
						com.lanrozo.data.device.Device.class, null);
		return deviceDetail;
	}

	/**
	 * Collects the names of every feedback whose device id matches; it returns an empty list when
	 * there are no feedbacks or none match.
	 */
	private ArrayList<String> getFeedbackList(long deviceId) {
		ArrayList<String> feedBackListNames = new ArrayList<String>();
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager
				.getDataObjectModelById(null, Feedbacks.class, null);
		if (feedbacks != null && feedbacks.getDeviceFeedback() != null) {
			for (int i = 0; i < feedbacks.getDeviceFeedback().size(); i++) {
				if (feedbacks.getDeviceFeedback().get(i).getDeviceId()
						.longValue() == deviceId)
					feedBackListNames.add(feedbacks.getDeviceFeedback().get(i)
							.getName());
			}
		}
		return feedBackListNames;
	}

	/**
	 * Builds headers and child in step. The gateway group holds the name, then (only when linked)
	 * type, address, output type and a channel that is omitted when it is "0", and Configure
	 * always comes last.
	 */
	private void fillListData() {
		headers = new ArrayList<String>();

		headers.add("Gateway Connection");
		headers.add("Device Configuration");
		headers.add("Feedbacks");

		// A real device needs a positive id and a non-empty name; otherwise generic placeholder
		// values are shown.
		if (deviceId > 0L
				&& !(deviceName == null || deviceName.equalsIgnoreCase(""))) {
			getSupportActionBar().setTitle(deviceName);
			deviceDetail = getDeviceDetail();
			if (deviceDetail != null) {
				if (deviceDetail.getPath() != null
						&& deviceDetail.getPath().isLinked()) {
					// gatewayName mirrors the linked gateway and is what enables the remove
					// action; in the unlinked case it is null.
					gatewayConnectionName =  deviceDetail.getPath().getGatewayName();
					gatewayName = gatewayConnectionName;
					gatewayType = deviceDetail.getPath().getGatewayType();
					gatewayAddress = deviceDetail.getPath().getGateway()
							.getHostAddress();
					gatewayOutputType = deviceDetail.getPath().getOutputType();
					// Kept as text so that a channel of 0 can be dropped below by string
					// comparison.
					gatewayOutputChannel = "" + deviceDetail.getPath().getOutputChannel();
				} else {
					gatewayName = null ;
					gatewayConnectionName = NOT_CONNECTED;
					gatewayType = null;
					gatewayAddress = null;
					gatewayOutputType = null;
					gatewayOutputChannel = null;
				}
				if (deviceModelDetails != null) {
					vendor = deviceModelDetails.getVendor();
					model = deviceModelDetails.getModel();
				} else {
					vendor = "";
					model = "";

				}
				useForVolumeControl = deviceDetail.getUseForVolumeControl();
				feedback = getFeedbackList(deviceId);
				// A placeholder row keeps the Feedbacks group from being empty.
				if (feedback.size() == 0) {
					feedback.add("No feedbacks attached");
				}
			} else {
				gatewayName = null;
				gatewayConnectionName = NOT_CONNECTED;
				vendor = "";
				model = "";
			}
		} else {
			vendor = "Unknown";
			model = "All Models";
			useForVolumeControl = false;
			feedback.add("No feedbacks attached");
			deviceName = "";
			// Resetting to 0 makes the remove-device checks in onResume and onCreateOptionsMenu
			// fail.
			deviceId = 0L;
			gatewayConnectionName = NOT_CONNECTED;
		}

		child = new ArrayList<ArrayList<String>>();
		ArrayList<String> gatewayConnectionChild = new ArrayList<String>();
		gatewayConnectionChild.add(gatewayConnectionName);
		// Example: linked with channel 0 gives rows name, type, address, output type, Configure,
		// so Configure sits at position 4, not 5.
		if (!gatewayConnectionName.equals(NOT_CONNECTED)) {
			gatewayConnectionChild.add(gatewayType);
			// A missing host address becomes an empty row instead of a null entry.
			gatewayConnectionChild.add((gatewayAddress != null) ? gatewayAddress : "");
			gatewayConnectionChild.add(gatewayOutputType);
			if (!gatewayOutputChannel.equals("0")) {
				gatewayConnectionChild.add(gatewayOutputChannel);
			}
		}
		gatewayConnectionChild.add(CONFIGURE);
		child.add(gatewayConnectionChild);
		ArrayList<String> deviceConfigChild = new ArrayList<String>();
		deviceConfigChild.add(deviceName);
		deviceConfigChild.add(vendor);
		deviceConfigChild.add(model);

		// a volume control row is shown for devices that have volume codes
		if (deviceModelDetails != null) {
			// The labelled break exits both loops at the first Volume Up or Volume Down code
			// (case-insensitive), so at most one extra row is added even when both codes exist.
			// That empty row becomes position 3, which the adapter draws as the volume switch.
			List<CodesType> codesTypeList = deviceModelDetails.getCodesType();
			codeTypes:
			for (CodesType ct : codesTypeList) {
				List<Code> codeList = ct.getCodes();
				for (Code c : codeList) {
					String codeName = c.getName();
					if ((codeName.equalsIgnoreCase("Volume Up") || codeName
							.equalsIgnoreCase("Volume Down"))) {
						deviceConfigChild.add("");
						break codeTypes;
					}
				}
			}
		}
		child.add(deviceConfigChild);
		ArrayList<String> feedbackChild = new ArrayList<String>();
		for (int i = 0; i < feedback.size(); i++) {
			feedbackChild.add(feedback.get(i));
		}
		child.add(feedbackChild);

		// A new adapter is attached on each rebuild, and every group is expanded because there is
		// no group indicator to tap.
		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
		for (int i = 0; i < headers.size(); i++)
			listView.expandGroup(i);
	}

	/**
	 * Maps each group and position in child to a labelled view built by AdapterHelper; convertView
	 * is not reused, so each call creates a new view.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/*
		 * helper class for generating custom views for
		 * expandablelistview
		 */
		private AdapterHelper helper;

		protected MyExpandableListAdapter(Context context) {
			helper = new AdapterHelper(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the positions themselves, which hasStableIds reports as stable because the
			// lists are rebuilt wholesale rather than edited.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Position 0 is checked first so that a gateway literally named Configure is still
			// drawn as the name row.
			if ((groupPosition == 0) && (childPosition == 0)) {
				String label = "Gateway";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 0)
					&& (getChild(groupPosition, childPosition).toString()
							.equals(CONFIGURE))) {
				Button configureButton = new Button(DeviceDetails.this);
				configureButton.setText(CONFIGURE);
				configureButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (gatewayConnectionName.equals(NOT_CONNECTED)) {
							List<String> deviceConnectionTypes = new ArrayList<String>();

							// Connection types come from the metadata first; when that yields
							// none, they are derived from which code kinds have codes.
							if (metadata != null)
								deviceConnectionTypes = metadata
										.getConnectionTypesArray();
							if (deviceConnectionTypes.size() == 0
									&& deviceModelDetails != null) {
								for (CodesType codeType : deviceModelDetails
										.getCodesType()) {
									if (codeType.getCodes().size() > 0) {
										if (("Global Cache Codes"
												.equals(codeType.getName()))
												|| ("Hex Codes".equals(codeType
														.getName()))
												|| ("Database Codes"
														.equals(codeType
																.getName()))) {
											// IR is added only once even if several IR-style code
											// kinds are present.
											if (!deviceConnectionTypes
													.contains("IR"))
												deviceConnectionTypes
														.add("IR");
										} else if (("Network Codes")
												.equals(codeType.getName())) {
											deviceConnectionTypes
													.add("HTTP");
											deviceConnectionTypes.add("IP");
											deviceConnectionTypes
													.add("SERIAL");
										}
									}
								}
							} else if ((metadata != null)
									&& (metadata.getId()
											.equals(NestGateway.NEST_METADATA_ID))) {
								deviceConnectionTypes = new ArrayList<String>();
								deviceConnectionTypes.add("NEST");
							}


							// With exactly one type the gateway discovery screen opens directly
							// for it. For example, a device with only Hex Codes yields [IR]. Zero
							// types, or Network Codes giving HTTP, IP and SERIAL, open the
							// connection type chooser instead.
							if (deviceConnectionTypes.size() == 1) {
								StartApplicationLaunch.isAppActivity = true;
								Intent intent = new Intent(
										DeviceDetails.this,
										com.lanrozo.activity.DiscoveredGateways.class);
								// The id is passed as an int extra, so ids beyond the int range
								// would be truncated.
								intent.putExtra("DEVICE_ID", (int) deviceId);
								intent.putExtra("CONNECTION_TYPE",
										deviceConnectionTypes.get(0));
								startActivity(intent);
							} else {
								StartApplicationLaunch.isAppActivity = true;
								Intent intent = new Intent(
										DeviceDetails.this,
										com.lanrozo.activity.ConnectionTypeList.class);
								intent.putExtra("DEVICE_ID", (int) deviceId);
								startActivity(intent);
							}

						} else {
							// The connected case hands the current gateway's category and name to
							// the gateway screens through their static fields before opening Add
							// Gateway.
							UserDefinedGateways.gatewayCategory = gatewayType;
							com.lanrozo.activity.AddNewGateway.gatewayName = gatewayName;
							StartApplicationLaunch.isAppActivity = true;
							Utility.startNewActivity(DeviceDetails.this,
									"Add Gateway");
						}
					}
				});
				return helper.getButton(configureButton);
			} else if ((groupPosition == 0) && (childPosition == 1)) {
				String label = "Type";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 0) && (childPosition == 2)) {
				String label = "Address";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 0) && (childPosition == 3)) {
				String label = "Channel Type";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 0) && (childPosition == 4)) {
				String label = "Channel Name";
				String temp = "Channel "
						+ getChild(groupPosition, childPosition)
								.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 1) && (childPosition == 0)) {
				String label = "Device";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 1) && (childPosition == 1)) {
				String label = "Vendor";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 1) && (childPosition == 2)) {
				String label = "Model";
				String temp = getChild(groupPosition, childPosition)
						.toString();
				return helper.getCombinedTextViews(label, temp);
			} else if ((groupPosition == 1) && (childPosition == 3)) {
				String label = "Use for volume control";
				// Switch is used where the platform level supports it; older levels get a CheckBox
				// with the same listener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch vControlButton = new Switch(DeviceDetails.this);
					ViewGroup view = helper.getSwitchView(label,
							vControlButton);
					// The checked state is set before the listener is attached, so drawing the row
					// does not trigger a save.
					vControlButton.setChecked(useForVolumeControl);
					vControlButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									onCheckVolumeControl(isChecked);
								}
							});
					return view;
				} else {
					CheckBox vControlButton = new CheckBox(DeviceDetails.this);
					ViewGroup view = helper.getCombinedCheckView(label,
							vControlButton);
					vControlButton.setChecked(useForVolumeControl);
					vControlButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									onCheckVolumeControl(isChecked);
								}
							});
					return view;
				}
			} else if (groupPosition == 2) {
				View view = helper.getGenericView(getChild(
						groupPosition, childPosition).toString());
				return view;
			}

			return null;
		}

		/**
		 * Updates the field and the matching Devices entry, then writes devices.xml. It relies on
		 * devices having been loaded by getDeviceDetail during fillListData.
		 */
		private void onCheckVolumeControl(Boolean isChecked) {
			if (isChecked) {
				useForVolumeControl = true;

			} else {
				useForVolumeControl = false;
				// Turning the option off clears the stored hardware volume button bindings.
				StartApplicationLaunch.volumeUpHardButton = null;
				StartApplicationLaunch.volumeDownHardButton = null;

			}
			com.lanrozo.data.devices.Device d = devices.getDevice(deviceId);
			d.setUseForVolumeControl(useForVolumeControl);
			saveDevices();
			// Turning it on re-applies volume-control commands to every page element currently
			// shown that can execute commands.
			if (useForVolumeControl && StartApplicationLaunch.panelElementViewContainer != null) {
				for (PageElementViewContainer peview : StartApplicationLaunch.panelElementViewContainer) {
					PageElement pageElement = (PageElement) peview.getElement();
					if (pageElement instanceof HasExecutableCommands) {
						PageManager.setUseForVolumeControlCommands(HasExecutableCommands.class.cast(pageElement));
					}
				}
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return headers.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return headers.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = helper.getGenericViewForHeader(getGroup(
					groupPosition).toString());
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

	// Options Menu Item Design
	private void loadMenu() {
		setMenuItems();
	}

	/**
	 * Builds the legacy options menu with a single delete item whose id 1 maps to removal in
	 * MenuItemSelectedEvent. The items are replaced only while the menu is hidden, and a failure
	 * is printed rather than thrown.
	 */
	private void setMenuItems() {
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		OptionsMenuItemDesign menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.delete);
		menuItem.setItemId(1);
		menuItems.add(menuItem);
		if (!optionMenu.isShowing()) {
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key is consumed here so that it toggles the custom options menu
		// instead of the system one.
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
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}

	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign item) {
		switch (item.getItemId()) {
		case 1:
			deleteDeviceFromGateway();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		removeDeviceMenu = menu.findItem(R.id.action_remove_device);
		// The remove action is shown only for a real device that has a linked gateway, the same
		// condition deleteDeviceFromGateway checks.
		if (deviceId != 0 && gatewayName != null) {
			removeDeviceMenu.setVisible(true);
		} else {
			removeDeviceMenu.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_remove_device) {
			deleteDeviceFromGateway();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for confirmation before removing the device from its gateway; without a linked gateway
	 * it shows a notice instead. On Yes, the removal uses the gatewayType and gatewayName captured
	 * by the last rebuild, after which the rows are rebuilt and the remove action is hidden.
	 */
	private void deleteDeviceFromGateway() {
		final GatewayUIDataManager gwUIDataManager = GatewayUIDataManager
				.getGatewayUIDataManager();
		if (deviceId != 0 && gatewayName != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(GlobalApplication.getAppResources().getString(
					R.string.action_remove_device));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(ResourceStrings
					.getRemoveGatewayFromDeviceMsg());
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The category passed is this screen's gatewayType.
							gwUIDataManager.deleteDeviceFromGateway(
									deviceId,
									gatewayType,
									gatewayName);
							fillListData();
							removeDeviceMenu.setVisible(false);
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Alert");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("No gateway connection found to delete");
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Asks the data manager to write the Devices model to devices.xml; no object is passed, only
	 * the class and file name.
	 */
	private void saveDevices() {
		GlobalApplication.dataManager.writeDataObjectModelById(null,
				Devices.class, "devices.xml", null, false);
	}
}
