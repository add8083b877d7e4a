/*
 * Shows the gateway types available for the connection type given in the launching intent as a
 * list with icons, and opens ChannelSelect for the tapped type. onCreate reads CONNECTION_TYPE and
 * DEVICE_ID from the intent. loadListView then builds two parallel lists of names and icon
 * resource ids, picks a tablet or phone layout from the screen diagonal, and binds the lists
 * through GenericListAdapter. onItemClick passes the chosen type on, together with the same
 * connection type and device id.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;

public class GatewaySelect extends IruleActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static IruleActivity context;
	private static final String CHANNEL_SELECTION_HEADER = "Channel Selection";
	private ArrayList<String> gatewayTypeList;
	private ArrayList<Integer> gatewayImageIdList;
	ListView listView;
	LinearLayout listViewWrapperLayout;
	ArrayList<OptionsMenuItemDesign> menuItems;
	GatewayUIDataManager gwUIDataManager;
	private String connectionType;
	private int deviceId;
	int width, height;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		connectionType = intent.getStringExtra("CONNECTION_TYPE");
		// DEVICE_ID falls back to 0 when the extra is absent.
		deviceId = intent.getIntExtra("DEVICE_ID",0);
		gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
		loadListView();
	}

	private void loadListView() {
		// Without the data manager the list is not built, and the application is shut down
		// instead.
		if (GlobalApplication.dataManager != null ) {
			gatewayTypeList = new ArrayList<String>();
			gatewayImageIdList = new ArrayList<Integer>();
			// Both lists are filled in the same loop, so index i of each describes the same
			// gateway, as GenericListAdapter expects.
			for(String gwType: GlobalApplication.gatewayManager.getGatewayTypeNames(connectionType)) {
				gatewayTypeList.add(gwType);
				gatewayImageIdList.add(GlobalApplication.gatewayManager.getGatewayImageIconResourceId(gwType));
			}

			Utility.preventLock(this);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Diagonal in inches is pixels divided by dpi on each axis, then Pythagoras: 1200x1920
			// px at 200 dpi gives 6 by 9.6 inches, about 11.3 diagonal, so the tablet layout is
			// chosen.
			float widthInches = dm.widthPixels/dm.xdpi;
			float heightInches = dm.heightPixels/dm.ydpi;
			double size = Math.sqrt(Math.pow(widthInches,2) + Math.pow(heightInches,2));
			width = dm.widthPixels;
			height = dm.heightPixels;

			if(size >= 7.3) {
				setContentView(R.layout.listviewtablet);
				listView = (ListView) findViewById(R.id.listviewtab);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);
			} else {
				setContentView(R.layout.listviewphone);
				listView = (ListView) findViewById(R.id.listviewphone);
				listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);
			}
			// A null divider list means no row is drawn as a section header.
			listView.setAdapter(new GenericListAdapter(this, gatewayTypeList, null, gatewayImageIdList));
			listView.setOnItemClickListener(this);

		} else {
			GlobalApplication.getApplication().shutdown();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StartApplicationLaunch.isAppActivity = true;
		Intent intent = new Intent(this, ChannelSelect.class);
		// The adapter item at this position is the gateway type name shown in the row.
		String value = (String) parent.getAdapter().getItem(position);
		intent.putExtra("GATEWAY_TYPE", value);

		intent.putExtra("CONNECTION_TYPE", connectionType);
		intent.putExtra("DEVICE_ID", deviceId);
		startActivity(intent);
	}
}
