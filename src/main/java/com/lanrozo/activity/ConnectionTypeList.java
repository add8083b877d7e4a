/*
 * Shows the connection types a device supports and forwards the choice to the gateway discovery
 * screen. onCreate stores the device id from the intent and builds the list at once. loadListView
 * picks a phone or tablet layout from the physical screen diagonal and lists, under a title row,
 * the types allowed by the device metadata. A tap sends the row's text as CONNECTION_TYPE, along
 * with DEVICE_ID, to DiscoveredGateways.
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
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This activity is used to display list of all supported connection types for the selected
 * device.
 */
public class ConnectionTypeList extends IruleActivity implements AdapterView.OnItemClickListener {

    public static final String CONNECTION_TYPE_IR = "IR";
    public static final String CONNECTION_TYPE_HTTP = "HTTP";
    public static final String CONNECTION_TYPE_IP = "IP";
    public static final String CONNECTION_TYPE_SERIAL = "SERIAL";
    /**
     * Not offered in the list; ChannelSelect compares against it to give NEST connections a fixed
     * host.
     */
    public static final String CONNECTION_TYPE_NEST = "NEST";
    private static final String CONNECTION_TYPE_HEADER = "How would you like to control this device?";

    /**
     * Fixed display order of the offered types.
     */
    private static final List<String> CONNECTION_TYPES = new ArrayList<String>(
            Arrays.asList(CONNECTION_TYPE_IR, CONNECTION_TYPE_HTTP,
                    CONNECTION_TYPE_IP, CONNECTION_TYPE_SERIAL
                         ));

    int width, height;
    LinearLayout listViewWrapperLayout;
    ListView listView;
    ArrayList<OptionsMenuItemDesign> menuItems;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static IruleActivity context;
    private int deviceId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        deviceId = intent.getIntExtra("DEVICE_ID", 0);
        loadListView();
    }

    private void loadListView() {
        if (GlobalApplication.dataManager != null) {
            Utility.preventLock(this);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Pixels divided by dots per inch give inches, and the diagonal follows by Pythagoras:
            // 1200 by 1920 pixels at 240 dpi is 5 by 8 inches, about 9.4 inches, which selects the
            // tablet layout.
            float screenWidth = (dm.widthPixels / dm.xdpi);
            float screenHeight = (dm.heightPixels / dm.ydpi);
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

            width = dm.widthPixels;
            height = dm.heightPixels;

            if (size >= 7.3) {
                this.setContentView(R.layout.listviewtablet);
                listView = (ListView) this.findViewById(R.id.listviewtab);
                listViewWrapperLayout = (LinearLayout) this.findViewById(R.id.listeviewwrapperlayouttablet);
            } else {
                this.setContentView(R.layout.listviewphone);
                listView = (ListView) this.findViewById(R.id.listviewphone);
                listViewWrapperLayout = (LinearLayout) this.findViewById(R.id.listviewwrapperlayoutphone);
            }

            ArrayList<String> connectionType = new ArrayList<String>();
            List<String> deviceConnectionTypes = new ArrayList<String>();
            if (DeviceDetails.metadata != null) {
                deviceConnectionTypes = DeviceDetails.metadata.getConnectionTypesArray();
            }

            connectionType.add(CONNECTION_TYPE_HEADER);
            for (String con : CONNECTION_TYPES) {
                // An empty list from the metadata, or no metadata at all, shows all four types;
                // otherwise only the types the device lists appear, in the fixed order.
                if (deviceConnectionTypes.size() == 0 ||
                        deviceConnectionTypes.contains(con)) {
                    connectionType.add(con);
                }
            }

            ArrayList<Integer> headerPos = new ArrayList<Integer>();
            headerPos.add(0);

            listView.setAdapter(new GenericListAdapter(this, connectionType, headerPos));
            listView.setOnItemClickListener(this);
        } else {
            GlobalApplication.getApplication().shutdown();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The row text itself is the connection type passed on, so the list entries must equal the
        // CONNECTION_TYPE_ constants.
        String category = (String) arg0.getAdapter().getItem(position);
        StartApplicationLaunch.isAppActivity = true;
        Intent intent = new Intent(this, DiscoveredGateways.class);
        intent.putExtra("CONNECTION_TYPE", category);
        intent.putExtra("DEVICE_ID", deviceId);
        // This activity is not finished, so returning from discovery brings the list back.
        startActivity(intent);
    }

}
