/*
 * Holds the app's fixed user-facing texts, error codes, server path fragments and gateway defaults
 * as static constants, each handed back unchanged by a static getter. Some fields are also public,
 * so a caller can read the field itself instead of its getter. Only four methods compute anything:
 * three read strings from the Android resource table through GlobalApplication, and one asks the
 * PackageManager for the installed version name. Those four need the application object and its
 * resources to be ready when they run, while the constant getters do not. Every field is final, so
 * the class shares no mutable state and needs no call order.
 */
package com.lanrozo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.R;

/**
 * Contains all the literal Strings that have to be used by the Application.
 * The Strings are accessed through the static getters of this class, as shown below.
 * <p>
 * ResourceStrings.getApplicationOptionMenuOptionPanelText();
 * 
 */
public class ResourceStrings {
	/**
	 * These two form a title and message pair for the synchronizing progress display, each
	 * returned by its own getter.
	 */
	private static final String PROGRESS_BAR_TITLE_SYNCH_MSG = "Please Wait";
	private static final String PROGRESS_BAR_SYNCH_MSG = "Synchronizing...";

	/**
	 * The three handset texts are private and reachable only through getters. The two gateway
	 * texts after them are public and also have getters, so both routes return the same literal.
	 */
	private static final String SYNCRONIZE_PAGE_HANDSET_DEFAULT_TEXT = "Update Handsets";
	private static final String SYNCRONIZE_PAGE_HANDSET_PHONE_TEXT = "Android Phone";
	private static final String SYNCRONIZE_PAGE_HANDSET_TABLET_TEXT = "Android Tablet";
	public static final String SYNCRONIZE_PAGE_BACKUP_GATEWAY_TEXT = "Backup Gateways";
	public static final String SYNCRONIZE_PAGE_RESTORE_GATEWAY_TEXT = "Restore Gateways";

	/**
	 * Labels for the app's option menu, one per menu entry, each private with a matching
	 * getApplicationOptionMenuOption getter.
	 */
	private static final String APPLICATION_OPTION_MENU_OPTION_PANEL_TEXT = "Panels";
	private static final String APPLICATION_OPTION_MENU_OPTION_GATEWAY_TEXT = "Gateways";
	private static final String APPLICATION_OPTION_MENU_OPTION_DEVICE_TEXT = "Devices";
	private static final String APPLICATION_OPTION_MENU_OPTION_SETTINGS_TEXT = "Settings";
	private static final String APPLICATION_OPTION_MENU_OPTION_SYNCRONIZE_TEXT = "Sync";

	/**
	 * Each download endpoint is a pair: a short key and a path with no host and no leading slash.
	 * A caller must join the path to a base address, such as a base ending in a slash followed by
	 * the panels path. The key and the path come from separate getters named
	 * getApplicationDownloadXName and getApplicationDownloadXValue.
	 */
	private static final String APPLICATION_DOWNLOAD_PANELS_NAME = "panels";
	private static final String APPLICATION_DOWNLOAD_PANELS_VALUE = "iruleweb/downloadPanels";

	private static final String APPLICATION_DOWNLOAD_PANEL_NAME = "panel";
	private static final String APPLICATION_DOWNLOAD_PANEL_VALUE = "iruleweb/downloadPanel";

	private static final String APPLICATION_DOWNLOAD_HANDSETS_NAME = "handsets";
	private static final String APPLICATION_DOWNLOAD_HANDSETS_VALUE = "iruleweb/downloadHandsets";

	private static final String APPLICATION_DOWNLOAD_HANDSET_NAME = "handset";
	private static final String APPLICATION_DOWNLOAD_HANDSET_VALUE = "iruleweb/downloadHandset";

	private static final String APPLICATION_DOWNLOAD_METADATA_NAME = "metadata";
	private static final String APPLICATION_DOWNLOAD_METADATA_VALUE = "iruleweb/downloadDeviceMetaDataList";

	/**
	 * The field names here are spelled DEVICS, but their getters are
	 * getApplicationDownloadDevicesName and getApplicationDownloadDevicesValue, so search by
	 * getter name when tracing uses.
	 */
	private static final String APPLICATION_DOWNLOAD_DEVICS_NAME = "devices";
	private static final String APPLICATION_DOWNLOAD_DEVICS_VALUE = "iruleweb/downloadDevices";

	private static final String APPLICATION_DOWNLOAD_DEVICE_NAME = "device";
	private static final String APPLICATION_DOWNLOAD_DEVICE_VALUE = "iruleweb/downloadDevice";

	private static final String APPLICATION_DOWNLOAD_IMAGES_NAME = "images";
	private static final String APPLICATION_DOWNLOAD_IMAGES_VALUE = "iruleweb/downloadImages";
	
	/**
	 * The feedbacks pair follows the same key-and-relative-path pattern as the other download
	 * endpoints above.
	 */
	private static final String APPLICATION_DOWNLOAD_FEEDBACKS_NAME = "feedbacks";
	private static final String APPLICATION_DOWNLOAD_FEEDBACKS_VALUE = "iruleweb/downloadFeedbacks";

	/**
	 * Twelve gesture descriptions: single tap, double tap and swipes left, right, up and down,
	 * each with one finger and with two fingers. Every one has a getter of the same shape.
	 */
	private static final String GESTURE_SINGLE_TAP_ONE_FINGER = "Single tap with one finger";
	private static final String GESTURE_SINGLE_TAP_TWO_FINGER = "Single tap with two fingers";
	private static final String GESTURE_DOUBLE_TAP_ONE_FINGER = "Double tap with one finger";
	private static final String GESTURE_DOUBLE_TAP_TWO_FINGER = "Double tap with two fingers";
	private static final String GESTURE_SWIPE_LEFT_ONE_FINGER = "Swipe left with one finger";
	private static final String GESTURE_SWIPE_LEFT_TWO_FINGER = "Swipe left with two fingers";
	private static final String GESTURE_SWIPE_RIGHT_ONE_FINGER = "Swipe right with one finger";
	private static final String GESTURE_SWIPE_RIGHT_TWO_FINGER = "Swipe right with two fingers";
	private static final String GESTURE_SWIPE_UP_ONE_FINGER = "Swipe up with one finger";
	private static final String GESTURE_SWIPE_UP_TWO_FINGER = "Swipe up with two fingers";
	private static final String GESTURE_SWIPE_DOWN_ONE_FINGER = "Swipe down with one finger";
	private static final String GESTURE_SWIPE_DOWN_TWO_FINGER = "Swipe down with two fingers";

	/**
	 * Two maker-name strings and one model string. Only the second maker has a model paired with
	 * it here.
	 */
	private static final String DEVICE_BARNES_NOBLE_NAME = "Barnes&Noble";
	private static final String DEVICE_KINDLE_FIRE_NAME = "Amazon";
	private static final String DEVICE_KINDLE_FIRE_MODEL = "Kindle Fire";

	/**
	 * The only numeric constant in the class, a public double with no getter, so it is read as
	 * ResourceStrings.TABLET_SIZE.
	 */
	public static final double TABLET_SIZE = 7.3;

	/**
	 * Default login values returned unchanged by getDefaultUserName and getDefaultPassword.
	 */
	private static final String DEFAULT_USER_NAME = "template.account@example.com";
	private static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";

	/**
	 * Starred placeholder texts. They differ from the plain NO_GATEWAYS_FOUND_TEXT below by the
	 * asterisks and spacing, so an equality check against one will not match the other.
	 */
	private static final String NO_GATEWAYS_TEXT = "** No Gateways Found **";
	private static final String NO_DEVICE_TEXT = "** No Devices Added **";
	
	/**
	 * Three texts for a gateway count of zero, one, or more. Only MANY_GATEWAYS_DEFINED_TEXT
	 * carries a %d, so it must go through String.format with an int. For example,
	 * String.format(getManyGatewaysDefinedText(), 3) gives "3 Gateways Defined". Shown
	 * unformatted, the %d would appear literally.
	 */
	private static final String NO_GATEWAYS_DEFINED_TEXT = "No Gateways Defined";
	private static final String ONE_GATEWAY_DEFINED_TEXT = "1 Gateway Defined";
	private static final String MANY_GATEWAYS_DEFINED_TEXT = "%d Gateways Defined";
	private static final String NO_GATEWAYS_FOUND_TEXT = "No Gateways Found";

	/**
	 * Gateway defaults are all Strings, ports included, so code that needs a number must parse
	 * them. For example, Integer.parseInt(getDefaultGatewayPort()) yields 8080. The MAC default is
	 * written as hyphen-separated hex pairs.
	 */
	public static final String DEFAULT_MAC_ADDRESS = "87-90-98-22-2F-5C";
	public static final String NETWORK_GATEWAY_NAME = "Network";
	public static final String HTTP_GATEWAY_NAME = "HTTP";
	public static final String DEFAULT_GATEWAY_PORT = "8080";
	public static final String HAI_GATEWAY_PORT = "4369";

	public static final String ADD_GATEWAY_HEADER_WOL = "Wake-on-LAN";
	public static final String ADD_GATEWAY_LABEL_ENABLE_WOL = "Enable WOL";
	/**
	 * The MAC Address and Delay labels end with a space. A value appended after them needs no
	 * extra separator, and any equality check against these labels must include the trailing
	 * space.
	 */
	public static final String ADD_GATEWAY_LABEL_MAC_ADDRESS = "MAC Address ";
	public static final String ADD_GATEWAY_LABEL_DELAY = "Delay (sec) ";
	public static final String ADD_GATEWAY_LABEL_HTTP_METHOD = "HTTP Method";
	/**
	 * Unlike its public neighbours, this label is private and reached only through
	 * getAddGatewayLabelProtocol.
	 */
	private static final String ADD_GATEWAY_LABEL_PROTOCOL = "Protocol";

	public static final String ADD_GATEWAY_HEADER_GATEWAY_CONFIG = "Gateway Configuration";
	public static final String ADD_GATEWAY_DEFAULT_GATEWAY_NAME = "New Gateway";
	public static final String ADD_GATEWAY_DUPLICATE_NAME = "The gateway name you entered already exists, please rename.";

	
	/**
	 * The two SESSION_TOKEN texts are lowercase. A String.equals or contains check against them is
	 * case-sensitive and will not match a capitalised variant of the same words.
	 */
	public static final String REST_AUTHENTICATION_FAILED_MSG = "Incorrect username or password, authentication failed";
	public static final String SESSION_TOKEN_ERROR_MESSAGE = "user doesn't exist";
	public static final String SESSION_TOKEN_WRONG_PASSWORD = "wrong password";
	public static final String NO_WIFI_MSG = "Please Turn on your WIFI or 3G/4G";
	public static final String SERVER_ERROR_MSG = "Unable to Communicate to Server";
	/**
	 * SERVER_ERROR holds only the bracketed code, while codes 601 to 603 hold the code followed by
	 * a sentence. Because the digits differ inside the bracket, startsWith(SERVER_ERROR) matches
	 * the 600 code only, not 601 to 603.
	 */
	public static final String SERVER_ERROR = "ERROR:[600]";
	public static final String USER_NOT_LOGGED_IN = "ERROR:[601] User is not logged in.";
	public static final String NO_GATEWAYS_BACKUP = "ERROR:[602] Gateways backup is not available";
	public static final String NO_HANDSET = "ERROR:[603] Handset is not available";
	/**
	 * Three image state names, public with no getters.
	 */
	public static final String IMAGE_STATE_DEFAULT = "Default";
	public static final String IMAGE_STATE_SELECTED = "Selected";
	public static final String IMAGE_STATE_PRESSED = "Pressed";

	/**
	 * Texts for the startup progress display and for the exit and unassigned-device confirmation
	 * dialogs, each private behind a getter.
	 */
	private static final String PROGRESS_BAR_LOAD_MSG = "Initializing Application...";
	private static final String EXIT_APP_DIALOG_MSG = "Are you sure you want to exit the Application?";
	private static final String UNASSIGNED_DEVICE_DIALOG_MSG = "It appears you have some unassigned devices. Would you like to configure them now?";

	private static final String DELETE_GATEWAY_MSG = "Are you sure you want to delete the Gateway?";
	private static final String REMOVE_DEVICE_FROM_GATEWAY_CONNECTION = "Are you sure that you want to remove this device from this channel?";
	private static final String REMOVE_GATEWAY_FROM_DEVICE_CONNECTION = "Are you sure that you want to remove this gateway connection from this device?";
	/**
	 * DATE_TIME_ERROR and DATE_TIME_ERROR_MSG are two separate texts with separate getters. The
	 * first is not the user-facing one.
	 */
	private static final String DATE_TIME_ERROR = "No peer certificate";
	private static final String DATE_TIME_ERROR_MSG = "Please check your date and time";
	private static final String NO_PANEL_AVAILABLE = "No panel available. Sync with a handset.";

	/**
	 * Confirmation texts for backup and restore, which replace the configuration in opposite
	 * directions. Keep them distinct, because swapping them would describe the wrong overwrite.
	 */
	private static final String BACKUP_GATEWAYS_DIALOG_MSG = "Backup Gateways will replace the stored configuration on the server with this Handset's current Gateways configuration. Continue?";
	private static final String RESTORE_GATEWAYS_DIALOG_MSG = "Restore Gateways will replace this Handset's current Gateways configuration with the backup stored on the server. Continue?";
	private static final String LICENSE_EXPIRED_ERROR = "The account you are attempting to sync is not licensed.  Please purchase a license to continue.";
	
	/**
	 * Codes 609 and 610 follow the same code-only pattern as SERVER_ERROR, each with its own
	 * public text in the next field. None of these four fields has a getter, so callers read them
	 * directly.
	 */
	public static final String OUT_OF_QUOTA_ERROR = "ERROR:[609]";
	public static final String OUT_OF_LICENSE_QUOTA = "Out of License Quota.";
	public static final String VALIDATION_ERROR = "ERROR:[610]";
	public static final String VALIDATION_REQUIRED = "Validation required";
	/**
	 * The app URL scheme prefix, public with no getter.
	 */
	public static final String URL_SCHEME_APP_PATH = "irule://www.home-control.example";
	/**
	 * Returned unchanged by getPin.
	 */
	private static final String PIN = "YOUR_PIN";
	

	/**
	 * This constructor does nothing. Every member is static, so an instance carries no state of
	 * its own.
	 */
	public  ResourceStrings() {

	}

	public static String getPin() {
		return PIN;
	}

	public static String getApplicationDownloadFeedbacksName() {
		return APPLICATION_DOWNLOAD_FEEDBACKS_NAME;
	}
	public static String getApplicationDownloadFeedbacksValue() {
		return APPLICATION_DOWNLOAD_FEEDBACKS_VALUE;
	}
	
	
	public static String getDefaultUserName(){
		return DEFAULT_USER_NAME;
	}
	
	public static String getDefaultPassword(){
		return DEFAULT_PASSWORD;
	}
	public static String getHttpGatewayName() {
		return HTTP_GATEWAY_NAME;
	}
	
	public static String getDefaultGatewayPort() {
		return DEFAULT_GATEWAY_PORT;
	}
	public static String getHAIGatewayPort() {
		return HAI_GATEWAY_PORT;
	}

	public static String getDefaultMacAddress() {
		return DEFAULT_MAC_ADDRESS;
	}

	public static String getAddGatewayHeaderWol() {
		return ADD_GATEWAY_HEADER_WOL;
	}

	public static String getAddGatewayLabelEnableWol() {
		return ADD_GATEWAY_LABEL_ENABLE_WOL;
	}

	public static String getAddGatewayLabelHttpMethod() {
		return ADD_GATEWAY_LABEL_HTTP_METHOD;
	}

	public static String getAddGatewayDuplicateName() {
		return ADD_GATEWAY_DUPLICATE_NAME;
	}

	public static String getAddGatewayHeaderGatewayConfig() {
		return ADD_GATEWAY_HEADER_GATEWAY_CONFIG;
	}

	public static String getAddGatewayDefaultGatewayName() {
		return ADD_GATEWAY_DEFAULT_GATEWAY_NAME;
	}

	public static String getAddGatewayLabelMacAddress() {
		return ADD_GATEWAY_LABEL_MAC_ADDRESS;
	}

	public static String getAddGatewayLabelDelay() {
		return ADD_GATEWAY_LABEL_DELAY;
	}

	public static String getNetworkGatewayName() {
		return NETWORK_GATEWAY_NAME;

	}

	public static String getSessionTokenWrongPassword() {
		return SESSION_TOKEN_WRONG_PASSWORD;

	}

	public static String getSessionTokenErrorMessage() {
		return SESSION_TOKEN_ERROR_MESSAGE;
	}

	public static String getRestAuthenticationFailedMsg() {
		return REST_AUTHENTICATION_FAILED_MSG;
	}

	public static String getServerErrorMsg() {
		return SERVER_ERROR_MSG;
	}

	public static String getNoWifiMsg() {
		return NO_WIFI_MSG;
	}

	public static String getServerError() {
		return SERVER_ERROR;
	}

	public static String getUserNotLoggedIn() {
		return USER_NOT_LOGGED_IN;
	}
	
	public static String getNoGatewaysBackup() {
		return NO_GATEWAYS_BACKUP;
	}
	
	public static String getNoHandset() {
		return NO_HANDSET;
	}


	public static String getGestureSingleTapOneFinger() {
		return GESTURE_SINGLE_TAP_ONE_FINGER;
	}

	public static String getGestureSingleTapTwoFinger() {
		return GESTURE_SINGLE_TAP_TWO_FINGER;
	}

	public static String getGestureDoubleTapOneFinger() {
		return GESTURE_DOUBLE_TAP_ONE_FINGER;
	}

	public static String getGestureDoubleTapTwoFinger() {
		return GESTURE_DOUBLE_TAP_TWO_FINGER;
	}

	public static String getGestureSwipeLeftOneFinger() {
		return GESTURE_SWIPE_LEFT_ONE_FINGER;
	}

	public static String getGestureSwipeLeftTwoFinger() {
		return GESTURE_SWIPE_LEFT_TWO_FINGER;
	}

	public static String getGestureSwipeRightOneFinger() {
		return GESTURE_SWIPE_RIGHT_ONE_FINGER;
	}

	public static String getGestureSwipeRightTwoFinger() {
		return GESTURE_SWIPE_RIGHT_TWO_FINGER;
	}

	public static String getGestureSwipeUpOneFinger() {
		return GESTURE_SWIPE_UP_ONE_FINGER;
	}

	public static String getGestureSwipeUpTwoFinger() {
		return GESTURE_SWIPE_UP_TWO_FINGER;
	}

	public static String getGestureSwipeDownOneFinger() {
		return GESTURE_SWIPE_DOWN_ONE_FINGER;
	}

	public static String getGestureSwipeDownTwoFinger() {
		return GESTURE_SWIPE_DOWN_TWO_FINGER;
	}

	

	public static String getApplicationDownloadHandsetName() {
		return APPLICATION_DOWNLOAD_HANDSET_NAME;
	}

	public static String getApplicationDownloadHandsetValue() {
		return APPLICATION_DOWNLOAD_HANDSET_VALUE;
	}

	public static String getApplicationDownloadDevicesName() {
		return APPLICATION_DOWNLOAD_DEVICS_NAME;
	}

	public static String getApplicationDownloadDevicesValue() {
		return APPLICATION_DOWNLOAD_DEVICS_VALUE;
	}

	public static String getApplicationDownloadDeviceName() {
		return APPLICATION_DOWNLOAD_DEVICE_NAME;
	}

	public static String getApplicationDownloadDeviceValue() {
		return APPLICATION_DOWNLOAD_DEVICE_VALUE;
	}

	public static String getApplicationDownloadMetadataName() {
		return APPLICATION_DOWNLOAD_METADATA_NAME;
	}

	public static String getApplicationDownloadMetadataValue() {
		return APPLICATION_DOWNLOAD_METADATA_VALUE;
	}

	public static String getApplicationDownloadPanelsName() {
		return APPLICATION_DOWNLOAD_PANELS_NAME;
	}

	public static String getApplicationDownloadPanelsValue() {
		return APPLICATION_DOWNLOAD_PANELS_VALUE;
	}

	public static String getApplicationDownloadPanelName() {
		return APPLICATION_DOWNLOAD_PANEL_NAME;
	}

	public static String getApplicationDownloadPanelValue() {
		return APPLICATION_DOWNLOAD_PANEL_VALUE;
	}

	public static String getApplicationDownloadImagesName() {
		return APPLICATION_DOWNLOAD_IMAGES_NAME;
	}

	public static String getApplicationDownloadImagesValue() {
		return APPLICATION_DOWNLOAD_IMAGES_VALUE;
	}

	public static String getApplicationDownloadHandsetsName() {
		return APPLICATION_DOWNLOAD_HANDSETS_NAME;
	}

	public static String getApplicationOptionMenuOptionPanelText() {
		return APPLICATION_OPTION_MENU_OPTION_PANEL_TEXT;
	}

	public static String getApplicationOptionMenuOptionGatewayText() {
		return APPLICATION_OPTION_MENU_OPTION_GATEWAY_TEXT;
	}

	public static String getApplicationOptionMenuOptionDeviceText() {
		return APPLICATION_OPTION_MENU_OPTION_DEVICE_TEXT;
	}

	public static String getApplicationOptionMenuOptionSettingsText() {
		return APPLICATION_OPTION_MENU_OPTION_SETTINGS_TEXT;

	}
	
	public static String getApplicationOptionMenuOptionSyncronizeText() {
		return APPLICATION_OPTION_MENU_OPTION_SYNCRONIZE_TEXT;

	}

	public static String getSyncronizePageHandsetDefaultText() {
		return SYNCRONIZE_PAGE_HANDSET_DEFAULT_TEXT;

	}

	public static String getSyncronizePageHandsetPhoneText() {
		return SYNCRONIZE_PAGE_HANDSET_PHONE_TEXT;

	}
	
	public static String getSyncronizePageHandsetTabletText() {
		return SYNCRONIZE_PAGE_HANDSET_TABLET_TEXT;

	}
	public static String getDeviceKindleFireName() {
		return DEVICE_KINDLE_FIRE_NAME;
	}
	
	public static String getDeviceKindleFireModel() {
		return DEVICE_KINDLE_FIRE_MODEL;
	}
	
	public static String getSyncronizePageBackupGatewayText() {
		return SYNCRONIZE_PAGE_BACKUP_GATEWAY_TEXT;

	}

	public static String getSyncronizePageRestoreGatewayText() {
		return SYNCRONIZE_PAGE_RESTORE_GATEWAY_TEXT;

	}
	/**
	 * Reads the host name from the string resources on each call rather than caching it, so it
	 * reflects the resource set active for the current configuration. It requires
	 * GlobalApplication's resources to be available when called.
	 */
	public static String getHOST_NAME() {
		return GlobalApplication.getAppResources().getString(R.string.host_name);
	}
	/**
	 * Same lookup pattern as getHOST_NAME, reading the server_name string resource on each call.
	 */
	public static String getSERVER_NAME() {
		return GlobalApplication.getAppResources().getString(R.string.server_name);
	}
	/**
	 * Looks up this app's own package with flags 0, which asks only for the basic PackageInfo
	 * fields, and returns its versionName.
	 */
	public static String getVersion() {
		Context context = GlobalApplication.getApplication();
		// The empty default is what comes back when the package lookup throws, so callers get an
		// empty string in that case rather than null.
		String versionName = "";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName comes from the manifest and can itself be null when none is set. In that
			// case null is returned despite the empty default above.
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the version stays empty if the package cannot be found
		}
		return versionName;

	}
	
	public static String getApplicationDownloadHandsetsValue() {
		return APPLICATION_DOWNLOAD_HANDSETS_VALUE;
	}

	public static String getNoDeviceText() {
		return NO_DEVICE_TEXT;
	}
	
	public static String getNoGatewaysText() {
		return NO_GATEWAYS_TEXT;
	}
	
	public static String getNoGatewaysDefinedText() {
		return NO_GATEWAYS_DEFINED_TEXT;
	}

	public static String getOneGatewayDefinedText() {
		return ONE_GATEWAY_DEFINED_TEXT;
	}
	public static String getManyGatewaysDefinedText() {
		return MANY_GATEWAYS_DEFINED_TEXT;
	}
	public static String getNoGatewaysFoundText() {
		return NO_GATEWAYS_FOUND_TEXT;
	}
	
	/**
	 * The account login service (R.string.gmail_auth_host): host and path but no scheme, so a full
	 * URL needs one put in front.
	 */
	public static String getGmailAuthHost() {
		return GlobalApplication.getAppResources().getString(R.string.gmail_auth_host);
	}
	
	/**
	 * The getter order here is the reverse of the field order: getProgressBarSynchMsg returns the
	 * body text and getProgressBarTitleSynchMsg returns the title.
	 */
	public static String getProgressBarSynchMsg() {
		return PROGRESS_BAR_SYNCH_MSG;
	}
	
	public static String getProgressBarTitleSynchMsg() {
		return PROGRESS_BAR_TITLE_SYNCH_MSG;
	}
	
	public static String getExitAppDialogMsg() {
		return EXIT_APP_DIALOG_MSG;
	}
	public static String getUnassignedDeviceDialogMsg() {
		return UNASSIGNED_DEVICE_DIALOG_MSG;
	}
	public static String getProgressBarLoadMsg() {
		return PROGRESS_BAR_LOAD_MSG;
	}

	/**
	 * Returns the maker name declared next to the model string near the tablet constant.
	 */
	public static String getDeviceBarnesNobleName() {
		return DEVICE_BARNES_NOBLE_NAME;
	}
	public static String getDeleteGatewayMsg() {
		return DELETE_GATEWAY_MSG;
	}
	/**
	 * The field is named with CONNECTION while the getter ends in Msg. The two remove texts are
	 * returned by getRemoveDeviceFromGatewayMsg and getRemoveGatewayFromDeviceMsg.
	 */
	public static String getRemoveDeviceFromGatewayMsg() {
		return REMOVE_DEVICE_FROM_GATEWAY_CONNECTION;
	}

	public static String getDateTimeError() {
		return DATE_TIME_ERROR;
	}
	public static String getDateTimeErrorMsg() {
		return DATE_TIME_ERROR_MSG;
	}
	public static String getNoPanelAvailableMsg() {
		return NO_PANEL_AVAILABLE;
	}
	public static String getBackupGatewaysDialogMsg() {
		return BACKUP_GATEWAYS_DIALOG_MSG;
	}
	
	public static String getRestoreGatewaysDialogMsg() {
		return RESTORE_GATEWAYS_DIALOG_MSG;
	}
	
	public static String getRemoveGatewayFromDeviceMsg() {
		return REMOVE_GATEWAY_FROM_DEVICE_CONNECTION;
	}
	/**
	 * Getter for the one private label among the add-gateway texts.
	 */
	public static String getAddGatewayLabelProtocol() {
		return ADD_GATEWAY_LABEL_PROTOCOL;
	}
	/**
	 * Returns the unlicensed-account text. The quota case has its own separate public field,
	 * OUT_OF_LICENSE_QUOTA, with no getter.
	 */
	public static String getLicenseExpiredError() {
		return LICENSE_EXPIRED_ERROR;
	}
}
