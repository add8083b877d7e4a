/*
 * Shows the top-level list of gateway types, each with a count of how many gateways are defined
 * for it. Tapping a type stores it in UserDefinedGateways.gatewayCategory and opens
 * UserDefinedGateways. onResume and configuration changes rebuild the layout and list, picking a
 * tablet or phone layout from the screen diagonal. A custom options menu opens on the hardware
 * menu key, and choosing another section starts that screen and finishes this one. Each in-app
 * navigation first sets StartApplicationLaunch.isAppActivity, which onPause checks before
 * disconnecting gateways.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GatewayListMain extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener {

	ArrayList<String> gatewayString;
	ArrayList<String> gatewayNumberString;
	private Bitmap bitmap = null;
	GatewayUIDataManager gwUIDataManager;
	ListView listView;
	LinearLayout listViewWrapperLayout;
	int width;
	int height;
	/**
	 * Five items are stored so that item id n sits at index n - 1. MenuItemSelectedEvent relies on
	 * this layout for its icon updates.
	 */
	ArrayList<OptionsMenuItemDesign> menuItems;	
	
	private BitmapDrawable bitmapDrawable;

	private OptionsMenuDesign optionMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// optionMenu must exist before loadMenu, because setMenuItems calls isShowing on it.
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();

	}

	public void onResume() {
		super.onResume();
		// Rebuilding here refreshes the gateway counts each time the user returns from a child
		// screen.
		loadListView(false);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// If Not in The Application - Calling Application
		if (!StartApplicationLaunch.isAppActivity) {
			// Leaving for something other than an in-app screen drops gateway connections. In-app
			// navigation sets isAppActivity to true first to avoid this.
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}

	private void loadListView(boolean customTitleSupported) {

		// Without the shared data manager, the whole application is shut down instead of drawing
		// the list.
		if (GlobalApplication.dataManager != null) {

			/* Prevent the Device Lock */

			Utility.preventLock(this);

			/* Get the Screen Densities */

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			float x = 0;
			float y = 0;

			/* Get Diagonal Inches */

			x = dm.widthPixels / dm.xdpi;
			// Inches are pixels divided by dpi. A 1280 x 800 screen at 160 dpi gives 8 and 5, a
			// diagonal of sqrt(89) ≈ 9.43, and so the tablet layout. A 1080 x 1920 screen at 420
			// dpi gives about 5.2, and so the phone layout.
			y = dm.heightPixels / dm.ydpi;

			double d =  Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			
			/* Get Display Size */
			
			width = dm.widthPixels;
			height = dm.heightPixels;
			
			/* Load Views */
			
			if ( d >= 7.3 ) {
				
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);
				listViewWrapperLayout = (LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
				
			} else {
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout = (LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);
			}

			if (customTitleSupported) {

				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

				// Custom Title Bar
				TextView myTitleText = (TextView) findViewById(R.id.myTitle);

				if (myTitleText != null) {
					/* Set Title */
					myTitleText.setText("Gateway Types");
					myTitleText.setTextSize(22);
					myTitleText.setPadding(0, 3, 0, 0);
					myTitleText.setGravity(Gravity.CENTER_VERTICAL);
					myTitleText.setTextColor(Color.WHITE);
				}
			}

			gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
			gatewayString = new ArrayList<String>();
			gatewayNumberString = new ArrayList<String>();

			for (int i = 0; i < gwUIDataManager.getGatewayTypes().size(); i++) {

				String gwType = gwUIDataManager.getGatewayTypes().get(i).toString();
				gatewayString.add(gwType);

				int gatewaysCount = 0;

				// The single "Global Cache" entry totals the gateways of every type
				// Gateways.isGlobalCache accepts, not of a type with that exact name.
				if ("Global Cache".equals(gwType)) {

					for (GatewayType gt : GlobalApplication.gatewayManager.getGatewayTypes()) {
						
						/* Add Global Cache or ITach */
						
						if ( Gateways.isGlobalCache(gt.getName()) )
							gatewaysCount += gwUIDataManager.getGateways(gt.getName()).size();
					}

				}
				else 
					gatewaysCount = gwUIDataManager.getGateways(gwType).size();
				
				String gatewayNumberText;

				// A count of 1 uses the singular text and 0 uses the none text. A count of 3 fills
				// the plural format string with 3.
				if (gatewaysCount == 1)
					gatewayNumberText = ResourceStrings.getOneGatewayDefinedText();
				else if (gatewaysCount > 1)
					gatewayNumberText = String.format(ResourceStrings.getManyGatewaysDefinedText(), gatewaysCount);
				else
					gatewayNumberText = ResourceStrings.getNoGatewaysDefinedText();

				gatewayNumberString.add(gatewayNumberText);

			}
			// Both lists are filled in the same order, so a position indexes the type name and its
			// count text alike.
			listView.setAdapter(new GenericListAdapter2(this, gatewayString, gatewayNumberString));
			

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

					// Clears the static subType that GatewayListSubType sets when a row is tapped.
					GatewayListSubType.subType = null;
					// Save the Gateway Category
					UserDefinedGateways.gatewayCategory = gatewayString.get(position).toString();

					// Set isAppActivity to true
					StartApplicationLaunch.isAppActivity = true;
					Intent intent = new Intent(GatewayListMain.this, UserDefinedGateways.class);
					startActivity(intent);
				}
			});
		} else {
			/* Shutdown Application */
			GlobalApplication.getApplication().shutdown();
		}

	}

	// Function to call on Orientation changed in the Mobile Device
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is rebuilt for the new orientation before the superclass handles the change.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}
	
	private void loadMenu() {
		setMenuItems();
	}
	
	private void setMenuItems(){
		menuItems = new ArrayList<OptionsMenuItemDesign>();
        
		OptionsMenuItemDesign optionMenuItemDesignPanel = new OptionsMenuItemDesign();
		optionMenuItemDesignPanel.setImage(R.drawable.panels);
		optionMenuItemDesignPanel.setItemId(1);

		menuItems.add(optionMenuItemDesignPanel);
		
		OptionsMenuItemDesign optionMenuItemDesignGateway = new OptionsMenuItemDesign();
		optionMenuItemDesignGateway.setImage(R.drawable.gateways_on);
		optionMenuItemDesignGateway.setItemId(2);

		menuItems.add(optionMenuItemDesignGateway);
        
		OptionsMenuItemDesign optionMenuItemDesignDevice = new OptionsMenuItemDesign();
		optionMenuItemDesignDevice.setImage(R.drawable.devices);
		optionMenuItemDesignDevice.setItemId(3);

		menuItems.add(optionMenuItemDesignDevice);
        
		OptionsMenuItemDesign optionMenuItemDesignSettings = new OptionsMenuItemDesign();
		optionMenuItemDesignSettings.setImage(R.drawable.settings);
		optionMenuItemDesignSettings.setItemId(4);

		menuItems.add(optionMenuItemDesignSettings);
		
		OptionsMenuItemDesign optionMenuItemDesignSync = new OptionsMenuItemDesign();
		optionMenuItemDesignSync.setImage(R.drawable.sync);
		optionMenuItemDesignSync.setItemId(5);

		menuItems.add(optionMenuItemDesignSync);
		
		// Items are replaced only while the menu is hidden, so an open menu keeps its current
		// icons.
		if(!optionMenu.isShowing()){
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void popUpOptionsMenu() {		
		if(optionMenu.isShowing())
			optionMenu.removeOptionsMenu();
		else{
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}
	
	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign optionMenuItemDesign) {
		
		Synchronize.authenticationAttempted = false;
		
		boolean sameActivityMenuPressed = false;

		// Set isAppActivity to true
		StartApplicationLaunch.isAppActivity = true;

		// The gateway icon is first set back to its unselected image. Each case then marks its own
		// item "on" using id - 1 as the index.
		menuItems.get(1).setImage(R.drawable.gateways);						//Gateway Icon to "not" selected state
		
		switch (optionMenuItemDesign.getItemId()) {
		case 1:

			menuItems.get(optionMenuItemDesign.getItemId()-1).setImage(R.drawable.panels_on);

			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionPanelText());
			break;

		// This is the current screen, so the activity is kept and the gateway icon is set back to
		// "on".
		case 2:
			/* No Action */
			sameActivityMenuPressed = true;
			menuItems.get(optionMenuItemDesign.getItemId()-1).setImage(R.drawable.gateways_on);

			break;

		case 3:

			menuItems.get(optionMenuItemDesign.getItemId()-1).setImage(R.drawable.devices_on);
			
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionDeviceText());

			break;

		case 4:
			menuItems.get(optionMenuItemDesign.getItemId()-1).setImage(R.drawable.settings_on);
			
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSettingsText());
			break;

		case 5:
			menuItems.get(optionMenuItemDesign.getItemId()-1).setImage(R.drawable.sync_on);
			
			// Calling from Gateways Sync
			
			Synchronize.pageCalledFrom = ResourceStrings.getApplicationOptionMenuOptionGatewayText();

			// Start New Sync Activity
			Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());

			break;
		}

		// Every other id, including one outside 1 to 5, finishes this activity after any new
		// screen has been started.
		if (!sameActivityMenuPressed) {
			
			bitmap = null;
			bitmapDrawable = null;
			finish();

		}
	}
}
