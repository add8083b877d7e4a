/*
 * Shows the non-hidden panels from the data manager's panels.xml as a list, highlights the home
 * panel, and opens StartApplicationLaunch for the panel that is tapped. If the launching intent
 * carries a panelName extra, loadListView skips the list. It selects that panel, records the index
 * of any page named by pageName under the current orientation, and hands over at once. The menu
 * key toggles a custom options menu whose item ids 1 to 5 switch to other screens. onPause
 * disconnects gateways only while StartApplicationLaunch.isAppActivity is false, so every in-app
 * hand-off here sets that flag before leaving.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panels.Panel;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PanelListView extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener, AdapterView.OnItemClickListener{

	LinearLayout listViewWrapperLayout;
	ListView listView;	
	int width;
	int height;
	/**
	 * Assigned to the running instance in onCreate, so other classes can reach this screen through
	 * a static reference.
	 */
	public static  IruleActivity context;
	private BitmapDrawable bitmapDrawable;
	private Bitmap bitmap = null;
	Panels panels;
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu must exist before loadMenu runs, because setMenuItems calls
		// optionMenu.isShowing().
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		context = this;
		loadListView(false);		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	

	@Override
	protected void onPause() {
		// Paths that move to another activity of the app set isAppActivity to true first, so the
		// gateway connections survive this pause.
		if (!StartApplicationLaunch.isAppActivity) {
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		super.onPause();
	}
	/**
	 * If title is required to be set then pass true otherwise pass false.
	 * @param setTitle
	 */
	private void loadListView(boolean setTitle) {
		
		// Without a data manager there is nothing to list, so the else branch shuts the
		// application down.
		if(GlobalApplication.dataManager!=null){			
			Utility.preventLock(this);
			
					
			DisplayMetrics dm = new DisplayMetrics();

			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Physical size in inches per axis. For example, 1080x1920 pixels at 400 dpi gives 2.7
			// by 4.8 inches, a diagonal of about 5.5, so the phone layout is chosen; 7.3 inches or
			// more selects the tablet layout.
			float x = dm.widthPixels / dm.xdpi;

			float y = dm.heightPixels / dm.ydpi;

			double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

			width = dm.widthPixels;

			height = dm.heightPixels;
			if(screenInches>=7.3){
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);	
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
			}else{
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);		
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
			}
			if (setTitle) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

				TextView myTitleText = (TextView) findViewById(R.id.myTitle);

				if (myTitleText != null) {
					myTitleText.setText("Panels List");
					myTitleText.setTextSize(22);
					myTitleText.setPadding(0, 3, 0, 0);
					myTitleText.setGravity(Gravity.CENTER_VERTICAL);
					myTitleText.setTextColor(Color.WHITE);					
				}
			}

			panels = (Panels)GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class, "panels.xml");
			ArrayList<String> panelString = new ArrayList<String>();
			// The position counts only visible panels, because hidden ones are skipped before
			// count increments. For panels [A hidden, B, C home] the list is [B, C] and the
			// highlight is 1. It stays -1 when no visible panel is home, and the last home panel
			// wins if several are.
			int highlightedItemPos=-1;
			if (panels != null && panels.getPanel() != null) {
				int count=0;
				for (Panel p : panels.getPanel()) {
					if(!p.isHidden()){
						panelString.add(p.getName());
						if(p.isHome()){
							highlightedItemPos = count;
						}
						count++;
					}
					
				}
			}
			listView.setAdapter(new GenericListAdapter(this, panelString,highlightedItemPos));
			listView.setOnItemClickListener(this);
			
			// These extras let a caller jump straight to a named panel and page without showing
			// the list.
			String selectedPanelName = getIntent().getStringExtra("panelName");
			String selectedPageName = getIntent().getStringExtra("pageName");
			
			if(selectedPanelName != null && selectedPanelName.length() > 0){
				if(panels != null){					
					for (Panel p : panels.getPanel()){
						if(p.getName().equalsIgnoreCase(selectedPanelName)){
							
							// Each panel's detail lives in its own file named from its id, so id 3
							// loads "panel3.xml".
							String panelFile = "panel" + p.getId() + ".xml";
							com.lanrozo.data.panel.Panel panel = (com.lanrozo.data.panel.Panel)GlobalApplication.dataManager.getDataObjectModelById(String.valueOf(p.getId()),com.lanrozo.data.panel.Panel.class, panelFile);
							
							StartApplicationLaunch.setPanel(p);
							
							if(selectedPageName != null && selectedPageName.length() > 0){
								// Landscape and portrait keep separate page lists. The history key
								// is the orientation word plus the panel id. If several pages
								// share the name, the last matching index is stored.
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
									
									List<Page> pages = panel.getLandscapePages().getPage();
									for (int i = 0; i < pages.size(); i++){
										if(selectedPageName.equalsIgnoreCase(pages.get(i).getName())){
											InitApplication.pageNavigationHistory.put("LANDSCAPE" + panel.getId(), i);
										}										
									}
								}else{
									List<Page> pages = panel.getPortraitPages().getPage();
									for (int i = 0; i < pages.size(); i++){
										if(selectedPageName.equalsIgnoreCase(pages.get(i).getName())){
											InitApplication.pageNavigationHistory.put("PORTRAIT" + panel.getId(), i);
										}										
									}
								}
							}
							break;
						}
					}	
					// This hand-off runs whenever panelName is non-empty, whether or not a panel
					// matched. Any existing StartApplicationLaunch is finished first so the new
					// one replaces it.
					if(StartApplicationLaunch.context!=null)
						StartApplicationLaunch.context.finish();
					StartApplicationLaunch.isAppActivity = true;
					Intent intent = new Intent(this, StartApplicationLaunch.class);				
					startActivity(intent);
					finish();
					return;
				}
			}
		}else{
			GlobalApplication.getApplication().shutdown();
		}		
	}
	

	/** Invoked when user change the view from portrait to landscape and vice-versa 
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation rebuilds the whole screen: the display is measured again, the matching layout
		// is set, the list is reloaded, and the intent extras are acted on again.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}

	/** Defines the callbacks for the dispatching of KeyEvents. 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the menu if it is closed and closes it if it is open; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This method will pop up the options menu.
	 */

	private void popUpOptionsMenu(){

		if(optionMenu.isShowing()){		
			optionMenu.removeOptionsMenu();
		}else{
			setMenuItems();			
			optionMenu.displayOptionsMenu(listView);
		}		
	}

	
	ArrayList<OptionsMenuItemDesign> menuItems;
	private OptionsMenuDesign optionMenu; 	
	private void loadMenu(){
		setMenuItems();
	}
	/**
	 * Each call builds a fresh list. Item id n sits at index n-1, which MenuItemSelectedEvent
	 * relies on when it swaps images. The list is pushed to the menu only while the menu is
	 * closed.
	 */
	private void setMenuItems(){
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		OptionsMenuItemDesign menuItem  = new OptionsMenuItemDesign();		
		menuItem.setImage(R.drawable.panels_on);
		menuItem.setItemId(1);
		menuItems.add(menuItem);

		menuItem  = new OptionsMenuItemDesign();		
		menuItem.setImage(R.drawable.gateways);
		menuItem.setItemId(2);
		menuItems.add(menuItem);

		menuItem  = new OptionsMenuItemDesign();		
		menuItem.setImage(R.drawable.devices);
		menuItem.setItemId(3);
		menuItems.add(menuItem);

		menuItem  = new OptionsMenuItemDesign();		
		menuItem.setImage(R.drawable.settings);
		menuItem.setItemId(4);
		menuItems.add(menuItem);

		menuItem  = new OptionsMenuItemDesign();		
		menuItem.setImage(R.drawable.sync);
		menuItem.setItemId(5);
		menuItems.add(menuItem);

		if(!optionMenu.isShowing())
			try {
				optionMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	
	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign selectedMenuItem) {
		boolean sameActivityMenuPressed = false;
		Synchronize.authenticationAttempted = false;
		// The first item is reset to its plain image, then the chosen item gets its "_on" image.
		// Choosing id 1 restores panels_on and keeps this screen open.
		menuItems.get(0).setImage(R.drawable.panels);
		StartApplicationLaunch.isAppActivity = true;
		switch (selectedMenuItem.getItemId()) {
		case 1:
			sameActivityMenuPressed = true;
			menuItems.get(selectedMenuItem.getItemId()-1).setImage(R.drawable.panels_on);
			break;
		case 2:
			menuItems.get(selectedMenuItem.getItemId()-1).setImage(R.drawable.gateways_on);
			Utility.startNewActivity(this,ResourceStrings.getApplicationOptionMenuOptionGatewayText());
			break;
		case 3:
			menuItems.get(selectedMenuItem.getItemId()-1).setImage(R.drawable.devices_on);
			Utility.startNewActivity(this,ResourceStrings.getApplicationOptionMenuOptionDeviceText());
			break;
		case 4:
			menuItems.get(selectedMenuItem.getItemId()-1).setImage(R.drawable.settings_on);	
			Utility.startNewActivity(this,ResourceStrings.getApplicationOptionMenuOptionSettingsText());
			break;
		case 5:
			menuItems.get(selectedMenuItem.getItemId()-1).setImage(R.drawable.sync_on);		
			// Tells the synchronize screen it was opened from the panel list.
			Synchronize.pageCalledFrom =  ResourceStrings.getApplicationOptionMenuOptionPanelText();
			Utility.startNewActivity(this,ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
			break;
		default:
			break;	
		}	
		// Any id other than 1 finishes this screen after the target activity is started, including
		// ids that match no case.
		if(!sameActivityMenuPressed){			
			finish();
			bitmap = null;
			bitmapDrawable = null;
			
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(panels != null){
			for (Panel p : panels.getPanel()){
				// Matches the tapped row text exactly, while the deep-link lookup above ignores
				// case.
				if(p.getName().equals(parent.getAdapter().getItem(position))){
					StartApplicationLaunch.setPanel(p);
					break;
				}
			}	
			StartApplicationLaunch.isAppActivity = true;
			// Only a tap on a row sets this flag; the deep-link hand-off does not.
			StartApplicationLaunch.isHideActionBarWithDelay = true;
			if(StartApplicationLaunch.context!=null)
				StartApplicationLaunch.context.finish();
			Intent intent = new Intent(this, StartApplicationLaunch.class);				
			startActivity(intent);
			finish();
			return;
		}
	}
}
