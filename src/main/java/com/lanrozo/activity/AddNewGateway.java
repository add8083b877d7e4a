/*
 * Shows and edits one user-defined gateway of the category held in
 * UserDefinedGateways.gatewayCategory: its output channels with the devices linked to them, its
 * name, address, port, credentials and, per category, a network protocol, an HTTP method and
 * Wake-on-LAN settings. fillListContent builds two index-aligned lists, group headers in
 * gatewayProtocols and row strings in child, and MyExpandableListAdapter renders them as text
 * fields, radio buttons and switches whose listeners write the edits into static fields. Those
 * static fields hold the edit across activity instances and list refills and are reset after a
 * save or a delete. onPause hands them to the gateway data manager, writes devices.xml, saves the
 * gateways and starts serial configuration of RS232 channels on background threads. Tapping a
 * channel row saves the gateway first and then opens SelectedDeviceList, with a flag that stops
 * onPause from saving over it.
 */
package com.lanrozo.activity;

import android.annotation.TargetApi;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.SerialMetaData;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one gateway; it also receives the custom options menu callback, where item 1 opens
 * the delete confirmation.
 */
public class AddNewGateway extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener {
	
	/**
	 * Name the gateway had before the current edit, passed beside the edited name when saving;
	 * seeded from gatewayName on the first fill and cleared after a save in onPause.
	 */
	String oldGatewayName;
	private OptionsMenuDesign optionMenu;
	private static final String LOG_TAG = "ADD_NEW_GATEWAY";
	/**
	 * Screen size in pixels, read in loadListView.
	 */
	int width,height;
	/**
	 * Widths for the label and value columns: fixed on tablets, derived from the screen width on
	 * phones.
	 */
	int labelWidth, valueWidth;
	
	ExpandableListView listView;
	ExpandableListAdapter mAdapter;
	
	/**
	 * Group headers of the list; group i shows the rows in child.get(i), so both lists must stay
	 * index-aligned.
	 */
	ArrayList<String> gatewayProtocols;
	ArrayList<ArrayList<String>> child;
	/**
	 * Gateway names already stored for this category, used to reject a new gateway whose edited
	 * name already exists.
	 */
	ArrayList<String> listOfGateways;
	
	
	/**
	 * Name of the gateway being edited, or null while a new one is being added; onPause sets it to
	 * the saved name so later resumes edit that gateway.
	 */
	public static String gatewayName;
	/**
	 * Name as currently typed; null until the first fill seeds it, and preferred over gatewayName
	 * when saving.
	 */
	static String loaclGWName = null;
	/**
	 * Address typed by the user; when non-null it is used instead of ipAddress for display and
	 * saving.
	 */
	static String localipAddress = null;
	static String httpUserName = null;
	static String httpPassword = null;
	/**
	 * Copies of the credentials for saving, where an empty string is turned into null.
	 */
	static String httpUserNameToBeSaved = null;
	static String httpPasswordToBeSaved = null;
	
	/**
	 * Stored or typed Wake-on-LAN MAC address; defaults from ResourceStrings when WOL is enabled
	 * and none is known.
	 */
	static String macAddress = null;
    /**
     * Stored or default gateway address, used when the user has not typed one.
     */
    static String ipAddress = null;
    /**
     * HTTP method of an HTTP gateway; "Get" by default, the radio listeners store "GET", "POST" or
     * "PUT".
     */
    static String protocol;
    /**
     * "TCP" or "UDP" for Network gateways; TCP by default unless the address is a broadcast
     * address.
     */
    static String networkProtocol;
    static String serialNumber; // Serial Number.
    static String httpHeaders; // HTTP Headers.
    
    static private String defaultGatewayNameValue;
    private static BitmapDrawable bitmapDrawable;
    
    /**
     * Port being edited; 0 means no port has been chosen yet, so the next fill takes the stored or
     * category default port.
     */
    static int localPort = 0;
    /**
     * Whether Wake-on-LAN is on; when true the WOL group gets MAC address and delay rows.
     */
    static boolean enableWOL = false;
    /**
     * Set by the WOL toggle just before it refills the list, so the refill keeps the user's values
     * instead of rereading the stored ones.
     */
    static boolean wolChanged = false;
    
    boolean isenableWOLChanged = false;
    /**
     * Set when loadListView picks the phone layout.
     */
    boolean isPhone = false;
    private static Bitmap bitmap = null;
    
    /**
     * Set when an HTTP method or WOL group is added to the list.
     */
    boolean isNetworkOrHttp = false;
    GWDetails gwDetails;
    
    /**
     * Set by the delete paths so onPause does not save the gateway back after it is deleted.
     */
    private boolean deleteThisGateway = false;
	/**
	 * Set while SelectedDeviceList is opened from a channel row, so onPause neither saves nor
	 * clears the edit state.
	 */
	private boolean assignDeviceClicked = false;
	/**
	 * Wake-on-LAN delay; 10 is the value restored on each reset, 0 when the field is emptied.
	 */
	static int wolDelay = 10;	
	/**
	 * Set once a channel tap has saved a new gateway; it lifts the duplicate-name check and makes
	 * device matching use the edited name.
	 */
	boolean gatewaySaved;
	LinearLayout expandaableViewWrapperLayout;
	
	/**
	 * Set by onBackPressed so onPause can switch a Global Cache category back to the general
	 * "Global Cache" category.
	 */
	private boolean isBackPressed = false;
	GatewayUIDataManager gwUIDataManager;

	/**
	 * Builds the layout and the list; when editing an existing gateway its name becomes the action
	 * bar title. onResume then fills the list a second time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadListView(false);
		if(gatewayName != null) {
			getSupportActionBar().setTitle(gatewayName);
		}
	}
	
	/**
	 * Clears the per-visit flags and rebuilds the list, so returning from SelectedDeviceList shows
	 * the newly assigned devices. The WOL toggle also calls this method directly to rebuild the
	 * rows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		deleteThisGateway = false;
		assignDeviceClicked = false;
		isBackPressed = false;
	    fillListContent();		
	}
	
	/**
	 * Rebuilds layout and list for the new configuration before handing over to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		loadListView(false);
        super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Chooses the tablet or phone layout from the physical screen diagonal, sets the gateway image
	 * and fills the list. The argument is not read.
	 */
	private void loadListView(boolean customTitle) {
		
		// Preventing the lock
		Utility.preventLock(AddNewGateway.this);
		
		labelWidth = 137;
		valueWidth = 366;
		
		// Diagonal in inches from pixels divided by dots per inch. Example: 1080x1920 at 420 dpi
		// gives 2.57 and 4.57 inches, so the diagonal is about 5.24, below 7.3, and the phone
		// layout is used.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		double d = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		width = dm.widthPixels;
		height = dm.heightPixels;

		if(d >= 7.3){
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		}
		else {
			setContentView(R.layout.expandablelistviewphone);
			// Example: a 1080 pixel wide phone gets a 360 pixel label column and a 648 pixel value
			// column.
			labelWidth = width/3;
			valueWidth = (width * 6)/10;
			isPhone = true;
			listView = (ExpandableListView) findViewById(R.id.listphone);
			expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setVisibility(View.VISIBLE);
		// A resource id of 0 or less means the category has no image, so the image view is hidden.
		int resId = GlobalApplication.gatewayManager.getGatewayImageResourceId(UserDefinedGateways.gatewayCategory);
		if(resId > 0){
			imageView.setImageResource(resId);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		// Any failure while building the list is logged and the screen is closed.
		try {
			fillListContent();
		}catch(Exception e) {
			Log.i(LOG_TAG, "Unable to display the view", e);
			finish();
		}
	}
	
	/**
	 * Rebuilds both lists from scratch in a fixed order: one group per output protocol with one
	 * row per channel, then the configuration group, then, per category, the network protocol,
	 * HTTP method and WOL groups. Finally it sets a new adapter and the click listener. The
	 * adapter and the text watchers find rows by their position, so the row order built here must
	 * match getChildView.
	 */
	private void fillListContent() {
		
		// On the first fill of an existing gateway the edited and the old name both start as its
		// stored name; later fills keep the typed name because loaclGWName is already set.
		if(gatewayName != null && loaclGWName == null) {
			loaclGWName = gatewayName;
			oldGatewayName = gatewayName;
		}
		
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		child = new ArrayList<ArrayList<String>>();
		gatewayProtocols = new ArrayList<String>();
		 
		// Set Gateway name list only for gateway connections.
		listOfGateways = gwUIDataManager.getGateways(UserDefinedGateways.gatewayCategory);
		GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory);
		if(gwMetaData != null) {			
			// Example: a protocol with 3 channels gets the rows "Channel 1 - ", "Channel 2 - " and
			// "Channel 3 - ", which are completed below with device names.
			for(int protocolIndex = 0; protocolIndex < gwMetaData.getProtocols().size(); protocolIndex++){
				gatewayProtocols.add(gwMetaData.getProtocols().get(protocolIndex).toString());
			}
			if(gatewayProtocols != null) {
				for(int protocolType = 0; protocolType < gatewayProtocols.size(); protocolType++) {
					ArrayList<String> protocolsForChild = new ArrayList<String>();
					int channelCount = gwMetaData.getChannelsForProtocol(gatewayProtocols.get(protocolType).toString());
					for(int channelIndex = 0; channelIndex < channelCount; channelIndex++) {
						protocolsForChild.add("Channel " + (channelIndex+1) + " - ");
					}
					child.add(protocolsForChild);
				}
			}
		}else {
			// Without metadata the category itself becomes the only output group, with a single
			// "Devices - " row.
			String outputType = UserDefinedGateways.gatewayCategory;
			gatewayProtocols.add(outputType);
			ArrayList<String> protocolsForChild = new ArrayList<String>();
			protocolsForChild.add("Devices" + " - ");
			child.add(protocolsForChild);
		}
		
		// After a channel tap has saved the gateway, the typed name becomes gatewayName, so
		// devices are matched under the name they were assigned to.
		if(gatewayName != null || gatewaySaved){
			if(gatewaySaved){
				gatewayName = loaclGWName;
			}
		}
		// Populating gateway list based on configuration.
		
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		for(String outputType : gatewayProtocols) {			
			ArrayList<String> protocolChannelList = child.get(gatewayProtocols.indexOf(outputType));
			for(int channel = 0; channel < protocolChannelList.size(); channel++) {				
				String channelString = protocolChannelList.get(channel);
				List<Device> deviceList = new ArrayList<Device>();
				if(devices != null) {
					List<Device> deviceListToCheck = devices.getDevice();
					for(Device device : deviceListToCheck) {
						Path path = device.getPath();
						if(path.isLinked()){ // Parsing only for devices which are linked.
							// A device belongs to a row when it is linked, has this category, this
							// gateway name and this output type, and either the group has one row
							// or its channel equals the row index plus one. Example: row index 1
							// matches output channel 2.
							if ((path.getGatewayType().equalsIgnoreCase(UserDefinedGateways.gatewayCategory)) && (path.getGatewayName().equalsIgnoreCase(gatewayName))
									&& path.getOutputType().equalsIgnoreCase(outputType)
									&& (protocolChannelList.size() == 1 || path.getOutputChannel().intValue() == channel+1)) {
								deviceList.add(device);
							}
						}
					}
				}
				// Example: two matching devices make the row "Channel 2 - TV, Amp"; with none it
				// reads "Channel 2 - No Devices, tap to assign".
				if(deviceList.size() > 0) {
					for(int count = 0; count < deviceList.size();count++){
						Device device = deviceList.get(count);
						if(count!= 0){
							channelString = channelString + ", ";
						}
						channelString = channelString + device.getName(); 
					}
				} else {
					channelString = channelString + "No Devices, tap to assign";
				}
				
				protocolChannelList.set(channel, channelString);
			}
			
			// Null for a gateway that is not stored yet, and then the static fields keep what was
			// typed or defaulted.
			gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, gatewayName);
			// A refill for the WOL toggle keeps what the user has typed and chosen, so the stored
			// values are read again only on other refills.
			if(gwDetails != null && !wolChanged) {
				// get values from gwDetails.
				macAddress = gwDetails.getGatewayMacAddress();
	    		wolDelay = gwDetails.getWOLDelay();
	    		protocol = gwDetails.getGatewayHttpType();
	    		networkProtocol = gwDetails.getGatewayNetworkProtocol();
	    		serialNumber = gwDetails.getGatewaySerialNumber();
	    		httpHeaders = gwDetails.getHeaders();
		    	if(gwDetails.getGatewayType().equals("HAI")) {
		    		// get values from key1 and key2 for hai keys
		    		httpUserName = gwDetails.getKey1();
		    		httpPassword = gwDetails.getKey2();
		    	} else {
		    		// get values for user name and password for all other cases where http security is needed..
		    		httpUserName = gwDetails.getGatewayUser();
		    		httpPassword = gwDetails.getGatewayUserPassword();
		    	}
		    	
		    	enableWOL = gwDetails.isWOLEnabled();
			}
		}
		// wolChanged is set by the WOL toggle just before it triggers a refill. It is cleared once
		// every protocol group has been filled, so later refills reload the stored values.
		wolChanged = false;
		
		// The configuration group follows all channel groups. Its rows are: name, then address
		// unless Nest or a new Embedded IR gateway, then port, user and password for HTTP, Network
		// and HAI; Nest has name, user, password and serial number.
		gatewayProtocols.add(ResourceStrings.getAddGatewayHeaderGatewayConfig());
		ArrayList<String> gatewayConfig = new ArrayList<String>();
		
		if(gatewayName != null) {
			if(loaclGWName != null) {
				gatewayConfig.add(loaclGWName);
			}else {
				gatewayConfig.add(gatewayName);
			}
		}else{
			if(loaclGWName != null){
				gatewayConfig.add(loaclGWName);
			}else{
				// A new gateway with no typed name gets one generated by the data manager, and
				// that name becomes the edited name.
				defaultGatewayNameValue = gwUIDataManager.getNewGatewayName();
				loaclGWName = defaultGatewayNameValue;
				if(oldGatewayName != null){
					oldGatewayName = loaclGWName;
				}
				gatewayConfig.add(defaultGatewayNameValue);
			}
		}
		
		if(!UserDefinedGateways.gatewayCategory.contains("Nest")){
			
			if(gwDetails != null){
				// Address precedence: the typed address, then the stored one, and for a new
				// gateway the default from Utility.getDefaultGatewayIp.
				if(localipAddress != null){
					gatewayConfig.add(localipAddress);
				}else if(gwDetails.getGatewayAddress() != null) {
					ipAddress = gwDetails.getGatewayAddress();
					gatewayConfig.add(gwDetails.getGatewayAddress());	
				}
			}else{
				if(UserDefinedGateways.gatewayCategory.equals("Embedded IR")){
					// Removing ipaddress from embedded IR.
				}else{
					if(localipAddress != null){
						gatewayConfig.add(localipAddress);
					}else {
						ipAddress = Utility.getDefaultGatewayIp();
						gatewayConfig.add(ipAddress);
					}
				}
			}
		}
		
		// combined condition to get updated with modify Gateway configurations.
		if(UserDefinedGateways.gatewayCategory.contains("HTTP") || UserDefinedGateways.gatewayCategory.contains("Network") || (UserDefinedGateways.gatewayCategory.contains("HAI"))){
			if(gwDetails != null){
				// Port precedence: a port already chosen in this edit, then the stored port, then
				// the category default: 0 for Network, the HAI port for HAI, the general default
				// otherwise. A Network gateway with no stored port keeps showing 0 and takes this
				// branch again on each fill.
				if(localPort != 0) {
					gatewayConfig.add(""+localPort);
				}else if(gwDetails.getGatewayPort() != 0){
					gatewayConfig.add(""+gwDetails.getGatewayPort());
					localPort = gwDetails.getGatewayPort();
				} else {
					if(UserDefinedGateways.gatewayCategory.contains("Network")) {
						localPort = Integer.valueOf(0);
					} else if(UserDefinedGateways.gatewayCategory.contains("HAI")) {
						localPort = Integer.valueOf(ResourceStrings.getHAIGatewayPort());
					}else {
						localPort = Integer.valueOf(ResourceStrings.getDefaultGatewayPort());
					}
					gatewayConfig.add(""+localPort);
				}
			}else{
				if(localPort != 0){
					gatewayConfig.add(""+localPort);
				}else {
					if(UserDefinedGateways.gatewayCategory.contains("Network")) {
						localPort = Integer.valueOf(0);
					} else if(UserDefinedGateways.gatewayCategory.contains("HAI")) {
						localPort = Integer.valueOf(ResourceStrings.getHAIGatewayPort());
					}else {
						localPort = Integer.valueOf(ResourceStrings.getDefaultGatewayPort());
					}
					gatewayConfig.add(""+localPort);
				}
			}			
			
			// Empty strings stand in for missing credentials so the rows always have text to show
			// and to edit.
			if(httpUserName == null){
				httpUserName = "";
			}
			if(httpPassword == null){
				httpPassword = "";
			}
			gatewayConfig.add(httpUserName);
			gatewayConfig.add(httpPassword);
		}else if(UserDefinedGateways.gatewayCategory.contains("Nest")){
			if(httpUserName == null){
				httpUserName = "";
			}
			if(httpPassword == null){
				httpPassword = "";
			}
			gatewayConfig.add(httpUserName);
			gatewayConfig.add(httpPassword);
			if(serialNumber == null) {
				serialNumber = "";
			}
			gatewayConfig.add(serialNumber);
			// Nest gateways show no address or port rows, but the stored values are kept in the
			// fields so a save passes them back unchanged.
			if(gwDetails != null){
				ipAddress =  gwDetails.getGatewayAddress();
				localPort = gwDetails.getGatewayPort();
			}
		}
		
		child.add(gatewayConfig);
		
		// Network gateways get a protocol group with a single radio row, TCP unless chosen
		// otherwise.
		if(UserDefinedGateways.gatewayCategory.contains("Network")) {
			gatewayProtocols.add(ResourceStrings.getAddGatewayLabelProtocol());
			ArrayList<String> networkProtocolArray = new ArrayList<String>();
			if(networkProtocol == null) {
				networkProtocol = "TCP";
			}
			networkProtocolArray.add(networkProtocol);
			child.add(networkProtocolArray);
		}
		// HTTP gateways get a method group with a single radio row, "Get" when nothing is stored.
		if(UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getHttpGatewayName())) {
			gatewayProtocols.add(ResourceStrings.getAddGatewayLabelHttpMethod());
			ArrayList<String> Protocol = new ArrayList<String>();
			if(protocol!= null){
				Protocol.add(protocol);
			}else {
				protocol = "Get";
				Protocol.add(protocol);	
			}
			child.add(Protocol);
			isNetworkOrHttp = true;
		}
		// combined condition for network and http configuration.
		if(UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getNetworkGatewayName()) || (UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getHttpGatewayName()))) {
			gatewayProtocols.add(ResourceStrings.getAddGatewayHeaderWol());
			ArrayList<String> WOLArray = new ArrayList<String>();
			WOLArray.add(ResourceStrings.getAddGatewayLabelEnableWol());
			if(enableWOL) {
				if(macAddress != null) {
					WOLArray.add(macAddress);
				}else {
					macAddress = ResourceStrings.getDefaultMacAddress();
					WOLArray.add(macAddress);
				}
				
				WOLArray.add(""+wolDelay); // adding wolDelay to list.
			}
			child.add(WOLArray);
			isNetworkOrHttp = true;
		}
		
		// A new adapter on every fill, so it always reads the lists built above.
		mAdapter = new MyExpandableListAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setFastScrollEnabled(true);
		listView.setDividerHeight(1);
		// Tapping a row in any group except the last saves the gateway and opens the device list
		// for that channel. For categories without extra groups the last group is the
		// configuration group; for Network and HTTP it is the WOL group.
		listView.setOnChildClickListener(new OnChildClickListener() {
			
			String newIpAddress;
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
				// Get new values and device list.
				if(gatewayName == null){
					oldGatewayName = loaclGWName;
				}else {
					oldGatewayName = gatewayName;
				}
				
				if(localipAddress != null) {
					newIpAddress = localipAddress;
				}else {
					newIpAddress = ipAddress;
				}
				
				// A new, not yet saved gateway whose edited name already exists is refused with an
				// alert and nothing is saved.
				if(listOfGateways.contains(loaclGWName) && gatewayName == null && !gatewaySaved) {
					displayAlert();
				}else if(groupPosition != (gatewayProtocols.size() - 1)){
					gatewaySaved = true;
					// setting gateway name after assigning devices.
					if(httpUserName != null && httpUserName.equalsIgnoreCase("")) {
						httpUserNameToBeSaved = null;
					} else {
						httpUserNameToBeSaved = httpUserName;
					}
					if(httpPassword != null && httpPassword.equalsIgnoreCase("")) {
						httpPasswordToBeSaved = null;
					}else {
						httpPasswordToBeSaved = httpPassword;
					}
					
					gwUIDataManager.assignDevicetoGateway(0, UserDefinedGateways.gatewayCategory, oldGatewayName, loaclGWName, newIpAddress, httpUserNameToBeSaved, httpPasswordToBeSaved,
							null, protocol, localPort, 0,enableWOL,wolDelay, networkProtocol, null, serialNumber, httpHeaders);
					// The gateway now exists under the edited name, so later saves treat that as
					// the old name.
					oldGatewayName = loaclGWName;

					// Channel numbers are one-based: row index 0 is channel 1. The group header
					// names the protocol.
					SelectedDeviceList.channelNumber = childPosition + 1;
					SelectedDeviceList.protocolName = gatewayProtocols.get(groupPosition);
					// Keeps onPause, which runs when the device list opens, from saving again and
					// clearing the edit state.
					assignDeviceClicked = true;
					Intent in = new Intent(AddNewGateway.this, SelectedDeviceList.class);
					startActivity(in);
				}
				return true;
			}
		});
		// Every group is expanded so all rows are visible at once.
		int count = mAdapter.getGroupCount();
		  for (int i = 0; i < count; i++){
			  listView.expandGroup(i);
		  }
		
	}
	
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
    	return super.onKeyDown(keyCode, event);
    }
	
    @Override
	public void onDestroy()
	{
		super.onDestroy();
	}
    
    /**
     * Makes the delete action visible in the menu built by the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem deleteGatewayMenu = menu.findItem(R.id.action_delete_gateway);
        deleteGatewayMenu.setVisible(true);
        return true;
    }
    
    /**
     * Delete asks for confirmation. On Yes it deletes the gateway stored under gatewayName, writes
     * devices.xml, saves the gateways, resets all edit state and closes the screen.
     * deleteThisGateway stops onPause from saving it back.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
			case R.id.action_delete_gateway:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(GlobalApplication.getAppResources().getString(R.string.action_delete_gateway));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(ResourceStrings.getDeleteGatewayMsg());
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gwUIDataManager.deleteGateway(
								UserDefinedGateways.gatewayCategory,
								gatewayName);
						GlobalApplication.dataManager
								.writeDataObjectModelById(null, Devices.class,
										"devices.xml", null, false);
						GlobalApplication.gatewayManager.saveGateways();
						gatewayName = null;
						loaclGWName = null;
						localipAddress = null;
						httpUserName = null;
						httpPassword = null;
						httpUserNameToBeSaved = null;
						httpPasswordToBeSaved = null;
						macAddress = null;
						ipAddress = null;
						localPort = 0;
						enableWOL = false;
						wolChanged = false;
						wolDelay = 10;
						gatewaySaved = false;
						oldGatewayName = null;
						isenableWOLChanged = false;
						isPhone = false;
						protocol = null;
						networkProtocol = null;
						serialNumber = null;
						httpHeaders = null;
						deleteThisGateway = true;
						
						// Any Global Cache category is switched back to the general "Global Cache"
						// category before the screen closes.
						if(Gateways.isGlobalCache(UserDefinedGateways.gatewayCategory)){
							UserDefinedGateways.gatewayCategory = "Global Cache";
						}
						finish();
					}
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		// Every item, the delete item included, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void MenuItemSelectedEvent(OptionsMenuItemDesign selection) {

		switch(selection.getItemId()) {
		case 1:
			displayAlertForDelete();
			break;
		}     
	}
    
    /**
     * Writes devices and gateways to storage, clears the name, address, port and WOL fields so the
     * next gateway starts fresh, and closes the screen.
     */
    private void goBackToPreviousList() {
		GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
		GlobalApplication.gatewayManager.saveGateways();
		loaclGWName = null;
		localipAddress = null;
		localPort = 0;
		ipAddress = null;
		wolDelay = 10;
		enableWOL = false;
		macAddress = null;
		finish();
	}
    
	/**
	 * Saves the edit whenever the screen pauses, unless a delete or a channel tap is in progress.
	 * Name and address use the typed values first. After saving it configures each RS232 channel
	 * that has a linked device with serial metadata, then resets the static edit state for the
	 * next visit.
	 */
	@Override
    public void onPause() {
    	super.onPause();
    	if(!deleteThisGateway && !assignDeviceClicked) {
	    	String newGatewayName;
			if(loaclGWName != null) {
				newGatewayName = loaclGWName;
			}else {
				newGatewayName = gatewayName;
			}	
			String newIpAddress;
			if(localipAddress != null) {
				newIpAddress = localipAddress;
			}else {
				newIpAddress = ipAddress;
			}
			
			// Same duplicate-name rule as a channel tap: a new, unsaved gateway may not take a
			// name that already exists.
			if(listOfGateways.contains(newGatewayName) && gatewayName == null && !gatewaySaved){
				displayAlert();
			}else{	
				// Write the name back into the data object model.
				if(oldGatewayName == null) {
					// A gateway that was never saved is saved with old and new name equal.
					oldGatewayName = newGatewayName;
				}
				if(httpUserName != null && httpUserName.equalsIgnoreCase("")) {
					httpUserNameToBeSaved = null;
				} else {
					httpUserNameToBeSaved = httpUserName;
				}
				if(httpPassword != null && httpPassword.equalsIgnoreCase("")) {
					httpPasswordToBeSaved = null;
				}else {
					httpPasswordToBeSaved = httpPassword;
				}
				
				gwUIDataManager.assignDevicetoGateway(0, UserDefinedGateways.gatewayCategory, oldGatewayName, newGatewayName, newIpAddress, httpUserNameToBeSaved, httpPasswordToBeSaved,
						macAddress, protocol, localPort, 0,enableWOL, wolDelay, networkProtocol, null, serialNumber, httpHeaders);
				GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
				GlobalApplication.gatewayManager.saveGateways(); // flush the data written into the data object model to disk.
				
				// Configure all RS-232 devices.
				gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, newGatewayName);
				if(gwDetails != null ) {
					GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(UserDefinedGateways.gatewayCategory);
					if(gwMetaData != null) {
						Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
						int numberOfChannels = gwMetaData.getChannelsForProtocol("RS232");
						// For each RS232 channel from 1 to n, the first linked device of this
						// gateway on that channel is found. Example: with 2 channels and a device
						// only on channel 2, channel 1 looks up device id 0.
						for(int channel = 1; channel <= numberOfChannels; channel++) {
							long devId = 0;
							if(devices != null) {
								List<Device> deviceListToCheck = devices.getDevice();
								for(Device device : deviceListToCheck) {
									Path path = device.getPath();
									if(path.isLinked()){ // Parsing only for devices which are linked.
										if ((path.getGatewayType().equalsIgnoreCase(UserDefinedGateways.gatewayCategory)) && (path.getGatewayName().equalsIgnoreCase(newGatewayName))) {
											if(path.getOutputType().equalsIgnoreCase("RS232") && path.getOutputChannel().intValue() == channel){
												devId = device.getId();
												break;
											}
										}
									}
								}
							}
							DeviceMetaData deviceMetaData = DeviceDetails.getDeviceMetadata(devId);
							if(deviceMetaData != null) {
								SerialMetaData serialMetaData = deviceMetaData.getSerialMetaData();
								if(serialMetaData != null) {
									final SerialMetaData finalSerialMetaData = serialMetaData;
									final GWDetails finalGwDetails = gwDetails;
									final int finalChannel = channel;
									// Each channel is configured on its own thread so the pause is
									// not held up; failures are only logged.
									Thread t = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												finalSerialMetaData.configureGateway(finalGwDetails, finalChannel);
											} catch (Exception e) {
												Log.i(LOG_TAG, "Unable to configure gateway for serial metadata", e);
											}
										}
									});
									t.start(); // Seperate thread for configuration.
								}
							}
						}
					}
				}
				

				// The saved name is now the gateway's name, so a resume edits this gateway again
				// instead of starting a new one.
				gatewayName = newGatewayName;
				// Reset the local name and IP address holders.
				loaclGWName = null;
				oldGatewayName = null;
				localipAddress = null;
				localPort = 0;
				wolDelay = 10;
				enableWOL = false;
				macAddress = null;
				ipAddress = null;
				bitmap = null;
				httpUserName = null;
				httpUserNameToBeSaved = null;
				httpPassword = null;
				httpPasswordToBeSaved = null;
				bitmapDrawable = null;
				protocol = null;
				networkProtocol = null;
				serialNumber = null;
			}
    	}
		// Only when leaving through the back button is a Global Cache category switched back to
		// "Global Cache".
		if(isBackPressed){
			if(Gateways.isGlobalCache(UserDefinedGateways.gatewayCategory)){
				UserDefinedGateways.gatewayCategory = "Global Cache";
			}
		}
    }
    
    /**
     * Leaving is blocked by the duplicate-name alert for a new, unsaved gateway; otherwise finish
     * leads to onPause, which saves.
     */
    @Override
    public void onBackPressed() {
    	
    	isBackPressed = true;
    	String newGatewayName;
    	if(loaclGWName != null) {
			newGatewayName = loaclGWName;
		}else {
			newGatewayName = gatewayName;
		}
    	if(listOfGateways.contains(newGatewayName) && gatewayName == null && !gatewaySaved){
			displayAlert();
		}else {
			finish();
			
		}
    }
    
	/**
	 * Only informs the user; the screen stays open so the name can be changed.
	 */
	void displayAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Duplicate Gateway Name");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getAddGatewayDuplicateName());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes the gateway stored under the edited name, then writes storage, resets fields and
	 * closes through goBackToPreviousList.
	 */
	void  displayAlertForDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getDeleteGatewayMsg());
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gwUIDataManager.deleteGateway(UserDefinedGateways.gatewayCategory, loaclGWName);
				// Keeps onPause, after the finish below, from saving the gateway back.
				deleteThisGateway = true;
				dialog.dismiss();
				goBackToPreviousList();
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Draws rows from child and headers from gatewayProtocols. Each row view is built anew on each
	 * call and convertView is not reused, so the EditText and RadioButton fields hold whichever
	 * widgets were built last.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		EditText editText1, editText2, editText3, editText3a, editText3b, editText4, editText5, editText3c;
		TextView textView3, textView3a, textView3b, textView4, textView5; 
		ToggleButton toggleButton;
		private AdapterHelper helper;
		RadioButton radioButton, radioButton1, radioButton2;
		
		protected MyExpandableListAdapter(Context context) {
			helper = new AdapterHelper(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Row text at the same index it was built at in fillListContent.
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions are used as ids; hasStableIds returns true because the lists only change
			// by a full rebuild.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}
		
		/**
		 * Builds the HTTP method choice. The button fields are shared with getNetworkProtocolRadioView,
		 * so they point at whichever view was built last.
		 */
		public LinearLayout getHttpMethodRadioView() {
			LayoutInflater layInf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view =  layInf.inflate(R.layout.radiobuttonview, null);
			LinearLayout linLayout = (LinearLayout) view.findViewById(R.id.radiolinlayout);
			RadioGroup radioGroup = (RadioGroup)  view.findViewById(R.id.radiogroup);
			radioGroup.setFocusableInTouchMode(true);
			radioGroup.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			radioGroup.setPadding(Utility.dp2px(-16), 0, 0, 0);
			radioButton =  (RadioButton) view.findViewById(R.id.radiobutton1);
			radioButton.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
			radioButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// Checks compare case-insensitively, so both the "Get" default and the "GET" stored by
			// a listener check the first button.
			if(protocol != null && (protocol.equalsIgnoreCase("get"))) {
				radioButton.setChecked(true);
			}else {
				radioButton.setChecked(false);
			}
			radioButton.setTextSize(18);
			radioButton.setText("Get");
			radioButton.setTextColor(Color.WHITE);
			radioButton1 =  (RadioButton) view.findViewById(R.id.radiobutton2);
			radioButton1.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
			radioButton1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(protocol != null && protocol.equalsIgnoreCase("post")) {
				radioButton1.setChecked(true);	
			}else {
				radioButton1.setChecked(false);
			}
			radioButton1.setText("Post");
			radioButton1.setTextSize(18);
			radioButton1.setTextColor(Color.WHITE);
			radioButton2 =  (RadioButton) view.findViewById(R.id.radiobutton3);
			radioButton2.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
			radioButton2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(protocol != null && protocol.equalsIgnoreCase("put")) {
			radioButton2.setChecked(true);	
			}else {
				radioButton2.setChecked(false);
			}
			radioButton2.setText("Put");
			radioButton2.setTextSize(18);
			radioButton2.setTextColor(Color.WHITE);
			
			
			radioGroup.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// Each listener unchecks the other buttons itself and stores the chosen method in
			// upper case.
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						radioButton.setChecked(true);
						radioButton1.setChecked(false);
						radioButton2.setChecked(false);
						protocol = "GET";
					}		
				}
				
			});
			radioButton1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						radioButton1.setChecked(true);
						radioButton.setChecked(false);
						radioButton2.setChecked(false);
						protocol = "POST";
					} 
				}
			});
			radioButton2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						radioButton1.setChecked(false);
						radioButton.setChecked(false);
						radioButton2.setChecked(true);
						protocol = "PUT";
					} 
				}
			});
			
			linLayout.setPadding(0, 0, 0, 0);
			return linLayout;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void disableTcpOnBroadcast(String ipAdd){
			// radioButton is the field set by whichever radio view was built last, so the rule applies
			// only where that is the TCP button: on a Network gateway. Before any view is built, or
			// on other gateways, this returns without effect.
			if(ipAdd == null || radioButton == null || !UserDefinedGateways.gatewayCategory.contains(ResourceStrings.getNetworkGatewayName())) return;
			if(ipAdd.endsWith(".255")){
				try{
					radioButton.setAlpha(0.5f);
				}catch(NoSuchMethodError e){
					radioButton.setTextColor(Color.DKGRAY);
				}
				radioButton.setEnabled(false);
				radioButton.setChecked(false);
				radioButton1.setChecked(true);
				networkProtocol = "UDP";	
			}else{
				try{
					radioButton.setAlpha(1.0f);
				}catch(NoSuchMethodError e){
					radioButton.setTextColor(Color.WHITE);
				}
				radioButton.setEnabled(true);
			}
		}
		
		public LinearLayout getNetworkProtocolRadioView() {
			LayoutInflater layInf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view =  layInf.inflate(R.layout.radiobuttonview2, null);
			LinearLayout linLayout = (LinearLayout) view.findViewById(R.id.radiolinlayout);
			RadioGroup radioGroup = (RadioGroup)  view.findViewById(R.id.radiogroup);
			radioGroup.setFocusableInTouchMode(true);
			radioGroup.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			radioGroup.setPadding(Utility.dp2px(-16), 0, 0, 0);
			// The same shared fields are reused, so after this view is built radioButton is the
			// TCP button and radioButton1 the UDP button.
			radioButton =  (RadioButton) view.findViewById(R.id.radiobutton1);
			radioButton.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
			radioButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(networkProtocol != null && networkProtocol.equalsIgnoreCase("tcp")) {
				radioButton.setChecked(true);
			}else {
				radioButton.setChecked(false);
			}
			radioButton.setTextSize(18);
			radioButton.setText("TCP");
			radioButton.setTextColor(Color.WHITE);
			radioButton1 =  (RadioButton) view.findViewById(R.id.radiobutton2);
			radioButton1.setPadding(Utility.dp2px(32), 0, Utility.dp2px(16), 0);
			radioButton1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			if(networkProtocol != null && networkProtocol.equalsIgnoreCase("udp")) {
				radioButton1.setChecked(true);
			}else {
				radioButton1.setChecked(false);
			}
			radioButton1.setText("UDP");
			radioButton1.setTextSize(18);
			radioButton1.setTextColor(Color.WHITE);
			
			
			radioGroup.setGravity(Gravity.CENTER_HORIZONTAL);
			// disable radio button if broadcast enabled...
			disableTcpOnBroadcast(ipAddress);
			
			radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						radioButton.setChecked(true);
						radioButton1.setChecked(false);
						networkProtocol = "TCP";	
					}		
				}
				
			});
			radioButton1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						radioButton1.setChecked(true);
						radioButton.setChecked(false);
						networkProtocol = "UDP";	
					} 
				}
			});
			linLayout.setPadding(0, 0, 0, 0);
			return linLayout;
		}

		/**
		 * Builds the widget for a row from its group header and position and attaches a watcher
		 * that writes the typed text back. The positions handled here must match the row order
		 * built in fillListContent.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable paramEditable) {
					
					// The typed text is stored in the row list first, so a view rebuilt from child
					// shows it.
					child.get(groupPosition).set(childPosition, paramEditable.toString());
					// WOL configuration.
					if(gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderWol())) {
						if(childPosition == 1) {
							macAddress = paramEditable.toString();
						}else if(childPosition == 2) {
							// Delay text longer than 5 characters is ignored; an empty field means
							// a delay of 0.
							if(paramEditable.length() <= 5) {
								if((paramEditable.toString().length() == 0)) {
									wolDelay = 0;
								}else {
									wolDelay = Integer.valueOf(paramEditable.toString());
								}
								
							}
						}
					} else { // Gateway configuration.
						if(childPosition == 0) {
							loaclGWName = paramEditable.toString();
						}else {
							// Nest rows are name, user, password and serial number; other
							// categories have address, port, user and password at positions 1 to
							// 4. This check needs an exact category match.
							if(UserDefinedGateways.gatewayCategory.equals("Nest")) {
								if(childPosition == 1) {
									httpUserName = paramEditable.toString();
								} else if (childPosition == 2) {
									httpPassword = paramEditable.toString();
								} else if (childPosition == 3) {
									serialNumber = paramEditable.toString();
								}
							} else {
								if(childPosition == 1) {
									localipAddress = paramEditable.toString();
									// Each change of the typed address rechecks it for a broadcast
									// address, which can switch the protocol to UDP.
									disableTcpOnBroadcast(localipAddress);
								}else if(childPosition == 2) {
									// Same 5-character limit as the port field's input filter; an
									// empty field means port 0.
									if(paramEditable.length() <= 5) {
										if(paramEditable.toString().equalsIgnoreCase("")) {
											localPort = 0;
										} else {
											localPort = Integer.valueOf(paramEditable.toString());
										}
									}
								}else if(childPosition == 3) {
									httpUserName = paramEditable.toString();
								}else if(childPosition == 4) {
									httpPassword = paramEditable.toString();
								}
							}
						}
					}
					
				}
			};
			
			View view = null;
			// Groups are told apart by their header text. The configuration header is tested
			// first, then WOL, HTTP method and protocol; any other group is a channel group.
			if(gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderGatewayConfig())){
				if(childPosition == 0) {
					editText1 = new EditText(AddNewGateway.this);
					view = helper.getCombinedView(editText1, "Name", false, getChild(groupPosition, childPosition).toString());
					editText1.addTextChangedListener(textWatcher);
					editText1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}else {
					if(UserDefinedGateways.gatewayCategory.equals("Nest")) {
						if(childPosition == 1) {
							editText3a = new EditText(AddNewGateway.this);
							view = helper.getCombinedView(editText3a, "Username", false, getChild(groupPosition, childPosition).toString());
							editText3a.addTextChangedListener(textWatcher);
							editText3a.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						} else if(childPosition == 2) {
							editText3b = new EditText(AddNewGateway.this);
							view = helper.getCombinedView(editText3b, "Password", false, getChild(groupPosition, childPosition).toString());
							editText3b.addTextChangedListener(textWatcher);
							editText3b.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							editText3b.setTransformationMethod(new PasswordTransformationMethod());
						} else if(childPosition == 3) {
							editText3c = new EditText(AddNewGateway.this);
							view = helper.getCombinedView(editText3c, "Serial Number", false, getChild(groupPosition, childPosition).toString());
							editText3c.addTextChangedListener(textWatcher);
							editText3c.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						} 
					} else {
						if(childPosition == 1) {
							editText2 = new EditText(AddNewGateway.this);
							view = helper.getCombinedView(editText2, "IPv4 Address", false, getChild(groupPosition, childPosition).toString());
							editText2.addTextChangedListener(textWatcher);
							editText2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							if(UserDefinedGateways.gatewayCategory.equals("Nest")) {
								view.setVisibility(View.INVISIBLE);
							}
						} else if(childPosition == 2) {
							editText3 = new EditText(AddNewGateway.this);
							view = helper.getCombinedView(editText3, "Port", false, getChild(groupPosition, childPosition).toString());
							// Up to 5 digits, which covers every port number up to 65535.
							editText3.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
							editText3.addTextChangedListener(textWatcher);
							editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
							if(UserDefinedGateways.gatewayCategory.equals("Nest")) {
								view.setVisibility(View.INVISIBLE);
							}
						} else {
							// HAI gateways show their two keys in the username and password rows,
							// matching the HAI key values read from the stored details in
							// fillListContent.
							if(UserDefinedGateways.gatewayCategory.equals("HAI")) {
								if(childPosition == 3) {
									editText3a = new EditText(AddNewGateway.this);
									view = helper.getCombinedView(editText3a, "Key 1", false, getChild(groupPosition, childPosition).toString());
									editText3a.addTextChangedListener(textWatcher);
									editText3a.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								} else if(childPosition == 4) {
									editText3b = new EditText(AddNewGateway.this);
									view = helper.getCombinedView(editText3b, "Key 2", false, getChild(groupPosition, childPosition).toString());
									editText3b.addTextChangedListener(textWatcher);
									editText3b.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								}
							} else {
								if(childPosition == 3) {
									editText3a = new EditText(AddNewGateway.this);
									view = helper.getCombinedView(editText3a, "Username", false, getChild(groupPosition, childPosition).toString());
									editText3a.addTextChangedListener(textWatcher);
									editText3a.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								}else if(childPosition == 4) {
									editText3b = new EditText(AddNewGateway.this);
									view = helper.getCombinedView(editText3b, "Password", false, getChild(groupPosition, childPosition).toString());
									editText3b.addTextChangedListener(textWatcher);
									editText3b.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
									editText3b.setTransformationMethod(new PasswordTransformationMethod());
								}
							}
						}
					}
				}
			}  else if(gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayHeaderWol())) {
				
				if(childPosition == 0) {
					// A Switch where the platform supports it, a CheckBox before that. Both set
					// wolChanged and call onResume so the list is rebuilt with or without the MAC
					// address and delay rows.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						Switch checkBox = new Switch(AddNewGateway.this);
						view = helper.getSwitchView(ResourceStrings.getAddGatewayLabelEnableWol(), checkBox);
						checkBox.setChecked(enableWOL);
						checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								wolChanged = true;
								if(isChecked) {
									enableWOL = true;
									onResume();
								} else {
									enableWOL = false;
									onResume();
								}
							}
						});
					}else{
						CheckBox checkBox = new CheckBox(AddNewGateway.this);
						view = helper.getCombinedCheckView(ResourceStrings.getAddGatewayLabelEnableWol(), checkBox);
						checkBox.setChecked(enableWOL);
						checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								wolChanged = true;
								if(isChecked) {
									enableWOL = true;
									onResume();
								} else {
									enableWOL = false;
									onResume();
								}
							}
						});
					}
				}else if(childPosition == 1) {
					editText4 = new EditText(AddNewGateway.this);
					view = helper.getCombinedView(editText4, ResourceStrings.getAddGatewayLabelMacAddress(), false, getChild(groupPosition, childPosition).toString());
					editText4.addTextChangedListener(textWatcher);
				}
				else if(childPosition == 2) {
					editText5 = new EditText(AddNewGateway.this);
					view = helper.getCombinedView(editText5, ResourceStrings.getAddGatewayLabelDelay(), false, getChild(groupPosition, childPosition).toString());
					editText5.addTextChangedListener(textWatcher);
					editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
				} 
			} else if(gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayLabelHttpMethod())) {
				view = getHttpMethodRadioView();
			} else if(gatewayProtocols.get(groupPosition).contains(ResourceStrings.getAddGatewayLabelProtocol())) {
				view = getNetworkProtocolRadioView();
			} else {
				// Channel rows are plain text showing the channel label and its devices.
				view = helper.getGenericView(getChild(groupPosition, childPosition).toString());	
			}
			return view;	
		}

		@Override
		public Object getGroup(int groupPosition) {
			return gatewayProtocols.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return gatewayProtocols.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
			// Header rows show the group title.
			return helper.getGenericViewForHeader(getGroup(groupPosition).toString());
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	} 
	
	
}
