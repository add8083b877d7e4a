/*
 * Finds a box on the local network and pairs this phone with it over HTTP, showing progress and
 * result dialogs. onPreExecute shows a spinner on the UI thread. doInBackground starts device
 * discovery and retries a pair request to the first discovered box. onPostExecute replaces the
 * spinner with a success or failure dialog. A successful pair writes the box's UUID and config URL
 * into the settings and persists them.
 */
package com.lanrozo.operations;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.lanrozo.GlobalApplication;
import com.lanrozo.discovery.DiscoveredDevice;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Installation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MinionPairTask extends AsyncTask<Void, Integer, Boolean>  {

	private Context context;

	private Settings settings;

	private ProgressDialog progressDialog;

	public MinionPairTask(Context ctx, Settings appSettings){
		context = ctx;
		settings = appSettings;
	}

	@Override
	protected void onPreExecute(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Discovering box on network...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		GlobalApplication.metaDataManager.start();
		
		Boolean success = false;
		// The post-increment check allows up to seven tries, with a five-second pause after each
		// of the first six, about 30 seconds of waiting in all.
		int timesAttempted = 0, maxAttempts = 6;

		while(!success){

			DiscoveredDevice box = getBox();

			if(box != null){
				// POSTs the form fields DeviceName (the build model) and PhoneID to the box's
				// config URL plus /pair.
				String url = box.getConfigUrl() + "/pair";

				String phoneID = Installation.id(context);

				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("DeviceName", Build.MODEL));
				parameters.add(new BasicNameValuePair("PhoneID", phoneID));

				try {
					post.setEntity(new UrlEncodedFormEntity(parameters));

					HttpResponse response = client.execute(post);

					// Pairing counts only if the body reads ok, ignoring case, and the status is
					// 200. An I/O error just leaves this try failed.
					if(EntityUtils.toString(response.getEntity(), "UTF-8").equalsIgnoreCase("ok") 
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

						pair(box);
						success = true;
					}

				} catch (IOException e) {
				} finally {
					// A new client is built for each try, so its connection manager is shut down
					// on every path.
					client.getConnectionManager().shutdown();
				}
			}

			// This check also runs after a success, so a successful pair still waits one pause
			// before the loop exits. An interrupt ends the loop with the current result.
			if(timesAttempted++ < maxAttempts) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					break;
				}
			} else {
				break;
			}
		}

		return success;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

		dialogBuilder.setCancelable(false);    

		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

			}
		});     		

		if(result){
			dialogBuilder.setTitle("Success!");
			dialogBuilder.setMessage("Paired successfully with remote box.");
		} else {
			dialogBuilder.setTitle("Failure");
			dialogBuilder.setMessage("An Acme remote box could not be found on the local network.");
		}

		dialogBuilder.create().show();
	}

	/**
	 * Takes the first device reported for the given type string, or null when none has been
	 * discovered yet.
	 */
	private DiscoveredDevice getBox(){
		List<DiscoveredDevice> devices = GlobalApplication.metaDataManager.getDiscoveredDevices("Utility|iRuleBox|RemoteBox");

		return devices.size() > 0 ? devices.get(0) : null;
	}

	/**
	 * Ignores null. Otherwise it stores the UUID and config URL, updates the in-memory Settings
	 * list and overwrites settings.xml.
	 */
	public void pair(DiscoveredDevice device){
		if(device != null){

			settings.setPairedBox(device.getUUID());
			settings.setBoxConfigUrl(device.getConfigUrl());

			GlobalApplication.dataManager.setCategoryObjectList(Settings.class, settings);
			GlobalApplication.dataManager.overWriteDataObjectModelStream(settings, "settings.xml");
		}
	}
}
