/*
 * Shows a control panel's pages in a view flipper and keeps the page, orientation, linked-panel
 * history and "entrance" command listeners in step with what is on screen. onCreate builds the UI
 * and posts fillData(-1), which looks up the panel by the static panelId. fillData loads only the
 * start page and its neighbours through addPageToFlipper, which also records each page's entrance
 * in pageEntrances. changePageNumber then walks the flipper to the target page and starts that
 * page's entrance once PageManager and doneLoadingPageEntrances allow it. Most state is static
 * (panel, panelId, pageNumber, linkedPanels, linkedPages, pageManager) and shared with other
 * classes, so setPanel must run before the activity starts. fillData must also rebuild the
 * loaded-page lists before any page change walks them.
 */
package com.lanrozo.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Path;
import com.lanrozo.data.panel.AutoEnter;
import com.lanrozo.data.panel.Entrances;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.paging.PageManager;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.PackageNames;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.ConductorModuleViewContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.JavascriptModuleViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.CustomViewFlipper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements the custom options menu listener, so taps in OptionsMenuDesign arrive in
 * MenuItemSelectedEvent rather than the platform menu path.
 */
public class StartApplicationLaunch extends IruleActivity implements OptionsMenuDesign.OnOptionsMenuInvokedListener
{
    /**
     * Holds one child view per loaded page, added in ascending page order, so child i corresponds
     * to entry i of the sorted loaded-page list for the current orientation.
     */
    public CustomViewFlipper flipper;
    /**
     * Static so other classes can post gateway and command status messages; it is created in
     * onCreate and needs the status images and dialog built there.
     */
    public static NotificationHandler updateStatusHandler;
    /**
     * Zero-based index of the shown page within the current orientation's page list;
     * changePageNumber walks the flipper starting from this value.
     */
    public static int pageNumber = 0;
    /**
     * Latest created instance, which the static showGatewayStatusDialog needs as the context for
     * its dialog and adapter.
     */
    public static IruleActivity context;
    public static Handler handler;
    public static Panel panel;
    public static String panelId, panelName;
    /**
     * Maps an entrance name to the names of loaded pages that use it; fillData clears it and
     * addPageToFlipper refills it, and the home-entrance methods treat any name found here as
     * page-bound.
     */
    public static Map<String, ArrayList<String>> pageEntrances = new HashMap<String, ArrayList<String>>();
    /**
     * Keyed by vendor through addPanelConductors; addPageToFlipper refreshes every value when a
     * page with a conductor is added.
     */
    public static Map<String, JavascriptModuleViewContainer> panelConductorContainer;
    /**
     * True only until the first onResume, which hides the action bar after hideActionBarDelay;
     * later resumes keep whatever state the bar had.
     */
    public static boolean isHideActionBarWithDelay = true;
    public static RelativeLayout mainLayout;
    public static ArrayList<PageElementViewContainer> panelElementViewContainer;
    public static ArrayList<DrawerLayoutContainer> drawerLayoutContainer;
    public static ArrayList<BackgroundImageLayoutContainer> backgroundImageLayoutContainer;
    public static String pageName;
    public static SimpleGestureFilter detector;
    private static final String LOG_TAG = "START_APPLICATION_LAUNCH";
    /**
     * One flag is appended per page added to the flipper, in the order the pages are added.
     */
    static ArrayList<Boolean> enableGestures;
    static ImageView commandStatusImage;
    public static ImageView gatewayStatusImage;
    private AlertDialog dialog;
    static LinearLayout pageNumberLinearLayout;
    static boolean menuPressedFromPanelPage = false;
    public static boolean pageAccessedViaBackPressorLink = false;
    public static int backorLinkTraversedPageNumber = 0;
    /**
     * Tells fillData that onBackPressed has already popped linkedPanels, so the panel being loaded
     * must not be pushed again.
     */
    static boolean backPressed = false;
    /**
     * Id of the panel last loaded by fillData; onPause compares it with panelId to set
     * onPauseSamePage.
     */
    private static String currentPanelId;
    public static PageManager pageManager;
    /**
     * Stack of visited panel ids whose last element is the current panel; onBackPressed pops it
     * and fillData pushes onto it.
     */
    public static ArrayList<String> linkedPanels = null;
    /**
     * Stack of page numbers to return to, popped from the end by onBackPressed.
     */
    public static ArrayList<Integer> linkedPages = null;
    public static int width, height;
    /**
     * Set by fillData to the last opened page or the panel's home page index; changeToDefaultPage
     * gives it first priority when it is non-zero.
     */
    private static int homePage = 0;
    /**
     * Page indices currently in the flipper for each orientation; they are sorted before use
     * because swipes can append them out of order.
     */
    public ArrayList<Integer> loadedPortraitPages;
    public ArrayList<Integer> loadedLandscapePages;
    /**
     * Together with onPauseSamePage, this lets fillData leave linkedPanels untouched when the same
     * panel is rebuilt after a forced orientation change.
     */
    static boolean orientationChanged = false;
    static boolean onPauseSamePage = false;
    public static boolean isAppActivity = true;
    static boolean isLandscapePagesPresent = false;
    static boolean isPotraitPagesPresent = false;
    public static boolean isCalledFromBackPressOrLink = false;
    /**
     * The "what" code of the delayed dim-screen message, so onUserInteraction can remove a pending
     * one before scheduling the next.
     */
    private static int DIM_SCREEN = 1;
    /**
     * Set when state is restored; the next changePageNumber clears it instead of scheduling the
     * page entrance that time.
     */
    private static boolean previouslyLoaded = false;
    /**
     * Blocks repeated startCommandListener calls from key auto-repeat while a volume key is held;
     * onKeyUp clears it.
     */
    private static boolean volumeKeyPressed = false;
    /**
     * Objects bound to the hardware volume keys; while a binding is null, that key goes to the
     * default handling and changes the system volume.
     */
    public static Object volumeUpHardButton = null;
    public static Object volumeDownHardButton = null;

    private boolean lockScreen = false, dimScreen = false, trial = false;
    private AdView ad;
    private static final String AD_ID = "YOUR_AD_UNIT_ID";
    private Handler dimScreenHandler;
    /**
     * Either "PORTRAIT" or "LANDSCAPE"; together with panelId it forms the key into
     * pageNavigationHistory, e.g. "PORTRAIT" + "42".
     */
    static String orientation;

    private MenuItem commandStatusMenu;
    private MenuItem gatewayMenu;
    private MenuItem refresh = null;

    private OptionsMenuDesign optionMenu;
    int menuId;
    ArrayList<OptionsMenuItemDesign> menuItems;
    public static int actionBarHeight;
    /**
     * Milliseconds before the action bar hides on the first resume.
     */
    private int hideActionBarDelay = 1500;
    /**
     * Set true by addPageToFlipper once entrance names are registered; the delayed runner in
     * changePageNumber waits for it before starting an entrance.
     */
    public static boolean doneLoadingPageEntrances = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // optionMenu has to exist before loadMenu, because setMenuItems asks optionMenu whether it
        // is showing.
        optionMenu = new OptionsMenuDesign(this, this, getLayoutInflater());
        loadMenu();
        context = this;
        handler = new Handler();
        // Clears the volume-key bindings from any previous instance, so keys stay with the system
        // until loaded pages bind them again.
        volumeUpHardButton = volumeDownHardButton = null;

        // The restored page number is set back to 0 further down; the page that is shown comes
        // from pageNavigationHistory in fillData.
        if (savedInstanceState != null)
        {
            previouslyLoaded = true;
            panelId = savedInstanceState.getString("PANEL_ID");
            pageNumber = savedInstanceState.getInt("PAGE_NUM");
        }

        if (GlobalApplication.dataManager == null)
        {
            GlobalApplication.getApplication().shutdown();
        }

        setContentView(R.layout.main);
        isAppActivity = true;
        // Shows the panel name until changeActionBarTitle replaces it with the current page's
        // name.
        getSupportActionBar().setTitle(panelName);
        actionBarHeight = getActionBarHeight();
        panelElementViewContainer = new ArrayList<PageElementViewContainer>();
        panelConductorContainer = new HashMap<String, JavascriptModuleViewContainer>();
        backgroundImageLayoutContainer = new ArrayList<BackgroundImageLayoutContainer>();
        drawerLayoutContainer = new ArrayList<DrawerLayoutContainer>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        Utility.preventLock(this);
        enableGestures = new ArrayList<Boolean>();
        commandStatusImage = (ImageView) findViewById(R.id.commandStatusImage);
        pageNumberLinearLayout = (LinearLayout) findViewById(R.id.pageNumber);
        gatewayStatusImage = (ImageView) findViewById(R.id.gatewayStatusImage);
        gatewayStatusImage.setImageResource(R.drawable.status_gateway_black);

        // Reset so that the first fillData of this instance pushes panelId onto linkedPanels.
        backPressed = false;
        pageManager = new PageManager(this);
        detector = new SimpleGestureFilter(this, pageManager);
        flipper = (CustomViewFlipper) findViewById(R.id.ViewFlipper);
        mainLayout = (RelativeLayout) findViewById(R.id.layout);
        // The stacks are static and survive across instances; they are only created when null,
        // which happens after executeOptionsMenuAction or a sync clears them.
        if (linkedPages == null)
            linkedPages = new ArrayList<Integer>();
        pageNumber = 0;
        if (linkedPanels == null)
            linkedPanels = new ArrayList<String>();

        // Non-cancelable dialog shared with NotificationHandler and dismissed in onDestroy.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false); // dialog can't be canceled
        updateStatusHandler = new NotificationHandler(this, gatewayStatusImage, commandStatusImage, dialog, this,
                pageManager);

        Settings settings = (Settings) GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class,
                "settings.xml");

        dimScreen = settings.isDimScreen();
        lockScreen = settings.isIdleTimerDisable();
        // Exact, case-sensitive comparison: only the license type "Trial" enables the ad banner
        // below.
        trial = ("Trial".equals(settings.getLicenseType()) ? true : false);

        // Dimming runs on a timer: onUserInteraction schedules a DIM_SCREEN message 60 seconds
        // ahead, and this handler lowers the brightness when it fires; the call below starts the
        // first timer.
        if (dimScreen)
        {
            dimScreenHandler = new Handler(new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    // dim the screen to its lowest brightness
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // A small positive value, which onUserInteraction detects with its
                    // screenBrightness > 0 test and dispatchTouchEvent detects because it is not
                    // BRIGHTNESS_OVERRIDE_NONE.
                    lp.screenBrightness = 0.01f;
                    getWindow().setAttributes(lp);
                    // message is handled here
                    return true;
                }
            });

            onUserInteraction();
        }

        if (lockScreen)
        {
            // Removed again in onPause and restored in onResume, so the flag only applies while
            // this activity is in the foreground.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Runs on the UI thread after onCreate returns, once the flipper is attached, so pages are
        // built after the window content exists.
        flipper.post(new Runnable()
        {

            @Override
            public void run()
            {
                // Any exception here, for example Long.parseLong on a null panelId inside
                // fillData, shows the no-panel message, opens the settings screen and finishes
                // this activity.
                try
                {
                    // load the panel
                    fillData(-1);
                    // start the feedbacks of current panel
                    pageManager.activateFeedbacks();

                    // Only before the first successful load, because appRunStatus is set true
                    // below; on that first load a panel that lacks pages for the current
                    // orientation requests the other one.
                    if (!InitApplication.appRunStatus)
                    {
                        // check if panel is missing pages for current
                        // orientation, change the orientation
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)// landscape
                        {
                            orientation = "LANDSCAPE";
                            // With no landscape pages the sensor-portrait request flips the
                            // screen, and orientationChanged lets the next fillData skip the
                            // linkedPanels update.
                            if ((panel.getLandscapePages().getPage() == null || panel.getLandscapePages().getPage().size() == 0))
                            {
                                orientation = "PORTRAIT";
                                orientationChanged = true;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                        }
                        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)// Portrait
                        {
                            orientation = "PORTRAIT";
                            if (panel.getPortraitPages().getPage() == null || panel.getPortraitPages().getPage().size() == 0)
                            {
                                orientation = "LANDSCAPE";
                                orientationChanged = true;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }
                        }

                    }

                    // change to default page, which is either the home page, the
                    // previously viewed page, or the first page in the panel
                    changeToDefaultPage();
                    // Marks the first load as done, so later posts skip the orientation check
                    // above.
                    InitApplication.appRunStatus = true;

                }
                catch (Exception e) // panel setting exception
                {
                    Context context = getApplicationContext();
                    CharSequence text = ResourceStrings.getNoPanelAvailableMsg();
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                    Utility.startNewActivity(StartApplicationLaunch.this, ResourceStrings.getApplicationOptionMenuOptionSettingsText());
                    finish();
                }
            }
        });

        // The banner is added only when three conditions hold: trial license, Play services report
        // SUCCESS, and the package name equals the PackageNames constant.
        if (trial)
        {
            // Ad banner setup, only for the main app package when it is a trial
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            {
                if (GlobalApplication.getApplication().getPackageName().equals(PackageNames.iRule))
                {
                    ad = new AdView(this);
                    ad.setAdSize(AdSize.SMART_BANNER);
                    ad.setAdUnitId(AD_ID);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Anchored to the bottom of mainLayout; refreshAd then requests the first ad.
                    mainLayout.addView(ad, layoutParams);
                    refreshAd();
                }
            }
        }

        try
        {
            // Show Alert If Sync Needed
            if (settings.server != null && !settings.server.equals(ResourceStrings.getSERVER_NAME()))
            {
                showSyncAlertDialog();
            }
            else
            {
                SettingsPage.loadSettings();
                SettingsPage.settings.server = ResourceStrings.getSERVER_NAME();
                SettingsPage.saveSettings();
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }

    }

    // change to default page, which is either the home page, the previously
    // viewed page, or the first page in the panel
    private void changeToDefaultPage()
    {
        // Order of choice: a non-zero homePage, then a non-zero pageNumber, then the navigation
        // history for this orientation and panel, else page 0; e.g. homePage 0, pageNumber 0 and
        // history 3 open page 3.
        if (homePage != 0)
            changePageNumber(homePage); // Opens home page initially
        else
        {
            if (pageNumber != 0)
                changePageNumber(pageNumber);
            else
            {
                if (InitApplication.pageNavigationHistory.get(orientation + panelId) != null)
                    changePageNumber(InitApplication.pageNavigationHistory.get(orientation + panelId));
                else
                    changePageNumber(0);
            }
        }
    }

    public void showSyncAlertDialog()
    {
        // prompt user that they need to sync before using
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sync Required");
        // Not cancelable, so the only way out is OK, which leads to the settings screen.
        builder.setMessage("Sync the app before using it.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The new server name is saved before leaving, so the next start finds matching
                // names and does not prompt again.
                SettingsPage.loadSettings(); // load the current saved settings
                // update settings file with the new server
                SettingsPage.settings.server = ResourceStrings.getSERVER_NAME();

                SettingsPage.saveSettings(); // save updated settings

                // open the Settings Page
                String intentName = ResourceStrings.getApplicationOptionMenuOptionSettingsText();

                Utility.startNewActivityNewTask(StartApplicationLaunch.this, intentName);
                finish();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Gives NotificationHandler the menu, so it can change the gateway status item as
        // notifications arrive.
        updateStatusHandler.setMenu(menu);
        MenuItem statusMenu = menu.findItem(R.id.action_gateway_status);
        statusMenu.setEnabled(true); // needed to have the status images flash
                                     // when enabled
        statusMenu.setVisible(true); // needed to have the status images flash
                                     // when enabled
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The gateway status item opens the dialog; every item, this one included, is then passed
        // on to the superclass.
        if (item.getItemId() == R.id.action_gateway_status)
        {
            // present information about the gateways and devices in the panels
            showGatewayStatusDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler that takes the clicked view and opens the same gateway dialog, with failures
     * only printed.
     */
    public void onClickProgressBar(View v)
    {
        try
        {
            // present information about the gateways and devices in the panels
            showGatewayStatusDialog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds three parallel lists, one entry per row, of name, row type and connection status,
     * which GatewayStatusListAdapter turns into the dialog list.
     */
    public static void showGatewayStatusDialog()
    {
        try
        {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> itemType = new ArrayList<String>();
            ArrayList<ConnectionStatus> itemStatus = new ArrayList<ConnectionStatus>();
            // Sets remove duplicates, so a gateway shared by many devices gets one header row;
            // their iteration order is not defined, so gateway order can vary between calls.
            HashSet<Device> unlinkedDevices = new HashSet<Device>();
            HashSet<com.lanrozo.gateways.Gateway> gatewayList = new HashSet<com.lanrozo.gateways.Gateway>();

            // loop through all the devices to create a list of all possible
            // gateways
            for (Device device : StartApplicationLaunch.pageManager.getPanelDevices())
            {
                Path devicePath = device.getPath();
                // A device without a path, or with an unlinked path, goes to the stand-alone group
                // shown under a "no gateways" header.
                if (devicePath == null || !devicePath.isLinked())
                {
                    unlinkedDevices.add(device);
                }
                else
                {
                    gatewayList.add(devicePath.getGateway());
                }
            }

            // display the status of the gateways and their related devices
            for (com.lanrozo.gateways.Gateway gateway : gatewayList)
            {
                items.add(gateway.getName());
                itemType.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
                itemStatus.add(gateway.getConnectionStatus());
                for (Device device : StartApplicationLaunch.pageManager.getPanelDevices())
                {
                    Path devicePath = device.getPath();
                    if (devicePath != null && devicePath.isLinked())
                    {
                        // Matches by reference against the gateway from the set, and a linked
                        // device's row shows its gateway's status; e.g. devices d1, d2 on gateway
                        // G and unlinked d3 give rows G, d1, d2, no-gateway header, d3.
                        if (devicePath.getGateway() == gateway)
                        {
                            items.add(device.getName());
                            itemType.add(ResourceStrings.getApplicationOptionMenuOptionDeviceText());
                            itemStatus.add(gateway.getConnectionStatus());
                        }
                    }
                }
            }

            // stand alone devices
            if (unlinkedDevices.size() > 0)
            {
                items.add(ResourceStrings.getNoGatewaysFoundText());
                itemType.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
                itemStatus.add(ConnectionStatus.UNAVAILABLE);
                for (Device device : unlinkedDevices)
                {
                    items.add(device.getName());
                    itemType.add(ResourceStrings.getApplicationOptionMenuOptionDeviceText());
                    itemStatus.add(ConnectionStatus.UNAVAILABLE);
                }
            }

            // With no devices at all, the dialog still shows a single "no gateways" row instead of
            // an empty list.
            if (items.size() == 0)
            {
                items.add(ResourceStrings.getNoGatewaysFoundText());
                itemType.add(ResourceStrings.getApplicationOptionMenuOptionGatewayText());
                itemStatus.add(ConnectionStatus.UNAVAILABLE);
            }

            // display in a list
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(GlobalApplication.getAppResources().getString(R.string.action_gateway_status));
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setInverseBackgroundForced(true);

            ArrayAdapter<String> adapter = new GatewayStatusListAdapter(context, items, itemType, itemStatus);
            builder.setAdapter(adapter, null);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public void executeOptionsMenuAction(int id)
    {
        // Every action except sync (id 5) drops the linked panel and page stacks; sync drops them
        // later, only once a network is found.
        if (id != 5)
        {
            linkedPanels = null;
            linkedPages = null;
        }
        menuPressedFromPanelPage = true;
        Synchronize.authenticationAttempted = false;
        pageNumber = 0;
        isAppActivity = true;

        switch (id)
        {
            case 1:
                // The id-1 index relies on setMenuItems adding ids 1 to 5 in order, so id 1 is
                // element 0; the image switches to its highlighted variant.
                menuItems.get(id - 1).setImage(R.drawable.panels_on);
                Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionPanelText());
                finish();
                break;

            case 2:

                menuItems.get(id - 1).setImage(R.drawable.gateways_on);
                Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionGatewayText());
                finish();
                break;

            case 3:

                menuItems.get(id - 1).setImage(R.drawable.devices_on);
                Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionDeviceText());
                finish();
                break;

            case 4:

                menuItems.get(id - 1).setImage(R.drawable.settings_on);
                Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSettingsText());
                finish();
                break;

            case 5:

                menuItems.get(id - 1).setImage(R.drawable.sync_on);
                checkConnectionBeforeSynch();
                break;
        }

    }

    private void checkConnectionBeforeSynch()
    {
        // Checks the connection first, so a sync is only started when a network is reported as
        // connected.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernet = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // If not on WIFI, Mobile or Ethernet
        if ((!wifi.isConnected() && (mobile == null || !mobile.isConnected())) && (ethernet == null || !ethernet.isConnected())
                || !connMgr.getActiveNetworkInfo().isConnected())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Network Connection");
            builder.setMessage("Please Turn on your WIFI or 3G/4G").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            linkedPanels = null;
            linkedPages = null;
            // Start the new Sync activity
            Utility.startNewActivity(this, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware menu key toggles the custom options menu and is consumed before the
        // volume-key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	popUpOptionsMenu();
        	return true;
        }
        boolean handled = true;

        // A bound volume key starts its command listener once per press, and returning true keeps
        // the system volume unchanged; the runnable runs at once because key events already arrive
        // on the UI thread.
        if (volumeDownHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (!volumeKeyPressed)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        InitApplication.buttonThreadOperations.startCommandListener(volumeDownHardButton);
                        volumeKeyPressed = true;
                    }
                });
            }
        }
        else if (volumeUpHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if (!volumeKeyPressed)
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        InitApplication.buttonThreadOperations.startCommandListener(volumeUpHardButton);
                        volumeKeyPressed = true;
                    }
                });
            }
        }
        else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releasing a bound volume key stops its listener and re-arms volumeKeyPressed for the
        // next press; other keys go to the superclass.
        boolean handled = true;

        if (volumeDownHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            InitApplication.buttonThreadOperations.stopCommandListener(volumeDownHardButton);
            volumeKeyPressed = false;
        }
        else if (volumeUpHardButton != null && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            InitApplication.buttonThreadOperations.stopCommandListener(volumeUpHardButton);
            volumeKeyPressed = false;
        }
        else
            handled = super.onKeyUp(keyCode, event);

        return handled;
    }

    private void popUpOptionsMenu()
    {
        if (optionMenu.isShowing())
        {
            optionMenu.removeOptionsMenu();
        }
        else
        {
            // The items are rebuilt before display, so a highlighted "_on" image from an earlier
            // selection reverts to the normal image.
            setMenuItems();
            optionMenu.displayOptionsMenu(findViewById(R.id.layout));
        }
    }

    private void loadMenu()
    {
        setMenuItems();
    }

    private void setMenuItems()
    {
        // Five items with ids 1 to 5 in a fixed order; executeOptionsMenuAction indexes this list
        // with id-1, so the order and ids must stay in step.
        menuItems = new ArrayList<OptionsMenuItemDesign>();

        OptionsMenuItemDesign menuItem = new OptionsMenuItemDesign();
        menuItem.setImage(R.drawable.panels);
        menuItem.setItemId(1);
        menuItems.add(menuItem);

        OptionsMenuItemDesign menuItem1 = new OptionsMenuItemDesign();
        menuItem1.setImage(R.drawable.gateways);
        menuItem1.setItemId(2);
        menuItems.add(menuItem1);

        OptionsMenuItemDesign menuItem2 = new OptionsMenuItemDesign();
        menuItem2.setImage(R.drawable.devices);
        menuItem2.setItemId(3);
        menuItems.add(menuItem2);

        OptionsMenuItemDesign menuItem3 = new OptionsMenuItemDesign();
        menuItem3.setImage(R.drawable.settings);
        menuItem3.setItemId(4);
        menuItems.add(menuItem3);

        OptionsMenuItemDesign menuItem4 = new OptionsMenuItemDesign();
        menuItem4.setImage(R.drawable.sync);
        menuItem4.setItemId(5);
        menuItems.add(menuItem4);

        // The list is only handed over while the menu is hidden, so a visible menu is not changed
        // under the user.
        if (!optionMenu.isShowing())
        {
            try
            {
                optionMenu.setMenuItems(menuItems);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void MenuItemSelectedEvent(OptionsMenuItemDesign item)
    {
        // get rid of any scripts running from entrances
        prepareStopPageEntrance(pageNumber);
        stopHomeEntrances();

        menuId = item.getItemId();

        Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");

        // With parental lock on, CustomizeDialog is shown instead of running the action; menuId
        // keeps the chosen id.
        if (object != null && object instanceof Settings)
        {
            Settings settings = (Settings) object;
            if (settings.isParentalLock())
            {
                // Show Parental Lock Settings Page
                CustomizeDialog customizeDialog = new CustomizeDialog(this, false);
                customizeDialog.show();
            }
            else
            {
                executeOptionsMenuAction(item.getItemId());
            }
        }
        else
        {
            executeOptionsMenuAction(item.getItemId());
        }
    }

    /**
     * Values other than portrait or landscape, such as ORIENTATION_UNDEFINED, leave orientation as
     * it was.
     */
    public void updateOrientation()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
        {
            orientation = "PORTRAIT";
        }

        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            orientation = "LANDSCAPE";
        }

    }

    public void changePageNumber(final int index)
    {
        updateOrientation();

        // get rid of any scripts running from entrances
        prepareStopPageEntrance(index);

        // Collections.sort() will apply on Landscape and Potrait ArrayLists
        Collections.sort(loadedPortraitPages);
        Collections.sort(loadedLandscapePages);

        // Moving back: start at the flipper position of pageNumber and step left until the loaded
        // page equals index or the first child is reached.
        if (pageNumber > index)
        {

            if (orientation.equalsIgnoreCase("portrait"))
            {
                for (int i = loadedPortraitPages.indexOf(pageNumber); index != loadedPortraitPages.get(i) && i > 0; i--)
                {
                    flipper.setInAnimation(inFromLeftAnimation());
                    flipper.setOutAnimation(outToRightAnimation());
                    flipper.showPrevious();
                }

            }
            else if (orientation.equalsIgnoreCase("landscape"))
            {
                for (int i = loadedLandscapePages.indexOf(pageNumber); index != loadedLandscapePages.get(i) && i > 0; i--)
                {
                    flipper.setInAnimation(inFromLeftAnimation());
                    flipper.setOutAnimation(outToRightAnimation());
                    flipper.showPrevious();
                }

            }
            // Takes the target value even when the walk stopped at an end of the loaded window.
            pageNumber = index;
        }
        else if (pageNumber < index)
        {
            if (orientation.equalsIgnoreCase("portrait"))
            {

                // Moving forward: one showNext per step until the loaded page equals index or the
                // last child is reached; e.g. loaded [2,3,4], pageNumber 3, index 4: i=1 gives 3,
                // one step, then i=2 gives 4 and the walk stops.
                for (int i = loadedPortraitPages.indexOf(pageNumber); index != loadedPortraitPages.get(i) && i < flipper.getChildCount() - 1; i++)
                {
                    flipper.setInAnimation(inFromRightAnimation());
                    flipper.setOutAnimation(outToLeftAnimation());
                    flipper.showNext();
                }
            }
            else if (orientation.equalsIgnoreCase("landscape"))
            {
                for (int i = loadedLandscapePages.indexOf(pageNumber); index != loadedLandscapePages.get(i) && i < flipper.getChildCount() - 1; i++)
                {
                    flipper.setInAnimation(inFromRightAnimation());
                    flipper.setOutAnimation(outToLeftAnimation());
                    flipper.showNext();
                }

            }
            pageNumber = index;
        }

        // Records the page under the orientation-and-panel key, which fillData and
        // changeToDefaultPage read later.
        InitApplication.pageNavigationHistory.put(orientation + panelId, Integer.valueOf(pageNumber));

        // update the page number displayed on the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            fillPageNumberTextViews(panel.getPortraitPages().getPage().size());
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            fillPageNumberTextViews(panel.getLandscapePages().getPage().size());

        // load the entrances on the new page, only if app is running
        if (previouslyLoaded)
            previouslyLoaded = false;
        else
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (PageManager.doneCheckingGatewayConnections && doneLoadingPageEntrances)
                    {
                        prepareStartPageEntrance(pageNumber);
                    }
                    else
                        handler.postDelayed(this, 200);
                }
            }, 100);

        // Requests a new ad on each page change; this has no effect when no banner exists.
        refreshAd();
        changeActionBarTitle();
    }

    public void changeActionBarTitle()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
        {
            // The size check keeps an out-of-range pageNumber from throwing, and the title is left
            // as it was in that case.
            if (panel.getPortraitPages().getPage().size() > pageNumber)
                getSupportActionBar().setTitle(panel.getPortraitPages().getPage().get(pageNumber).getName());
        }
        else
        {
            if (panel.getLandscapePages().getPage().size() > pageNumber)
                getSupportActionBar().setTitle(panel.getLandscapePages().getPage().get(pageNumber).getName());
        }
    }

    /**
     * Rebuilds the panel and returns to the same page without animation. currentPageNumber is
     * captured before posting, because fillData can overwrite pageNumber.
     */
    public void updatePages()
    {
        try
        {
            final int currentPageNumber = pageNumber;
            flipper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // fillData then takes the page from the history entry written next and loads
                    // the window of pages around currentPageNumber.
                    pageNumber = 0;
                    // Swipes don't record the history, so it is set here for fillData to load the
                    // window around the page that was shown.
                    InitApplication.pageNavigationHistory.put(orientation + panelId, Integer.valueOf(currentPageNumber));
                    fillData(-1);

                    flipper.setInAnimation(null);
                    flipper.setOutAnimation(null);
                    // The displayed child is the position of the page in the loaded list; e.g.
                    // loaded [4,5,6] and page 5 give child 1, and an index of -1 makes
                    // ViewAnimator wrap to the last child.
                    flipper.setDisplayedChild((loadedLandscapePages.isEmpty() ? loadedPortraitPages : loadedLandscapePages).indexOf(currentPageNumber));
                    pageNumber = currentPageNumber;
                    changeActionBarTitle();
                    flipper.invalidate();
                }
            });
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * ad is only created for trial builds, so this does nothing otherwise.
     */
    private void refreshAd()
    {
        // If it's trial mode
        if (ad != null)
        {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Looks up the page by index in the current orientation's list and stops its entrance by page
     * name; out-of-range indexes, null pages, and entrances that are null or "none" do nothing.
     */
    public void prepareStopPageEntrance(int pageNum)
    {

        if (orientation.equalsIgnoreCase("LANDSCAPE"))
        {
            if (pageNum >= 0 && pageNum < panel.getLandscapePages().getPage().size() && panel.getLandscapePages().getPage().get(pageNum) != null
                    && panel.getLandscapePages().getPage().get(pageNum).getEntrance() != null
                    && !panel.getLandscapePages().getPage().get(pageNum).getEntrance().equalsIgnoreCase("none"))
            {
                stopPageEntrance(panel.getLandscapePages().getPage().get(pageNum).getName());
            }
        }
        else
        {
            if (pageNum >= 0 && pageNum < panel.getPortraitPages().getPage().size() && panel.getPortraitPages().getPage().get(pageNum) != null
                    && panel.getPortraitPages().getPage().get(pageNum).getEntrance() != null
                    && !panel.getPortraitPages().getPage().get(pageNum).getEntrance().equalsIgnoreCase("none"))
            {
                stopPageEntrance(panel.getPortraitPages().getPage().get(pageNum).getName());
            }
        }
    }

    public void prepareStartPageEntrance(int pageNum)
    {
        // The orientation is refreshed first, because this runs from a delayed callback and the
        // screen may have rotated since the post.
        updateOrientation();

        if (orientation.equalsIgnoreCase("LANDSCAPE"))
        {
            if (pageNum >= 0 && pageNum < panel.getLandscapePages().getPage().size() && panel.getLandscapePages().getPage().get(pageNum) != null
                    && panel.getLandscapePages().getPage().get(pageNum).getEntrance() != null
                    && !panel.getLandscapePages().getPage().get(pageNum).getEntrance().equalsIgnoreCase("none"))
            {
                executePageEntrance(panel.getLandscapePages().getPage().get(pageNum).getName());
            }
        }
        else
        {
            if (pageNum >= 0 && pageNum < panel.getPortraitPages().getPage().size() && panel.getPortraitPages().getPage().get(pageNum) != null
                    && panel.getPortraitPages().getPage().get(pageNum).getEntrance() != null
                    && !panel.getPortraitPages().getPage().get(pageNum).getEntrance().equalsIgnoreCase("none"))
            {
                executePageEntrance(panel.getPortraitPages().getPage().get(pageNum).getName());
            }
        }

    }

    void fillPageNumberTextViews(int size)
    {
        TextView textView;

        // determine the screen size to set the text size of the page numbers
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen diagonal in inches from pixels and dpi; e.g. 1200x1920 px at 320 dpi gives 3.75
        // and 6 inches, about 7.07, which is below 7.3, so the dots use size 30.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        removePageNumberTextViews();
        // One "." per page, with the current page white and the others gray.
        for (int i = 0; i < size; i++)
        {
            textView = new TextView(this);
            textView.setTextColor(i == pageNumber ? Color.WHITE : Color.GRAY);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(".");
            textView.setTextSize((float) (screenInches >= 7.3 ? 40 : 30));
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textView.setPadding(10, 0, 10, 15);
            pageNumberLinearLayout.addView(textView);
        }

        // fade out the page numbers
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        pageNumberLinearLayout.startAnimation(fadeOut);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        fadeOut.setStartOffset(1000);
    }

    static void removePageNumberTextViews()
    {
        pageNumberLinearLayout.removeAllViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {

            // Saves the page so the next fillData or changeToDefaultPage returns to it; a null
            // panelId throws on the comparison below and is caught.
            InitApplication.pageNavigationHistory.put(orientation + panelId, Integer.valueOf(pageNumber));
            // Marks that the pause happened with the same panel still loaded, which fillData
            // combines with orientationChanged.
            if (panelId.equalsIgnoreCase(currentPanelId))
                onPauseSamePage = true;
            isAppActivity = false;
            if (lockScreen)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        if (ad != null)
        {
            ad.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // re/start action bar timer
        if (SettingsPage.PIN_NAVIGATOR) // force the action bar to stay on
        {
            showActionBar();
        }
        else if (isHideActionBarWithDelay)
        {
            hideActionBarWithDelay(hideActionBarDelay);
            isHideActionBarWithDelay = false;
        }
        else
        {
            if (isActionBarShowing)
                showActionBar();
            else
                hideActionBar();
        }

        // Resets the gateway status icons on every resume.
        updateStatusHandler.obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.RESET, 0).sendToTarget();

        if (lockScreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ad != null)
        {
            ad.resume();
        }
    }

    public void clearViewFlipper()
    {
        // The page manager's views are released before the flipper drops its children.
        StartApplicationLaunch.pageManager.cleanUpViews();
        if (flipper != null)
        {
            flipper.removeAllViews();
        }
    }

    protected void onSaveInstanceState(Bundle saveState)
    {
        // Read back in onCreate when the activity is recreated.
        saveState.putString("PANEL_ID", panelId);
        saveState.putInt("PAGE_NUM", pageNumber);
        super.onSaveInstanceState(saveState);
    }

    // function to fill in all the data from xml file into fragments and put
    // accordingly into pager view
    public void fillData(int pageNum)
    {
        // Everything from the previous panel is cleared first, so the flipper, entrance map and
        // loaded lists only describe the panel loaded now.
        clearViewFlipper();

        // get the controllers ready
        pageManager.resetConnectThreads();
        refreshAd();
        homePage = 0;
        pageEntrances.clear();
        doneLoadingPageEntrances = false;
        loadedPortraitPages = new ArrayList<Integer>();
        loadedLandscapePages = new ArrayList<Integer>();
        isPotraitPagesPresent = false;
        isLandscapePagesPresent = false;

        // When the same panel is rebuilt after a forced orientation change, the linked-panel stack
        // is left as it is and only the flags are reset.
        if (onPauseSamePage && orientationChanged && linkedPanels.size() != 0)
        {
            orientationChanged = false;
            onPauseSamePage = false;
        }
        else
        {
            // Trailing copies of panelId are removed before it is pushed, so reloading a panel
            // never stacks duplicates; e.g. [A,B,B] with panelId B becomes [A] and then [A,B].
            if (!backPressed)
            {
                if (linkedPanels.size() > 0)
                {
                    for (ListIterator<String> iterator = linkedPanels.listIterator(linkedPanels.size()); iterator.hasPrevious();)
                    {
                        String pid = iterator.previous();
                        if (pid.equals(panelId))
                            iterator.remove();
                        else
                            break;
                    }
                }

                linkedPanels.add(panelId);
            }
            else
                backPressed = false;

            orientationChanged = false;
            onPauseSamePage = false;
        }

        Log.v("START_APP", "Starting Panel = " + panelId);
        currentPanelId = panelId;
        // panelId is the decimal id written by setPanel; a null or non-numeric value throws here,
        // and onCreate's posted runnable catches that.
        panel = GlobalApplication.getPanel(Long.parseLong(panelId));

        // continue if the panel selected was found
        if (panel == null)
        {
            // show notification and close this activity
            Context context = getApplicationContext();
            CharSequence text = ResourceStrings.getNoPanelAvailableMsg();
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            finish();
        }
        else
        {

            if (panel.getPortraitPages().getPage() != null && panel.getPortraitPages().getPage().size() != 0)
                isPotraitPagesPresent = true;
            if (panel.getLandscapePages().getPage() != null && panel.getLandscapePages().getPage().size() != 0)
                isLandscapePagesPresent = true;
            // Locks to sensor portrait or landscape only when the panel has pages for just one
            // orientation and the device is already in it; otherwise the sensor decides.
            if (isPotraitPagesPresent && !isLandscapePagesPresent && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                orientation = "PORTRAIT";
            }
            else if (!isPotraitPagesPresent && isLandscapePagesPresent && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientation = "LANDSCAPE";
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            int lastOpenedPage = -1;
            // pageNum -1 means "use the history": the last opened page for this orientation and
            // panel becomes both pageNumber and, below, homePage.
            if (pageNum == -1 && InitApplication.pageNavigationHistory.get(orientation + panelId) != null)
            {
                lastOpenedPage = InitApplication.pageNavigationHistory.get(orientation + panelId);
                pageNumber = lastOpenedPage;
            }
            boolean isPagesForCurrentOrientation = false;
            // Code starts for loading Pages in Orientation specific scenario
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    || getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED)
            {
                if (panel.getPortraitPages().getPage() != null && panel.getPortraitPages().getPage().size() != 0)
                {

                    isPagesForCurrentOrientation = true;
                    int portraitPageIndex = 0;

                    if (lastOpenedPage != -1)
                        homePage = lastOpenedPage;
                    else
                        homePage = panel.getPortraitPages().getHomePageIndex();

                    if (pageNum == -1)
                        pageNum = homePage;

                    // The window below starts at pageNum-1, so pageNumber is set to that first
                    // child; e.g. pageNum 5 loads pages 4, 5, 6 and pageNumber 4, and
                    // changePageNumber(5) then takes one forward step.
                    if (pageNum > 0)
                        pageNumber = pageNum - 1;
                    // load only the start page and its direct neighbours
                    for (Page page : panel.getPortraitPages().getPage())
                    {
                        // Only the start page and its direct neighbours are loaded; for page 0
                        // these are pages 0 and 1, and for the last page only two pages exist.
                        if ((pageNum == 0 && portraitPageIndex < 2)
                                || (portraitPageIndex >= pageNum - 1 && portraitPageIndex <= pageNum + 1))
                        {
                            addPageToFlipper(panel, page, "portrait", flipper.getChildCount());
                            loadedPortraitPages.add(portraitPageIndex);
                        }
                        portraitPageIndex++;
                    }
                    pageManager.setExecuteHomeEntrances();
                }
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            {
                if (panel.getLandscapePages().getPage() != null && panel.getLandscapePages().getPage().size() != 0)
                {

                    isPagesForCurrentOrientation = true;
                    int landscapePageIndex = 0;

                    if (lastOpenedPage != -1)
                        homePage = lastOpenedPage;
                    else
                        homePage = panel.getLandscapePages().getHomePageIndex();

                    if (pageNum == -1)
                        pageNum = homePage;

                    if (pageNum > 0)
                        pageNumber = pageNum - 1;

                    // load only the start page and its direct neighbours
                    for (Page page : panel.getLandscapePages().getPage())
                    {

                        if ((pageNum == 0 && landscapePageIndex < 2)
                                || (landscapePageIndex >= pageNum - 1 && landscapePageIndex <= pageNum + 1))
                        {
                            addPageToFlipper(panel, page, "landscape", flipper.getChildCount());
                            loadedLandscapePages.add(landscapePageIndex);

                        }
                        landscapePageIndex++;
                    }
                    pageManager.setExecuteHomeEntrances();
                }

            }

            // refresh devices and their values
            pageManager.refreshDevices(panel);

            // && binds tighter than ||: the other orientation is requested when this orientation's
            // list is null, or when it is empty and the other list has pages.
            if (!isPagesForCurrentOrientation)
            {// This is scenario when for a particular orientation they have not made pages
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)// landscape
                {
                    orientation = "LANDSCAPE";
                    if (panel.getLandscapePages().getPage() == null || panel.getLandscapePages().getPage().size() == 0
                            && panel.getPortraitPages().getPage() != null && panel.getPortraitPages().getPage().size() > 0)
                    {
                        orientation = "PORTRAIT";
                        orientationChanged = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)// Portrait
                {
                    orientation = "PORTRAIT";
                    if (panel.getPortraitPages().getPage() == null || panel.getPortraitPages().getPage().size() == 0 && panel.getLandscapePages().getPage() != null
                            && panel.getLandscapePages().getPage().size() > 0)
                    {
                        orientation = "LANDSCAPE";
                        orientationChanged = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
            // code Ends for loading Pages in Orientation specific scenario

            detector.setPanel(panel);

            // set the proper action bar status images
            updateStatusHandler.obtainMessage(NotificationHandler.GATEWAY, NotificationHandler.GatewayNotification.RESET, 0).sendToTarget();
            changeActionBarTitle();

            // check available memory
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableMegs = mi.availMem / 1048576L;

        }
    }

    public void addPageToFlipper(Panel panel, Page page, String orientation, int position)
    {
        // The parent link lets executePageEntrance(Page) reach the panel's entrances.
        page.setParentPanel(panel);
        // if page has entrance, add it to the page list of that entrance
        if (page.getEntrance() != null && !page.getEntrance().equalsIgnoreCase("none"))
        {
            // The same page name can be added more than once, because the list only grows and is
            // cleared when fillData starts.
            if (!pageEntrances.containsKey(page.getEntrance()))
            {
                ArrayList<String> entrancePageList = new ArrayList<String>();
                entrancePageList.add(page.getName());
                pageEntrances.put(page.getEntrance(), entrancePageList);
            }
            else
            {
                ArrayList<String> entrancePageList = pageEntrances.get(page.getEntrance());
                entrancePageList.add(page.getName());
            }
        }

        doneLoadingPageEntrances = true;

        try
        {
            // position is the current child count, so pages go in the order fillData iterates
            // them; failures are logged and the page is skipped.
            flipper.addView(pageManager.addPageLayout(orientation, page, this, false, true), position);
            enableGestures.add(page.getEnableGestures());

            // only update the conductor module containers if page has a conductor module object
            if (page.pageHasConductor)
            {
                Iterator<Map.Entry<String, JavascriptModuleViewContainer>> it = StartApplicationLaunch.panelConductorContainer.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, JavascriptModuleViewContainer> pairs = it.next();
                    ConductorModuleViewContainer container = (ConductorModuleViewContainer) pairs.getValue();
                    container.updateModuleList();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Unable to add page into flipper", e);
        }
    }

    // displays animation for showing the new page
    static Animation inFromRightAnimation()
    {

        // Translation is relative to the parent: the new page starts one full parent width to the
        // right and slides in over 250 ms while accelerating.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(250);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    // displays animation for flipping out the old page
    static Animation outToLeftAnimation()
    {
        // The old page moves one parent width to the left over 250 ms.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    // displays animation for showing the new page
    static Animation inFromLeftAnimation()
    {

        // Mirror of inFromRightAnimation for backward moves: the page starts one parent width to
        // the left.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    // displays animation for flipping out the old page
    static Animation outToRightAnimation()
    {
        // The old page leaves one parent width to the right when moving backward.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(250);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    // LIFO list: pop() removes and returns the last element
    public class PanelStackList<E> extends ArrayList<E>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Calling pop on an empty list throws IndexOutOfBoundsException from get(-1).
         */
        public E pop()
        {
            // remove the last object of array
            E result = this.get(this.size() - 1);
            this.remove(this.size() - 1);
            return result;
        }

        public void push(E e)
        {
            add(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed()
    {

        isLandscapePagesPresent = false;
        isPotraitPagesPresent = false;
        // if we have panels in the stack, pop the last panel; otherwise go back
        // through linked pages or toggle the action bar
        if (linkedPanels.size() > 1)
        {
            pageManager.clearPanelInformation();

            // get rid of any scripts running from entrances
            prepareStopPageEntrance(pageNumber);
            stopHomeEntrances();

            // pop the last panel
            int currentIndex = (linkedPanels.size() - 1);
            linkedPanels.remove(currentIndex);
            panelId = linkedPanels.get(currentIndex - 1);
            backPressed = true;
            isCalledFromBackPressOrLink = true;

            if (linkedPages.size() != 0)
            {
                int pageNo = linkedPages.get(linkedPages.size() - 1);
                // A page number at or above 0 bypasses the history, so fillData loads the window
                // around the stacked page.
                fillData(pageNo);
                // changePageNumber walks from pageNumber, so pageNumber is set to the page shown
                // after the rebuild before jumping to the stacked page.
                pageNumber = displayedPageNumber();

                changePageNumber(pageNo);
                backorLinkTraversedPageNumber = pageNo;
                linkedPages.remove(linkedPages.size() - 1);
            }
            else
            {
                fillData(-1);
                changeToDefaultPage();
            }
            pageManager.activateFeedbacks();
        }
        else
        {
            // Single panel: the page stack is popped first; when it is empty, the user is returned
            // to the calling app if one was recorded, and the action bar is toggled unless pinned.
            if (linkedPages.size() != 0)
            {
                pageManager.clearPanelInformation();
                pageNumber = displayedPageNumber();
                changePageNumber(linkedPages.get(linkedPages.size() - 1));
                backorLinkTraversedPageNumber = linkedPages.get(linkedPages.size() - 1);
                linkedPages.remove(linkedPages.size() - 1);
            }
            else
            {
                if (InitApplication.sourceApp != null && InitApplication.sourceApp.length() > 0)
                {
                    String encodedSourceAppStr = "remote://www.home-control.example";

                    try
                    {
                        encodedSourceAppStr = URLEncoder.encode("remote://www.home-control.example", "UTF-8");
                    }
                    catch (UnsupportedEncodingException e1)
                    {
                        e1.printStackTrace();
                    }

                    // Opens the calling app through a VIEW intent with its URI plus a sourceApp
                    // query parameter holding the URL-encoded return address.
                    Intent parentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(InitApplication.sourceApp + "?sourceApp=" + encodedSourceAppStr));
                    parentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(parentIntent);

                }
                if (!SettingsPage.PIN_NAVIGATOR)
                {
                    if (!getSupportActionBar().isShowing())
                        showActionBar();
                    else
                        hideActionBar();
                }
            }
        }

    }

    // page number of the flipper's displayed child in the current orientation's loaded list
    private int displayedPageNumber()
    {
        // Maps the flipper's displayed child to a page number through the sorted loaded list,
        // returning 0 when the child index is out of range.
        ArrayList<Integer> loaded = loadedLandscapePages.isEmpty() ? loadedPortraitPages : loadedLandscapePages;
        // Swipes append the pages they load, while the flipper keeps its children in page order.
        Collections.sort(loaded);
        int child = flipper.getDisplayedChild();
        return (child >= 0 && child < loaded.size()) ? loaded.get(child) : 0;
    }

    /**
     * Stops entrances, clears both stacks, then opens the panel list and finishes this activity.
     */
    private void executeOnBackPressed()
    {

        // get rid of any scripts running from entrances
        prepareStopPageEntrance(pageNumber);
        stopHomeEntrances();

        linkedPanels.clear();
        linkedPages.clear();
        pageNumber = 0;
        backPressed = false;
        isAppActivity = true;
        Intent intent;
        intent = new Intent(this, PanelListView.class);
        startActivity(intent);
        finish();

    }

    // restores the screen brightness on a tap; the tap itself is only
    // dispatched when the screen was not dimmed
    @Override
    public boolean dispatchTouchEvent(MotionEvent me)
    {
        boolean handled = false;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE means not dimmed; then the touch goes to the views and the
        // swipe detector.
        if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
        {
            handled = super.dispatchTouchEvent(me);
            detector.onTouchEvent(me);
        }
        else
        {
            handled = false;
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);
        }

        return handled;
    }

    /**
     * Starts panel-wide entrances, meaning those not registered by any loaded page in
     * pageEntrances; an entrance used only by an unloaded page therefore also counts here.
     */
    public void executeHomeEntrances()
    {
        Entrances entrances = panel.getEntrances();
        if (entrances != null)
        {
            List<AutoEnter> autoEnter = entrances.getAutoEnter();
            for (int i = 0; i < autoEnter.size(); i++)
            {
                final AutoEnter entrance = autoEnter.get(i);
                String entranceID = entrance.getName();

                if (!pageEntrances.containsKey(entranceID))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InitApplication.buttonThreadOperations.startCommandListener(entrance);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stops the same set that executeHomeEntrances starts, based on pageEntrances at the time of
     * the call.
     */
    public void stopHomeEntrances()
    {

        Entrances entrances = panel.getEntrances();
        if (entrances != null)
        {
            List<AutoEnter> autoEnter = entrances.getAutoEnter();
            for (int i = 0; i < autoEnter.size(); i++)
            {
                AutoEnter entrance = autoEnter.get(i);
                String entranceID = entrance.getName();
                if (!pageEntrances.containsKey(entranceID))
                {
                    InitApplication.buttonThreadOperations.stopCommandListener(entrance);
                }
            }
        }

    }

    /**
     * Starts only the first entrance whose page list contains pageName, then returns.
     */
    public void executePageEntrance(final String pageName)
    {
        Entrances entrances = panel.getEntrances();
        if (entrances != null)
        {
            List<AutoEnter> autoEnter = entrances.getAutoEnter();
            for (int i = 0; i < autoEnter.size(); i++)
            {
                final AutoEnter entrance = autoEnter.get(i);
                String entranceID = entrance.getName();

                ArrayList<String> entracePages = pageEntrances.get(entranceID);

                if (entracePages != null && entracePages.contains(pageName))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InitApplication.buttonThreadOperations.startCommandListener(entrance);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Resolves entrances through the page's parent panel and starts the first match on the calling
     * thread, without runOnUiThread.
     */
    public void executePageEntrance(Page page)
    {
        Entrances entrances = page.getParentPanel().getEntrances();
        if (entrances != null)
        {
            List<AutoEnter> autoEnter = entrances.getAutoEnter();
            for (int i = 0; i < autoEnter.size(); i++)
            {
                AutoEnter entrance = autoEnter.get(i);
                String entranceID = entrance.getName();

                ArrayList<String> entracePages = pageEntrances.get(entranceID);

                if (entracePages != null && entracePages.contains(page.getName()))
                {
                    InitApplication.buttonThreadOperations.startCommandListener(entrance);
                    return;
                }
            }
        }
    }

    /**
     * Stops only the first entrance whose page list contains pageName, mirroring
     * executePageEntrance.
     */
    private void stopPageEntrance(String pageName)
    {
        Entrances entrances = panel.getEntrances();
        if (entrances != null)
        {
            List<AutoEnter> autoEnter = entrances.getAutoEnter();
            for (int i = 0; i < autoEnter.size(); i++)
            {
                AutoEnter entrance = autoEnter.get(i);
                String entranceID = entrance.getName();

                ArrayList<String> entracePages = pageEntrances.get(entranceID);
                if (entracePages != null && entracePages.contains(pageName))
                {
                    InitApplication.buttonThreadOperations.stopCommandListener(entrance);
                    return;
                }
            }
        }
    }

    /**
     * The static registries below are recreated empty in onCreate and filled as pages are built.
     */
    public static void addPanelElements(PageElementViewContainer pec)
    {
        panelElementViewContainer.add(pec);
    }

    public static void addPanelConductors(String vendor, JavascriptModuleViewContainer ccv)
    {
        panelConductorContainer.put(vendor, ccv);
    }

    public static void clearPanelConductors()
    {
        panelConductorContainer.clear();
    }

    public static JavascriptModuleViewContainer getPanelConductor(String vendor)
    {
        return panelConductorContainer.get(vendor);
    }

    public static void addBackgroundImageLayout(BackgroundImageLayoutContainer bilc)
    {
        backgroundImageLayoutContainer.add(bilc);
    }

    public static void addDrawerLayout(DrawerLayoutContainer dlc)
    {
        drawerLayoutContainer.add(dlc);
    }

    /**
     * Re-applies the stored background for each image element whose state is "Default" or
     * "Selected"; other states, or a missing drawable, leave the view unchanged.
     */
    public static void updateCurrentPanelImageStates()
    {
        for (PageElementViewContainer pageElement : panelElementViewContainer)
        {
            Object element = pageElement.getElement();
            View view = pageElement.getView();

            if (element instanceof ImageElement)
            {
                ImageElement imageElement = ImageElement.class.cast(element);
                String currentImageState = imageElement.getCurrentImageState();
                if (pageElement.getImageStates() != null)
                {
                    if (currentImageState.equals("Default"))
                    {
                        BitmapDrawable bd = pageElement.getImageStates().get("Default");
                        if (bd != null)
                            view.setBackgroundDrawable(bd);
                    }
                    else if (currentImageState.equals("Selected"))
                    {
                        BitmapDrawable bd = pageElement.getImageStates().get("Selected");
                        if (bd != null)
                            view.setBackgroundDrawable(bd);
                    }
                }

            }
        }
    }

    /**
     * Must run before the activity starts: panelId is stored as the decimal id string that
     * fillData parses back.
     */
    public static void setPanel(com.lanrozo.data.panels.Panel p)
    {
        panelId = p.getId().toString();
        panelName = p.getName();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stops status updates, dismisses the popup and releases page views before the
            // superclass is destroyed, with failures only printed.
            updateStatusHandler.onDestroy();
            dialog.dismiss(); // kill any popups showing
            clearViewFlipper();

            if (ad != null)
            {
                ad.destroy();
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onUserInteraction()
    {
        if (dimScreen)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Any positive brightness counts as dimmed and is reset to the system default.
            if (lp.screenBrightness > 0)
            {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(lp);
            }

            // The pending dim message is removed first, so only one timer is ever pending and the
            // screen dims 60 seconds after the last interaction.
            dimScreenHandler.removeMessages(DIM_SCREEN);
            dimScreenHandler.sendMessageAtTime(dimScreenHandler.obtainMessage(DIM_SCREEN), SystemClock.uptimeMillis() + (60 * 1000)); // 1 min


        }
    }

    // play the tap sound at the current music stream volume
    public static void playSoundOnTap()
    {
        if (SettingsPage.SOUND && InitApplication.soundID != 0)
        {
            // Plays at the ratio of the current to the maximum music volume on both channels; e.g.
            // 6 of 15 gives 0.4, with priority 1, no loop and normal rate.
            float actualVolume = InitApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = InitApplication.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = actualVolume / maxVolume;
            InitApplication.soundPool.play(InitApplication.soundID, volume, volume, 1, 0, 1.0f);
        }
    }

}
