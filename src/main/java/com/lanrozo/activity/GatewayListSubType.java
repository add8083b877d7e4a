/*
 * Lists only the gateway types that Gateways.isGlobalCache accepts, each with its icon, so the
 * user can pick a kind of gateway to add. Tapping a row stores the type in the static
 * UserDefinedGateways.gatewayCategory and in subType, clears AddNewGateway.gatewayName, opens the
 * discovery or add screen, and finishes this one. The "Add Gateway" context item on a long press
 * takes a similar path without finishing. The list and layout are rebuilt from scratch whenever
 * the configuration changes.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GatewayListSubType extends IruleActivity {

	/**
	 * These lists are cleared and refilled by each loadListView call, including the one from
	 * onConfigurationChanged.
	 */
	ArrayList<String> gatewayString = new ArrayList<String>();
	/**
	 * Parallel to gatewayString: index i holds the icon resource for type i.
	 */
	ArrayList<Integer> gatewayImageIdList = new ArrayList<Integer>();
	private Bitmap bitmap = null;
	ListView listView;
	LinearLayout listViewWrapperLayout;
	int width;
	int height;
	/**
	 * Static value set by a row tap and read by the context menu handler. GatewayListMain resets
	 * it to null before navigating onward.
	 */
	public static String subType;
	
	private BitmapDrawable bitmapDrawable;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		loadListView();
		
		/* Set Title */
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Select Gateway Type");
	}

	private void loadListView() {

		// Load Gateway Types
		gatewayString.clear();
		gatewayImageIdList.clear();
		
		for (GatewayType type : GlobalApplication.gatewayManager.getGatewayTypes()) {
			
			if (Gateways.isGlobalCache(type.getName())) {
				
				gatewayString.add(type.getName());				
				gatewayImageIdList.add( GlobalApplication.gatewayManager.getGatewayImageIconResourceId(type.getName()));
				
			}
		
		}
		
		/* Prevent the Device Lock */
		
		Utility.preventLock(this);

		/* Get the Screen Densities */

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float x = 0;
		float y = 0;

		/* Get Diagonal Inches */

		x = dm.widthPixels / dm.xdpi;
		y = dm.heightPixels / dm.ydpi;

		// Uses the same 7.3-inch diagonal threshold as GatewayListMain to choose the tablet layout
		// over the phone one.
		double d =  Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		
		/* Get Display Size */
		
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		/* Load Views */
		
		if ( d >= 7.3 ) {
			
			setContentView(R.layout.listviewtablet);
			this.listView = (ListView) findViewById(R.id.listviewtab);
			this.listViewWrapperLayout = (LinearLayout)findViewById(R.id.listeviewwrapperlayouttablet);
			
		} else {
			setContentView(R.layout.listviewphone);
			this.listView = (ListView) findViewById(R.id.listviewphone);
			this.listViewWrapperLayout = (LinearLayout)findViewById(R.id.listviewwrapperlayoutphone);
		}

		// No second text list is passed, so each row gets only a name and an icon.
		GenericListAdapter genericListAdapter = new GenericListAdapter(this, gatewayString, null, gatewayImageIdList);
		listView.setAdapter(genericListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				// Save the Gateway Category

				UserDefinedGateways.gatewayCategory = gatewayString.get(position).toString();
				subType = gatewayString.get(position).toString();
				// a null gatewayName marks a new gateway
				AddNewGateway.gatewayName = null;
				
				// A tapped type whose name starts with "GC" goes to discovery, and any other type
				// goes to manual entry.
				if ( subType != null && subType.startsWith("GC")) {
					
					// Discover a New Gateway
					Utility.startNewActivity(GatewayListSubType.this, "Discover Gateway");
					
				} else {
					
					// Add New Gateway 
					Utility.startNewActivity(GatewayListSubType.this, "Add Gateway");
				}
				
				// Finishing removes this picker from the back stack, so backing out of the next
				// screen skips it.
				GatewayListSubType.this.finish();
				
			}
		});
		// A long press on a row opens the context menu built below.
		registerForContextMenu(listView);
	}

	// Function to call on Orientation changed in the Mobile Device
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		loadListView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {

		// If Not in The Application - Calling Application
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Set isAppActivity to true
		StartApplicationLaunch.isAppActivity = true;
		// The flag is set before super so the onPause that follows does not disconnect gateways.
		bitmap = null;
		bitmapDrawable = null;
		super.onBackPressed();
	}
	
	@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(0, 1, 0 , "Add Gateway");
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			
			// Position of the long-pressed row, used only to pick the category.
			int listPosition = info.position; 
			
			boolean isValidMenuItem = true;
			
			// Set isAppActivity to true
			StartApplicationLaunch.isAppActivity = true;
			
			switch(item.getItemId()) {
			
			case 1 : {
				
				
				UserDefinedGateways.gatewayCategory = gatewayString.get(listPosition).toString();
				
				// The choice depends on subType, the type from the last tap, rather than on the
				// long-pressed row. subType is null if no row has been tapped since
				// GatewayListMain cleared it. The test also needs the whole value to equal "GC",
				// ignoring case.
				if ( subType != null && subType.equalsIgnoreCase("GC")) {
					
					// Discover a New Gateway
					Utility.startNewActivity(this, "Discover Gateway");
					
				} else {
					
					// Add New Gateway 
					AddNewGateway.gatewayName = null;
					// Opens AddNewGateway directly and keeps this picker open, unlike the tap
					// path.
					Intent intent = new Intent(this, AddNewGateway.class);
					startActivity(intent);
				}
				
				break;
			}
			
				default : { isValidMenuItem = false; }
			}
			
			return isValidMenuItem;
		}
}
