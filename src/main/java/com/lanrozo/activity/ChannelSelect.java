/*
 * Lets the user choose which output channel of a gateway a device is attached to, then records
 * that attachment and moves on. onCreate reads the gateway and device from the launching intent
 * and asks the gateway metadata how many channels the connection type has. With fewer than two
 * channels it attaches to channel 1 at once; otherwise loadListView shows one row per channel with
 * its device count. A row tap feeds its position into attachDevicetoGateway, which saves the
 * device and gateway, starts any serial setup on a background thread and closes this screen.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.HTTPMetaData;
import com.lanrozo.data.metadata.IPMetaData;
import com.lanrozo.data.metadata.SerialMetaData;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelSelect extends IruleActivity implements AdapterView.OnItemClickListener{
	/**
	 * Connection type strings compared against the CONNECTION_TYPE extra; they match the row
	 * values that ConnectionTypeList offers.
	 */
	private static final String CONNECTION_TYPE_IR = "IR";
	private static final String CONNECTION_TYPE_HTTP = "HTTP";
	private static final String CONNECTION_TYPE_IP = "IP";
	private static final String CONNECTION_TYPE_SERIAL = "SERIAL";
	private static final String CHANNEL_SELECTION_HEADER = "Channel Selection";
	
	private static final List<String> CONNECTION_TYPES = new ArrayList<String>(
			Arrays.asList(CONNECTION_TYPE_IR, CONNECTION_TYPE_HTTP,
						  CONNECTION_TYPE_IP, CONNECTION_TYPE_SERIAL
					));
	
	int width, height;
	private String gatewayName;
	private String gatewayType;
	private String connectionType;
	private int deviceId;
	LinearLayout listViewWrapperLayout; 
	ListView listView;
	ArrayList<OptionsMenuItemDesign> menuItems;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static IruleActivity context;
	/**
	 * Channel count from the gateway metadata; it stays 0 when no metadata exists for the gateway
	 * type, which leads onCreate to attach to channel 1.
	 */
	private int totalChannels;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		Intent intent = getIntent();
		gatewayName = intent.getStringExtra("GATEWAY_NAME");
		gatewayType = intent.getStringExtra("GATEWAY_TYPE");
		connectionType = intent.getStringExtra("CONNECTION_TYPE");
		// Defaults to 0 when the caller passes no device id.
		deviceId = intent.getIntExtra("DEVICE_ID",0);

		totalChannels = 0;
		GatewayUIDataManager gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		GWMetaData gwMetaData = gwUIDataManager.getGatewayMetaData(gatewayType);
		if(gwMetaData != null){
			// Serial connections are looked up under the protocol name RS232, so SERIAL never
			// reaches getChannelsForProtocol as is; other types pass through unchanged.
			totalChannels = gwMetaData.getChannelsForProtocol(connectionType.equals(CONNECTION_TYPE_SERIAL)?"RS232":connectionType);
		}

		// Zero or one channel leaves nothing to choose, so the list is skipped and the device goes
		// straight to channel 1.
		if(totalChannels < 2){
			// attach device to the gateway
			attachDevicetoGateway(1);
		}
		else{
			ChannelSelect.this.loadListView();
		}
	}

	private void loadListView() {
		// Without the data manager the device list cannot be read, so the app is shut down instead
		// of drawing the screen.
		if (GlobalApplication.dataManager != null) {
			Utility.preventLock(this);
			this.setContentView(R.layout.channelselect);
			listView = (ListView) this.findViewById(R.id.listView);
			listViewWrapperLayout = (LinearLayout) this.findViewById(R.id.channelSelect);


			ImageView imageView = (ImageView) this.findViewById(R.id.imageView);
			imageView.setVisibility(View.VISIBLE);
			
			// A resource id of 0 or less means no picture for this gateway type, and the image
			// view is hidden rather than left empty.
			int imageResourceId = GlobalApplication.gatewayManager.getGatewayImageResourceId(gatewayType);
			if(imageResourceId > 0){
				imageView.setImageResource(imageResourceId);
			}
			else{
				imageView.setVisibility(View.GONE);
			}
			ArrayList<String> channelNumbers = new ArrayList<String>();
			ArrayList<String> channelDevices = new ArrayList<String>();
			// Positions the adapter renders as headers; index 0 is the title row, which is why
			// both lists start with a placeholder entry so channel rows line up with their channel
			// numbers.
			ArrayList<Integer> headerPos = new ArrayList<Integer>();
			headerPos.add(0);

			channelNumbers.add(CHANNEL_SELECTION_HEADER);
			// Null subtitle keeps channelDevices the same length as channelNumbers.
			channelDevices.add(null);
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");

			int totalChannelDevices = 0;
			// Channels are numbered from 1, so row i in the list is channel i and the tapped
			// position equals the channel number.
			for(int i=1; i<=totalChannels;i++){
				 channelNumbers.add("Channel " + i);
				 
				 long channelDeviceCount=0;
				 if(devices !=  null){
					 // Every saved device is scanned once per channel, so the cost grows as
					 // channels times devices.
					 for (Device d : devices.getDevice()) {

							Path devicePath = d.getPath();
							// A device counts only if it is linked and its path names this gateway
							// type and name (case-insensitive) and this output channel.
							if (devicePath.isLinked()
									&& devicePath.getGatewayType().equalsIgnoreCase(gatewayType)
									&& devicePath.getGatewayName().equalsIgnoreCase(gatewayName)
									&& devicePath.getOutputChannel() == i) {
								channelDeviceCount++;
							} 
							}
				 }

				 String channelDeviceCountText;
				 // Example: counts 0, 1 and 3 give "No devices assigned", "1 Device assigned" and
				 // "3 Devices assigned".
				 if(channelDeviceCount == 0){
					 channelDeviceCountText = "No devices assigned";
				 }
				 else if(channelDeviceCount == 1){
					 channelDeviceCountText = "1 Device assigned";
				 }
				 else{
					 channelDeviceCountText = String.format("%s Devices assigned", channelDeviceCount);
				 }
				 channelDevices.add(channelDeviceCountText);
				 
				 totalChannelDevices += channelDeviceCount;
			}
	       listView.setAdapter(new GenericListAdapter(this, channelNumbers,headerPos));
			// The two-line adapter with counts is used only when at least one channel has a
			// device; otherwise the channels are listed alone.
			if(totalChannelDevices > 0)
			{
		       listView.setAdapter(new GenericListAdapter2(this, channelNumbers,channelDevices,headerPos));
			}else{
		       listView.setAdapter(new GenericListAdapter(this, channelNumbers,headerPos));
			}
			listView.setOnItemClickListener(this);
		}else{
			// Shutdown app if necessary
			GlobalApplication.getApplication().shutdown();
		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The list position is passed as the channel number because the header occupies position
		// 0.
		attachDevicetoGateway(position);
	}
	/**
	 * Builds connection settings from the device metadata, then takes one of three routes: an
	 * existing gateway, a gateway picked on the discovery screen, or a new gateway. Each route
	 * saves devices.xml and the gateways before navigating, so the next screen sees the new
	 * assignment.
	 */
	private void attachDevicetoGateway(int channel) {
		GatewayUIDataManager gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		GWDetails gwDetails = gwUIDataManager.getGatewayDetails(gatewayType, gatewayName);
		Intent intent= null;

		// Starting protocol name for the connection type; the HTTP branch below replaces it with
		// the HTTP method.
		String protocolName = GlobalApplication.gatewayManager.getGatewayType(connectionType);
		String networkProtocol = null;
		boolean configureSerialGateway = false;
		int port = 0;
		String ip = null;
		boolean enableWOL = false;
		String serialUsername = null;
		String serialPassword = null;
		String ipAddress = null;
		String path = null;
		String headers = null;
		SerialMetaData serialMetaData = null;
		
		// Without metadata every connection field keeps its default: port 0, null addresses and
		// credentials, and no serial setup.
		DeviceMetaData metadata = DeviceDetails.getDeviceMetadata(deviceId);

		if(metadata != null){
			IPMetaData ipMetaData = metadata.getIPMetadata();
			HTTPMetaData httpMetaData = metadata.getHttpMetaData();
			serialMetaData = metadata.getSerialMetaData();
			// IR needs no network settings; SERIAL only flags the gateway for configuration after
			// saving.
			if(!connectionType.equals(CONNECTION_TYPE_IR)){
				if(connectionType.equals(CONNECTION_TYPE_SERIAL)){
					configureSerialGateway = true;
				}
				else if(connectionType.equals(CONNECTION_TYPE_IP)){
					port =  ipMetaData.getPort();
					networkProtocol = ipMetaData.getProtocol();
					enableWOL = ipMetaData.isWol();
					ipMetaData.getAuth();
					serialUsername = ipMetaData.getUsername();
					serialPassword = ipMetaData.getPassword();
					ip = ipMetaData.getIpAddress();
				}
				else if(connectionType.equals(CONNECTION_TYPE_HTTP)){
					port =  httpMetaData.getPort();
					headers = httpMetaData.getHeaders();
					enableWOL = httpMetaData.isWol();
					httpMetaData.getAuth();
					serialUsername = httpMetaData.getUsername();
					serialPassword = httpMetaData.getPassword();
					protocolName = httpMetaData.getMethod();
					path = httpMetaData.getPath();
					// Example: a path of "status" becomes "/status"; an empty path or one already
					// starting with a slash is kept as is.
					if(path != null){
						if(!path.equals("") && !path.startsWith("/"))
							path = "/" + path;
					}
				}
			}
		}

		String deviceProtocolName;
		// For HTTP the device records its protocol as HTTP, while the gateway entries receive the
		// HTTP method as their protocol.
		if(connectionType.equals(CONNECTION_TYPE_HTTP)){
			deviceProtocolName =  CONNECTION_TYPE_HTTP;
		}
		else{
			deviceProtocolName = protocolName;
		}
		// Existing gateway: its stored address, port, MAC and credentials are used instead of the
		// device metadata values.
		if(gwDetails != null){
			// Redirect to devices page and assign this device to the gateway
			String gwIpAddress = gwDetails.getGatewayAddress();
			int gwPort = gwDetails.getGatewayPort();
			String mac = gwDetails.getGatewayMacAddress();
			String proto = gwDetails.getGatewayNetworkProtocol();
			String serialNumber = gwDetails.getGatewaySerialNumber();
	
			String key1 = null;
			String key2 = null;
			
			// HAI gateways keep their credentials as two keys; other types use the gateway user
			// and password.
			if(gwDetails.getGatewayType().equals("HAI")){
				key1 = gwDetails.getKey1();
				key2 = gwDetails.getKey2();
			}
			else{
				key1 = gwDetails.getGatewayUser();
				key2 = gwDetails.getGatewayUserPassword();
			}
			
			// The gateway's own Wake-on-LAN setting replaces any value taken from the device
			// metadata.
			enableWOL = gwDetails.isWOLEnabled();
						
			// Empty credentials are stored as null.
			if(key1 != null && key1.equals(""))
				key1 = null;
			if(key2 != null && key2.equals(""))
				key2 = null;

			int connectionDelay = 0;

			gwUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName,
					gatewayName, gwIpAddress, key1, key2, mac,
					deviceProtocolName, gwPort, channel,
					enableWOL, connectionDelay, proto, null, serialNumber,null);
			
			GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
			GlobalApplication.gatewayManager.saveGateways();
			
			intent = new Intent(this, DevicesPage.class);
		}
		else if(DiscoveredGateways.selectedDiscoveredGateway != null){
			UserDefinedGateways.gatewayCategory = gatewayType;
			gatewayName = DiscoveredGateways.selectedDiscoveredGateway.getFriendlyName();
			ipAddress = DiscoveredGateways.selectedDiscoveredGateway.getIpAddress();
			String uuid = DiscoveredGateways.selectedDiscoveredGateway.getUUID();
			int portNumber = 0;
			if(DiscoveredGateways.selectedDiscoveredGateway.getPort() != null)
				portNumber = DiscoveredGateways.selectedDiscoveredGateway.getPort();

			// Configuration from device metadata will preceed the data which comes out of discovery
			if(port < 0){
				portNumber = port * -1;
			}
			else if(portNumber == 0){
				portNumber =  port;
			}
		
			// A non-empty metadata address overrides the discovered one, and any path is appended,
			// so "host" with path "/status" becomes "host/status".
			if(ip != null && !ip.equals(""))
				ipAddress = ip;
			
			if(path != null && !path.equals("")){
				ipAddress += path;
			}
		
			int connectionDelay = 0;
			
			// Save gateway for discovered device if it doesn't already exist
			gwUIDataManager.assignDevicetoGateway(0, gatewayType, gatewayName,gatewayName, ipAddress,  
					serialUsername, serialPassword, null, protocolName, portNumber, channel, enableWOL, connectionDelay, 
					networkProtocol, uuid, null, headers);

			// The call above with device id 0 creates the gateway entry; this second call assigns
			// the actual device to it with the device protocol name.
			gwUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName, gatewayName, ipAddress,  
					serialUsername, serialPassword, null, deviceProtocolName, portNumber, channel, enableWOL, connectionDelay, 
					networkProtocol, uuid, null, headers);
			
			GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
			GlobalApplication.gatewayManager.saveGateways();

			intent = new Intent(this, DevicesPage.class);
		}
		else{
			// Redirect to gateways page and Add a new gateway
			UserDefinedGateways.gatewayCategory = gatewayType;
			// New gateway: a generated name and the default gateway address, replaced by the
			// metadata address when one is given.
			gatewayName = gwUIDataManager.getNewGatewayName();
			ipAddress = Utility.getDefaultGatewayIp();	

			if(ip != null && !ip.equals(""))
				ipAddress = ip;
			
			if(path != null && !path.equals("")){
				ipAddress += path;
			}
		
			// Here a negative metadata port is simply made positive, e.g. -8080 becomes 8080.
			if(port <0)
				port = port * -1;

			int connectionDelay = 0;
			// NEST connections always point at the fixed home.nest.com host, overriding any
			// address set above.
			if(connectionType.equals(ConnectionTypeList.CONNECTION_TYPE_NEST))
			{
				ipAddress="home.nest.com";
			}
			// Save the new gateway
			gwUIDataManager.assignDevicetoGateway(0, gatewayType, gatewayName,gatewayName, ipAddress,  
					serialUsername, serialPassword, null, protocolName, port, channel, enableWOL, connectionDelay, 
					networkProtocol, null, null, headers);

			gwUIDataManager.assignDevicetoGateway(deviceId, gatewayType, gatewayName, gatewayName, ipAddress,  
					serialUsername, serialPassword, null, deviceProtocolName, port, channel, enableWOL, connectionDelay, 
					networkProtocol, null, null, headers);
			
			GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class, "devices.xml", null, false);
			GlobalApplication.gatewayManager.saveGateways();

			
			// The new gateway name is handed to AddNewGateway through its static field before that
			// screen starts.
			AddNewGateway.gatewayName = gatewayName;
			intent = new Intent(this, AddNewGateway.class);
		}
		
		// Serial setup needs the saved gateway, so its details are fetched again under
		// gatewayName, which the discovery and new-gateway routes have just changed.
		if(configureSerialGateway && serialMetaData != null){
			gwDetails = gwUIDataManager.getGatewayDetails(gatewayType, gatewayName);
			final SerialMetaData finalSerialMetaData = serialMetaData;
			final GWDetails finalGwDetails = gwDetails;
			// Configuration runs on a separate thread so the activity can navigate and finish
			// right away; failures are only printed.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						finalSerialMetaData.configureGateway(finalGwDetails, channel);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		StartApplicationLaunch.isAppActivity = true;
		startActivity(intent);
		// Finishing removes the channel screen from the back stack once the assignment is saved.
		this.finish();
	}
	
}
