package com.lanrozo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.lanrozo.data.devices.Devices;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to handle  userdefined activity for gateways
 */
public class UserDefinedGateways extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener{
	
	/**
	 * the list view showing the gateways
	 */
	ListView listView;
	/**
	 * the width of the device
	 */
	int width;
	/**
	 * the height of the device
	 */
	int height;
	/**
	 * the layout of the listview
	 */
	LinearLayout listViewWrapperLayout;
	
	/**
	 * a static string  that specifies the gateway category
	 */
	public static String gatewayCategory="";
	/**
	 * an arraylist of string to hold the existing gateways
	 */
	private ArrayList<String> gatewayString;
	/**
	 * an arraylist of string to hold the gateway type
	 */
	private ArrayList<String> gatewayTypeString;
	/**
	 * an arraylist of string to hold the gateway details
	 */
	private ArrayList<String> gatewaySubString;	
	/**
	 * a list of string to hold the existing uuids of the gateways
	 */
	private List<String> existingUUID;
	/**
	 * the section divider position
	 */
	ArrayList<Integer> sectionDividerPos;
	/**
	 * a map holding the discovered gateways
	 */
	private Map<Integer, DiscoveredDevice> discoveredGatewaysMap;
	/**
	 * the selected discovered gateway
	 */
	private DiscoveredDevice selectedDiscoveredGateway;
	GatewayUIDataManager gwUIDataManager;
	
		
	/** the bitmap */
	private Bitmap bitmap=null;
	/** the bitmapdrawable */
	private BitmapDrawable bitmapDrawable;
	
	/** the menu */
	private Menu menu;	
	private OptionsMenuDesign optionMenu;
	ArrayList<OptionsMenuItemDesign> menuItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		// Passes false, so the custom title bar branch is skipped. The title is set on the support
		// action bar just after.
		loadListView(false);
		/** setting the title of the activity */
		getSupportActionBar().setTitle(gatewayCategory);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadListView(boolean customTitleSupported){
		gwUIDataManager=GatewayUIDataManager.getGatewayUIDataManager();
		Utility.preventLock(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Rough screen diagonal in inches from pixels and dpi. For example, 1280x800 at 213 dpi
		// gives about 6.01 by 3.76, a diagonal near 7.09, so it gets the phone layout. 7.3 or more
		// gets the tablet layout.
		float screenWidth  = dm.widthPixels / dm.xdpi; 
		float screenHeight = dm.heightPixels / dm.ydpi; 
		double size = Math.sqrt(Math.pow(screenWidth, 2)+Math.pow(screenHeight, 2));
		width=dm.widthPixels;
		height=dm.heightPixels;
		
		if(size >= 7.3){
			setContentView(R.layout.listviewtablet);
			listView=(ListView)findViewById(R.id.listviewtab);
			listViewWrapperLayout = (LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
			Log.d("IRULE","DEVICE IDENTIFIED AS TABLET");
	   	}else{
	   		setContentView(R.layout.listviewphone);
			listView=(ListView)findViewById(R.id.listviewphone);
			listViewWrapperLayout = (LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);	   		
	   	}
		
		if(customTitleSupported){                                                                                                                                     
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
			TextView myTitleText = (TextView)findViewById(R.id.myTitle);
			if(myTitleText != null){
				myTitleText.setText("Gateways");
				myTitleText.setTextSize(22);
				myTitleText.setPadding(0, 3, 0, 0);  
				myTitleText.setGravity(Gravity.CENTER_VERTICAL);  
				myTitleText.setTextColor(Color.WHITE);
			}
		}
		
		registerForContextMenu(listView);
		 gatewayString=gwUIDataManager.getGateways(gatewayCategory);
		 // An empty result becomes a single placeholder row. The click, context menu and delete
		 // handlers check for this text before treating a row as a gateway.
		 if(gatewayString.size()==0){
			 gatewayString.add(ResourceStrings.getNoGatewaysText());
		 }else{
			 Collections.sort(gatewayString);
		 }
		 listView.setAdapter(new GenericListAdapter(UserDefinedGateways.this, gatewayString));

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean customtitlesupported = false;
		// Rebuilds the layout and list for the new screen size, without the custom title.
		loadListView(customtitlesupported);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		// onResume rebuilds every row list from scratch. Row index is the shared key across
		// gatewayString, gatewaySubString, gatewayTypeString, sectionDividerPos and
		// discoveredGatewaysMap.
		sectionDividerPos = new ArrayList<Integer>();
		/**
		 * getting gateways associated to the current gateway category
		 * For example : For regions category, gateways added to a particular region
		 * will be the values of this list 
		 */
		gatewayString=gwUIDataManager.getGateways(gatewayCategory);
		gatewayTypeString= new ArrayList<String>();
		gatewaySubString=new ArrayList<String>();
		discoveredGatewaysMap=new HashMap<Integer, DiscoveredDevice>();
		existingUUID=new ArrayList<String>();
		
		// Show the refresh option only when auto discovery is enabled in SettingsPage 
		if(menu!=null && gatewayCategory.startsWith("Global Cache")){
			MenuItem refreshGatewayMenu=menu.findItem(R.id.action_refresh);
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				refreshGatewayMenu.setVisible(true);
			}else{
				refreshGatewayMenu.setVisible(false);
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth  = dm.widthPixels / dm.xdpi; 
		float screenHeight = dm.heightPixels / dm.ydpi; 
		double size = Math.sqrt(Math.pow(screenWidth, 2)+Math.pow(screenHeight, 2));
		width=dm.widthPixels;
		height=dm.heightPixels;
		
		// This repeats the layout choice from loadListView and replaces the view set in onCreate,
		// so the context menu is registered again on the new ListView.
		if(size >= 7.3){
			setContentView(R.layout.listviewtablet);
			listView=(ListView)findViewById(R.id.listviewtab);
			listViewWrapperLayout = (LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
	   	}else{
	   		setContentView(R.layout.listviewphone);
	   		Log.d("IRULE","DEVICE IDENTIFIED AS PHONE");
			listView=(ListView)findViewById(R.id.listviewphone);
			listViewWrapperLayout = (LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);	   	
	   	}
		    	   	
		registerForContextMenu(listView);
		
		/**
		 * case where the category of the gateways is not global cache
		 */
		if(!gatewayCategory.startsWith("Global Cache")){
			/** getting the existing gateways associated to the particular category */
			gatewayString=gwUIDataManager.getGateways(gatewayCategory);
			// For categories other than Global Cache, gatewayTypeString is never filled. Click
			// handling guards for that.
			if(gatewayString.size()>0){
				
				/** sorting the arraylist of existing gateways */
				Collections.sort(gatewayString);				
				/** iterating through the arraylist */
				for (String gName : gatewayString){	
					GWDetails gwDetails=gwUIDataManager.getGatewayDetails(gatewayCategory, gName);
					// An empty or missing stored address is shown as "Address: N/A".
					String subString = "Address: N/A";
					if(gwDetails!=null){
						if(gwDetails.getGatewayAddress()!=null){
							if(gwDetails.getGatewayAddress().equals("")){
								subString = "Address: N/A";
							}else{
								subString = "Address: "+gwDetails.getGatewayAddress();
							}
						}
					}
					gatewaySubString.add(subString);
				}
			}
		/**
		 * case where the category of the gateways is global cache
		 */
		}else{
			// Header row at index 0. Its null subtitle and empty type keep the parallel lists the
			// same length as gatewayString.
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				gatewayString.add("Existing Gateways");
				gatewaySubString.add(null);
				sectionDividerPos.add(0);
				gatewayTypeString.add("");
			}
			// pos is the row index the next entry will take. It starts after the rows already
			// added, such as the "Existing Gateways" header when it is shown.
			int pos=gatewayString.size();
			for(GatewayType t:GlobalApplication.gatewayManager.getGatewayTypes()){
				if(Gateways.isGlobalCache(t.getName())){
					ArrayList<String> gatewayNamelist = gwUIDataManager.getGateways(t.getName());
					if(gatewayNamelist.size()>0){	
						Collections.sort(gatewayNamelist);
						gatewayString.addAll(gatewayNamelist);
						for (String gatewayName : gatewayNamelist){		
							GWDetails gwDetails=gwUIDataManager.getGatewayDetails(t.getName(), gatewayName);
							// Sets the host address for specifying the hostname if not hostname not blank else displays address : N/A
							String subString = "Address: N/A";
							if(gwDetails!=null){
								if(gwDetails.getGatewayAddress()!=null){
									if(gwDetails.getGatewayAddress().equals("")){
										subString = "Address: N/A";
									}else{
										subString = "Address: "+gwDetails.getGatewayAddress();
									}
									// Adds the existing gateway  UUID to the separate List for cross checking with the discovered gateway UUID
									if(gwDetails.getUUID()!=null && !gwDetails.getUUID().equals("")){
										subString= subString + "\nID: " + gwDetails.getUUID();
										// These UUIDs are used later to hide discovered devices
										// that are already saved.
										existingUUID.add(gwDetails.getUUID());
									}
								}
							}
							// The subtitle is prefixed with the gateway type, because this
							// view mixes several Global Cache types.
							gatewaySubString.add(t.getName()+",  "+subString);
							gatewayTypeString.add(t.getName());
							pos++;
						}
					}
				}
			}			
			
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				// Only the header is present, so no saved gateway exists. The header is dropped
				// and pos reset so "Auto Discovered" lands at row 0.
				if(gatewayString.size()==1){
					gatewayString.remove(0);
					gatewaySubString.remove(0);
					sectionDividerPos.remove(0);
					gatewayTypeString.remove(0);
					pos=0;
				}
				gatewayString.add("Auto Discovered");
				gatewaySubString.add(null);
				sectionDividerPos.add(pos);
				gatewayTypeString.add("");
				pos++;
			}
			for(GatewayType t:GlobalApplication.gatewayManager.getGatewayTypes()){
				String gatewayTypeName = t.getName();
				
				if(Gateways.isGlobalCache(gatewayTypeName)){	
					Collection<DiscoveredDevice> discoveredDevice = GlobalApplication.metaDataManager.getDiscoveredDeviceFromGatewayType(gatewayTypeName);
					if(discoveredDevice != null){
						// For each matching gateway with Ip Address loads the gateway associated with it.
						for(DiscoveredDevice dev : discoveredDevice){							
							// Validates if the UUID of the discovered gateway exists in the list of added gateways.
							if(!existingUUID.contains(dev.getUUID())){
								gatewayString.add(dev.getFriendlyName());								
								String subString;
								if(dev.getIpAddress()==null){
									subString="Address: N/A";
								}else{
									subString="Address: "+dev.getIpAddress();
								}
								if(dev.getUUID()!=null && !dev.getUUID().equals("")){
									subString = subString + "\nID: " +dev.getUUID();
								}
								gatewaySubString.add(t.getName()+",  "+subString);
								gatewayTypeString.add(gatewayTypeName);
								// The map is keyed by row position. The click and context-menu
								// handlers look up discovered rows this way.
								discoveredGatewaysMap.put(pos, dev);
								pos++;
							}
						}
					}
				}
			}
			if(!SettingsPage.DISABLE_AUTO_DISCOVERY){
				// Only the "Auto Discovered" header is left, so it is removed and the placeholder
				// row appears below.
				if(gatewayString.size()==1){
					gatewayString.remove(0);
					gatewaySubString.remove(0);
					sectionDividerPos.remove(0);
					gatewayTypeString.remove(0);
				}
			}
		}		 
		
		// The two-line adapter is used only when subtitles exist. Otherwise rows show names only.
		if(gatewayString.size()==0){
			 gatewayString.add(ResourceStrings.getNoGatewaysText());
			 listView.setAdapter(new GenericListAdapter(UserDefinedGateways.this, gatewayString));
		 }else if(gatewaySubString.size()>0){
			 listView.setAdapter(new GenericListAdapter2(UserDefinedGateways.this, gatewayString,gatewaySubString,sectionDividerPos));
		 }else{
			listView.setAdapter(new GenericListAdapter(UserDefinedGateways.this, gatewayString));
		 }
		
		 /* method for register OnItemClickListener*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			/**getting the gateway name of the selected item*/
			  
			if(!gatewayString.get(position).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText())){														
				String gatewayName=gatewayString.get(position).toString();
				String gatewayType="";
				
				
				// gatewayTypeString can be shorter than gatewayString, so the type stays empty
				// when no entry exists for this row.
				if(gatewayTypeString.size()> position){
					gatewayType=gatewayTypeString.get(position).toString();
				}
				/** passing the gatewayname value to the
				 * AddNewGateway class through static field to make it generic
				 */	
				
				AddNewGateway.gatewayName=gatewayName;
				// If the gateway type starts with Global Cache, loads the gateway data to the existing gateway list
				if(gatewayCategory.startsWith("Global Cache")){					
					// From here on, the static category holds the row's concrete gateway type
					// instead of the Global Cache group name.
					gatewayCategory=gatewayType;
					GWDetails gwDetails=gwUIDataManager.getGatewayDetails(gatewayType, gatewayName);
					selectedDiscoveredGateway = discoveredGatewaysMap.get(position);
					// Creates and assigns the discovered gateway to the list of Existing Gateway,
					// when the discovered gateway is selected
					if(gwDetails == null && selectedDiscoveredGateway != null){
						String ipAddress=selectedDiscoveredGateway.getIpAddress();
						String uuId= selectedDiscoveredGateway.getUUID();
						// A port of 0 is passed when the discovered device reports none.
						int portNumber = 0;
						if(selectedDiscoveredGateway.getPort() != null){
							portNumber = selectedDiscoveredGateway.getPort();
						}
						gwUIDataManager.assignDevicetoGateway(0L, gatewayType, gatewayName, gatewayName, ipAddress, null, null, null, null, portNumber, 0, false, 0, null, uuId, null, null);
						GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class,
								"devices.xml", null, false);
						GlobalApplication.gatewayManager.saveGateways();
						
					}
				}
				
				
				/**Intent from the selected item to AddNewGateway class*/
				StartApplicationLaunch.isAppActivity=true;
				Intent intent=new Intent(UserDefinedGateways.this,AddNewGateway.class);
				startActivity(intent);
			} else {
				// The placeholder row in a Global Cache view leads to the subtype chooser.
				// Elsewhere it opens Add Gateway, and a null gatewayName marks a new gateway.
				if(gatewayCategory.startsWith("Global Cache")){
					GatewayListSubType.subType=gatewayCategory;
					/**Intent from the selected item to GatewayListSubType class*/
					StartApplicationLaunch.isAppActivity=true;
					Intent intent=new Intent(UserDefinedGateways.this,GatewayListSubType.class);
					startActivity(intent);
				}else{
					StartApplicationLaunch.isAppActivity=true;
					AddNewGateway.gatewayName=null;
					Utility.startNewActivity(UserDefinedGateways.this, "Add Gateway");

				}			
			}	
			}
		});
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Gateways are disconnected only when the pause is not caused by navigation inside the
		// app.
		if(!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Marks the back navigation as in-app, so onPause keeps gateway connections open.
		StartApplicationLaunch.isAppActivity=true;
		bitmap=null;
		bitmapDrawable=null;
		super.onBackPressed();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so onResume can toggle the refresh item later.
		this.menu=menu;
		if(!SettingsPage.DISABLE_AUTO_DISCOVERY)
			if(gatewayCategory.startsWith("Global Cache")){
				MenuItem refreshGatewayMenu=menu.findItem(R.id.action_refresh);
				refreshGatewayMenu.setVisible(true);
		}
		MenuItem addGatewayMenu=menu.findItem(R.id.action_add_gateway);
		addGatewayMenu.setVisible(true);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case R.id.action_refresh: {

				// Refresh restarts this activity with the same intent, so onResume rebuilds the
				// discovered list.
				finish();
				startActivity(getIntent());
				returnValue = true;
				break;
			}
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index=info.position;
        // Delete is offered only for saved gateways. The placeholder row and discovered rows,
        // which have a map entry, get no menu.
        if(!gatewayString.get(index).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText()) 
        		&& discoveredGatewaysMap.get(index)==null){
	        menu.setHeaderTitle("Delete");
	        menu.setHeaderIcon(android.R.drawable.arrow_down_float);
	        menu.add(Menu.NONE, 1, 0, "Delete Gateway");
        }
    }
    
    /**
	 * a method to populate and diplay alerts when deleting a gateway
	 * @param index the index of the selected gateway
	 */
	void displayAlertForDelete(final int index){
		AlertDialog.Builder builder=new AlertDialog.Builder(UserDefinedGateways.this);
		builder.setTitle("Delete");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(ResourceStrings.getDeleteGatewayMsg());									
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(gatewayCategory.startsWith("Global Cache")){
						// In Global Cache views the category is the group name, so the row's own
						// type from gatewayTypeString is passed instead.
						gwUIDataManager.deleteGateway(gatewayTypeString.get(index).toString(), gatewayString.get(index).toString());
					}else{
						gwUIDataManager.deleteGateway(gatewayCategory, gatewayString.get(index).toString());
					}					
					GlobalApplication.dataManager.writeDataObjectModelById(null, Devices.class,
							"devices.xml", null, false);
					GlobalApplication.gatewayManager.saveGateways();
					// onResume is called directly to rebuild the list and reset the row indices
					// after the deletion is saved.
					onResume();
				}
		});	
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {																						
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
	
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int index=info.position;
                 /** checking whether the current row is empty */
                if(!gatewayString.get(index).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText())){				  				  
					displayAlertForDelete(index);	
                }
                break;
 
        }
        // Always returns false, including after the delete dialog has been shown.
        return false;
    }

	
	@SuppressWarnings("unused")
	private void loadMenu(){		
		setMenuItems();
	}
	
	private void setMenuItems(){
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		
	
		
		OptionsMenuItemDesign menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.add);
		menuItem.setItemId(1);
		menuItems.add(menuItem);	
		
		// Items are replaced only while the menu is hidden. Errors from setMenuItems are printed
		// and ignored.
		if(!optionMenu.isShowing()){
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){	
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	private void popUpOptionsMenu(){
		if(optionMenu.isShowing()){
			optionMenu.removeOptionsMenu();
		}else{
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}		
	}

	/** Add, from the section menu or the action bar. */
	static void addGateway(Activity from) {
		AddNewGateway.gatewayName = null;

		// The Global Cache group adds through the type chooser, as its placeholder row does.
		// Otherwise a "GC" subtype opens discovery instead of the manual Add Gateway screen.
		if (gatewayCategory.startsWith("Global Cache")) {
			GatewayListSubType.subType = gatewayCategory;
			from.startActivity(new Intent(from, GatewayListSubType.class));
		} else if (GatewayListSubType.subType != null && GatewayListSubType.subType.startsWith("GC")) {
			Utility.startNewActivity(from, "Discover Gateway");
		} else {
			Utility.startNewActivity(from, "Add Gateway");
		}
	}

	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign item) {
		StartApplicationLaunch.isAppActivity = true;
		switch(item.getItemId()){
			case 1: {
				addGateway(this);
			}
			break;
			
		default:
			break;
		}		
	}
}
