/*
 * Lists the gateways for the connection type passed in the launching intent: stored gateways
 * first, then discovered devices not already stored. populateGatewayList fills three lists that
 * run parallel by row index, plus the row indexes of the section headers and a map from row index
 * to discovered device. The click handler uses these to tell headers, stored gateways and
 * discovered devices apart. It forwards the chosen gateway to ChannelSelect, exposing a discovered
 * device through the static selectedDiscoveredGateway field. With no gateways at all, a
 * placeholder row opens the add-gateway flow instead.
 */
package com.lanrozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.datamanager.GWDetails;
import com.lanrozo.datamanager.GatewayUIDataManager;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveredGateways extends IruleActivity {
    ArrayList<String> gatewayString;
    ArrayList<String> gatewaySubString;
    ArrayList<String> gatewayType;

    private Menu menu;


    ArrayList<Integer> sectionDividerPos;
    ListView listView;
    LinearLayout listViewWrapperLayout;
    int height;
    int width;
    private Map<Integer, DiscoveredDevice> discoveredGatewaysMap;


    /**
     * Static so the next screen can read it; it stays null when a stored gateway is picked,
     * because only discovered rows are in the map.
     */
    public static DiscoveredDevice selectedDiscoveredGateway;

    private String connection_type;

    /**
     * Read once when the class is initialised, so it holds whatever text ResourceStrings returned
     * at that moment.
     */
    private static final String NO_GATEWAYS_FOUND = ResourceStrings.getNoGatewaysText();

    String gatewayCategory = "";

    /**
     * Taken from the DEVICE_ID extra, defaulting to 0, and passed on to discovery lookups and
     * every screen started from here.
     */
    private int deviceId;
    /**
     * UUIDs of stored gateways, gathered while listing them so that matching discovered devices
     * can be hidden.
     */
    private List<String> existingUUID;

    GatewayUIDataManager gwUIDataManager;

    boolean withoutArrows = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Figure out if we're doing an IR discovery or network-based discovery
        Intent intent = getIntent();
        connection_type = intent.getStringExtra("CONNECTION_TYPE");
        deviceId = intent.getIntExtra("DEVICE_ID", 0);

        gwUIDataManager = GatewayUIDataManager.getGatewayUIDataManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on each resume because populateGatewayList appends to these collections rather
        // than replacing them.
        discoveredGatewaysMap = new HashMap<>();
        existingUUID = new ArrayList<>();
        selectedDiscoveredGateway = null;

        // Check for autodiscovery
        if (menu != null) {
            MenuItem refreshGatewayMenu = menu.findItem(R.id.action_refresh);

            if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
                refreshGatewayMenu.setVisible(true);
            } else {
                refreshGatewayMenu.setVisible(false);
            }
        }

        loadListView(false);
    }

    private void loadListView(boolean customTitleSupported) {

        // Without the data manager nothing can be listed, so the application is shut down instead.
        if (GlobalApplication.dataManager != null) {

            Utility.preventLock(this);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Same diagonal-inches rule as the discover screen: 7.3 inches or more chooses the
            // tablet layout.
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

            width = dm.widthPixels;
            height = dm.heightPixels;
            if (size >= 7.3) {
                setContentView(R.layout.listviewtablet);

                listView = (ListView) findViewById(R.id.listviewtab);
                listViewWrapperLayout = (LinearLayout) findViewById(R.id.listeviewwrapperlayouttablet);

            } else {
                setContentView(R.layout.listviewphone);

                listView = (ListView) findViewById(R.id.listviewphone);
                listViewWrapperLayout = (LinearLayout) findViewById(R.id.listviewwrapperlayoutphone);

            }
            populateGatewayList();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent;
                    String gatewayName;

                    // The placeholder check comes first because the placeholder row has no
                    // matching gatewayType entry.
                    if (gatewayString.get(position).toString()
                            .equalsIgnoreCase(NO_GATEWAYS_FOUND)) {
                        addNewGateway();

                    } else {
                        // Section header rows are ignored; any other row passes its name, type,
                        // connection type and device ID on to ChannelSelect.
                        if (!sectionDividerPos.contains(position)) {

                            StartApplicationLaunch.isAppActivity = true;
                            intent = new Intent(DiscoveredGateways.this,
                                    ChannelSelect.class);
                            gatewayName = gatewayString.get(position)
                                    .toString();
                            String gatewayTypeName = gatewayType.get(position)
                                    .toString();
                            intent.putExtra("GATEWAY_NAME", gatewayName);
                            intent.putExtra("GATEWAY_TYPE", gatewayTypeName);
                            intent.putExtra("CONNECTION_TYPE", connection_type);
                            intent.putExtra("DEVICE_ID", deviceId);

                            // Looks up the device by row index; stored gateway rows have no entry
                            // and yield null.
                            selectedDiscoveredGateway = discoveredGatewaysMap.get(position);

                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            GlobalApplication.getApplication().shutdown();
        }

    }

    /**
     * Builds the rows in order: optional "Existing Gateways" header, stored gateways by type,
     * optional "Auto Discovered" header, then discovered devices. pos is always the index the next
     * row will get.
     */
    private void populateGatewayList() {
        sectionDividerPos = new ArrayList<>();
        gatewayString = new ArrayList<>();
        gatewaySubString = new ArrayList<>();
        gatewayType = new ArrayList<>();
        GWDetails gwDetails;
        // Starts at 1 when auto discovery adds the header as row 0.
        int pos = SettingsPage.DISABLE_AUTO_DISCOVERY ? 0 : 1;

        String subString;

        // Section header for the existing gateways when auto discovery is on
        if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
            gatewayString.add("Existing Gateways");
            // Header rows carry a null subtitle and an empty type so that every list stays the
            // same length.
            gatewaySubString.add(null);
            sectionDividerPos.add(0);
            gatewayType.add("");
        }

        // Populate the existing gateways first
        if (GlobalApplication.gatewayManager != null) {
            for (String gatewayTypeName : GlobalApplication.gatewayManager.getGatewayTypeNames(connection_type)) {
                ArrayList<String> gatewayNamelist = gwUIDataManager.getGateways(gatewayTypeName);
                if (gatewayNamelist.size() > 0) {
                    // Sorting is per gateway type, so types keep the order returned by the gateway
                    // manager while names within a type are alphabetical.
                    Collections.sort(gatewayNamelist);
                    gatewayString.addAll(gatewayNamelist);

                    for (String gatewayName : gatewayNamelist) {
                        gwDetails = gwUIDataManager.getGatewayDetails(gatewayTypeName, gatewayName);
                        if (gwDetails != null && gwDetails.getGatewayAddress() != null) {
                            // An empty address shows as N/A, and a UUID, when present, adds a
                            // second subtitle line.
                            if (gwDetails.getGatewayAddress().equals("")) {
                                subString = "IP Address: N/A";
                            } else {
                                subString = "IP Address: " + gwDetails.getGatewayAddress();
                            }

                            if (gwDetails.getUUID() != null && !gwDetails.getUUID().equals("")) {
                                subString += "\nID: " + gwDetails.getUUID();
                                existingUUID.add(gwDetails.getUUID());
                            }

                            gatewaySubString.add(gatewayTypeName + ",  " + subString);
                        } else {
                            // Missing details still add a subtitle and a type, keeping the lists
                            // aligned with the names added above.
                            gatewaySubString.add(gatewayTypeName + ",  IP Address: N/A");
                        }
                        gatewayType.add(gatewayTypeName);
                        pos++;
                    }
                }
            }
        }

        if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
            // Only the header is present, meaning no stored gateways, so it is dropped and
            // numbering restarts at 0.
            if (gatewayString.size() == 1) {
                // Just one item, which is "Existing Gateways".  Remove both the item and divider.
                gatewayString.remove(0);
                gatewaySubString.remove(0);
                sectionDividerPos.remove(0);
                gatewayType.remove(0);
                pos = 0;
            }

            // Now populate the discovered gateways, if any
            gatewayString.add("Auto Discovered");
            gatewaySubString.add(null);
            // Records the header's row index, for example 3 after a header and two stored
            // gateways, so the first discovered device becomes row 4.
            sectionDividerPos.add(pos);
            gatewayType.add("");
            pos++;
        }

        if (GlobalApplication.gatewayManager != null) {
        for (String gatewayTypeName : GlobalApplication.gatewayManager.getGatewayTypeNames(connection_type)) {
            Collection<DiscoveredDevice> discoveredDevice = GlobalApplication.metaDataManager.getDiscoveredDeviceFromGatewayType(deviceId, gatewayTypeName);

            if (discoveredDevice != null) {
                for (DiscoveredDevice dev : discoveredDevice) {
                    // If the discovered gateway is already listed as an existing gateway, don't show it
                    if (!existingUUID.contains(dev.getUUID())) {
                        gatewayString.add(dev.getFriendlyName());
                        if (dev.getIpAddress() == null) {
                            subString = "Address: N/A";
                        } else {
                            subString = "Address: " + dev.getIpAddress();
                        }

                        if (dev.getUUID() != null && !dev.getUUID().equals("")) {
                            subString += "\nID: " + dev.getUUID();
                        }

                        gatewaySubString.add(gatewayTypeName + ",  " + subString);
                        gatewayType.add(gatewayTypeName);
                        // Keys the device by its row index so the click handler can fetch it; for
                        // example with no stored gateways, the header is row 0 and the first
                        // device row 1.
                        discoveredGatewaysMap.put(pos, dev);
                        pos++;
                    }
                }
            }
        }
        }

        if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
            // Size 1 here means only the "Auto Discovered" header exists and there is nothing to
            // show under it; when stored gateways exist but no devices were found, the header
            // remains as the last row.
            if (gatewayString.size() == 1) {
                // Just one item, which is "Auto Discovered".  Remove both the item and divider.
                gatewayString.remove(0);
                gatewaySubString.remove(0);
                sectionDividerPos.remove(0);
                gatewayType.remove(0);
            }
        }

        // With no rows at all, a single placeholder is shown and withoutArrows is set.
        if (gatewayString.size() == 0) {
            withoutArrows = true;
            gatewayString.add(NO_GATEWAYS_FOUND);
        }
        listView.setAdapter(new GenericListAdapter2(this, gatewayString, gatewaySubString, sectionDividerPos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;

        // Only display the refresh button if autodiscovery is enabled
        if (!SettingsPage.DISABLE_AUTO_DISCOVERY) {
            MenuItem refreshGatewayMenu = menu.findItem(R.id.action_refresh);
            refreshGatewayMenu.setVisible(true);
        }

        // Make sure the add gateway button is showing
        MenuItem addGatewayMenu = menu.findItem(R.id.action_add_gateway);
        addGatewayMenu.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        int menuId = item.getItemId();

        if (menuId == R.id.action_add_gateway) {
            addNewGateway();
        }
        else if (menuId == R.id.action_refresh) {
            // Refresh button was pushed.  Restart.
            finish();
            startActivity(getIntent());
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Starts adding a new gateway for the current connection type.
     */
    private void addNewGateway() {
        Intent intent;

        // IR and serial connections need a gateway type chosen first; other connection types go
        // straight to ChannelSelect with the type the gateway manager maps to that connection.
        if (connection_type.equals("IR") || connection_type.equals("SERIAL")) {
            // This is an IR or serial discovery, so send them to the gateway selector
            intent = new Intent(DiscoveredGateways.this, GatewaySelect.class);
            intent.putExtra("CONNECTION_TYPE", connection_type);
            intent.putExtra("DEVICE_ID", deviceId);
            startActivity(intent);
        } else {
            // This is a network-based discovery.

            // Set isAppActivity to true to prevent the application from killing off the gateway connections
            StartApplicationLaunch.isAppActivity = true;
            intent = new Intent(DiscoveredGateways.this, ChannelSelect.class);
            intent.putExtra("GATEWAY_TYPE", GlobalApplication.gatewayManager.getGatewayType(connection_type));
            intent.putExtra("CONNECTION_TYPE", connection_type);
            intent.putExtra("DEVICE_ID", deviceId);
            startActivity(intent);
        }
    }
}
