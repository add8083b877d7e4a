/*
 * Runs either a gateway backup upload or a gateway restore download against the configured server
 * on a background thread, with a progress dialog that cannot be cancelled and a result alert at
 * the end. The constructor flag gatewayBackup picks the path. Backup serializes the global gateway
 * manager and the stored devices into one XML payload and POSTs it. Restore GETs that payload and
 * applies it to the global gateways and to devices.xml. Both paths go through postToRest, which
 * builds the request, sorts the reply and sets errorMessage; the UI thread then reads the outcome
 * from the success, errorMessage and totalGatewaysRestored fields.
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
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.gatewaybackup.GatewaysBackup;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.GatewayType;
import com.lanrozo.gateways.Gateways;
import com.lanrozo.gateways.network.HTTPGateway;
import com.lanrozo.operations.GatewayTypeActivator;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.PackageNames;
import com.lanrozo.utils.Utility;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class BackupRestoreAsyncTask extends AsyncTask<Object, Object, Object> {

	private ProgressDialog mProgressDialog;
	/**
	 * Both the progress dialog and the final alert are built from this context, so it must be one
	 * that can show dialogs.
	 */
	protected Context applicationContext;
	private static final String LOG_TAG = "BACKUP_RESTORE";

	String deviceType;
	String sessionToken;
	String auth;
	String currentHandsetId;
	String callId;
	boolean gatewayBackup;
	/**
	 * Progress in percent, raised by 50 on each published update, so a backup reaches 100 after
	 * its two updates and a restore stops at 50.
	 */
	int progressValue = 0;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
	 * after the background work has finished.
	 */
	boolean success = false;
	/**
	 * Text shown in the failure alert, set by postToRest or sendGatewayBackup when a step fails.
	 */
	String errorMessage;
	String userName;

	private String titleSync = "Synchronizing...";
	private String titleUploading = "Uploading Gateways...";
	private String titleDownloading = "Downloading Gateways...";
	private String titleBackup = "Backup..";
	private String titleRestore = "Restore..";
	private String titleBackupFailed = "Backup Failed";
	private String titleRestoreFailed = "Restore Failed";

	private String successMessageBackup = "Gateway backup succeeded.";
	private String successMessageRestore = "Gateway restored successfully.";

	private String failMessageRestore = "No gateway backups are available for restore.";
	private String failMessageBackupGateways = "No gateways are defined to backup.";
	private String failMessageBackupDevices = "No devices are available for backup.";
	private String failMessageServerError = "There is a problem with server.";
	private String failMessageNoHandset = "No handset available.";
	private String failMessageUserNotLoggedIn = "User is not logged in.";

	/**
	 * Counts every gateway walked during restore, including those whose address could not be
	 * parsed; zero makes onPostExecute report that no backups exist.
	 */
	private int totalGatewaysRestored = 0;

	/**
	 * callId must not be null, since postToRest compares it with equalsIgnoreCase.
	 */
	public BackupRestoreAsyncTask(Context context, String deviceType, String sessionToken, String auth,
			String currentHandsetId, String callId, boolean gatewayBackup) {
		mProgressDialog = new ProgressDialog(context);
		applicationContext = context;
		this.deviceType = deviceType;
		this.sessionToken = sessionToken;
		this.auth = auth;
		this.currentHandsetId = currentHandsetId;
		this.callId = callId;
		this.gatewayBackup = gatewayBackup;
	}

	protected void onPreExecute() {
		mProgressDialog.setTitle(titleSync);
		if (gatewayBackup)
			mProgressDialog.setMessage(titleBackup);
		else
			mProgressDialog.setMessage(titleRestore);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		mProgressDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
		// Failures are checked before successes. A restore whose request succeeded but counted 0
		// gateways reaches the fourth branch and shows the no-backups text, while any other failed
		// restore reaches the last branch.
		if (!success && gatewayBackup) {
			builder.setTitle(titleBackupFailed);
			builder.setMessage(errorMessage);
		} else if (success && gatewayBackup) {
			builder.setTitle("Backup Gateways");
			builder.setMessage(successMessageBackup);
		} else if (success && !gatewayBackup && totalGatewaysRestored > 0) {
			builder.setTitle("Restore Gateways");
			builder.setMessage(successMessageRestore);
		} else if (success && !gatewayBackup) {
			builder.setTitle("Restore Gateways");
			builder.setMessage(failMessageRestore);
		} else {
			builder.setTitle(titleRestoreFailed);
			builder.setMessage(errorMessage);
		}

		// The OK button only closes the alert, and setCancelable(false) means back or an outside
		// touch does not close it.
		builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// The worker thread is named after this class only when the app is debuggable, which makes
		// it easy to find in thread dumps.
		if ((GlobalApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			Thread.currentThread().setName(getClass().toString());

		if (gatewayBackup) {
			success = sendGatewayBackup();
		} else {
			// Restore sends no payload; because gatewayBackup is false, postToRest sends a GET and
			// passes the reply to restoreGatewaysFromBackup.
			success = postToRest("gateways", "iruleweb/downloadGateways", Gateways.class, "gateways.xml", null, null);
		}

		// The return value is not used; onPostExecute reads the fields instead.
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Runs on the UI thread for each publishProgress call, and values[0] is the status text to
		// show.
		mProgressDialog.setMessage(values[0].toString());
		mProgressDialog.setProgress(progressValue + 50);
		progressValue += 50;
	}

	/**
	 * The request is shaped only by urlValue, id and xmlStream, with urlTypeName choosing which id
	 * parameter is attached, if any. Returns true only when a reply arrived and did not match a
	 * known error form.
	 */
	private boolean postToRest(String urlTypeName, String urlValue, Class<?> category, String fileName, String id,
			String xmlStream) {
		boolean success = false;
		Settings serverSettings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class,
				"settings.xml");
		// When no settings are stored, no request is made and false is returned.
		if (serverSettings != null) {
			URLConnector connection = new URLConnector(Utility.getServerUrl(serverSettings.getHostname(), "http://")
					+ "/" + urlValue, xmlStream, false);
			if (urlTypeName.equalsIgnoreCase("handset") && id != null)
				connection.addParam("handset", id);
			else if (urlTypeName.equalsIgnoreCase("panel") && id != null)
				connection.addParam("panel", id);
			else if (urlTypeName.equalsIgnoreCase("device") && id != null)
				connection.addParam("device", id);
			// The user name is read from settings unless callId identifies InitApplication as the
			// caller.
			if (!callId.equalsIgnoreCase(InitApplication.class.getName())) {
				userName = serverSettings.getUsername();
			}
			Map<String, String> params = null;
			// Common parameters from Utility are added to every request after the optional id
			// parameter.
			params = Utility.requestParams(applicationContext);
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				connection.addParam(key, params.get(key));
			}
			byte[] result = null;
			try {
				// Backup announces uploading before its POST, while restore announces downloading
				// only after its GET returns, so each path publishes once here.
				if (gatewayBackup) {
					publishProgress(titleUploading);
					result = connection.executeUrl(URLConnector.RequestMethod.POST ,false);
				} else {
					result = connection.executeUrl(URLConnector.RequestMethod.GET);
					publishProgress(titleDownloading);

				}
			} catch (Exception e) {
				e.printStackTrace();
				// After any exception result stays null, so the check below returns false with the
				// server error text.
				errorMessage = failMessageServerError;
			}

			// The local success is still false at this point.
			if (result == null)

				return success;
			else {
				String stringRes = new String(result);
				// URLConnector answers a failed request with an "Exception : " or "Http : " text.
				if (stringRes.startsWith("Exception : ") || stringRes.startsWith("Http : ")) {
					Log.e(LOG_TAG, stringRes);
					errorMessage = failMessageServerError;
				} else if (stringRes.contains("ERROR:[600]") || stringRes.contains("ERROR:[603] Handset is not available")
						|| stringRes.contains("ERROR:[601] User is not logged in.")) {
					Log.e(LOG_TAG, stringRes);
					// These error codes in the reply body mean the request failed even though a
					// reply came back: 600 gives the generic server message, 603 the no-handset
					// message and 601 the not-logged-in message.
					if (stringRes.contains("ERROR:[600]"))
						errorMessage = failMessageServerError;
					else if (stringRes.contains("ERROR:[603] Handset is not available"))
						errorMessage = failMessageNoHandset;
					else if (stringRes.contains("ERROR:[601] User is not logged in."))
						errorMessage = failMessageUserNotLoggedIn;
				} else {
					// Any other reply counts as success. For a restore, success is set whatever
					// restoreGatewaysFromBackup returns.
					if (!gatewayBackup)
						restoreGatewaysFromBackup(stringRes);
					else {
						// This is the second progress update for a backup, which takes the bar to
						// 100.
						publishProgress(successMessageBackup);
					}
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Returns false and sets errorMessage when the gateway manager or the stored devices are
	 * missing; a missing gateway manager is reported ahead of missing devices.
	 */
	public boolean sendGatewayBackup() {
		boolean success = false;
		// gateways is the global manager object itself, so removing a type below changes what is
		// serialized, and the type has to be put back afterwards.
		Gateways gateways = GlobalApplication.gatewayManager;
		Devices devices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class,
				"devices.xml");
		if (gateways != null && devices != null) {

			// Removing internal ir from backup.
			GatewayType doNOTBackup = null;
			// Only the first type matching the name is removed. It is removed through the iterator
			// so the list can change during the walk.
			Iterator<GatewayType> iter = GlobalApplication.gatewayManager.getGatewayTypes().iterator();
			while (iter.hasNext()) {
				GatewayType type = iter.next();
				if (type.getName().equalsIgnoreCase("Embedded IR")) {
					doNOTBackup = type;
					iter.remove();
					break;
				}
			}

			// temporarily switch HAI and nest devices to a generic output type
			// while the backup is written. Their channels are kept here to be put back afterwards.
			Map<Path, Integer> outputChannels = new IdentityHashMap<Path, Integer>();
			// outputChannels uses identity keys, so each Path object later gets back exactly the
			// channel it held, however Path implements equals or hashCode.
			Iterator<Device> deviceIterator = devices.getDevice().iterator();
			while (deviceIterator.hasNext()) {
				Device currDevice = deviceIterator.next();
				if (currDevice != null) {
					Path path = currDevice.getPath();
					if (path.getGatewayType() != null && path.getGatewayType().equals("HAI")) {
						path.setOutputType("Network"); // temporarily "Network"
						outputChannels.put(path, path.getOutputChannel());
						// Clearing the channel keeps it out of the serialized backup; the second
						// loop puts the saved value back.
						path.setOutputChannel(null);
						currDevice.setPath(path);
					} else if (path.getGatewayType() != null && path.getGatewayType().equals("Nest")) {
						path.setOutputType("HTTP"); // temporarily "HTTP"
						outputChannels.put(path, path.getOutputChannel());
						path.setOutputChannel(null);
						currDevice.setPath(path);
					}
				}
			}

			GatewaysBackup backup = new GatewaysBackup();
			backup.setGateways(gateways);
			backup.setDevices(devices);
			// Serializes gateways and devices in their temporary state; a null stream skips the
			// upload and leaves success false.
			String xmlStream = GlobalApplication.dataManager.getObjectModelasStream(backup, null);
			if (xmlStream != null)
				success = postToRest("gateways", "iruleweb/uploadGateways", Gateways.class, "gateways.xml", null,
						xmlStream);

			// put the internal ir gateway type back
			if (doNOTBackup != null)
				GlobalApplication.gatewayManager.getGatewayTypes().add(doNOTBackup);

			// Undoes the temporary output types and channels on the same Path objects once the
			// upload has ended, whether it succeeded or not.
			deviceIterator = devices.getDevice().iterator();
			while (deviceIterator.hasNext()) {
				Device currDevice = deviceIterator.next();
				if (currDevice != null) {
					Path path = currDevice.getPath();
					if (path.getGatewayType() != null && path.getGatewayType().equals("HAI")) {
						path.setOutputType("HAI"); // set it back to "HAI" if it
													// is an HAI device.
						currDevice.setPath(path);
						path.setOutputChannel(outputChannels.get(path));
					} else if (path.getGatewayType() != null && path.getGatewayType().equals("Nest")) {
						path.setOutputType("Nest"); // set it back to "Nest" if
													// it is a nest device.
						currDevice.setPath(path);
						path.setOutputChannel(outputChannels.get(path));
					}
				}
			}
		}
		if (gateways == null)
			errorMessage = failMessageBackupGateways;
		else if (devices == null)
			errorMessage = failMessageBackupDevices;

		return success;

	}

	/**
	 * Parses the downloaded XML into a GatewaysBackup and merges its device paths into the stored
	 * devices. It then normalizes HTTP gateway addresses, installs the restored gateways as the
	 * global manager and rewrites devices.xml. If the stream cannot be parsed, nothing is changed.
	 * postToRest ignores the return value.
	 */
	public boolean restoreGatewaysFromBackup(String xmlStream) {
		GatewaysBackup gwBackup = (GatewaysBackup) GlobalApplication.dataManager.getObjectModelFromStream(xmlStream,
				GatewaysBackup.class);
		if (gwBackup != null) {
			Gateways gateways = gwBackup.getGateways();
			Devices devices = gwBackup.getDevices();

			// copy the backed up paths onto the matching current devices
			Devices currentDevices = (Devices) GlobalApplication.dataManager.getDataObjectModelById(null,
					Devices.class, "devices.xml");
			if (currentDevices != null && devices != null) {
				Iterator<Device> deviceIterator = devices.getDevice().iterator();
				while (deviceIterator.hasNext()) {
					Device backupDevice = deviceIterator.next();
					// A backup device is matched first by id and then by name, and one with no
					// match in the current list is skipped.
					Device currDevice = currentDevices.getDevice(backupDevice.getId());
					if (currDevice == null)
						currDevice = currentDevices.getDevice(backupDevice.getName());
					if (currDevice != null) {
						// fix nest or hai devices
						Path path = backupDevice.getPath();

						// Puts back the output type that sendGatewayBackup temporarily wrote into
						// the backup for these two gateway types.
						if (path.getGatewayType() != null && path.getGatewayType().equals("HAI")) {
							path.setOutputType("HAI"); // set it back to "HAI"
														// if it is an HAI
														// device.

						} else if (path.getGatewayType() != null && path.getGatewayType().equals("Nest")) {
							path.setOutputType("Nest"); // set it back to "Nest"
														// if it is a nest
														// device.

						}
						// check package name and set the gateway type here
						if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.OnControls)) {
							if (path.getGatewayType() != null && path.getGatewayType().equals("iTach IR")) {

								path.setGatewayType("iTach IR");
							} else if (path.getGatewayType() != null && path.getGatewayType().equals("iTach RS232")) {

								path.setGatewayType("iTach RS232");
							} else if (path.getGatewayType() != null && path.getGatewayType().equals("iTach Relay")) {
								path.setGatewayType("iTach Relay");
							}

						}
						// The current device takes the backup's Path and volume-control flag and
						// keeps its other fields.
						currDevice.setPath(path);
						currDevice.setUseForVolumeControl(backupDevice.getUseForVolumeControl());
					}
				}
			}
			// Reset before the restored gateways are counted.
			totalGatewaysRestored = 0;
			// normalize host address, port and credentials of HTTP gateways
			Iterator<GatewayType> gatewayTypeIterator = gateways.getGatewayTypes().iterator();
			while (gatewayTypeIterator.hasNext()) {
				GatewayType gatewayType = gatewayTypeIterator.next();
				for (Gateway gateway : gatewayType.getGateways()) {
					if (gateway instanceof HTTPGateway) {
						HTTPGateway httpGateway = (HTTPGateway) gateway;
						try {

							String address = gateway.getHostAddress();
							if (!address.startsWith("https://") && !address.startsWith("http://"))
								address = "http://" + address;
							String localPath = "";
							int removedSize = "https://".length();
							int index = address.indexOf("/", removedSize);
							if (index != -1)
								localPath = address.substring(index);
							URI url = new URI(address);

							// A plain http prefix is dropped from the stored address, while https
							// keeps its prefix. If URI finds no host, the address stays as stored.
							if (url.getHost() != null) {

								gateway.setHostAddress((url.getScheme().equals("https") ? "https://" : "")
										+ url.getHost() + localPath);
							}
							gateway.setPort(gateway.getPort());
							// getPort returns -1 when the address has no explicit port, and the
							// stored port then stays.
							if (url.getPort() != -1)
								gateway.setPort(url.getPort());
							String userAndPass = url.getUserInfo();
							if (userAndPass != null) {
								// The split limit of 2 keeps any further colons inside the
								// password.
								String[] userPassParts = userAndPass.split(":", 2);
								httpGateway.setUsername(userPassParts[0]);
								if (userPassParts.length > 1)
									httpGateway.setPassword(userPassParts[1]);
							}
							if (httpGateway.getUsername() != null && httpGateway.getPassword() != null) {
								httpGateway.setUsername(httpGateway.getUsername());
								httpGateway.setPassword(httpGateway.getPassword());
							}
						} catch (NumberFormatException ex) {
							Log.i(LOG_TAG, "Gateway was restored from Android Device");
						} catch (URISyntaxException e) {
							Log.i(LOG_TAG, "Gateway was restored from Android Device");
						}
					}
					totalGatewaysRestored++;
				}

				if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.OnControls))
				{
					// check package name here and change the gateway type
					
					if (gatewayType.getName().equals("iTach IR"))
					{
						gatewayType.setName("iTach IR");
					}
					else if (gatewayType.getName().equals("iTach RS232"))
					{
						gatewayType.setName("iTach RS232");
					}else if (gatewayType.getName().equals("iTach Relay"))
					{
						gatewayType.setName("iTach Relay");
					}
					
				}
			}

			// The restored object becomes the global gateway manager, and replaceGateways is then
			// called on it with itself as the argument.
			GlobalApplication.gatewayManager = gateways;
			GlobalApplication.gatewayManager.replaceGateways(gateways);
			try {
				// An activation failure is logged and does not stop devices.xml from being
				// written.
				new GatewayTypeActivator().run();
			} catch (Exception e1) {
				Log.w(LOG_TAG, "Unable to run activate Gateways", e1);
			}
			// drop the cached devices and write the updated current devices
			// back.
			GlobalApplication.dataManager.getCategoryObjectList().remove(Devices.class.getName());

			// currentDevices holds the paths merged above, and it is written even if no backup
			// device matched.
			GlobalApplication.dataManager.overWriteDataObjectModelStream(currentDevices, "devices.xml");

		}
		return false;
	}

}
