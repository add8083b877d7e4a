/*
 * Runs a login and handset download off the UI thread, then sends the user to the next screen.
 * doInBackground logs in against the configured host and falls back to a second token-based login.
 * It then downloads the handset list, filters it into Synchronize.matchingHandsets by screen size,
 * and checks the license from the downloaded data. The outcome is kept in the success,
 * handsetSuccess and errorMessage fields, which onPostExecute reads on the UI thread. Session
 * values are shared with other classes through static fields of Synchronize and SettingsPage.
 */
package com.lanrozo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.RestApi;
import com.lanrozo.connection.URLConnector;
import com.lanrozo.data.handsets.Handset;
import com.lanrozo.data.handsets.Handsets;
import com.lanrozo.data.panel.Panels;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.DESCrypter;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AuthenticationAsynchTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Set by authenticate in doInBackground; onPostExecute proceeds only when both this and
	 * handsetSuccess are true.
	 */
	boolean success = false;
	boolean handsetSuccess = false;
    private boolean licenseExpired = false;
	String userName;
	String password;
	String callId;
	/**
	 * Filled by authnGmail with one entry per "key=value" line of the token response; "Auth" and
	 * "SID" are read back from it.
	 */
	public HashMap<String, String> gmailAuthKeys;
	private ProgressDialog mProgressDialog;
	protected Context applicationContext;
	String errorMessage;
	/**
	 * Static so that the static getMatchingHandsets can measure the screen, which means a task
	 * must be constructed before that method is called.
	 */
	static Activity callingActivity;
	public AuthenticationAsynchTask(Activity activity,Context context, String uName, String pass, String callingActivity) {
		this.mProgressDialog = new ProgressDialog(context);
		this.applicationContext = context;
		this.userName = uName;
		this.password = pass;
		// callId holds the launching class's name; comparing it with InitApplication's name picks
		// between the startup path and the settings-screen path throughout the class.
		this.callId = callingActivity;
		AuthenticationAsynchTask.callingActivity=activity;
		gmailAuthKeys = new HashMap<String, String>();
		// Resets the shared map on every new task, so handsets matched by an earlier run do not
		// carry over.
		Synchronize.matchingHandsets = new LinkedHashMap<Long, String>();
	}
	
	@Override
	protected void onPreExecute() {
		errorMessage = null;
		this.mProgressDialog.setTitle("Synchronizing...");
		this.mProgressDialog.setMessage("Authenticating...");
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setCancelable(false);
		this.mProgressDialog.show();
	}
	
	/**
	 * Runs on the UI thread after doInBackground has set the result flags.
	 */
	protected void onPostExecute(Object v) {
		try {
			publishProgress("Completed");
			mProgressDialog.dismiss();
			if(success&&handsetSuccess){
				// When started from InitApplication, a successful login goes straight on to
				// downloading with RestAsyncTask instead of opening another screen.
				if(this.callId.equalsIgnoreCase(InitApplication.class.getName())){
					callRestAsynchTask();
				}
				else{
					// Clears any failure flag left from an earlier attempt before the synchronize
					// screen opens and the calling activity closes.
					SettingsPage.authenticationFailed=false;
					Utility.startNewActivity(this.applicationContext, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
					callingActivity.finish();
				}
			}	
			else{
				// A failure during startup shows nothing here; only the settings path reopens
				// Settings with the error text.
				if(!this.callId.equalsIgnoreCase(InitApplication.class.getName())){
					SettingsPage.authenticationFailed=true;
					SettingsPage.errorMessage=errorMessage;
					Utility.startNewActivity(this.applicationContext, "Settings");
				}
			}
		} catch (Exception e) {
			//Exceptions and errors shouldn't show in application UI.
			e.printStackTrace();
		}
	}
	
	private void callRestAsynchTask(){
		// Takes the first handset whose name equals "test", ignoring case, in insertion order. The
		// LinkedHashMap keeps the download order, so with entries {7:"Tab", 9:"TEST"} the id
		// becomes "9". If none matches, the earlier currentHandsetId is kept.
		Set<Long> keySet=Synchronize.matchingHandsets.keySet();
		Iterator<Long> keyIterator=keySet.iterator();
		while(keyIterator.hasNext()){
			Long key=keyIterator.next();
			String testName=String.valueOf(Synchronize.matchingHandsets.get(key));
			if(testName.equalsIgnoreCase("test")){
				Synchronize.currentHandsetId=String.valueOf(key);
				break;
			}
		}
		RestAsyncTask asyncTask2 = new RestAsyncTask(applicationContext,userName,Synchronize.sessionToken,Synchronize.auth,Synchronize.currentHandsetId, InitApplication.class.getName());
		asyncTask2.execute();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The thread is renamed only in debuggable builds, so the task is easy to spot in a
		// debugger.
		if ((GlobalApplication.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Thread.currentThread().setName(this.getClass().toString());
		}
		success = authenticate();
		if (success) {
			// Get handset list from the server
                handsetSuccess = fetchFromRest(
                        ResourceStrings.getApplicationDownloadHandsetsName(),
                        ResourceStrings.getApplicationDownloadHandsetsValue(),
                        Handsets.class, "handsets.xml", null);
                // Handset filtering and the license check run only after the handset list has been
                // stored, because both read handsets.xml back from the data manager.
                if (handsetSuccess) {
				publishProgress("Downloading Handsets...");
				// Get matching handsets based on device configuration.
				getMatchingHandsets();

                // Check if license is valid
                checkLicense();
			}
		} else {
			if(errorMessage==null)
				errorMessage="Incorrect username or password, authentication failed";
		}
		return null;
	}

    /**
     * Checks if the user's license has expired
     */
    private void checkLicense() {
        // Reads the handsets.xml written by fetchFromRest just before; its license value is copied
        // into the settings and persisted.
        Handsets handsets = (Handsets) GlobalApplication.dataManager
                .getDataObjectModelById(null, Handsets.class, "handsets.xml");

        Settings settings = (Settings) GlobalApplication.dataManager
                .getDataObjectModelById(null, Settings.class, "settings.xml");

        settings.setLicenseType(handsets == null ? null : handsets.getLicense());
        GlobalApplication.dataManager.writeDataObjectModelById(null,
                Settings.class, "settings.xml", null, false);
        // "Not Licensed" turns the run into a failure: handsetSuccess is cleared so onPostExecute
        // takes the error branch, and panels.xml is removed.
        if ("Not Licensed".equals(settings.getLicenseType())) {
            licenseExpired = true;
            handsetSuccess=false;
            errorMessage = ResourceStrings.getLicenseExpiredError();
            new Panels();
            // Delete panels.xml
            GlobalApplication.fileManager.deleteFile("panels.xml");
        } else {
            licenseExpired = false;
        }
    }
	
	protected void onProgressUpdate(Object... values) {
		// Each message moves the bar by 50, so it goes from 0 to 50 with the first message and to
		// 100 with the second.
		mProgressDialog.setMessage(values[0].toString());
		int prog = mProgressDialog.getProgress();
		mProgressDialog.setProgress(prog + 50);
	}

	public static void getMatchingHandsets() {
		Handsets handsets = (Handsets) GlobalApplication.dataManager.getDataObjectModelById(null,Handsets.class, "handsets.xml");
		int screenWidth = Utility.getDeviceScreenWidth(callingActivity);
        int screenHeight = Utility.getDeviceScreenHeight(callingActivity);
        if ( handsets != null && handsets.getHandset() != null) {
            for (Handset h : handsets.getHandset()) {
                float handsetWidth = h.getScreenWidth().floatValue();
                float handsetHeight = h.getScreenHeight().floatValue();
                // A handset matches when it fits inside this screen and its type is not an iPad,
                // iPod or iPhone. For example, on a 720x1280 device a 480x800 handset matches, but
                // an 800x1280 one does not, because 800 > 720.
                if (screenWidth >= handsetWidth
                        && screenHeight >= handsetHeight
                        && !h.getHandsetType().contains("iPad") && !h.getHandsetType().contains("iPod") && !h.getHandsetType().contains("iPhone"))
                        {
                            Synchronize.matchingHandsets.put(h.getId().longValue(), h.getName());
                        }
            }
        }
	}

	/**
	 * Authenticate with server using username and password.
	 * @return boolean - true if successful
	 */
	private boolean authenticate() {
		boolean LoginSuccess = false;
		Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		String response = null;
		if (settings != null) {
			// On the settings path the stored credentials replace the ones passed in, and the
			// stored password is decrypted first. If decryption throws, the stored value is sent
			// as it is.
			if(!this.callId.equalsIgnoreCase(InitApplication.class.getName())){
				userName=settings.getUsername();
				password=settings.getPassword();
				if (password != null) {
					DESCrypter encryptData = new DESCrypter();
					encryptData.setPublicKey("CHANGEME");
					try {
						password = encryptData.decrypt(password);
					} catch (Exception e1) {
						// Could not decrypt password
					}
				}
			}
			byte[] responseStream = null;
			//every authentication will use https
			URLConnector urlC = new URLConnector(Utility.getServerUrl(settings.getHostname(), "https://")+"/login/applogin", null, true);
			urlC.addHeader("Content-Type","application/x-www-form-urlencoded");
			urlC.addParam("Email", userName);
			urlC.addParam("Password", password);
			try {
				// A "Manager shutdown" failure also marks the session as disconnected for other
				// code that reads Synchronize.
				responseStream = urlC.executeUrl(URLConnector.RequestMethod.POST);
			} catch (Exception e) {
				// this is occour when URL is not correct or network failure.
				if(e.getMessage()!=null&&e.getMessage().contains("Manager shutdown"))
					Synchronize.sessionDisconnected=true;
				errorMessage="Unknown Host: Not able to connect";
				e.printStackTrace();
			}

			if (responseStream != null) {
				response = new String(responseStream);
				// Any of these error markers or an "Error" prefix counts as bad credentials. A
				// reply starting with "Exception" is shown to the user unchanged. Any other
				// non-null reply counts as success for now.
				if (response.contains("ERROR:[600]")|| response.contains("ERROR:[603] Handset is not available")||response.startsWith("Error")
						||response.contains("ERROR:[601] User is not logged in.")||response.contains("wrong password")){
					LoginSuccess = false;
                    errorMessage = "Incorrect username and/or password";
                }
				else if(response.startsWith("Exception")){
					LoginSuccess=false;
					errorMessage = response;
				}
				else {
					LoginSuccess = true;
				}
			} else {
				LoginSuccess = false;
				errorMessage = "Unknown Host: Unable to connect";
			}

			if(LoginSuccess){
				try{
					// The token is the last "="-separated piece, cut at the first CRLF. For
					// "token=abc123\r\nx", the pieces are "token" and "abc123\r\nx", which gives
					// "abc123".
					StringTokenizer st = new StringTokenizer(response,
					"=");
			while (st.hasMoreTokens()) {
				Synchronize.sessionToken = st.nextToken();
				if(Synchronize.sessionToken.contains("\r\n"))
				Synchronize.sessionToken=Synchronize.sessionToken.substring(0, Synchronize.sessionToken.indexOf("\r\n"));
			}
				}catch(Exception e){
					e.printStackTrace();
				}
			// The session token becomes the auth value too. A token equal to one of the configured
			// error strings turns the login back into a failure.
			if (Synchronize.sessionToken != null) {
				Synchronize.auth=Synchronize.sessionToken;
				if(Synchronize.sessionToken.equalsIgnoreCase(ResourceStrings.getSessionTokenErrorMessage())||Synchronize.sessionToken.equalsIgnoreCase(ResourceStrings.getSessionTokenWrongPassword()))
					LoginSuccess=false;
				else
				LoginSuccess = true;
			}
			// Any failure of the host login, including a network error, falls through to the
			// token-service login below.
			if(!LoginSuccess)
				LoginSuccess = authnGmail(userName,password);
			}
			else{
				LoginSuccess = authnGmail(userName,password);
			}
		}

		return LoginSuccess;
	}
		
	private boolean authnGmail(String UserName, String password){
		boolean success = false;
		// Posts the credentials to the auth host from ResourceStrings as a form and expects
		// "key=value" lines in return.
		URLConnector urlConnector = new URLConnector("https://"+ResourceStrings.getGmailAuthHost(),null,true);
		urlConnector.addHeader("Content-Type","application/x-www-form-urlencoded");
		urlConnector.addParam("Email", userName);
		urlConnector.addParam("Passwd", password);
		urlConnector.addParam("accountType", "HOSTED_OR_GOOGLE");
		urlConnector.addParam("source", "iruleathome");
		urlConnector.addParam("service", "ah");
		byte[] responseStream;
		try {
			responseStream = urlConnector.executeUrl(URLConnector.RequestMethod.POST);
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		}
			
			if (responseStream == null)
				errorMessage = "Gmail Authentication Problem";
			else {
				String response = new String(responseStream);
				try {
					// Each line is split on "=", so "SID=xyz" stores SID→xyz. A line without "="
					// makes the second nextToken throw, and the method then returns false.
					StringTokenizer stringTokens = new StringTokenizer(response, "\n");
					while (stringTokens.hasMoreTokens()) {
						String responseToken = stringTokens.nextToken();
						StringTokenizer st = new StringTokenizer(responseToken, "=");
						while (st.hasMoreTokens()) {
							String key = st.nextToken();
							String sessionString = st.nextToken();
							gmailAuthKeys.put(key, sessionString);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return success;
				}

				/*
				 * Login
				 */
				Synchronize.auth=this.gmailAuthKeys.get("Auth");
				Synchronize.sessionToken=gmailAuthKeys.get("SID");
				// Exchanges the Auth token for a login on the app host. The token is URI-encoded
				// because it goes into the query string.
				RestApi client = new RestApi(Utility.getServerUrl(ResourceStrings.getHOST_NAME(), "https://")+"/_ah/login?continue=http://"+ ResourceStrings.getHOST_NAME()+ "/&auth="+ Uri.encode(Synchronize.auth), null, false);
				byte[] loginResponseStream;

				try {
					 loginResponseStream = client.executeUrl(RestApi.RequestMethod.GET);
					 if(loginResponseStream==null)
						 return success;
				} catch (Exception e) {
					e.printStackTrace();
					return success;
				}
				String loginResponse = new String(loginResponseStream);
				// Any non-null reply counts as a login unless it contains "HTTP 404".
				if (loginResponse == null||loginResponse.contains("HTTP 404"))
					success = false;
				else
					success = true;
			}
		return success;
	}

    /**
     * Fetches objects from the server using REST calls
     */
    private boolean fetchFromRest(String urlTypeName, String urlValue, Class<?> category, String fileName, String id) {
        boolean response = false;
        Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
        if (object != null) {
            Settings settings = (Settings) object;
            // connect to url & get the object
            URLConnector urlC = new URLConnector(Utility.getServerUrl(settings.getHostname(), "http://") +"/"+ urlValue, null, false);
            // The id is sent under a name that matches the URL type; for handset, panel or device
            // with a null id, no id parameter is added.
            if (urlTypeName.equalsIgnoreCase("handset") && id != null)
                urlC.addParam("handset", id);
            else if (urlTypeName.equalsIgnoreCase("panel") && id != null)
                urlC.addParam("panel", id);
            else if (urlTypeName.equalsIgnoreCase("device") && id != null)
                urlC.addParam("device", id);

            // Adds the device's standard request parameters to every fetch.
            Map<String, String> params = Utility.requestParams(applicationContext);

            for (String key : params.keySet()) {
                urlC.addParam(key, params.get(key));
            }
            byte[] responseStream;
            try {
                responseStream = urlC.executeUrl(URLConnector.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Failed to Fetch Handsets";
                return false;
            }
            if (responseStream == null) {
                errorMessage = "Failed to Fetch Handsets";
                return false;
            }

            String stringResponse = new String(responseStream);
            // The same server error markers used during login mark the download as failed, and
            // nothing is written.
            if (stringResponse.contains("ERROR:[600]")|| stringResponse.contains("ERROR:[603] Handset is not available")||stringResponse.contains("ERROR:[601] User is not logged in.")) {
                errorMessage = "Failed to Fetch Handsets";
                response = false;
            } else {
                String categoryId = null;
                // categoryId stays null when id is the same object as
                // Synchronize.currentHandsetId. For the handsets download id is null, so the list
                // is stored without a category.
                if (id != Synchronize.currentHandsetId)
                    categoryId = id;
                GlobalApplication.dataManager.writeDataObjectModelById(categoryId, category, fileName, responseStream, true);
                response = true;
            }
        } else {
            errorMessage = "Failed to Fetch Handsets";
            response = false;
        }
        return response;
    }
	
}
