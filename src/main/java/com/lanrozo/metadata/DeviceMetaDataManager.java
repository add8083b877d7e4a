/*
 * Collects devices reported by two network discovery services and answers lookups over them by
 * name, regular expression, gateway type or UUID. Both discoveries are created with this manager,
 * and found devices arrive through the Listener callbacks. Those callbacks may refresh a known
 * gateway's host address before adding the device to a shared set. start runs a discovery round
 * and schedules the next one through a main-thread Handler, so rounds repeat until stop clears the
 * set and, on the executor, stops both discoveries and removes the pending restart.
 */
package com.lanrozo.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.DeviceDetails;
import com.lanrozo.data.metadata.DeviceMetaData;
import com.lanrozo.data.metadata.DiscoveryMetadata;
import com.lanrozo.discovery.AMXBDiscovery;
import com.lanrozo.discovery.BonjourDiscovery;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.gateways.Gateway;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceMetaDataManager implements Handler.Callback, DiscoveredDevice.Listener {

    /**
     * The only message code handleMessage acts on; it triggers the next discovery round.
     */
    private static final int START_DISCOVERY = 0;
    private static final String LOG_TAG = DeviceMetaDataManager.class.getSimpleName();

    /**
     * Bound to the main looper, so each scheduled restart runs start on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper(), this);

    private AMXBDiscovery amxb;
    private BonjourDiscovery bonjour;

    /**
     * Shared by all lookups and filled by foundDevice; duplicates are rejected through
     * DiscoveredDevice's equals and hashCode.
     */
    private Set<DiscoveredDevice> discoveredDevices = new HashSet<DiscoveredDevice>();

    public DeviceMetaDataManager(){
        amxb = new AMXBDiscovery(this, GlobalApplication.getApplication().getMultiCastLock());
        bonjour = new BonjourDiscovery(this, GlobalApplication.getApplication().getMultiCastLock());
    }

    public void start(){
        try{
            // Each round runs both discoveries with a 120000 ms timeout. Removing any queued
            // restart keeps only one pending, and the new one fires 180000 ms later, when
            // handleMessage calls start again. If either start call throws, nothing is queued and
            // the cycle ends.
            amxb.startWithTimeout(120000);
            bonjour.startWithTimeout(120000);
            messageHandler.removeMessages(START_DISCOVERY);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(START_DISCOVERY), 180000);
        } catch (Exception ex){
            Log.e(LOG_TAG, "Unable to start auto discovery", ex);
        }
    }

    public void stop(){
        // The set is emptied at once on the calling thread, while stopping both discoveries and
        // dropping the pending restart happen later on the executor.
        discoveredDevices.clear();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try{
                    amxb.stop();
                    bonjour.stop();
                    messageHandler.removeMessages(START_DISCOVERY);
                } catch (Exception ex){
                    Log.e(LOG_TAG, "Unable to stop auto discovery", ex);
                }
            }
        };

        GlobalApplication.executorService.submit(runnable);
    }

    public Collection<DiscoveredDevice> getDiscoveredDevices(){
        if (discoveredDevices == null){
            return Collections.emptyList();
        }

        // Returns the live set itself, so callers see later additions and clearing.
        return discoveredDevices;
    }

    public Collection<DiscoveredDevice> getDiscoveredDeviceFromGatewayType(String gatewayType) {
        Collection<DiscoveredDevice> matchedDevices = null;
        // gatewayType must not be null, and a type not listed here leaves the result null. Each
        // pattern escapes the pipes so they match literally, and (WF|IP) accepts either variant,
        // e.g. iTachWF2IR or iTachIP2IR.
        if (gatewayType.equalsIgnoreCase("GC-100-6")) {
            matchedDevices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|GC-100-06");
        } else if (gatewayType.equalsIgnoreCase("GC-100-12")) {
            matchedDevices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|GC-100-12");
        } else if (gatewayType.equalsIgnoreCase("iTach IR")) {
            matchedDevices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|iTach(WF|IP)2IR");
        } else if (gatewayType.equalsIgnoreCase("iTach Relay")) {
            matchedDevices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|iTach(WF|IP)2CC");
        } else if (gatewayType.equalsIgnoreCase("iTach RS232")) {
            matchedDevices = getDiscoveredDevicesRegex("Utility\\|GlobalCache\\|iTach(WF|IP)2SL");
        }

        return matchedDevices;
    }

    /**
     * To get Discovered Device information from Module settings
     */
    public Collection<DiscoveredDevice> getDiscoveredDeviceFromGatewayType(long deviceId, String gatewayType) {
        // Adds devices whose names match the metadata's discovery name, used as a regular
        // expression, to the gateway-type matches. A device matching both appears twice, and the
        // result is null only when the type is unknown and no metadata exists.
        Collection<DiscoveredDevice> matchedDevices = getDiscoveredDeviceFromGatewayType(gatewayType);
        DeviceMetaData metadata = DeviceDetails.getDeviceMetadata(deviceId);
        if (metadata != null) {
            DiscoveryMetadata discoveryMetadata = metadata.getDiscoveryMetadata();
            Collection<DiscoveredDevice> matchedMeatadataDevices = getDiscoveredDevicesRegex(discoveryMetadata.getName());
            if (matchedMeatadataDevices != null) {
                if (matchedDevices != null) {
                    matchedDevices.addAll(matchedMeatadataDevices);
                } else {
                    matchedDevices = matchedMeatadataDevices;
                }
            }
        }
        return matchedDevices;
    }

    public List<DiscoveredDevice> getDiscoveredDevices(String name){
        List<DiscoveredDevice> matchedDevices;

        // Matching is exact and case-sensitive; a null or empty name yields an immutable empty
        // list.
        if (name == null || name.length() == 0){
            matchedDevices =  Collections.emptyList();
        } else {
            matchedDevices = new ArrayList<DiscoveredDevice>();
            for(DiscoveredDevice d : getDiscoveredDevices()){
                if (name.equals(d.getName())){
                    matchedDevices.add(d);
                }
            }
        }

        return matchedDevices;
    }

    public List<DiscoveredDevice> getDiscoveredDevicesRegex(String regexName){
        List<DiscoveredDevice> matchedDevices;
        matchedDevices = new ArrayList<DiscoveredDevice>();
        try {
            if (regexName != null) {
                for (DiscoveredDevice d : getDiscoveredDevices()) {
                    // An invalid pattern throws PatternSyntaxException, which the handler below
                    // does not catch.
                    Pattern p = Pattern.compile(regexName);
                    Matcher m = p.matcher(d.getName());
                    // find accepts the pattern anywhere in the device name, not only as the whole
                    // name.
                    if (m.find()) {
                        matchedDevices.add(d);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the set changes during iteration, the matches gathered so far are returned.
            Log.e(LOG_TAG, "Concurrent modification exception occurred.");
        }
        return matchedDevices;
    }

    public DiscoveredDevice getDiscoveredDevice(String id){
        if (id != null){
            // Returns the first device whose UUID equals id, or null if none matches or id is
            // null.
            for (DiscoveredDevice d : getDiscoveredDevices()){
                if (id.equals(d.getUUID())){
                    return d;
                }
            }
        }

        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch(msg.what){
            case START_DISCOVERY: {
                start();
                handled = true;
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    @Override
    public void foundDevice(DiscoveredDevice dev) {
        Gateway gateway = GlobalApplication.gatewayManager.findGatewayWithUUID(dev.getUUID());
        if (gateway != null && gateway.getHostAddress() != null
                && !Pattern.matches("[a-zA-Z]+", gateway.getHostAddress())) {
            if (dev.getIpAddress() != null && !gateway.getHostAddress().equals(dev.getIpAddress())) {
                gateway.setHostAddress(dev.getIpAddress());
                Log.v(LOG_TAG, "Gateway Type: " + gateway.getGatewayType()
                        + ", Name: " + gateway.getName()
                        + ", New IP address: " + gateway.getHostAddress());
            }
        }
        // add returns false for a device already in the set, so the full list is logged only when
        // something new arrives.
        if (discoveredDevices.add(dev)){
            Log.v(LOG_TAG, "Devices :");
            for(DiscoveredDevice device : discoveredDevices){
                Log.v(LOG_TAG, "\t" + device.getName());
            }
        }
    }

    @Override
    public void foundDevice(Collection<DiscoveredDevice> devs) {
        // Routes each device through the single-device callback, so the gateway update and
        // deduplication apply to each one.
        for(DiscoveredDevice device : devs){
            foundDevice(device);
        }
    }
}
