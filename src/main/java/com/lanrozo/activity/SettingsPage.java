/*
 * Presents the app's settings as an expandable list whose groups are Login, Settings, Info, and
 * then either Company Info or Remote Box. The rows edit a set of static fields that mirror a
 * stored Settings object. loadSettings copies that object from the data manager into the statics
 * and decrypts the password. The row widgets write straight into the statics, and saveSettings
 * copies them back, encrypting the password and padding the PIN, and writes the object out again.
 * fillListData sets how many rows each group has from PREVENT_LOCK, PARENTAL_LOCK and
 * PIN_NAVIGATOR, and getChildView maps each group and row position to a widget. Saving happens on
 * pause, on back press, and before leaving through the menu or the Sync button.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.panels.Panels;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.operations.MinionPairTask;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

/**
 * Implements the options-menu listener so that MenuItemSelectedEvent receives taps from the popup
 * menu, which the hardware menu key opens.
 */
public class SettingsPage extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener {
	
	private static final String LOG_TAG = SettingsPage.class.getSimpleName();
	
	/**
	 * On tablets labelWidth and valueWidth stay at 183 and 366. On phones they become a third and
	 * six tenths of the screen width: a 720 px width gives 240 and 432. width is later replaced by
	 * Utility.getDisplayWidth.
	 */
	int width, height, labelWidth, valueWidth;
	private Bitmap bitmap = null;

	/**
	 * Settings Object
	 */
	static Settings settings;
	
	/**
	 * Plain-text values in memory; only the password is encrypted, and only when saveSettings
	 * writes it into settings.
	 */
	public static String USERNAME;
	public static String PASSWORD;
	public static String PIN;
	
	/**
	 * Flags mirrored from settings by loadSettings and written back by saveSettings. PIN_NAVIGATOR
	 * is only read, and authenticationFailed is not stored at all.
	 */
	public static boolean VIBRATE = false;
	public static boolean SOUND = false;
	public static boolean PREVENT_LOCK = false;
	public static boolean DIM_SCREEN = false;
	public static boolean PARENTAL_LOCK = false;
	/**
	 * When true at creation, onCreate shows errorMessage in a dialog, and its OK button clears the
	 * flag.
	 */
	public static boolean authenticationFailed = false; 
	public static boolean PIN_NAVIGATOR = false;
	public static boolean ACTIONBAR_SHOWHIDE_LONGTAP = false;
	public static boolean DISABLE_AUTO_DISCOVERY = false;

	
	static String errorMessage; //If error of authentication in Sync page
	
	ExpandableListView listView;
	ExpandableListAdapter mAdapter;
	/**
	 * Parallel lists: headers holds one title per group and child holds one list per group. Child
	 * entries mostly only fix the row count, except that the login watcher stores typed text into
	 * its entries.
	 */
	ArrayList<String> headers;
	ArrayList<ArrayList<String>> child;
	static LinearLayout expandableViewWrapperLayout;
	ArrayList<OptionsMenuItemDesign> menuItems;
	private OptionsMenuDesign optionMenu;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The menu must exist before loadMenu, because setMenuItems asks optionMenu whether it is
		// showing.
		optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
		loadMenu();
		// Inflates the layout, loads the settings and builds the list rows.
		loadListView(false);
		
		if(authenticationFailed){
			// Clears the sync page's attempt flag before showing the failure.
			Synchronize.authenticationAttempted = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle("Authentication Failed");
			// The dialog is not cancelable, so only OK dismisses it, and OK also resets
			// authenticationFailed.
			builder.setMessage(errorMessage)
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   authenticationFailed = false;
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Picks a layout from the physical screen size, loads the settings, then builds the list. Both
	 * onCreate and onConfigurationChanged call it, so a rotation re-inflates everything and
	 * re-reads the statics from loadSettings.
	 */
	private void loadListView(boolean customTitle){
		if (GlobalApplication.dataManager == null){
			GlobalApplication.getApplication().shutdown();
		}
		Utility.preventLock(this);
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);

	    // Pixels divided by dots per inch gives inches. For example, 1200x1920 at 213 dpi gives
	    // about 5.63 by 9.01 inches, so the diagonal computed next is about 10.6.
	    float screenWidth = dm.widthPixels/dm.xdpi;
	    float screenHeight = dm.heightPixels/dm.ydpi;

	   double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	    
		width = dm.widthPixels;
		height = dm.heightPixels;

		labelWidth = 183;
		valueWidth = 366;

		DisplayMetrics dm1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm1);
		
		Display display = this.getWindowManager().getDefaultDisplay(); 
		int displayHeight = display.getHeight();
		int displayWidth = display.getWidth();
		
		// A diagonal of 7.3 inches or more selects the tablet layout with fixed widths. A
		// 1080x1920 phone at 440 dpi gives about 5.0 inches and takes the phone branch with
		// proportional widths. Each layout has its own ids for the list and wrapper.
		if (size >= 7.3) /* Tablet */ {
			setContentView(R.layout.expandablelistviewtablet);
			listView = (ExpandableListView) findViewById(R.id.list);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);
		} else {
			setContentView(R.layout.expandablelistviewphone);
			labelWidth = width/3;
			valueWidth = width*6/10;
			listView = (ExpandableListView) findViewById(R.id.listphone);
			expandableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);

		}
		
		// Calls in this class pass false, so the custom title bar is only set when another caller
		// asks for it.
		if(customTitle){
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView myTitleText = (TextView) findViewById(R.id.myTitle);
			if(myTitleText != null) {
				myTitleText.setText("Settings");
				myTitleText.setTextSize(22);
				myTitleText.setGravity(Gravity.CENTER_VERTICAL);
				myTitleText.setPadding(0, 3, 0, 0);
				myTitleText.setTextColor(Color.WHITE);
			}
		}

		//Load settings
		loadSettings();
		
		width = Utility.getDisplayWidth();
		// Runs after loadSettings because the row counts in the Settings group depend on the flags
		// it loads.
		fillListData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Rebuilds the layout and the list for the new orientation or size, instead of relying on
		// a restart.
		loadListView(false);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {	 
		// Keeps the three text values across recreation. onRestoreInstanceState runs after
		// onCreate, so the restored values replace the ones loadSettings set.
		savedInstanceState.putString("USERNAME", USERNAME);
		savedInstanceState.putString("PASSWORD", PASSWORD);
		savedInstanceState.putString("PIN", PIN);

		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		USERNAME = savedInstanceState.getString("USERNAME");
		PASSWORD = savedInstanceState.getString("PASSWORD");
		PIN = savedInstanceState.getString("PIN");
	} 
	
	/**
	 * Saves on every pause. Gateways are disconnected only when isAppActivity is false. Back press
	 * and menu navigation set it to true beforehand, so moving to another app screen keeps the
	 * connections.
	 */
	@Override
	protected void onPause()
	{
		// Save settings
		saveSettings();
		
		// Disconnect from remote box gateways
		if(!StartApplicationLaunch.isAppActivity) {
			// Clean up network connections
			GlobalApplication.gatewayManager.disconnectGateways();
		}
		
		// call parent method
		super.onPause();
	}
	
	@Override
	public void onBackPressed() 
	{		
		// Set before super.onBackPressed finishes the activity, so the onPause that follows skips
		// the gateway disconnect. Settings are saved here and again in onPause.
		StartApplicationLaunch.isAppActivity = true;
		saveSettings();
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the custom popup; returning true stops the default menu handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popUpOptionsMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Method to display options menu on Popup
	 * Removes options menu if already present
	 */
	private void popUpOptionsMenu(){
		// Toggles the popup: closes it if open, otherwise rebuilds the items and anchors the popup
		// to the list.
		if(optionMenu.isShowing()){
			optionMenu.removeOptionsMenu();			
		} else {
			setMenuItems();
			optionMenu.displayOptionsMenu(listView);
		}
	}

	/**
	 * Load Options menu items
	 */
	private void loadMenu(){
		setMenuItems();
	}
	
	/**
	 * Load menu items into Option menu
	 */
	private void setMenuItems(){
		// Five items with ids 1 to 5 are added in order, so an item's index is its id minus 1.
		// MenuItemSelectedEvent relies on this. The Settings item uses its highlighted image
		// because this page is current.
		menuItems = new ArrayList<OptionsMenuItemDesign>();
		
		OptionsMenuItemDesign menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.panels);
		menuItem.setItemId(1);
		menuItems.add(menuItem);
		
		menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.gateways);
		menuItem.setItemId(2);
		menuItems.add(menuItem);
		
		menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.devices);
		menuItem.setItemId(3);
		menuItems.add(menuItem);
		
		menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.settings_on);
		menuItem.setItemId(4);
		menuItems.add(menuItem);
		
		menuItem = new OptionsMenuItemDesign();
		menuItem.setImage(R.drawable.sync);
		menuItem.setItemId(5);
		menuItems.add(menuItem);
		
		//Add menuItems to menu only if its not prepared earlier
		if(!optionMenu.isShowing()){
			// Any exception from filling the menu is printed and otherwise ignored, so the menu
			// keeps its previous items.
			try{
				optionMenu.setMenuItems(menuItems);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Menu item clicked event occurred in the overflow option menu
	 */
	@Override
	public void MenuItemSelectedEvent(OptionsMenuItemDesign item) {
		
		// Marks the move as in-app so the onPause triggered by leaving does not disconnect
		// gateways.
		StartApplicationLaunch.menuPressedFromPanelPage = false;
		StartApplicationLaunch.isAppActivity = true;
		
		// Index 3 is the Settings item (id 4). It is switched to its plain image before the chosen
		// item is highlighted, and case 4 puts the highlight back.
		menuItems.get(3).setImage(R.drawable.settings);
		
		switch(item.getItemId()){
		// Panels opens only when panels.xml data is available; otherwise the tap does nothing and
		// shows no message.
		case 1:
			// Check data availability
			if (GlobalApplication.dataManager.getDataObjectModelById(null, Panels.class,
					"panels.xml") != null) {
				menuItems.get(item.getItemId()-1).setImage(R.drawable.panels_on);
				saveSettings();
				Utility.startNewActivity(SettingsPage.this, ResourceStrings.getApplicationOptionMenuOptionPanelText());
			}
			
			
			break;
		case 2:
			menuItems.get(item.getItemId()-1).setImage(R.drawable.gateways_on);
			saveSettings();
			Utility.startNewActivity(SettingsPage.this, ResourceStrings.getApplicationOptionMenuOptionGatewayText());
			break;					
			// Devices is looked up with a null id and opens only when some device data is
			// returned.
			case 3:
				// Check data availability
				if (GlobalApplication.dataManager.getDataObjectModelById(
						null, Devices.class, null) != null) {
					menuItems.get(item.getItemId()-1).setImage(R.drawable.devices_on);
					saveSettings();
					Utility.startNewActivity(SettingsPage.this, ResourceStrings.getApplicationOptionMenuOptionDeviceText());
	
				}
				break;
			case 4:
				menuItems.get(item.getItemId()-1).setImage(R.drawable.settings_on);
				break;
			case 5:
				// Sync needs non-null credentials. A field the user has emptied holds an empty
				// string, which passes this check.
				if (USERNAME == null || PASSWORD == null) {
					displayError();
				} else {
					menuItems.get(item.getItemId()-1).setImage(R.drawable.sync_on);
					saveSettings();
					Synchronize.authenticationAttempted = false;
					// Records this page as the origin so the sync screen knows where it was opened
					// from.
					Synchronize.pageCalledFrom = ResourceStrings.getApplicationOptionMenuOptionSettingsText();
					Utility.startNewActivity(SettingsPage.this, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
				}
				break;
		}
		
	}
	
	/**
	 * Shows a dismiss-only dialog asking for the username and password. Both the menu and the Sync
	 * button call it.
	 */
	private void displayError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Error");
		builder.setMessage("Please provide username and password");		
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Copies the statics into settings and writes settings.xml through the data manager. It is
	 * static so it can run without this activity's instance, but it needs settings to be loaded.
	 */
	public static void saveSettings(){
		String encryptedPassword = "";

		// A null PASSWORD stores an empty string. If encryption throws, the exception is printed
		// and the empty string is stored as well.
		if (PASSWORD != null) {
			DESCrypter encryptData = new DESCrypter();
			encryptData.setPublicKey("CHANGEME");
			try {
				encryptedPassword = encryptData.encrypt(PASSWORD);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Written even when null, unlike the PIN.
		settings.setUsername(USERNAME);
		// A null or empty PIN leaves the stored PIN unchanged. A shorter PIN is padded on the
		// right with zeros, so "7" becomes "7000". The padded value also replaces the static PIN.
		if(PIN!= null && !PIN.equalsIgnoreCase("")) {
			while(PIN.length() < 4) {
				PIN = PIN + "0";
			}
			settings.setPin(PIN);
		}
		
		settings.setPassword(encryptedPassword);
		settings.setVibrate(VIBRATE);
		settings.setMakeSound(SOUND);
		settings.setIdleTimerDisable(PREVENT_LOCK);
		settings.setDimScreen(DIM_SCREEN);
		settings.setParentalLock(PARENTAL_LOCK);
		settings.setActionbarShowHideLongTap(ACTIONBAR_SHOWHIDE_LONGTAP);
		settings.setDisableAutoDiscovery(DISABLE_AUTO_DISCOVERY);
		// The server name comes from ResourceStrings on every save, not from anything the user
		// edits.
		settings.server = ResourceStrings.getSERVER_NAME();

		GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class,
				"settings.xml", null, true);
	}
	
	/**
	 * With a stored object, every flag, the username and the PIN are copied out, and the password
	 * is decrypted. Without one, a fresh Settings carrying the app version is cached and written,
	 * and the statics keep their current values.
	 */
	public static void loadSettings() {

		DESCrypter encryptData;
		
		// Use cached data if it exists
		Object object = GlobalApplication.dataManager.getDataObjectModelById(
				null, Settings.class, "settings.xml");
		
		if (object != null) {
			settings = (Settings) object;
			USERNAME = settings.getUsername();
			VIBRATE = settings.isVibrate();
			SOUND = settings.isMakeSound();
			PREVENT_LOCK = settings.isIdleTimerDisable();
			DIM_SCREEN = settings.isDimScreen();
			PARENTAL_LOCK = settings.isParentalLock();
			PIN = settings.getPin();
			ACTIONBAR_SHOWHIDE_LONGTAP = settings.isActionbarShowHideLongTap();
			DISABLE_AUTO_DISCOVERY = settings.isDisableAutoDiscovery();
			PIN_NAVIGATOR = settings.isPinNavigator();
			
			// Decryption runs only for a non-null stored password. If it throws, PASSWORD keeps
			// whatever value it held before.
			if (settings.getPassword() != null) {
				encryptData = new DESCrypter();
				encryptData.setPublicKey("CHANGEME");
				try {
					PASSWORD = encryptData.decrypt(settings.getPassword());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// If not, create new object 
			settings = new Settings();
			
			settings.setVersion(ResourceStrings.getVersion());
			
			// Update cache
			GlobalApplication.dataManager.setCategoryObjectList(Settings.class, settings);		
			GlobalApplication.dataManager.writeDataObjectModelById(null, Settings.class,
					"settings.xml", null, false);
		}
	}

	/**
	 * Rebuilds the group and row lists and installs a new adapter. The toggle listeners call it so
	 * that rows which appear or disappear are shown at once.
	 */
	private void fillListData() {
		
		headers = new ArrayList<String>();
		headers.add("Login");
		headers.add("Settings");
		headers.add("Info");
		
		child = new ArrayList<ArrayList<String>>();
		// The third login entry is the row for the Sync button.
		ArrayList<String> loginChild = new ArrayList<String>();
		loginChild.add("Username");
		loginChild.add("Password");
		loginChild.add("");
		child.add(loginChild);
		
		// Four fixed rows: sound, vibrate, prevent lock and lock settings. Then an optional
		// dim-screen row, an optional PIN row, a row present only when PIN_NAVIGATOR is false, and
		// a final row. For example, with both locks on and PIN_NAVIGATOR false there are 8 rows,
		// and action bar and auto-discovery fall at 6 and 7.
		ArrayList<String> settingconfig = new ArrayList<String>();
		settingconfig.add("");
		settingconfig.add("");
		settingconfig.add("");
		settingconfig.add("");
		if(PREVENT_LOCK)
		{
			settingconfig.add("");
		}
		if(PARENTAL_LOCK)
		{
			settingconfig.add("");
		}
		// This row is the action-bar row at size-2. When PIN_NAVIGATOR is true, index size-2 is
		// taken by an earlier branch in getChildView, so no action-bar row is shown.
		if(!PIN_NAVIGATOR)
		{
			settingconfig.add("");
		}

		settingconfig.add("");
		child.add(settingconfig);
		
		// Six info rows: version, screen width, screen height, top margin, action bar height and
		// bottom margin.
		ArrayList<String> versionChild = new ArrayList<String>();
		versionChild.add("");
		versionChild.add("");
		versionChild.add("");
		versionChild.add("");
		versionChild.add("");	
		versionChild.add("");	

		child.add(versionChild);
		
		// The isWhiteLabel resource picks the fourth group: five company rows, or a single
		// remote-box row.
		if (Boolean.parseBoolean(getResources().getString(R.string.isWhiteLabel))) {
			headers.add("Company Info");
			// Anonymous subclass filled by an instance initializer, which is why it declares its
			// own serialVersionUID.
			ArrayList<String> companyInfo = new ArrayList<String>() {private static final long serialVersionUID = -3872708951365212321L;
			{
				add("");
				add("");
				add("");
				add("");
				add("");
			}};
			child.add(companyInfo);
		} else {
			headers.add("Remote Box");
			ArrayList<String> remoteBox = new ArrayList<String>();
			remoteBox.add("");
			child.add(remoteBox);
		}
		
		mAdapter = new MyExpandableListAdapter(SettingsPage.this);
		// A new adapter every call means every row view is rebuilt from the current statics.
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		listView.setDividerHeight(1);
		
		listView.setOnChildClickListener(new OnChildClickListener() {			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				// Acts only on the last, and only, row of Remote Box when not white-labelled.
				// Every child click returns true, marking it handled.
				if (groupPosition == 3   &&
					!Boolean.parseBoolean(getResources().getString(R.string.isWhiteLabel)) &&
					childPosition == child.get(groupPosition).size()-1) {
				   AlertDialog.Builder builder = new AlertDialog.Builder(SettingsPage.this);
				   builder.setTitle("Box Info");
				   builder.setIcon(android.R.drawable.ic_dialog_info);
				   builder.setCancelable(false);
				   
				   StringBuilder dialogText = new StringBuilder();
				   // The message is built as HTML and rendered by Html.fromHtml so the field
				   // labels appear bold.
				   dialogText.append("<b>Minion ID</b>").append("<br />").append(settings.getPairedBox()).append("<br /><br />");
				   
		    	   // Address and config URL are shown only if discovery currently knows the paired
		    	   // box.
		    	   DiscoveredDevice device = GlobalApplication.metaDataManager.getDiscoveredDevice(settings.getPairedBox());
		    	   if (device != null) {
		    		   dialogText.append("<b>Minion IP</b>").append("<br />").append(device.getIpAddress()).append("<br /><br />");
		    		   dialogText.append("<b>Config URL</b>").append("<br />").append(device.getConfigUrl());
		    	   } else {
		    		   dialogText.append("<b>Cannot locate box</b>");
		    	   }
		    	   
				   builder.setMessage(Html.fromHtml(dialogText.toString()));

				   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   dialog.dismiss();
					   }});
				   builder.setNegativeButton("Unpair", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // Unpairing clears the stored box, saves, and rebuilds the list so the
						   // pair button returns.
						   settings.setPairedBox(null);
						   saveSettings();
						   fillListData();
						   dialog.dismiss();
					   }});
				   
				   builder.create().show();
				}
				return true;
			}
		});
		
		// Expand all categories
		for (int i = 0; i < headers.size(); i++) {
			listView.expandGroup(i);
		}
		
	}

	/**
	 * Builds each row as a fresh widget and ignores convertView. Its layouts come from
	 * AdapterHelper, and each toggle writes directly into the activity's static fields.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * These fields hold the most recently built edit texts and are replaced each time their
		 * row is drawn.
		 */
		EditText editText1;
		EditText editText2;
		EditText editText3;
		Button pairButton;
		Button syncButton;

		private AdapterHelper helper;

		MyExpandableListAdapter(Context ctx){
			helper = new AdapterHelper(ctx);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the placeholder string for the row. Only login rows ever hold typed text.
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();

		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			View retLayout = null;
			
			// One watcher per row build, attached only to the username and password rows. It
			// copies the text into the row's child entry and into USERNAME or PASSWORD according
			// to childPosition.
			TextWatcher watcher = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void afterTextChanged(Editable s) {
					
					child.get(groupPosition).set(childPosition, s.toString());
					if (childPosition == 0) {
						USERNAME = s.toString();
					} else if (childPosition == 1) {
						PASSWORD = s.toString();
					}
				}
			};			
			
			if (groupPosition == 0 && childPosition == 0) {
				String text = "Username";
				String hint = "Enter your username";

				editText1 = new EditText(SettingsPage.this);
				// The boolean argument is true only for the password row. The current static value
				// is passed in as the initial content.
				retLayout = helper.getCombinedView(editText1, text, false, USERNAME);
				editText1.setHint(hint);
				editText1.addTextChangedListener(watcher);
				editText1.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				
			} else if (groupPosition == 0 && childPosition == 1) {
				String text = "Password  ";
				String hint = "Enter your password";
				
				editText2 = new EditText(SettingsPage.this);
				retLayout = helper.getCombinedView(editText2, text, true, PASSWORD);
				editText2.setHint(hint);
				editText2.addTextChangedListener(watcher);
				
			} else if (groupPosition == 0 && childPosition == 2) {

				Button syncButton = new Button(SettingsPage.this);
				syncButton.setText("Sync");
				
				syncButton.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View v) {				
						// Requires both credentials to be non-null, then saves before opening the
						// Synchronize screen in a new task.
						if (USERNAME != null && PASSWORD != null) {
							saveSettings();
							Synchronize.authenticationAttempted = false;
							Utility.startNewActivityNewTask(SettingsPage.this, "Synchronize");
						} else { 
							displayError();
						}
					}
			      });
				retLayout = helper.getButton(syncButton);
				
			} else if (groupPosition == 1 && childPosition == 0) {
				String text = "Make sound on tap";
				// Switch is available from Ice Cream Sandwich onward and a CheckBox is used below
				// it. Both paths set the same static, and this pattern repeats for each toggle
				// row.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch soundButton = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, soundButton);
					soundButton.setChecked(SOUND);
					soundButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SOUND = isChecked;
						}
					});
				} else {
					CheckBox soundButton = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, soundButton);
					soundButton.setChecked(SOUND);
					soundButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SOUND = isChecked;
						}
					});
				}
			
			} else if (groupPosition == 1 && childPosition == 1) {
				String text = "Vibrate on tap";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch vibrateButton = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, vibrateButton);

					vibrateButton.setChecked(VIBRATE);
					vibrateButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							VIBRATE = isChecked;
						}
					});
				} else {
					CheckBox vibrateButton = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, vibrateButton);

					vibrateButton.setChecked(VIBRATE);
					vibrateButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							VIBRATE = isChecked;
						}
					});
				}
				
			} else if (groupPosition == 1 && childPosition == 2) {
				String text = "Prevent system lock";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch preventLock = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, preventLock);

					preventLock.setChecked(PREVENT_LOCK);
					preventLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PREVENT_LOCK = isChecked;
							// Turning prevent-lock off also turns dim-screen off. The rebuild then
							// removes the dim row, and the rows below it move up by one.
							if(PREVENT_LOCK == false)
							{
								DIM_SCREEN = PREVENT_LOCK;
							}
							fillListData();//Load list view again to look up for dim screen option showing
						}
					});
				} else {
					CheckBox preventLock = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, preventLock);

					preventLock.setChecked(PREVENT_LOCK);
					preventLock.setOnCheckedChangeListener(new OnCheckedChangeListener(){						 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PREVENT_LOCK = isChecked;
							if(PREVENT_LOCK == false)
							{
								DIM_SCREEN = PREVENT_LOCK;
							}
							fillListData();//Load list view again to look up for dim screen option showing
						}
					});
				}

			} else if (groupPosition == 1 && PREVENT_LOCK && childPosition == 3) {
				// The dim-screen row exists at index 3 only while PREVENT_LOCK is on.
				String text = "Dim Screen";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch dimScreen = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, dimScreen);
					
					dimScreen.setChecked(DIM_SCREEN);
					dimScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							DIM_SCREEN = isChecked;
						}
					});
				} else {
					CheckBox dimScreen = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, dimScreen);
					
					dimScreen.setChecked(DIM_SCREEN);
					dimScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							DIM_SCREEN = isChecked;
						}
					});
				}
				
			} else if(groupPosition == 1 && 
				(!PREVENT_LOCK && childPosition == 3 || 
				PREVENT_LOCK && childPosition == 4)){
				// Lock Settings sits at 3 without the dim row and at 4 with it.
				String text = "Lock Settings";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch parentalLock = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, parentalLock);
					
					parentalLock.setChecked(PARENTAL_LOCK);
					parentalLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PARENTAL_LOCK = isChecked;
							// The rebuild adds or removes the PIN row.
							fillListData(); //To load data again incase of the presence/absence of the PIN Code row based on PARENTAL_LOCK
						}
					});
				} else {
					CheckBox parentalLock = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, parentalLock);
					
					parentalLock.setChecked(PARENTAL_LOCK);
					parentalLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PARENTAL_LOCK = isChecked;
							fillListData(); //To load data again incase of the presence/absence of the PIN Code row based on PARENTAL_LOCK
						}
					});
				}
				
			} else if (groupPosition == 1 && PARENTAL_LOCK &&
					((PREVENT_LOCK && childPosition == 5) || (!PREVENT_LOCK && childPosition == 4))) {
				// PIN row at 4 or 5 depending on the dim row. The filter caps input at four
				// characters with a numeric keyboard, and saveSettings pads shorter entries.
				String text = "PIN Code";
				String hint = "Enter 4 digits code";
				editText3 = new EditText(SettingsPage.this);
				retLayout = helper.getCombinedView(editText3, text, false, PIN);
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(4);
				editText3.setHint(hint);
				editText3.setFilters(FilterArray);
				editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText3.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}

					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}

					public void afterTextChanged(Editable s) {
						// Only updates the static; the child list entry is left as it was.
						PIN = s.toString();
					}
				});
				
			} 
			
			else if (groupPosition == 1 &&  childPosition == child.get(groupPosition).size()-2) {
				// Reached only when no earlier branch matched this index, so with PIN_NAVIGATOR
				// true this label is never built.
				String text = "Action Bar on long tap";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch longTapSwitch = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, longTapSwitch);
					
					longTapSwitch.setChecked(ACTIONBAR_SHOWHIDE_LONGTAP);
					longTapSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							ACTIONBAR_SHOWHIDE_LONGTAP = isChecked;
							fillListData();
						}
					});
				} else {
					CheckBox longTapSwitch = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, longTapSwitch);
					
					longTapSwitch.setChecked(ACTIONBAR_SHOWHIDE_LONGTAP);
					longTapSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							ACTIONBAR_SHOWHIDE_LONGTAP = isChecked;
							fillListData();

						}
					});
				}
				
			} else if (groupPosition == 1 &&  childPosition == child.get(groupPosition).size()-1) {
				// Always the last row. Besides storing the flag, toggling starts or stops
				// discovery on metaDataManager immediately.
				String text = "Disable auto-discovery";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch autoDiscoverySwitch = new Switch(SettingsPage.this);
					retLayout = helper.getSwitchView(text, autoDiscoverySwitch);
					
					autoDiscoverySwitch.setChecked(DISABLE_AUTO_DISCOVERY);
					autoDiscoverySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							DISABLE_AUTO_DISCOVERY = isChecked;
							if(!DISABLE_AUTO_DISCOVERY) {
								GlobalApplication.metaDataManager.start();	
							} else {
								GlobalApplication.metaDataManager.stop();
							}
							fillListData();
						}
					});
				} else {
					CheckBox autoDiscoverySwitch = new CheckBox(SettingsPage.this);
					retLayout = helper.getCombinedCheckView(text, autoDiscoverySwitch);
					
					autoDiscoverySwitch.setChecked(DISABLE_AUTO_DISCOVERY);
					autoDiscoverySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {					 
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							DISABLE_AUTO_DISCOVERY = isChecked;
							if(!DISABLE_AUTO_DISCOVERY) {
								GlobalApplication.metaDataManager.start();	
							} else {
								GlobalApplication.metaDataManager.stop();
							}
							fillListData();
						}
					});
				}
				
			} else if (groupPosition == 2 && childPosition == 0) {
				String title = "Version";
				// Info values are read live each time the row is built, so a rebuild after
				// rotation shows the new dimensions.
				String value = ResourceStrings.getVersion();
				retLayout = helper.getCombinedTextViews(title, value);
				
			} else if (groupPosition == 2 && childPosition == 1) {
				String title = "Screen Width";
				String value = Utility.getDeviceScreenWidth(SettingsPage.this) + "";
				retLayout = helper.getCombinedTextViews(title, value);
				
			} else if (groupPosition == 2 && childPosition == 2) {
				String title = "Screen Height";
				String value = Utility.getDeviceScreenHeight(SettingsPage.this) + "";
				retLayout = helper.getCombinedTextViews(title, value);
				
			} else if (groupPosition == 2 && childPosition == 3) {
				String title = "Top Margin";
				String value = Utility.getTitleBarHeight() + "";
				retLayout = helper.getCombinedTextViews(title, value);
				
			} else if (groupPosition == 2 && childPosition == 4) {
				String title = "Action Bar Height";
				String value = Utility.getActionBarHeight() + "";
				retLayout = helper.getCombinedTextViews(title, value);
				
			} else if (groupPosition == 2 && childPosition == 5) {
				String title = "Bottom Margin";
				String value = Utility.getNavigationBarHeight() + "";
				retLayout = helper.getCombinedTextViews(title, value);
			
			} else if (Boolean.parseBoolean(getResources().getString(R.string.isWhiteLabel))) { 
				if (groupPosition == 3 && childPosition == 0) {
					String title = "Name";
					String value = getResources().getString(R.string.company_name);
					retLayout = helper.getCombinedTextViews(title, value);
					
				} else if (groupPosition == 3 && childPosition == 1) {
					String title = "Address";
					String value = getResources().getString(R.string.company_address);
					retLayout = helper.getCombinedTextViews(title, value);

				} else if (groupPosition == 3 && childPosition == 2) {
					String title = "Phone";
					String value = getResources().getString(R.string.company_phone);
					retLayout = helper.getCombinedTextViews(title, value);

				} else if (groupPosition == 3 && childPosition == 3) {
					String title = "Email";
					String value = getResources().getString(R.string.company_email);
					retLayout = helper.getCombinedTextViews(title, value);

				} else if (groupPosition == 3 && childPosition == 4) {
					String title = "Website";
					String value = getResources().getString(R.string.company_website);
					retLayout = helper.getCombinedTextViews(title, value);
				}
				
			} else if (groupPosition == 3 && childPosition == 0) {
				// A non-empty paired id shows a text row whose click opens the Box Info dialog in
				// onChildClick. Otherwise a pair button is shown.
				if( settings.getPairedBox()!= null && settings.getPairedBox().length() > 0) {
					String title = "Already Paired!, tap for options";
					retLayout = helper.getGenericView(title);
				} else  {
					Button pairButton = new Button(SettingsPage.this);
					pairButton.setText("Pair with remote box");
					
					pairButton.setOnClickListener(new Button.OnClickListener(){
						public void onClick(View v) {
							// Clears any earlier error, starts pairing with the shared settings,
							// and rebuilds the list straight away without waiting for pairing to
							// finish.
							errorMessage = null;
							MinionPairTask pt = new MinionPairTask(SettingsPage.this, settings);
							pt.execute();
							
							fillListData();
						}
					});
					retLayout = helper.getButton(pairButton);
				}
			} 
			
			return retLayout;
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

			// Headers are plain text views built from the group title.
			return helper.getGenericViewForHeader(getGroup(groupPosition).toString());

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Every child is selectable so onChildClick receives taps, including the Remote Box
			// row.
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}
	}
}
