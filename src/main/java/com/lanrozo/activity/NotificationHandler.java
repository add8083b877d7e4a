/*
 * Routes UI work onto this handler's thread: each Message's what code picks the job, which can be
 * a gateway status icon, text or volume feedback views, variable updates, an alert dialog, a toast
 * or a Wake-on-LAN send. It also listens on the event bus for send-status and gateway-icon events,
 * turning them into a command-status animation or a GATEWAY message. Background work such as
 * gateway checks and device refreshes runs on GlobalApplication.executorService and reports back
 * by sending a GATEWAY message to this same handler, so the icon change happens in handleMessage.
 * The constructor registers on the bus, and onDestroy must be called to unregister and cancel the
 * page-update timer. setMenu must be called before any gateway icon can change, because
 * updateGatewayImage does nothing while menu is null.
 */
package com.lanrozo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.data.panel.BackgroundImage;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.GatewayIconUpdateEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.paging.CustomSlidingDrawer;
import com.lanrozo.paging.PageManager;
import com.lanrozo.utils.Utility;
import com.lanrozo.view.containers.BackgroundImageLayoutContainer;
import com.lanrozo.view.containers.DrawerLayoutContainer;
import com.lanrozo.view.containers.FeedBackViewContainer;
import com.lanrozo.view.containers.PageElementViewContainer;
import com.lanrozo.view.elements.ElementFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class NotificationHandler extends Handler implements SendStatusEvent.Handler, GatewayIconUpdateEvent.Handler {

    /**
     * Codes read from msg.what. GATEWAY carries a GatewayNotification value in arg1, and FEEDBACK
     * and MESSAGE carry a sub-action in arg1. The other codes carry their data in the message's
     * Bundle.
     */
    public static final int FEEDBACK = 4;
    public static final int GATEWAY = 1;
    public static final int MESSAGE = 8;
    public static final int SET_VARIABLE = 6;
    public static final int TOAST = 16;
    public static final int WOL = 18;

    private final Activity activity;
    private final AlertDialog alert;
    private final ImageView commandStatusImage;
    private final ImageView gatewayStatusImage;
    private final Context context;
    private final StartApplicationLaunch startApplicationLaunch;
    private PageManager pageManager;
    /**
     * Reset at the start of every SET_VARIABLE pass. It is set by the private helper when any
     * updated field is named "id", which triggers a device and gateway reconnect.
     */
    private boolean shouldConnectOnSetVar;
    /**
     * Holds at most one pending page refresh. It is replaced on each SET_VARIABLE that changed a
     * page, so a burst of updates collapses into a single updatePages call.
     */
    private Timer pageUpdateTimer;

    public NotificationHandler(StartApplicationLaunch startApplicationLaunch,
                               ImageView gatewayImage, ImageView commandStatus,
                               AlertDialog dialog, Activity activity, PageManager pageManager) {
        this.startApplicationLaunch = startApplicationLaunch;
        this.context = startApplicationLaunch.getApplicationContext();
        this.gatewayStatusImage = gatewayImage;
        this.commandStatusImage = commandStatus;
        // Shows the command status image from construction on, so later send-status animations are
        // visible.
        this.commandStatusImage.setVisibility(View.VISIBLE);
        this.alert = dialog;
        this.activity = activity;
        this.pageManager = pageManager;
        this.pageUpdateTimer = new Timer();

        // Subscriptions stay active until onDestroy removes them.
        BusProvider.get().register(this, SendStatusEvent.TYPE);
        BusProvider.get().register(this, GatewayIconUpdateEvent.TYPE);
    }

    /**
     * Null until setMenu runs. Both gateway icon changes and the command-status menu icon check
     * it.
     */
    private Menu menu;

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void onDestroy() {
        BusProvider.get().unregister(this, SendStatusEvent.TYPE);
        BusProvider.get().unregister(this, GatewayIconUpdateEvent.TYPE);
        // Cancels any pending page refresh. A later SET_VARIABLE still works, because that branch
        // builds a new Timer before scheduling.
        pageUpdateTimer.cancel();
    }

    /**
     * Sub-codes for FEEDBACK messages in arg1, plus the Bundle keys used by the feedback update
     * methods.
     */
    public static class FeedbackNotification {
        public static final int TEXT = 1;
        public static final int VOLUME = 2;
        public static final int HIDE = 3;
        public static final String NAME_KEY = "feedbackName";
        public static final String ID_KEY = "ID";
        public static final String STRING_KEY = "text";
        public static final String VOLUME_BAR_VALUE_KEY = "seekbarValue";
    }

    /**
     * Values sent in arg1 of GATEWAY messages. The four colours are distinct bit values.
     * DO_NOT_UPDATE falls to the default branch of updateGatewayImage, so only the item's
     * visibility is set.
     */
    public static class GatewayNotification {
        public static final int WHITE = 1;
        public static final int YELLOW = 2;
        public static final int GREEN = 4;
        public static final int RED = 8;

        public static final int DO_NOT_UPDATE = 4096;
        public static final int CHECK = 8192;
        public static final int RESET = 32768;
    }

    /**
     * Bundle keys for the variable name and value read by the SET_VARIABLE branch.
     */
    public static class SetVariableNotification {
        public static final String VARIABLE_NAME_KEY = "variableName";
        public static final String VARIABLE_VALUE_KEY = "variableValue";

        public static final String CONNECT_GATEWAY = "connectGateway";
        public static final String UPDATE_PAGES = "updatePages";
    }

    /**
     * Sub-codes for MESSAGE in arg1. The dialog title is read from the "text" key and the body
     * from the "seekbarValue" key, so senders must use these keys.
     */
    public static class MessageNotification {
        public static final int SHOW = 0;
        public static final int HIDE = 1;
        public static final String TEXT_KEY = "seekbarValue";
        public static final String TITLE_KEY = "text";
    }

    public static class ToastNotification {
        public static final String TEXT_KEY = "text";
    }


    /**
     * Bundle key holding the MAC address passed to Utility.sendWOL.
     */
    public static class WakeOnLanNotification {
        public static final String MAC_ADDRESS = "macAddress";
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case GATEWAY:
                updateGatewayImage(msg.arg1);
                break;
            case FEEDBACK:
                switch (msg.arg1) {
                    case FeedbackNotification.TEXT:
                        updateTextFeedback(msg);
                        break;
                    case FeedbackNotification.VOLUME:
                        updateVolumeFeedback(msg);
                        break;
                    case FeedbackNotification.HIDE:
                        hideFeedbacks();
                        break;
                    default:
                        break;
                }
                break;
            // Pushes one name/value pair into every model object: live element containers,
            // drawers, background image containers, then all panels with their portrait and
            // landscape pages. Each setVariable returns the names of the fields it changed, or
            // null or empty when none changed. Those names drive view refreshes and the reconnect
            // decision.
            case SET_VARIABLE:
                String variableName = msg.getData().getString(SetVariableNotification.VARIABLE_NAME_KEY);
                String variableValue = msg.getData().getString(SetVariableNotification.VARIABLE_VALUE_KEY);
                // Cleared first so that only the fields changed by this update can request a
                // reconnect.
                this.shouldConnectOnSetVar = false;
                // For on-screen elements, ElementFactory refreshes the view once for each changed
                // field.
                for (PageElementViewContainer container : StartApplicationLaunch.panelElementViewContainer) {
                    PageElement pageElement = (PageElement) container.getElement();
                    if (pageElement != null) {
                        List<String> variableFieldNames = pageElement.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(variableFieldNames);
                        if (variableFieldNames != null) {
                            ElementFactory elementFactory = new ElementFactory();
                            for (String fieldName : variableFieldNames) {
                                elementFactory.onSetVariable(container, fieldName);
                            }
                        }
                    }
                }
                // Drawers refresh their sliding layout once per changed field, the same way as
                // elements.
                for (DrawerLayoutContainer container : StartApplicationLaunch.drawerLayoutContainer) {
                    Drawer drawer = (Drawer) container.getElement();
                    List<String> variableFieldNames = drawer.setVariable(variableName, variableValue);
                    shouldConnectOnSetVar(variableFieldNames);
                    if (variableFieldNames != null) {
                        CustomSlidingDrawer layout = container.getDrawerLayout();
                        for (String fieldName : variableFieldNames) {
                            layout.onSetVariable(container, fieldName);
                        }
                    }
                }

                // A container's background is re-applied once if any of its images changed, not
                // once per image.
                for (BackgroundImageLayoutContainer container : StartApplicationLaunch.backgroundImageLayoutContainer) {
                    List<BackgroundImage> bkImages = container.getBackgroundImages();
                    boolean variableFound = false;
                    for (BackgroundImage bkImage : bkImages) {
                        List<String> variableFieldNames = bkImage.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(variableFieldNames);
                        if (variableFieldNames != null && variableFieldNames.size() > 0) {
                            variableFound = true;
                        }
                    }
                    if (variableFound)
                        PageManager.setBackgroundImage(container);
                }

                // Set only when a page's own fields change. Element and background changes found
                // in the panel walk below only feed the reconnect flag.
                Boolean isPageSetVariable = false;
                // Updates the model of every panel, not only the live views, so pages built later
                // also carry the new value.
                for (Map.Entry<Long, Panel> entry : GlobalApplication.getPanels().entrySet()) {
                    Panel panel = entry.getValue();
                    if (panel != null) {
                        List<String> variableFieldNames = panel.setVariable(variableName, variableValue);
                        shouldConnectOnSetVar(variableFieldNames);
                        List<Page> portraitPages = panel.getPortraitPages().getPage();
                        List<Page> landscapePages = panel.getLandscapePages().getPage();
                        for (Page page : portraitPages) {
                            List<String> fieldNames = page.setVariable(variableName, variableValue);
                            if (fieldNames != null && fieldNames.size() > 0)
                                isPageSetVariable = true;
                            shouldConnectOnSetVar(fieldNames);
                            for (PageElement element : page.getPageElements()) {
                                List<String> elementVariableFieldNames = element.setVariable(variableName, variableValue);
                                shouldConnectOnSetVar(elementVariableFieldNames);
                            }
                            // Any exception is printed, so a failing background image does not
                            // stop the remaining pages from being updated.
                            try {
                                if (page.getPageImages() != null) {
                                    if (page.getPageImages().getBackgroundImage() != null) {
                                        for (int i = 0; i < page.getPageImages().getBackgroundImage().size(); i++) {
                                            BackgroundImage bkImage = page.getPageImages().getBackgroundImage().get(i);
                                            if (bkImage != null) {
                                                List<String> bkVariableFieldNames = bkImage.setVariable(variableName, variableValue);
                                                shouldConnectOnSetVar(bkVariableFieldNames);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Landscape pages get the same treatment as portrait pages.
                        for (Page page : landscapePages) {
                            List<String> fieldNames = page.setVariable(variableName, variableValue);
                            if (fieldNames != null && fieldNames.size() > 0)
                                isPageSetVariable = true;
                            shouldConnectOnSetVar(fieldNames);
                            for (PageElement element : page.getPageElements()) {
                                List<String> elementVariableFieldNames = element.setVariable(variableName, variableValue);
                                shouldConnectOnSetVar(elementVariableFieldNames);
                            }
                            try {
                                if (page.getPageImages() != null) {
                                    if (page.getPageImages().getBackgroundImage() != null) {
                                        for (int i = 0; i < page.getPageImages().getBackgroundImage().size(); i++) {
                                            BackgroundImage bkImage = page.getPageImages().getBackgroundImage().get(i);
                                            if (bkImage != null) {
                                                List<String> bkVariableFieldNames = bkImage.setVariable(variableName, variableValue);
                                                shouldConnectOnSetVar(bkVariableFieldNames);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Debounce: three SET_VARIABLE messages 100 ms apart each cancel the previous
                // timer, so updatePages runs once, 300 ms after the third. The task runs on the
                // Timer's own thread, not on this handler's thread.
                if (isPageSetVariable) {
                    if (pageUpdateTimer != null) {
                        pageUpdateTimer.cancel();
                        pageUpdateTimer.purge();
                        pageUpdateTimer = null;
                        pageUpdateTimer = new Timer();
                    }
                    pageUpdateTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startApplicationLaunch.updatePages();
                        }
                    }, 300);
                }

                // Runs when an "id" field changed. On the executor it resets the connect threads,
                // clears and rebuilds the device lists from the current panel, then checks the
                // gateways. The result is sent back as arg1 of a GATEWAY message, so the icon
                // update runs on this handler's thread.
                if (this.shouldConnectOnSetVar) {
                    GlobalApplication.executorService.execute(new Runnable() {
                        public void run() {
                            pageManager.resetConnectThreads();
                            StartApplicationLaunch.panel.getPortraitPages().getPage();
                            StartApplicationLaunch.panel.getLandscapePages().getPage();
                            pageManager.clearPanelDevices();
                            pageManager.refreshDevices();
                            pageManager.refreshDevices(StartApplicationLaunch.panel);
                            Message msg = obtainMessage(GATEWAY, pageManager.checkGatewayConnections(), 0, null);
                            sendMessage(msg);
                        }
                    });
                }
                break;
            case MESSAGE:
                switch (msg.arg1) {
                    // A missing title or body becomes an empty string. The message view is looked
                    // up after show(), because the dialog's views are only available once it has
                    // been shown.
                    case MessageNotification.SHOW:
                        String title = msg.getData().getString(MessageNotification.TITLE_KEY);
                        String body = msg.getData().getString(MessageNotification.TEXT_KEY);
                        alert.setTitle(title != null ? title : "");
                        alert.setMessage(body != null ? body : "");
                        alert.show();
                        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                        if (messageText != null) {
                            messageText.setGravity(Gravity.CENTER);
                        }
                        break;
                    case MessageNotification.HIDE:
                        // Hides the dialog without dismissing it, so the same AlertDialog is
                        // reused by the next SHOW.
                        alert.hide();
                        break;
                    default:
                        break;
                }
                break;
            case TOAST:
                String message = msg.getData().getString(ToastNotification.TEXT_KEY);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            case WOL:
                // The send runs on a new thread to keep network work off this handler's thread.
                // Failures are only printed.
                final String macAddress = msg.getData().getString(WakeOnLanNotification.MAC_ADDRESS);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utility.sendWOL(macAddress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores null or empty lists and never clears the flag. Once any "id" field is seen during a
     * pass, the flag stays true for the rest of that pass.
     */
    private void shouldConnectOnSetVar(List<String> variableFieldName) {
        if (variableFieldName != null && variableFieldName.size() > 0) {
            if (variableFieldName.contains("id"))
                shouldConnectOnSetVar = true;
        }
    }

    /**
     * Updates every text feedback view whose id list contains the id and whose name list contains
     * the name, so several views can change at once. A missing id reads as 0 from the Bundle.
     */
    public void updateTextFeedback(Message msg) {
        long feedbackId = msg.getData().getLong(FeedbackNotification.ID_KEY);
        String name = msg.getData().getString(FeedbackNotification.NAME_KEY);
        String text = msg.getData().getString(FeedbackNotification.STRING_KEY);
        for (FeedBackViewContainer fv : pageManager.getTextFeedBackViews()) {
            if (fv.getDeviceFeedbacksId().contains(feedbackId) && fv.getDeviceFeedbacksName().contains(name)) {
                fv.updateTextFeedback(text);
            }
        }
    }

    /**
     * Works like updateTextFeedback but over the volume views, passing the bar value (0 if absent)
     * together with the text.
     */
    public void updateVolumeFeedback(Message msg) {
        long feedbackId = msg.getData().getLong(FeedbackNotification.ID_KEY);
        String name = msg.getData().getString(FeedbackNotification.NAME_KEY);
        String text = msg.getData().getString(FeedbackNotification.STRING_KEY);
        int value = msg.getData().getInt(FeedbackNotification.VOLUME_BAR_VALUE_KEY);
        for (FeedBackViewContainer fv : pageManager.getVolumeFeedBackViews()) {
            if (fv.getDeviceFeedbacksId().contains(feedbackId) && fv.getDeviceFeedbacksName().contains(name)) {
                fv.updateVolumeFeedback(value, text);
            }
        }
    }

    /**
     * Hides every hideable view whose last display time plus its hide delay is earlier than now,
     * in Date.getTime milliseconds. For example, a view last shown at 10000 with a delay of 3000
     * is hidden once the current time passes 13000.
     */
    private void hideFeedbacks() {
        long currTime = new Date().getTime();
        for (FeedBackViewContainer fv : pageManager.getTextFeedBackViews()) {
            if (fv.isHideable() && currTime > (fv.getLastDisplayedTime() + fv.getHideAfter())) {
                fv.hideFeedback();
            }
        }
        for (FeedBackViewContainer fv : pageManager.getVolumeFeedBackViews()) {
            if (fv.isHideable() && currTime > (fv.getLastDisplayedTime() + fv.getHideAfter())) {
                fv.hideFeedback();
            }
        }
    }

    /**
     * Does nothing without a menu; otherwise the gateway item is made visible. Each colour case
     * removes any progress action view and then sets the matching icon. NoSuchMethodError is
     * caught so that platforms lacking the action-view methods still get the icon.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateGatewayImage(int color) {
        if (menu != null) {
            final MenuItem gatewayMenuItem = menu.findItem(R.id.action_gateway_status);
            gatewayMenuItem.setVisible(true);

            switch (color) {
                case GatewayNotification.WHITE:
                    try {
                        gatewayMenuItem.collapseActionView();
                        gatewayMenuItem.setActionView(null);
                    } catch (NoSuchMethodError noSuchMethodError) {
                    }
                    gatewayMenuItem.setIcon(R.drawable.status_gateway_white);
                    break;
                case GatewayNotification.YELLOW:
                    try {
                        gatewayMenuItem.collapseActionView();
                        gatewayMenuItem.setActionView(null);
                    } catch (NoSuchMethodError noSuchMethodError) {
                    }
                    gatewayMenuItem.setIcon(R.drawable.status_gateway_yellow);
                    break;
                case GatewayNotification.GREEN:
                    try {
                        gatewayMenuItem.collapseActionView();
                        gatewayMenuItem.setActionView(null);
                    } catch (NoSuchMethodError noSuchMethodError) {
                    }
                    gatewayMenuItem.setIcon(R.drawable.status_gateway_green);
                    break;
                case GatewayNotification.RED:
                    try {
                        gatewayMenuItem.collapseActionView();
                        gatewayMenuItem.setActionView(null);
                    } catch (NoSuchMethodError noSuchMethodError) {
                    }
                    gatewayMenuItem.setIcon(R.drawable.status_gateway_red);
                    break;
                // Swaps the icon for a progress-bar action view, or shows a static loader icon
                // where that is not supported. It then checks the gateways with reconnect on the
                // executor. The GATEWAY result message replaces the spinner with a colour.
                case GatewayNotification.RESET:
                    try {
                        gatewayMenuItem.setIcon(null);
                        gatewayMenuItem.setActionView(R.layout.progressbar);
                        gatewayMenuItem.expandActionView();
                    } catch (NoSuchMethodError noSuchMethodError) {
                        gatewayMenuItem.setIcon(R.drawable.loader_1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GlobalApplication.executorService.execute(new Runnable() {
                        public void run() {
                            Message msg = obtainMessage(GATEWAY, pageManager.checkGatewayConnections(), 0, null);
                            sendMessage(msg);
                        }
                    });
                    break;
                // Checks the gateways without reconnecting. The icon keeps its current state until
                // the result message arrives.
                case GatewayNotification.CHECK:
                    GlobalApplication.executorService.execute(new Runnable() {
                        public void run() {
                            Message msg = obtainMessage(GATEWAY, pageManager.checkGatewayConnectionsWithoutReConnect(), 0, null);
                            sendMessage(msg);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * SUCCESS and FAILURE map to animation drawables. Any other status leaves the value at -1, and
     * nothing is shown. The work is posted to the image view so it runs on that view's thread.
     */
    @Override
    public void onSendStatus(SendStatusEvent evt) {
        int res = -1;
        if (evt.getStatus() == SendStatus.SUCCESS) {
            res = R.drawable.send_data_success;
        } else if (evt.getStatus() == SendStatus.FAILURE) {
            res = R.drawable.send_data_failed;
        }
        final int resourceId = res;
        if (resourceId != -1) {

            commandStatusImage.post(new Runnable() {

                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                    commandStatusImage.setImageResource(resourceId);
                    // The cast requires the success and failure drawables to be AnimationDrawable
                    // resources.
                    AnimationDrawable animation = (AnimationDrawable) commandStatusImage.getDrawable();
                    animation.start();
                    commandStatusImage.post(animation);
                    if (menu != null) {
                        MenuItem commandStatusMenuItem = menu.findItem(R.id.action_ir_status);
                        commandStatusMenuItem.setVisible(true);

                        try {
                            commandStatusMenuItem.setIcon(resourceId);
                            // Where action views are supported, the menu item shows the animated
                            // image. Otherwise it gets a static icon that hideSendStatusIcon
                            // blanks out 50 ms later.
                            commandStatusMenuItem.setActionView(commandStatusImage);
                        } catch (NoSuchMethodError e) {
                            commandStatusMenuItem.setIcon(resourceId);

                            Handler handler = new Handler();
                            handler.postDelayed(hideSendStatusIcon, 50);
                        }
                    }
                }
            });
        }
    }

    /**
     * Scheduled only from the branch above, where menu has already been checked to be non-null.
     */
    private Runnable hideSendStatusIcon = new Runnable() {

        @Override
        public void run() {
            menu.findItem(R.id.action_ir_status).setIcon(R.drawable.transparent);
        }
    };

    /**
     * This handler returns null for the UUID, host and port of the bus handler interface.
     */
    @Override
    public UUID getUUID() {
        return null;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public Integer getPort() {
        return null;
    }

    /**
     * Runs the gateway check without reconnecting on the thread that delivers the event, then
     * sends the result so the icon changes on this handler's thread.
     */
    @Override
    public void updateGatewayIcon(GatewayIconUpdateEvent evt) {
        Message msg = obtainMessage(GATEWAY, pageManager.checkGatewayConnectionsWithoutReConnect(), 0, null);
        sendMessage(msg);
    }
}
