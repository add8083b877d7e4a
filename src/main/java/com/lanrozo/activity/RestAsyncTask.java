/*
 * Runs a full sync with the server on a background thread while a progress dialog on the UI thread
 * shows each step. doInBackground calls onUpdateHandsetClicked, which fetches handsets, panels,
 * devices, each device, feedbacks, metadata and images in that order through fetchFromRest and
 * stores each response through GlobalApplication.dataManager. The result goes into the success
 * field and any failure text into errorMessage, and onPostExecute reads both. On success,
 * onSyncSucceeded closes the open panel screens and either asks about unassigned devices or starts
 * the next screen directly.
 */
package com.lanrozo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.gatewaybackup.GatewaysBackup;
import com.lanrozo.data.handsets.Handset;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.images.Images;
import com.lanrozo.data.metadata.DeviceMetaDatas;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.datamanager.ImageManager;
import com.lanrozo.feedbacks.Feedbacks;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.operations.GatewayTypeActivator;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.io.IOException;
import java.util.Map;

/**
 * The three generic types are all Object: doInBackground ignores its parameters and returns null,
 * and progress values are message strings shown through toString.
 */
public class RestAsyncTask extends AsyncTask<Object, Object, Object> {

	private static final String	LOG_TAG	                 = "RestAsyncTask";
	protected Context	        activityContext;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute, which runs only after doInBackground has returned.
	 */
	boolean	                    success	                 = false;
	private ProgressDialog		mProgressDialog;
	String						userName;
	String						sessionToken;
	String						auth;
	/**
	 * Passed as the id parameter for most downloads; fetchFromRest compares it by reference to
	 * choose the storage category.
	 */
	String						currentHandsetId;
	String						callId;
	/**
	 * Set by fetchFromRest or onUpdateHandsetClicked when a step fails, and shown as the message
	 * of the failure alert.
	 */
	String						errorMessage;

	public RestAsyncTask(Context context, String userName, String sessionToken,
			String auth, String currentHandsetId, String callId) {
		// The dialog is built here, on the thread that creates the task, so it is ready before
		// onPreExecute shows it.
		mProgressDialog = new ProgressDialog(context);
		this.activityContext = context;
		this.userName = userName;
		this.sessionToken = sessionToken;
		this.auth = auth;
		this.currentHandsetId = currentHandsetId;
		this.callId = callId;
		errorMessage = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Cleared again so a failure text from an earlier run of the same instance is not shown.
		errorMessage = null;

		try {
			mProgressDialog.setTitle("Synchronizing...");
			mProgressDialog.setMessage("Authenticating...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		// The final message goes through onProgressUpdate like every other step and advances the
		// bar by the same fixed amount.
		publishProgress("Completed");
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		if (!success) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(
					activityContext);
           // Matches the exact text fetchFromRest stores when the request throws IOException or
           // returns no bytes; only that case marks the session as disconnected.
           if(errorMessage.equalsIgnoreCase("Please Turn on your WIFI or 3G/4G")){
        	   Synchronize.sessionDisconnected=true;
           }
			alt_bld.setTitle("Sync Failed");
			alt_bld.setMessage(errorMessage).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = alt_bld.create();
			alert.show();

		} else {
			onSyncSucceeded();
		}
	}
        
	/**
	 * Runs on the UI thread after a successful sync. It counts the stored devices and how many
	 * have a linked path, finishes the panel list and launch screens that are still open, and then
	 * decides where to go next.
	 */
	private void onSyncSucceeded() {
			InitApplication.methodCalls();
			// Cleared so the launch screen rebuilds its linked panels and pages from the newly
			// downloaded data.
			StartApplicationLaunch.linkedPanels = null;
			StartApplicationLaunch.linkedPages = null;
			
			Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
			// For example, 5 devices with 3 linked give count 5 and linkedCount 3, so 2 are
			// unassigned and the dialog is shown. With no devices, count is 0 and the dialog is
			// shown as well.
			int count = 0, linkedCount=0;
			if(devices != null){
			for(com.lanrozo.data.devices.Device d:devices.getDevice()){
			if(d.getPath().isLinked()){
			linkedCount++;
			}
			count++;
			}
			}
		
			if(PanelListView.context != null){
				PanelListView.context.finish();
			}
			
			if(StartApplicationLaunch.context != null){
				StartApplicationLaunch.context.finish();
			}
			
			//if there are no devices or unassigned devices are there
			if (count == 0 || count - linkedCount > 0) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activityContext);
			builder.setTitle("Sync completed successfully");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(ResourceStrings.getUnassignedDeviceDialogMsg());
			builder.setInverseBackgroundForced(true);
		
			
			
			// Yes opens the screen named by the device menu option so the user can assign the
			// remaining devices.
			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// If the unassigned devices  dialog is clicked 'YES'
						
					String intentName = ResourceStrings
							.getApplicationOptionMenuOptionDeviceText();
					Utility.startNewActivityNewTask(activityContext, intentName);
				}
			});
			// No goes to the launch screen when a panel id is remembered, and otherwise to the
			// panel list.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String intentName = null; 
					
					if(StartApplicationLaunch.panelId != null){
						intentName = "StartApplicationLaunch";
					}
					else{
						intentName = "PANELS";
					}
					
					Utility.startNewActivityNewTask(activityContext, intentName);
				}
			});
			
			
			AlertDialog alert = builder.create();
			alert.show();

	}
		else {
			// Every device is linked, so the same target as the No button is chosen without
			// asking.
			String intentName = null;

				if(StartApplicationLaunch.panelId != null){
					intentName = "StartApplicationLaunch";
				}
				else{
					intentName = "PANELS";
				}
			Utility.startNewActivityNewTask(activityContext, intentName);
		}
	}

	
	@Override
	protected Object doInBackground(Object... params) {

		// The thread is named after the class only in debuggable builds, which makes it easy to
		// find in a debugger.
		if ((GlobalApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Thread.currentThread().setName(this.getClass().toString());
		}

		// The whole sync runs here, off the UI thread; its outcome reaches onPostExecute only
		// through the success and errorMessage fields.
		success = onUpdateHandsetClicked();
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		mProgressDialog.setMessage(progress[0].toString());
		// Each message adds 15 to the bar. A full successful run posts five step messages plus
		// Completed, giving 90 on the default maximum of 100.
		mProgressDialog.setProgress(mProgressDialog.getProgress() + 15);
	}

	/**
	 * Builds a GET URL from the stored host name plus value, adds the id under a key chosen by
	 * name, and adds the common request parameters. It rejects server error markers and writes the
	 * raw response to fileName. panels.xml and per-device files get extra handling afterwards.
	 * Returns false when settings are missing, no bytes arrive or an error marker is found.
	 */
	private boolean fetchFromRest(String name, String value,
			Class<?> categoryModel, String fileName, String handsetId) {
		boolean status = true;
		Object settingsObj = GlobalApplication.dataManager
				.getDataObjectModelById(null, Settings.class, "settings.xml");
		if (settingsObj != null) {
			Settings settings = (Settings) settingsObj;
			URLConnector connection = new URLConnector(
					Utility.getServerUrl(settings.getHostname(), "http://")
							+ "/" + value, null, false);
			// handset, devices and metadata send the id as handset, panel sends it as panel, and
			// device sends it as device. A null id sends no id parameter.
			if ((name.equalsIgnoreCase("handset")
					|| name.equalsIgnoreCase("devices") || name
						.equalsIgnoreCase("metadata")) && handsetId != null) {
				connection.addParam("handset", handsetId);
			} else if (name.equalsIgnoreCase("panel") && handsetId != null) {
				connection.addParam("panel", handsetId);
			} else if (name.equalsIgnoreCase("device") && handsetId != null) {
				connection.addParam("device", handsetId);
			}
			// Unless the task was started with InitApplication's class name as callId, the user
			// name is refreshed from the stored settings.
			if (!callId.equalsIgnoreCase(InitApplication.class.getName())) {
				userName = settings.getUsername();
			}
			
				Map<String, String> params = Utility.requestParams(activityContext);
				for(String key: params.keySet()){
					connection.addParam(key,params.get(key));
				}
			
			byte[] bytes = null;
			// An IOException records the connectivity message and returns at once. Any other
			// exception leaves bytes null, and the check below then records the same message.
			try {
				bytes = connection.executeUrl(URLConnector.RequestMethod.GET);
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = "Please Turn on your WIFI or 3G/4G";
				return false;

			} catch (Exception e1) {
				e1.printStackTrace();
			}
				if (bytes == null) {
					errorMessage = "Please Turn on your WIFI or 3G/4G";
					return false;
				}
				String str = new String(bytes);
				// A response containing one of these error markers is not stored, and the step
				// reports failure.
				if (str.contains("ERROR:[600]")|| str.contains("ERROR:[603] Handset is not available")
				||str.contains("ERROR:[601] User is not logged in.")) {
					errorMessage = "Unable to Communicate to Server";
					status = false;
				} else {
					String categoryId = null;
					// This is a reference comparison. When the caller passes the currentHandsetId
					// field itself, the file is stored with a null category. The per-device calls
					// build a new string with String.valueOf, so their category becomes that
					// device id.
					if (handsetId != currentHandsetId) {
						categoryId = handsetId;
					}
					GlobalApplication.dataManager.writeDataObjectModelById(categoryId,
							categoryModel, fileName, bytes, true);
					// The panel list is also split up: each panel is cached under the Panel class
					// name plus its id, for example id 7 gives a key ending in 7, and written to
					// panel7.xml before the panels are reloaded.
					if (fileName.equals("panels.xml")) {
						Panels panels = (Panels) GlobalApplication.dataManager
								.getObjectModelFromStream(str, Panels.class);
						if (panels != null) {
							for (Panel panel : panels.getPanel()) {
								GlobalApplication.dataManager
										.getCategoryObjectList()
										.put(Panel.class.getName()
												+ panel.getId().toString(),
												panel);
								GlobalApplication.dataManager
										.overWriteDataObjectModelStream(panel,
												"panel"
														+ panel.getId()
																.toString()
														+ ".xml");
							}
						}
						GlobalApplication.loadPanels();
					}
                                        // This matches per-device files such as device12.xml
                                        // fetched with id 12. Their result now depends on whether
                                        // encrypting the stored codes succeeds.
                                        if(fileName.startsWith("device")&& fileName.endsWith(handsetId+".xml")){
                                            status = encryptDeviceCodes(categoryModel, handsetId, fileName);
                                        }
				}
		} else
			status = false;
		return status;
	}

	private boolean postToRest(String objectmodel) {
		return false;
	}
        /**
         * Loads the stored device for the given id and file and takes its clone. It encrypts each
         * non-empty code content in code groups named Database Codes, skipping groups with no
         * name. The file is rewritten only when at least one code changed. Returns false if the
         * device or its code groups are missing, or if any encryption throws.
         */
        private boolean encryptDeviceCodes(Class<?> categoryclass,
                        String Id, String fileName) {

                com.lanrozo.data.device.Device device = null;
                DESCrypter encryptData = new DESCrypter();

                // The key must be set before the first encrypt call below.
                encryptData.setPublicKey("CHANGEME");
                
                
                Object obj = GlobalApplication.dataManager
                                .getDataObjectModelById(Id, categoryclass, fileName);
                if (obj != null)
                        device = ((com.lanrozo.data.device.Device) obj).clone();
                boolean modified = false;
                if (device != null && device.getCodesType() != null) {
                        for (int k = 0; k < device.getCodesType().size(); k++) {
                                if(device.getCodesType().get(k).getName() == null)
                                	continue;
                        	if(!device.getCodesType().get(k).getName().equalsIgnoreCase("Database Codes"))
                                {
                                        continue;
                                }
                                for (int l = 0; l < device.getCodesType().get(k).getCodes().size(); l++) {
                                        String command = device.getCodesType().get(k).getCodes().get(l).getContent();
                                        if(command == null ||command.length() == 0)
                                                continue;
                                        // code to encrypt the device
                                        // device Codes.
                                        modified = true;
                                        try {
                                                String convcommand = encryptData.encrypt(command);
                                                
                                        	device.getCodesType().get(k).getCodes().get(l).setContent(convcommand);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                                return false;
                                        }
                                }

                        }
                        if (modified) {
                                GlobalApplication.dataManager						.overWriteDataObjectModelStream(device, fileName);
                        }
                }else{
                        return false;
                }
                return true;
        }
	/**
	 * Wraps the current gateways and the stored device list in one backup object and serializes
	 * it. Returns true whenever both are present, whatever the post returns.
	 */
	public boolean sendGatewayBackup() {
		Gateways gateways = GlobalApplication.gatewayManager;
		Devices devices = (Devices) GlobalApplication.dataManager
				.getDataObjectModelById(null, Devices.class, "devices.xml");
		if (gateways == null || devices == null) {
			return false;
		}
		GatewaysBackup backup = new GatewaysBackup();
		backup.setGateways(gateways);
		backup.setDevices(devices);
		String strBackup = GlobalApplication.dataManager
				.getObjectModelasStream(backup, null);
		if (strBackup != null)
			postToRest(strBackup);
		return true;
	}

	@SuppressWarnings("null")
	public boolean onUpdateHandsetClicked() {
		// Download Handsets
		errorMessage = null;
		// A failed handset download does not stop the sync. The matching handsets list is rebuilt
		// only when the download succeeds.
		if (fetchFromRest(
				ResourceStrings.getApplicationDownloadHandsetsName(),
				ResourceStrings.getApplicationDownloadHandsetsValue(),
				Handsets.class, "handsets.xml", null)) {
			Synchronize.matchingHandsets.clear();
			AuthenticationAsynchTask.getMatchingHandsets();
		}		
		
		Handsets handsets = (Handsets) GlobalApplication.dataManager.getDataObjectModelById(null, Handsets.class, "handsets.xml");
		if (handsets != null)
		for(Handset tempHandset : handsets.getHandset()){
			// Finds the handset whose id equals the current handset id, then copies that id and
			// its pin navigator flag into the settings, saves them and reloads them.
			if(tempHandset.getId().longValue() == Long.parseLong(Synchronize.currentHandsetId)){
				Object settingsObj = GlobalApplication.dataManager
						.getDataObjectModelById(null, Settings.class, "settings.xml");
				if (settingsObj != null) {
					try{
						SettingsPage.settings.setCurrentHandsetId(Long.parseLong(Synchronize.currentHandsetId));
						SettingsPage.settings.setPinNavigator(tempHandset.isPinNavigator());
						GlobalApplication.dataManager.writeDataObjectModelById(null,
								Settings.class, "settings.xml", null,	true);
						SettingsPage.loadSettings();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
		// Disconnect gateway
		GlobalApplication.gatewayManager.disconnectGateways();
		
		// From here the steps run in a fixed order. A failure in panels, devices, any single
		// device or images ends the sync, with a default message if no more specific one was set.
		// Feedback and metadata results are ignored.
		publishProgress("Downloading Panels...");
		// Download Panels
		if (!fetchFromRest(ResourceStrings
				.getApplicationDownloadHandsetName(), ResourceStrings
				.getApplicationDownloadPanelsValue(), com.lanrozo.data.panels.Panels.class,
				"panels.xml", currentHandsetId)) {
			
			if(errorMessage == null)
				errorMessage = "Unable to Communicate to Server";
			return false;
		}
		// Download Devices
		publishProgress("Downloading Devices...");
		
		// Read before the device list is overwritten, so that restoreDevicePaths can carry the
		// local link data over to the new list.
		Devices oldDevices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		
		if (!fetchFromRest(ResourceStrings
				.getApplicationDownloadDevicesName(), ResourceStrings
				.getApplicationDownloadDevicesValue(), Devices.class,
				"devices.xml", currentHandsetId)) {
			
			if(errorMessage == null)
				errorMessage = "Unable to Communicate to Server";
			return false;
		}
		
		Devices newDevices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, null);
		
		if(newDevices != null){
			restoreDevicePaths(oldDevices, newDevices);		
			// Download Individual Devices
			for (int m = 0; m < newDevices.getDevice().size(); m++) {
				if (!fetchFromRest(ResourceStrings
						.getApplicationDownloadDeviceName(), ResourceStrings
						.getApplicationDownloadDeviceValue(), com.lanrozo.data.device.Device.class,
						"device" + newDevices.getDevice().get(m).getId()
								+ ".xml",
								String.valueOf(newDevices.getDevice().get(m).getId()))) {
					
					if(errorMessage == null)
						errorMessage = "Unable to Communicate to Server";
					return false;
				}
			}
		}
		
		// Download Feedbacks
		publishProgress("Downloading Feedbacks...");
		fetchFromRest(ResourceStrings
				.getApplicationDownloadHandsetName(), ResourceStrings
				.getApplicationDownloadFeedbacksValue(), Feedbacks.class,
				"feedbacks.xml", currentHandsetId);
		// Download MetaData
		publishProgress("Downloading Metadata...");
		fetchFromRest(ResourceStrings
				.getApplicationDownloadMetadataName(), ResourceStrings
				.getApplicationDownloadMetadataValue(), DeviceMetaDatas.class,
				"metadata.xml", currentHandsetId);
		// Download Images
		publishProgress("Downloading Images...");
		if (!fetchFromRest(
				ResourceStrings.getApplicationDownloadHandsetName(),
				ResourceStrings.getApplicationDownloadImagesValue(),
				Images.class, "images.xml", currentHandsetId)) {
			
			if(errorMessage == null)
				errorMessage = "Unable to Communicate to Server";
			return false;
		} else {
			// Only after the image list is stored does image processing start and gateway types
			// get activated; an activation error is logged and does not fail the sync.
			ImageManager imgManager = GlobalApplication.imageManager;
			Images images = (Images) GlobalApplication.dataManager
					.getDataObjectModelById(null, Images.class,
							Images.class.toString() + ".xml");
			imgManager.startImageProcessor(images);
			try {
				new GatewayTypeActivator().run();

			} catch (Exception e) {
				Log.w(LOG_TAG, "Unable to run activate Gateways", e);
			}
		}
		return true;
	}

	/**
	 * Matches each new device to an old one by id and name. The old path is kept only if it was
	 * linked, and the volume control flag is always copied. The merged list then replaces the
	 * cached entry and devices.xml, so, for example, a device that was linked before the sync
	 * stays linked afterwards.
	 */
	private void restoreDevicePaths(Devices oldDevices,
			Devices newDevices) {
		if(oldDevices == null || newDevices == null) return;
		for(Device d:newDevices.getDevice()){
			Device oldDevice = oldDevices.getDevice(d.getId(), d.getName());
			if(oldDevice != null) {
				if(oldDevice.getPath().isLinked())
				d.setPath(oldDevice.getPath());
				
				d.setUseForVolumeControl(oldDevice.getUseForVolumeControl());
			}
		}
		
		GlobalApplication.dataManager.getCategoryObjectList().put(Devices.class.getName(), newDevices);
		GlobalApplication.dataManager.overWriteDataObjectModelStream(newDevices, "devices.xml");
		

		
	}
	

}
