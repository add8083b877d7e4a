/*
 * Android screen that lists the devices linked to the current local gateway whose output type
 * matches protocolName and, where the protocol uses several channels, whose output channel equals
 * channelNumber. Filtering reads static fields that must hold the wanted gateway, protocol and
 * channel before the list is built. The results fill two parallel lists, names and ids, that share
 * positions. Tapping a row hands the name and id to DeviceDetails through its static fields, and
 * long-pressing offers removal behind a confirm dialog. StartApplicationLaunch.isAppActivity is
 * set true before each in-app move so that onPause keeps the gateways connected.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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
import com.lanrozo.datamanager.GWMetaData;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.gateways.network.NetworkGateway;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class SelectedDeviceList extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener{
	LinearLayout listViewWrapperLayout;
	/**
	 * Row texts for the adapter; index i here always pairs with index i in deviceIdForThisChannel,
	 * so both lists must grow together.
	 */
	ArrayList<String> deviceForThisChannel;
	ArrayList<Long> deviceIdForThisChannel;
	ListView listView;
	static String serialNumber;
	static String networkProtocol;
	
	int width;
	int height;
    GatewayUIDataManager  gwUIDataManager;
  	/**
  	 * Static, so every instance shares them; gatewayName is overwritten from
  	 * AddNewGateway.loaclGWName on each fill.
  	 */
  	static String protocolName, gatewayName;
  	static Integer channelNumber;
  	private BitmapDrawable bitmapDrawable;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu must exist before loadMenu, because setMenuItems calls
		// optionMenu.isShowing().
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		loadListView(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Picks a tablet or phone layout from the physical screen diagonal, rebinds the list view and
	 * refills it.
	 */
	private void loadListView(boolean customTitleSupported)
	{
		//code for not to lock the screen
		Utility.preventLock(this);
		
        //Code for device width and height
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float x = 0, y = 0;
        // Pixels divided by dots per inch give inches; for example, 1080x1920 px at 480 dpi gives
        // 2.25 by 4.0 inches, a diagonal of about 4.59, so the phone layout is used.
        x = dm.widthPixels / dm.xdpi;
        y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        width = dm.widthPixels;
        height = dm.heightPixels;
  
        if(screenInches >= 7.3){
        	setContentView(R.layout.listviewtablet);
        	listView = (ListView)findViewById(R.id.listviewtab);
            listViewWrapperLayout =(LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
        }
        else
        {
	        setContentView(R.layout.listviewphone);
	        listView = (ListView)findViewById(R.id.listviewphone);        
	        listViewWrapperLayout =(LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
        }
        // Both callers shown pass false, so this custom title block is skipped.
        if(customTitleSupported){
	         this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	         TextView myTitleText = (TextView) findViewById(R.id.myTitle);
	         if (myTitleText != null) {      		
	        	 myTitleText.setText("Selected Devices list");
	        	 myTitleText.setTextSize(22.0f);
	        	 myTitleText.setPadding(0, 3, 0, 0);
	        	 myTitleText.setGravity(Gravity.CENTER_VERTICAL);
	        	 myTitleText.setTextColor(Color.WHITE);
	         }
        }

      // setContentView creates a new ListView, so the context menu is registered again on each
      // load.
      registerForContextMenu(listView);
      
      fillDeviceDetail();

                	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Rebuilding after a configuration change swaps in the layout for the new screen and
		// refills the list.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}
	
	private Bitmap bitmap = null;
	
	@Override
	protected void onPause() {
		// Gateways are disconnected only when the pause was not caused by moving to another screen
		// of the app.
		if(!StartApplicationLaunch.isAppActivity)
        {
			GlobalApplication.gatewayManager.disconnectGateways();
        }	
		super.onPause();
	}
	
	void fillDeviceDetail()
	{		
		// Fresh lists on each fill keep repeated onResume calls from duplicating rows.
		deviceForThisChannel = new ArrayList<String>();
		deviceIdForThisChannel = new ArrayList<Long>();
		
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		gatewayName = AddNewGateway.loaclGWName;
		
		// If no device model loads, the list ends up holding only the placeholder row.
		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		if(devices != null)
		{
			for(Device d : devices.getDevice())
			{
				Path devicePath = d.getPath();
				// Only linked devices on this gateway, with this gateway category and this
				// protocol, all compared ignoring case, are candidates.
				if(devicePath.isLinked())
				{
					if(devicePath.getGatewayName().equalsIgnoreCase(gatewayName) && 
							(devicePath.getGatewayType().equalsIgnoreCase(UserDefinedGateways.gatewayCategory)))					
					{
						if(devicePath.getOutputType().equalsIgnoreCase(protocolName))
						{
							GWMetaData metaData = gwUIDataManager.getGatewayMetaData(devicePath.getGateway().getGatewayType());
							// HTTP and network gateways, or protocols with exactly one channel,
							// match on any channel; otherwise the channel must equal
							// channelNumber, e.g. a four-channel protocol lists a device on
							// channel 2 only when channelNumber is 2.
							if(devicePath.getGateway() instanceof HTTPGateway || devicePath.getGateway() instanceof NetworkGateway || (metaData != null && metaData.getChannelsForProtocol(devicePath.getOutputType()) == 1))						
							{
								deviceForThisChannel.add(d.getName());
								deviceIdForThisChannel.add(d.getId());
							}
							else 
							{
									if(devicePath.getOutputChannel().equals(channelNumber))
									{
										deviceForThisChannel.add(d.getName());
										deviceIdForThisChannel.add(d.getId());
									}
							}
						}
					}
				}
			}
		}
		
		// The placeholder row gets id 0 so both lists stay the same length; clicks and the context
		// menu recognise it by its text.
		if(deviceForThisChannel.size()== 0)
		{
			deviceForThisChannel.add(ResourceStrings.getNoDeviceText());
			deviceIdForThisChannel.add((long) 0);
		}
		
		listView.setAdapter(new GenericListAdapter(this, deviceForThisChannel));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
         @Override
         public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
           
        	// A row whose text equals the no-device text, ignoring case, is treated as the
        	// placeholder.
        	if(!deviceForThisChannel.get(position).toString().equalsIgnoreCase(ResourceStrings.getNoDeviceText()))
        	{
        		DeviceDetails.deviceName = deviceForThisChannel.get(position).toString();
        		DeviceDetails.deviceId = deviceIdForThisChannel.get(position);
        		
        		StartApplicationLaunch.isAppActivity = true;
        		Intent intent = new Intent(SelectedDeviceList.this, DeviceDetails.class);
        		startActivity(intent);    	   		
        	}       	
        	else
        	{
        		StartApplicationLaunch.isAppActivity = true;
        		// Tapping the placeholder leads to the add-device screen instead.
        		Utility.startNewActivity(SelectedDeviceList.this, "Add Device");
        	}
         }           
        }); 				
	}
	
	@Override
	public void onBackPressed() 
	{		
		StartApplicationLaunch.isAppActivity = true;
		// Drops the bitmap references before the activity goes away.
		bitmap = null;
		bitmapDrawable = null;		
		super.onBackPressed();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Refills on each resume so that changes made on other screens show up; on first launch
		// the list is therefore built twice, once from onCreate.
		fillDeviceDetail();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// findItem returns null when the menu has no item with this id, and setVisible would then
		// throw.
		MenuItem addDeviceMenu = menu.findItem(R.id.action_add_device);
		addDeviceMenu.setVisible(true);
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		
		// The placeholder row gets no menu items, so long-pressing it shows nothing.
		if(!deviceForThisChannel.get(index).toString().equalsIgnoreCase(ResourceStrings.getNoDeviceText()))
		{
			menu.add(Menu.NONE, 1, Menu.NONE,"Remove Device");
			menu.setHeaderTitle("Remove");
			menu.setHeaderIcon(android.R.drawable.arrow_down_float);
		}
	}
	
	@Override
	  public boolean onContextItemSelected(MenuItem item) 
	{
	    boolean retValue = false;
	    
	    switch (item.getItemId()) 
	    {
	    	// Id 1 is the Remove Device item added in onCreateContextMenu.
	    	case 1:
	    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    		int index = info.position;
	    		deleteDeviceFromGateway(index);
	    		retValue = true;
	    		break;
	    }

	    return retValue;
	} 	
	/**
	 * Asks the user to confirm and then removes the device at the given list position from the gateway.
	 */
	private void deleteDeviceFromGateway(int position)
	{
		long deviceId;
		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		
		// Looks the device up again by the id held at this position; the placeholder id 0 or a
		// device no longer present yields 0, and no dialog is shown.
		Device d = devices.getDevice(deviceIdForThisChannel.get(position));
		deviceId = (d != null) ? d.getId() : 0;
		
		final GatewayUIDataManager gatewayDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		if(deviceId != 0)
		{
			final long deviceId1 = deviceId;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Remove Device");
			builder.setMessage(ResourceStrings.getRemoveDeviceFromGatewayMsg());
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Removes the device from the current gateway, then onResume is invoked to
					// rebuild the list without it.
					gatewayDataManager.deleteDeviceFromGateway(deviceId1, UserDefinedGateways.gatewayCategory, gatewayName);
					onResume();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}	

	// Handles selections from the custom options menu
	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign menuItem) 
	{
		// The flag is set before the switch, so it is set even for an id that matches no case.
		StartApplicationLaunch.isAppActivity = true;
		switch(menuItem.getItemId())
		{		
		 	// Id 1 is the add item created in setMenuItems.
		 	case 1:
		 		Utility.startNewActivity(SelectedDeviceList.this, "Add Device");		 		
    			break;
		}
	}
	
	// Defining the custom menu options
	ArrayList<OptionsMenuItemDesign> menuItems;
	// Loads the custom options menu items
	private void loadMenu() 
	{
		setMenuItems();
		
	}
	
	private void setMenuItems() 
	{
		// The item list is rebuilt on each call but only handed to optionMenu while the menu is
		// hidden; any exception from that hand-off is printed and ignored.
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		OptionsMenuItemDesign optionItem1 = new OptionsMenuItemDesign();
		optionItem1.setImage(R.drawable.add);
		optionItem1.setItemId(1);
		menuItems.add(optionItem1);
				
		if(!optionMenu.isShowing())
		{
			try 
			{
				optionMenu.setMenuItems(menuItems);
						
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private OptionsMenuDesign optionMenu;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The hardware menu key toggles the custom menu and consumes the event; other keys keep
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);	// this will continue executing the default behaviors in the key event
	}
	
	// This function takes care of popping up the options menu
	private void popUpOptionsMenu() 
	{
		// Toggles the menu: hides it when open, otherwise refreshes the items and shows it
		// anchored to the list view.
		if(optionMenu.isShowing())
		{
			optionMenu.removeOptionsMenu();
		}
		else
		{
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}

}
