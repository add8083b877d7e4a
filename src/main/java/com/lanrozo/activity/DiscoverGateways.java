/*
 * Shows the gateways of the category held in UserDefinedGateways.gatewayCategory as an expandable
 * list, split into newly discovered addresses and gateways already stored. loadListView picks a
 * tablet or phone layout, decides whether the category supports auto discovery, then calls
 * fillData, which builds the parallel headers and child lists and attaches MyExpandableListAdapter
 * to read them. Tapping a discovered address or the empty placeholder fills the static fields of
 * AddNewGateway and moves on to that screen. StartApplicationLaunch.isAppActivity is set before
 * leaving so that onPause keeps gateway connections open.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DiscoverGateways extends IruleActivity {
    GatewayUIDataManager gwUIDataManager;
    ArrayList<String> gatewayString;
    GWDetails gwDetails;
    private BitmapDrawable bitmapDrawable;
    private Bitmap bitmap = null;

    ExpandableListView listView;
    ArrayList<String> gatewayStringandIP;

    ArrayList<String> headers;
    LinearLayout expandaableViewWrapperLayout;
    private static final String LOG_TAG = "DISCOVER_GATEWAYS";
    int valueWidth;
    int labelWidth;
    ExpandableListAdapter mAdapter;
    int height;
    int width;

    ArrayList<ArrayList<String>> child;
    ArrayList<Integer> toBeSavedRows;
    ArrayList<String> ipOfGatewaysDisocverd;
    ArrayList<String> newDiscoveredGateways;
    /**
     * Static, so the value is shared by every instance of this screen and survives between visits
     * until loadListView sets it again.
     */
    static boolean discovered = false;

    static boolean noAutoDiscovery = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadListView(false);

        // show the up navigation in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Rebuilds both groups from the data manager and discovery results, then replaces the adapter
     * and click listener; it runs from loadListView and again from onResume, so it must not assume
     * fresh fields.
     */
    private void fillData() {
        Log.v(LOG_TAG, "Finding gateways");
        gatewayStringandIP = new ArrayList<String>();
        ipOfGatewaysDisocverd = new ArrayList<String>();
        newDiscoveredGateways = new ArrayList<String>();

        gatewayString = gwUIDataManager.getGateways(UserDefinedGateways.gatewayCategory);


        Collection<DiscoveredDevice> discoveredDevices = GlobalApplication.metaDataManager.getDiscoveredDeviceFromGatewayType(UserDefinedGateways.gatewayCategory);

        // Collects every discovered address first, so the loop below can strike out addresses that
        // already belong to a stored gateway.
        for (DiscoveredDevice dev : discoveredDevices) {
            ipOfGatewaysDisocverd.add(dev.getIpAddress());
        }

            for (String gatewayStringName : gatewayString) {

                gwDetails = gwUIDataManager.getGatewayDetails(UserDefinedGateways.gatewayCategory, gatewayStringName);
                gatewayStringandIP.add(gatewayStringName + " - " + gwDetails.getGatewayAddress());

                // remove(Object) drops one matching entry, so "New Gateways" keeps only unknown
                // addresses; for example discovered [A, B] with a stored gateway at B leaves [A].
                if (!noAutoDiscovery && ipOfGatewaysDisocverd != null && ipOfGatewaysDisocverd.contains(gwDetails.getGatewayAddress())) {
                    ipOfGatewaysDisocverd.remove(gwDetails.getGatewayAddress());
                }
            }

        // An empty category gets a single placeholder row, which the click handler below treats as
        // a request to add a gateway.
        if (gatewayString.size() == 0) {
            gatewayString.add(ResourceStrings.getNoGatewaysText());
            gatewayStringandIP.add(ResourceStrings.getNoGatewaysText());
        } else {
            // Each list is sorted separately; rows read "name - address", so both usually end up
            // in name order.
            Collections.sort(gatewayString);
            Collections.sort(gatewayStringandIP);
        }

        headers = new ArrayList<String>();

        // headers and child are parallel by index: with auto discovery, group 0 is new and group 1
        // is existing; without it, the existing group is the only group and becomes group 0.
        if (!noAutoDiscovery) {

            headers.add("New Gateways");
        }
        headers.add("Existing Gateways");
        child = new ArrayList<ArrayList<String>>();

        if (ipOfGatewaysDisocverd.size() == 0) {
            ipOfGatewaysDisocverd.add(ResourceStrings.getNoGatewaysText());
            newDiscoveredGateways.add(ResourceStrings.getNoGatewaysText());
        }
        if (!noAutoDiscovery) {

            child.add(ipOfGatewaysDisocverd);
        }
        child.add(gatewayStringandIP);





        // The adapter reads headers and child from this activity on every call, so it must be
        // created after both lists are complete.
        mAdapter = new MyExpandableListAdapter(DiscoverGateways.this);


        listView.setAdapter(mAdapter);

        listView.setGroupIndicator(null);

        listView.setDividerHeight(1);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent;


                // Only clicks in group 0 act. That group is the new group while auto discovery is
                // on, and the existing group otherwise, where only its placeholder row adds a gateway.
                if (groupPosition == 0 && (!noAutoDiscovery || child.get(groupPosition).get(childPosition).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText()))) {
                    String gatewayName = null;
                    // a null gatewayName marks a new gateway
                    AddNewGateway.gatewayName = null;

                    // A real discovered address gets a freshly generated name and is registered
                    // with the data manager before the add screen opens; the placeholder leaves
                    // gatewayName null so AddNewGateway starts blank.
                    if (!child.get(groupPosition).get(childPosition).toString().equalsIgnoreCase(ResourceStrings.getNoGatewaysText())) {

                        AddNewGateway.gatewayName = gwUIDataManager.getNewGatewayName();
                        AddNewGateway.localipAddress = child.get(groupPosition).get(childPosition).toString();
                        gwUIDataManager.assignDevicetoGateway(0L, UserDefinedGateways.gatewayCategory, gatewayName, gatewayName, AddNewGateway.localipAddress, null, null, null, null, 0, 0, false, 0, null, null, null, null);


                    }


                    // Set before startActivity so the onPause that follows does not disconnect
                    // gateways.
                    StartApplicationLaunch.isAppActivity = true;
                    intent = new Intent(DiscoverGateways.this, AddNewGateway.class);
                    startActivity(intent);
                    bitmap = null;
                    bitmapDrawable = null;
                    DiscoverGateways.this.finish();
                }

                // Returning true consumes every child click, including those in groups that do
                // nothing.
                return true;
            }
        });
        // Every group is expanded, and the null group indicator hides the expand arrow, so the
        // list always shows as one flat page.
        for (int i = 0; i < headers.size(); i++) {
            listView.expandGroup(i);
        }


    }

    @Override
    protected void onPause() {
        // Gateways are disconnected only when the screen is left for something other than another
        // app activity.
        if (!StartApplicationLaunch.isAppActivity) {
            GlobalApplication.gatewayManager.disconnectGateways();
        }
        super.onPause();
    }


    /**
     * Chooses the layout from the physical screen size, recomputes the column widths, sets the
     * auto discovery flag, and finally fills the list, which needs listView to be bound first.
     */
    private void loadListView(boolean customTitleSupported) {
        gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();

        width = Utility.getDisplayWidth();
        // Integer split of the display width into thirds, for example 1080 gives 360 for labels
        // and 720 for values.
        labelWidth = (width * 1) / 3;
        valueWidth = (width * 2) / 3;
        toBeSavedRows = new ArrayList<Integer>();
        ipOfGatewaysDisocverd = new ArrayList<String>();


        Utility.preventLock(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;
        // Diagonal in inches from pixels over dots per inch: 1200x1920 at 216 dpi gives about 5.56
        // and 8.89, so a 10.5 inch diagonal selects the tablet layout; 1080x1920 at 440 dpi gives
        // about 5.0 and the phone layout.
        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        width = dm.widthPixels;
        height = dm.heightPixels;
        if (size >= 7.3) {
            setContentView(R.layout.expandablelistviewtablet);

            listView = (ExpandableListView) findViewById(R.id.list);
            expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayout);

        } else {
            setContentView(R.layout.expandablelistviewphone);

            listView = (ExpandableListView) findViewById(R.id.listphone);
            expandaableViewWrapperLayout = (LinearLayout) findViewById(R.id.expandableviewwrapperlayoutphone);


        }
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
            TextView myTitleText = (TextView) findViewById(R.id.myTitle);

            if (myTitleText != null) {
                myTitleText.setText("Discover Gateways");
                myTitleText.setTextSize(22);
                myTitleText.setGravity(Gravity.CENTER_VERTICAL);
                myTitleText.setTextColor(Color.WHITE);
            }
        }

        // Auto discovery stays on only for two category names matched without regard to case and
        // for one prefix matched with case; every other category has no "New Gateways" group.
        if(UserDefinedGateways.gatewayCategory.equalsIgnoreCase("GC-100-6") || UserDefinedGateways.gatewayCategory.equalsIgnoreCase("GC-100-12") ||UserDefinedGateways.gatewayCategory.startsWith("iTach")){
            noAutoDiscovery = false;
        }else{
            noAutoDiscovery = true;
        }
        fillData();

    }


    @Override

    public void onConfigurationChanged(Configuration newConfig) {

        // Re-inflates the layout for the new configuration and rebuilds the list, because
        // setContentView replaces listView.
        loadListView(false);

        super.onConfigurationChanged(newConfig);

    }







    @Override
    public void onResume() {


        // Rebuilds the list on each return to the screen, so gateways added elsewhere show up.
        fillData();

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Marks the exit as in-app navigation so onPause leaves the gateway connections open.
        StartApplicationLaunch.isAppActivity = true;
        super.onBackPressed();
        bitmap = null;
        bitmapDrawable = null;
        DiscoverGateways.this.finish();
    }

    /**
     * Backs the list directly with the activity's headers and child lists; group and child views
     * come from AdapterHelper as plain text rows.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        private AdapterHelper helper;

        ToggleButton parentalLock;
        ToggleButton vibrateButton;
        ToggleButton soundButton;
        ToggleButton preventLock;
        EditText editText1, editText2;


        protected MyExpandableListAdapter(Context context) {
            helper = new AdapterHelper(context);

        }

        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // The ID is the position within the group, so rows in different groups can share an
            // ID.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).size();
        }


        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return helper.getGenericView(getChild(groupPosition, childPosition)
                    .toString());
        }

        public Object getGroup(int groupPosition) {
            return headers.get(groupPosition);
        }

        public int getGroupCount() {
            return headers.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            return helper.getGenericViewForHeader(getGroup(groupPosition)
                    .toString());
        }


        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }
    }


}
