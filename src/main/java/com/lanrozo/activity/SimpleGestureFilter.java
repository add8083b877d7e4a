/*
 * Turns raw touch events from the panel activity into element presses, page flips and user-defined
 * gesture commands. The activity passes each MotionEvent to onTouchEvent, which feeds it to an
 * Android GestureDetector whose callbacks (onFling, onDoubleTapEvent, onSingleTapConfirmed,
 * onLongPress) come back into this same listener. The touched element arrives through the shared
 * static fields object and view. The static flags isSomethingTouched, isDrawerTouched and
 * isModuleTouched tell later steps whether the touch was already used, so the action bar toggles
 * only for touches on empty space. setPanel must run before any gesture lookup, because a gesture
 * command is found by the index of its name in the list that setPanel builds.
 */
package com.lanrozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanrozo.data.panel.Button;
import com.lanrozo.data.panel.Drawer;
import com.lanrozo.data.panel.Gesture;
import com.lanrozo.data.panel.Gestures;
import com.lanrozo.data.panel.ImageElement;
import com.lanrozo.data.panel.Label;
import com.lanrozo.data.panel.LaunchElement;
import com.lanrozo.data.panel.Link;
import com.lanrozo.data.panel.NavigationElement;
import com.lanrozo.data.panel.Page;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.data.panel.Panel;
import com.lanrozo.data.panel.PushRelease;
import com.lanrozo.data.panel.Repeat;
import com.lanrozo.operations.CommandListener;
import com.lanrozo.paging.PageManager;
import com.lanrozo.utils.ResourceStrings;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Each callback below reads and writes instance and static flags that onTouchEvent resets and
 * checks around the detector call. This ties the detector's verdict to the element press that
 * onTouchEvent handles for the same touch.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    /**
     * Only MODE_DYNAMIC changes behaviour: at the end of onTouchEvent it rewrites fake action
     * codes and marks detector-consumed events as ACTION_CANCEL.
     */
    public final static int MODE_TRANSPARENT = 0;
    public final static int MODE_SOLID = 1;
    public final static int MODE_DYNAMIC = 2;
    /**
     * The element currently under the finger, set from outside this class. startCommandProcessing
     * picks its action from this value's runtime type, and a completed press resets it to null.
     */
    public static Object object;
    /**
     * The view of that element. On ACTION_DOWN its screen location plus the element's pixel size
     * gives the rectangle that the finger must still be inside on ACTION_UP.
     */
    public static View view;
    /**
     * Both flags last for one touch event only: onTouchEvent clears them after the action-bar
     * check. While set, they block flings and the action-bar toggle.
     */
    public static boolean isDrawerTouched = false;
    public static boolean isModuleTouched = false;
    /**
     * When running is false or drawering is true, onTouchEvent ignores every event, including the
     * gesture detector.
     */
    public static boolean running = true;
    public static boolean stillWorking = false;
    public static boolean eventLost = false;
    /**
     * Set when a tap ran an element's command. onSingleTapConfirmed then uses up the tap
     * confirmation instead of firing the page's single-tap gesture.
     */
    public static boolean singleButtonPress = false;
    public static boolean drawering = false;
    private static final String LOG_TAG = "SIMPLE_GESTURE_FILTER";
    /**
     * onDoubleTap stamps -14 onto the event it re-dispatches. In MODE_DYNAMIC, onTouchEvent maps
     * -14 back to ACTION_DOWN and -13 to ACTION_UP.
     */
    private static final int ACTION_FAKE = -13; //just an unlikely number
    private static final int ACTION_FAKE_DOUBLE_TAP = -14; //just an unlikely number
    /**
     * onFling compares against these values in pixels and pixels per second. A horizontal swipe
     * needs more than 70 px of travel, under 250 px of vertical drift and more than 100 px/s
     * horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 70;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * onTouchEvent resets this to false before the detector runs, and any handler that uses the
     * touch sets it true. The action-bar toggle in onTouchEvent and in onLongPress acts only while
     * it is still false.
     */
    public static boolean isSomethingTouched = false;
    /**
     * Configurable swipe limits exposed through the getters and setters below. onFling uses the
     * SWIPE_ constants above.
     */
    private int swipe_Min_Distance = 100;
    private int swipe_Max_Distance = 350;
    private int swipe_Min_Velocity = 100;

    private int mode = MODE_DYNAMIC;
    /**
     * Set by onFling and the tap callbacks while the detector handles an event. ACTION_UP in
     * onTouchEvent reads them to decide whether to stop a running command, run the tapped element,
     * or do nothing.
     */
    private boolean flingSucceded = false;
    private boolean gestureRecogonized = false;
    /**
     * True while a push-release or repeat button's command is running, so the next ACTION_UP knows
     * to stop it.
     */
    private boolean isButtonPressed = false;
    private PageManager pageManager;

    private GestureDetector detector;
    private StartApplicationLaunch context;
    int previousEvent;

    //Two Finger Touches
    boolean secondFingerStarted;
    /**
     * Start state of the second pointer (pointer index 1), captured on the first
     * ACTION_POINTER_DOWN: position and wall-clock time in milliseconds.
     */
    long firstTimeTwoFingers;
    float secondFingerXStartPos;
    float secondFingerYStartPos;

    /**
     * End state of the second pointer, captured on ACTION_POINTER_UP and used to measure
     * two-finger tap speed and two-finger swipe direction.
     */
    long secondTimeTwoFingers;
    float secondFingerXEndPos;
    float secondFingerYEndPos;
    MotionEvent firstEventTwoFingers;
    MotionEvent secondEventTwoFingers;
    /**
     * Set when the second finger lifts. The next fling, double-tap or single-tap callback treats
     * the gesture as two-finger and clears the flag.
     */
    boolean twofingerGesture;

    /**
     * A two-finger tap is held for 300 ms by this handler. A second two-finger tap inside that
     * window cancels the pending message and becomes a two-finger double tap.
     */
    private Handler twoFingerSingleTapHandler;
    private boolean twoFingerSingleTap;

    private static Vibrator vibrator;

    private Gestures gestures;
    /**
     * Runs parallel to gestures.getGesture(): the same index holds that gesture's name or an empty
     * string. indexOf(name) therefore gives the position of the Gesture to run.
     */
    private ArrayList<String> gestureList;

    public SimpleGestureFilter(StartApplicationLaunch context, PageManager pageManager) {
        this.pageManager = pageManager;
        this.context = context;
        // The detector reports its callbacks to this object, so every callback below runs inside
        // detector.onTouchEvent calls made from onTouchEvent.
        detector = new GestureDetector(context, this);
        gestureList = new ArrayList<>();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs when the 300 ms wait ends with no second two-finger tap. It clears the pending flag
        // and confirms a single tap. onSingleTapConfirmed never reads its event, so passing null
        // is accepted there.
        twoFingerSingleTapHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                twoFingerSingleTap = false;
                SimpleGestureFilter.this.onSingleTapConfirmed(null);
                return true;
            }
        });
    }

    /*Populate the gestures*/
    public void setPanel(Panel panel) {
        // Adds one entry per gesture so that list positions match the panel's gesture list. A
        // gesture without commands or without a name gets an empty placeholder: it cannot be found
        // by name but does not shift later indices. Example: gestures A (with commands), B (no
        // commands), C (with commands) give ["A", "", "C"], and indexOf("C") = 2 selects the third
        // Gesture.
        this.gestures = panel.getGestures();
        gestureList.clear();
        for (int i = 0; i < gestures.getGesture().size(); i++) {
            Gesture aGesture = gestures.getGesture().get(i);
            if (aGesture.getExecutableCommands() != null && aGesture.getExecutableCommands().size() > 0
                    && aGesture.getName() != null) {
                gestureList.add(aGesture.getName());
            } else {
                gestureList.add("");
            }
        }
    }

    /*
     * Start the Element Listener for Button and Link Process
     */
    public void startCommandProcessing() {

        // Runs the action for whatever the static object holds, after a tap sound and, if enabled
        // in settings, a 100 ms vibration. The action depends on the type: a Link navigates and
        // then runs its commands, a Button or Label starts its command listener, a
        // NavigationElement opens an app screen, and a LaunchElement starts an external intent. A
        // Drawer only logs.
        Log.v(LOG_TAG, "Start Command Processing");
        isSomethingTouched = true;
        StartApplicationLaunch.playSoundOnTap();
        if (SettingsPage.VIBRATE) {
            vibrator.vibrate(100);
        }
        if (object instanceof Drawer) {
            System.out.println("Drawer detected!");
        }

        if (object instanceof Link) {
            // Start a block of logic to switch from the current panel to a different panel
            Link link = (Link) object;

            // Navigation happens only when the link names a panel other than "none"
            // (case-insensitive) and has a page number of 0 or more. The link's own commands still
            // run afterwards whether or not navigation happened.
            if (!link.getPanelName().equalsIgnoreCase("none") && (link.getPageNumber() >= 0)) {
                String linkedPanelId = null;
                try {
                    // If the lookup throws, linkedPanelId stays null: navigation is skipped, but
                    // the link's commands still run below.
                    linkedPanelId = InitApplication.getPanelId(link.getPanelName());
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (linkedPanelId != null) {
                    // Launch the selected panel
                    if (StartApplicationLaunch.panelId.equalsIgnoreCase(linkedPanelId)) {
                        //If the current panel is same as linked panel, simply change the page.
                        if (link.getPageNumber() >= 0) {
                            // Within the same panel, only the page changes, and only when the
                            // target differs from the current page.
                            if (StartApplicationLaunch.pageNumber != link.getPageNumber()) {
                                // Loads the target page and both of its neighbours into the
                                // flipper before switching. The order depends on direction: from
                                // page 5 to page 2 the loads are pages 1, 2, 3; from page 1 to
                                // page 4 they are 5, 4, 3. Each call passes the current page so
                                // that findFlipperNewPageIndex places the new child relative to
                                // the pages already loaded. Already-loaded or missing pages are
                                // skipped inside loadFlipperPage.
                                if (StartApplicationLaunch.pageNumber > link.getPageNumber()) {
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber() - 1);
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber());
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber() + 1);
                                } else {
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber() + 1);
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber());
                                    loadFlipperPage(StartApplicationLaunch.pageNumber, link.getPageNumber() - 1);
                                }
                                context.changePageNumber(link.getPageNumber());
                            }
                        }
                    } else {
                        // Switching to another panel: the current page number is pushed onto
                        // linkedPages for a later return, panelId switches to the target, and the
                        // page manager drops the old panel's state.
                        StartApplicationLaunch.linkedPages.add(StartApplicationLaunch.pageNumber);
                        StartApplicationLaunch.panelId = linkedPanelId;
                        pageManager.clearPanelInformation();

                        if (link.getPageNumber() >= 0) {
                            // These flags tell the activity that the target page was reached by a
                            // link. pageNumber is reset to 0 before fillData loads the panel, and
                            // changePageNumber then moves to the link's page.
                            StartApplicationLaunch.pageAccessedViaBackPressorLink = true;
                            StartApplicationLaunch.backorLinkTraversedPageNumber = link.getPageNumber();

                            context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
                            context.stopHomeEntrances();
                            StartApplicationLaunch.orientationChanged = false;
                            StartApplicationLaunch.pageNumber = 0;
                            StartApplicationLaunch.isCalledFromBackPressOrLink = true;
                            if (StartApplicationLaunch.pageAccessedViaBackPressorLink) {
                                context.fillData(StartApplicationLaunch.backorLinkTraversedPageNumber);
                                context.changePageNumber(StartApplicationLaunch.backorLinkTraversedPageNumber);
                                if (StartApplicationLaunch.linkedPages == null || StartApplicationLaunch.linkedPages.size() == 0) {
                                    StartApplicationLaunch.pageAccessedViaBackPressorLink = false;
                                }
                            } else {
                                context.fillData(-1);
                            }
                            // After the new panel is filled, feedbacks are reactivated and both
                            // orientation-presence flags are reset.
                            pageManager.activateFeedbacks();
                            StartApplicationLaunch.isLandscapePagesPresent = false;
                            StartApplicationLaunch.isPotraitPagesPresent = false;
                        }
                    }
                }
            }
            // Runs the link's own commands only when it has at least one.
            if (link.getExecutableCommands() != null && link.getExecutableCommands().size() != 0) {
                InitApplication.buttonThreadOperations.startCommandListener(object);
            }
        } else if (object instanceof Button || object instanceof Label) {
            // Buttons and labels only start their command listener here. The matching stop comes
            // from stopCommandProcessing, which onTouchEvent calls on release.
            InitApplication.buttonThreadOperations.startCommandListener(object);
        } else if (object instanceof NavigationElement) {
            // Navigation elements are chosen by name, case-insensitive: Back, Sync, Panels or
            // Gateways. prepareStopPageEntrance runs first for every name, including names that
            // match none of these four.
            String text = ((ImageElement) object).getName();
            context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);

            if (text.equalsIgnoreCase("Back")) {
                context.onBackPressed();
            } else if (text.equalsIgnoreCase("Sync")) {
                // Records the screen the sync activity was opened from before starting it.
                Synchronize.pageCalledFrom = ResourceStrings.getApplicationOptionMenuOptionSettingsText();
                Utility.startNewActivity(context, ResourceStrings.getApplicationOptionMenuOptionSyncronizeText());
            } else if (text.equalsIgnoreCase("Panels")) {
                Utility.startNewActivity(context, ResourceStrings.getApplicationOptionMenuOptionPanelText());
            } else if (text.equalsIgnoreCase("Gateways")) {
                Utility.startNewActivity(context, ResourceStrings.getApplicationOptionMenuOptionGatewayText());
            }
        } else if (object instanceof LaunchElement) {

            Intent intent;
            // The URL scheme decides the intent. "mailto:" values open a compose screen through
            // ACTION_SENDTO. Any value starting with "http" opens a viewer. Anything else is
            // treated as a package name to launch.
            if (((LaunchElement) object).getUrlScheme().startsWith("mailto:")) {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(((LaunchElement) object).getUrlScheme()));
            } else if (((LaunchElement) object).getUrlScheme().startsWith("http")) {
                intent = new Intent(Intent.ACTION_VIEW);
                String url = ((LaunchElement) object).getUrlScheme();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent.setData(Uri.parse(url));
            } else {
                // PackageManager.getLaunchIntentForPackage returns null when the package has no
                // launchable activity. In that case the null check below skips starting anything.
                intent = context.getPackageManager().getLaunchIntentForPackage(((LaunchElement) object).getUrlScheme());
            }
            if (intent != null) {
                context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
                context.startActivity(intent);
            }
        }
    }

    /*
     * Stop the Element Listener for Button Process
     */
    public void stopCommandProcessing() {
        // Ends the listener started in startCommandProcessing for the current object, so object
        // must still be set when this is called.
        InitApplication.buttonThreadOperations.stopCommandListener(object);
    }

    /**
     * Main entry for every touch event. It runs the gesture detector first, so its callbacks can
     * set the flags, and then handles the element press. Push-release and repeat buttons run while
     * held; other elements run once on lift. It then handles the action-bar toggle, two-finger tap
     * tracking and, in MODE_DYNAMIC, rewriting of the event's action.
     */
    public void onTouchEvent(MotionEvent me) {

        if (running) {
            if (!drawering) {
                // Reset before the detector runs, so any callback fired by this event can mark the
                // touch as used.
                isSomethingTouched = false;
                // The detector may call onFling, onDoubleTap and the other callbacks synchronously
                // here, before the flags are read below.
                boolean result = detector.onTouchEvent(me);
                // Held buttons: the command starts on ACTION_DOWN and stops on ACTION_UP. This
                // branch is taken only for a Button that is either push-release or repeatable.
                if (object instanceof Button && (PushRelease.class.isInstance(object) && ((PushRelease) object).isPushRelease()
                        || Repeat.class.isInstance(object) && ((Repeat) object).isRepeatable())) {

                    // On release, per-touch gesture flags are cleared. A command started on the
                    // matching DOWN is stopped, and the element is released.
                    if (me.getActionMasked() == MotionEvent.ACTION_UP) {
                        gestureRecogonized = false;
                        flingSucceded = false;
                        if (isButtonPressed) {
                            isSomethingTouched = true;
                            isButtonPressed = false;
                            stopCommandProcessing();
                            object = null;
                        }
                    } else if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Starts only when an element press has been flagged and no fling was
                        // recognised during this event.
                        if (CommandListener.isElementPressed && !flingSucceded) {
                            singleButtonPress = true;
                            startCommandProcessing();
                            isSomethingTouched = true;
                            isButtonPressed = true;
                        }
                    }

                } else {

                    // All other elements: ACTION_DOWN clears the per-touch state and records the
                    // element's screen rectangle, and ACTION_UP decides whether to run it.
                    if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        gestureRecogonized = false;
                        CommandListener.isElementPressed = false;
                        flingSucceded = false;
                        singleButtonPress = false;
                        if (object instanceof Button) {
                            isButtonPressed = false;
                        }

                        if (view != null && object != null) {

                            PageElement tmpPageElement = (PageElement) object;
                            int[] viewLocation = new int[2];
                            // getLocationOnScreen writes the view's left and top in screen pixels.
                            // With location (100, 200) and an element of 80 x 40 px, the rectangle
                            // is (100, 200) to (180, 240).
                            view.getLocationOnScreen(viewLocation);
                            if (viewLocation != null) {
                                elementRect = new Rect(viewLocation[0], viewLocation[1],
                                        viewLocation[0] + tmpPageElement.getWidthInPixels(),
                                        viewLocation[1] + tmpPageElement.getHeightInPixels());
                            }
                        }

                    } else if (me.getActionMasked() == MotionEvent.ACTION_UP) {

                        // Three outcomes on release. If a fling used the touch, only the flags are
                        // cleared. If a gesture was recognised while an element was pressed, its
                        // command is stopped and the element dropped. If no gesture was
                        // recognised, the element's command runs once, provided the finger lifted
                        // inside the element.
                        if (gestureRecogonized && flingSucceded) {
                            gestureRecogonized = false;
                            CommandListener.isElementPressed = false;
                            flingSucceded = false;
                            isSomethingTouched = true;
                        } else if (gestureRecogonized && CommandListener.isElementPressed) {
                            stopCommandProcessing();
                            gestureRecogonized = false;
                            CommandListener.isElementPressed = false;
                            isSomethingTouched = true;
                            object = null;
                        } else if (!gestureRecogonized && CommandListener.isElementPressed) {

                            boolean doNotExecute = false;
                            if (view != null && object != null) {
                                if (elementRect != null) {
                                    // Raw coordinates are screen coordinates, like the rectangle.
                                    // With the rectangle above, a lift at (190, 220) is outside
                                    // (190 > 180), so the element's command is not run.
                                    if (!elementRect.contains((int) me.getRawX(), (int) me.getRawY())) {
                                        doNotExecute = true;
                                    }
                                }
                            }
                            // Set even when the lift was outside the element, so the following
                            // single-tap confirmation is used up rather than firing a page
                            // gesture.
                            singleButtonPress = true;
                            isSomethingTouched = true;

                            if (!doNotExecute) {
                                // Start followed at once by stop gives one press-and-release cycle
                                // for an element that does not stay held.
                                startCommandProcessing();
                                CommandListener.isElementPressed = false;
                                stopCommandProcessing();
                                object = null;

                                if (object instanceof Button) {
                                    isButtonPressed = true;
                                }
                            }
                        }
                    }
                }
                // A tap toggles the action bar only when all of these hold: the navigator is not
                // pinned; toggling is not assigned to long press; the detector did not use the
                // event; the finger lifts below twice the action bar height; and the current page
                // binds neither a one-finger single-tap nor a one-finger double-tap gesture.
                // Example: with actionBarHeight 56, taps at y of 112 or less never toggle.
                if ((!SettingsPage.PIN_NAVIGATOR) && (!SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP) && !result
                        && me.getY() > 2 * StartApplicationLaunch.actionBarHeight
                        && me.getActionMasked() == MotionEvent.ACTION_UP
                        && (!isPageGestureEnabled()
                        || (isPageGestureEnabled() && !gestureList.contains(ResourceStrings.getGestureSingleTapOneFinger())
                        && !gestureList.contains(ResourceStrings.getGestureDoubleTapOneFinger())))) {

                    // Taps that reached an element, drawer or module never toggle the bar.
                    if (!isSomethingTouched && !isDrawerTouched && !isModuleTouched) {
                        showHideActionBar();
                    }
                }
                // Cleared after every event, so these flags only describe the event being handled.
                isDrawerTouched = false;
                isModuleTouched = false;
                //Handle two finger events here
                if (me.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && !secondFingerStarted) {
                    secondFingerStarted = true;
                    // Pointer index 1 is the second finger. MotionEvent.obtain makes a copy,
                    // because the framework reuses the event object after dispatch.
                    secondFingerXStartPos = me.getX(1);
                    secondFingerYStartPos = me.getY(1);
                    firstTimeTwoFingers = (new Date()).getTime();
                    firstEventTwoFingers = MotionEvent.obtain(me);
                }
                // On lift, elapsed time t is in seconds, and vX and vY are the second finger's
                // speeds in pixels per second. A tap needs t under 0.5 s and both speeds under 1
                // px/s. Example: 200 ms with 0.1 px of movement gives 0.5 px/s and counts as a
                // tap; 2 px in 200 ms gives 10 px/s and does not.
                if (me.getActionMasked() == MotionEvent.ACTION_POINTER_UP && secondFingerStarted) {
                    twofingerGesture = true;
                    secondFingerStarted = false;
                    secondFingerXEndPos = me.getX(1);
                    secondFingerYEndPos = me.getY(1);
                    secondTimeTwoFingers = (new Date()).getTime();
                    secondEventTwoFingers = me;
                    float t = (Float.valueOf(secondTimeTwoFingers - firstTimeTwoFingers)) / 1000;
                    float vX = (secondFingerXEndPos - secondFingerXStartPos) / t;
                    float vY = (secondFingerYEndPos - secondFingerYStartPos) / t;
                    if (t < 0.5 && Math.abs(vX) < 1 && Math.abs(vY) < 1) {
                        //assumed to be single tap
                        if (twoFingerSingleTap) {
                            // A second two-finger tap inside the 300 ms window cancels the delayed
                            // single tap and is handled as a double tap. onDoubleTapEvent accepts
                            // ACTION_POINTER_UP for two-finger gestures.
                            twoFingerSingleTap = false;
                            twoFingerSingleTapHandler.removeMessages(0);
                            onDoubleTapEvent(me);
                        } else {
                            twoFingerSingleTap = true;
                            twoFingerSingleTapHandler.sendEmptyMessageDelayed(0, 300);
                        }
                    }
                }

                // In MODE_DYNAMIC, fake action codes on re-dispatched events go back to real
                // actions. Any event the detector used leaves this method carrying ACTION_CANCEL
                // on the same MotionEvent object.
                if (mode == MODE_DYNAMIC) {
                    if (me.getAction() == ACTION_FAKE) me.setAction(MotionEvent.ACTION_UP);
                    else if (me.getAction() == ACTION_FAKE_DOUBLE_TAP) me.setAction(MotionEvent.ACTION_DOWN);
                    if (result) me.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
    }

    private Rect elementRect;

    /**
     * Flips the support action bar's visibility and mirrors the new state into
     * StartApplicationLaunch.isActionBarShowing.
     */
    private void showHideActionBar() {
        if (context.getSupportActionBar().isShowing()) {
            context.getSupportActionBar().hide();
            StartApplicationLaunch.isActionBarShowing = false;
        } else {
            context.getSupportActionBar().show();
            StartApplicationLaunch.isActionBarShowing = true;
        }
    }

    /**
     * Any int is stored as given, and only MODE_DYNAMIC changes behaviour in onTouchEvent.
     */
    public void setMode(int m) {
        this.mode = m;
    }

    public int getMode() {
        return mode;
    }

    /**
     * These setters store values without any range check.
     */
    public void setSwipeMaxDistance(int swipe_Max_Distance) {
        this.swipe_Max_Distance = swipe_Max_Distance;
    }

    public void setSwipeMinDistance(int swipe_Min_Distance) {
        this.swipe_Min_Distance = swipe_Min_Distance;
    }

    public void setSwipeMinVelocity(int swipeMinVelocity) {
        this.swipe_Min_Velocity = swipeMinVelocity;
    }

    public int getSwipeMaxDistance() {
        return swipe_Max_Distance;
    }

    public int getSwipeMinDistance() {
        return swipe_Min_Distance;
    }

    public int getSwipeMinVelocity() {
        return swipe_Min_Velocity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Finds the current page for the device orientation. If pageNumber is past the end of that
        // orientation's page list, the fling is refused (returns false) without touching any
        // flags.
        Panel panel = StartApplicationLaunch.panel;
        int pageNumber = StartApplicationLaunch.pageNumber;
        Page page = null;
        isSomethingTouched = true;
        // Flings that start on a drawer or module are ignored and return false.
        if (!isModuleTouched && !isDrawerTouched) {

            Configuration config = context.getResources().getConfiguration();
            if ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    || (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                if (panel.getPortraitPages().getPage().size() <= pageNumber) {
                    return false;
                }
                page = panel.getPortraitPages().getPage().get(pageNumber);
            } else if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {

                if (panel.getLandscapePages().getPage().size() <= pageNumber) {
                    return false;
                }
                page = panel.getLandscapePages().getPage().get(pageNumber);
            }
            boolean result = false;
            if (e1 == null || e2 == null) {
                return false;
            }
            // Marking the fling here stops ACTION_UP in onTouchEvent from running the pressed
            // element's command for this touch.
            gestureRecogonized = true;
            flingSucceded = true;
            CommandListener.isElementPressed = false;
            // A two-finger swipe needs the first finger (e1 to e2) and the second finger (start to
            // end) to travel more than 70 px in the same direction. Horizontal swipes are checked
            // first. Example: both fingers move 120 px left at 400 px/s with 30 px of vertical
            // drift, which fires the two-finger left gesture. Vertical swipes need more than 100
            // px/s of vertical speed and more than 70 px of vertical travel.
            if (twofingerGesture) {
                if (page != null && page.getEnableGestures()) {
                    if (gestureList != null && gestureList.size() != 0) {
                        // right to left swipe (two-finger guesture)
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && secondFingerXStartPos - secondFingerXEndPos > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH
                                && gestureList.contains(ResourceStrings.getGestureSwipeLeftTwoFinger())) {
                            Log.i("GESTURE", "Two Finger Left!");
                            int index = gestureList.indexOf(ResourceStrings.getGestureSwipeLeftTwoFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));

                            // left to right swipe (two-finger guesture)
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && secondFingerXEndPos - secondFingerXStartPos > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH
                                && gestureList.contains(ResourceStrings.getGestureSwipeRightTwoFinger())) {
                            Log.i("GESTURE", "Two Finger Right!");
                            int index = gestureList.indexOf(ResourceStrings.getGestureSwipeRightTwoFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));

                        } else if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE) {

                            // bottom to up swipe (two-finger guesture)
                            if (e1.getY() > e2.getY() && secondFingerYStartPos > secondFingerYEndPos
                                    && gestureList.contains(ResourceStrings.getGestureSwipeUpTwoFinger())) {
                                Log.i("GESTURE", "Two Finger Up!");
                                int index = gestureList.indexOf(ResourceStrings.getGestureSwipeUpTwoFinger());
                                InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));

                                // up to bottom swipe (two-finger guesture)
                            } else if (e2.getY() > e1.getY() && secondFingerYEndPos > secondFingerYStartPos
                                    && gestureList.contains(ResourceStrings.getGestureSwipeDownTwoFinger())) {
                                Log.i("GESTURE", "Two Finger Down!");
                                int index = gestureList.indexOf(ResourceStrings.getGestureSwipeDownTwoFinger());
                                InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                            }
                        }
                    }
                }
                // Cleared after every two-finger fling, so the next fling is treated as one-finger
                // unless a second finger lifts again. Two-finger flings return false below.
                twofingerGesture = false;
            } else {
                // One-finger horizontal swipes flip pages when the flipper holds more than one
                // child and the panel allows swiping. Otherwise they fall back to the page's bound
                // swipe gesture. Vertical swipes only run gestures.
                int previousPageNumber = StartApplicationLaunch.pageNumber;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                        && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {

                    if (context.flipper.getChildCount() > 1 && !panel.getSwipeDisabled()) {
                        context.flipper.setInAnimation(StartApplicationLaunch.inFromRightAnimation());
                        context.flipper.setOutAnimation(StartApplicationLaunch.outToLeftAnimation());
                        if((config.orientation == Configuration.ORIENTATION_PORTRAIT)||
                                (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT))
                        {
                            // Moves forward only when the current page is not the last one. The
                            // title update after this block runs even when no flip happened.
                            if(StartApplicationLaunch.pageNumber < StartApplicationLaunch.panel.getPortraitPages().getPage().size()-1)
                            {
                                context.flipper.showNext();
								context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
                                StartApplicationLaunch.pageNumber++;
                                StartApplicationLaunch.removePageNumberTextViews();
                                // previousPageNumber still holds the old page number, so this preloads the
                                // page after the new one. Example: moving from page 3 to 4 loads
                                // page 5.
                                loadFlipperPage(previousPageNumber, previousPageNumber + 2);
								context.prepareStartPageEntrance(StartApplicationLaunch.pageNumber);
                            }
                        }
                        else if((config.orientation == Configuration.ORIENTATION_LANDSCAPE)||
                                (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE))
                        {
                            if(StartApplicationLaunch.pageNumber < StartApplicationLaunch.panel.getLandscapePages().getPage().size()-1)
                            {
                                context.flipper.showNext();
                                context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
                                StartApplicationLaunch.pageNumber++;
                                StartApplicationLaunch.removePageNumberTextViews();
                                // Same preloading as in portrait: the page two beyond the old page
                                // is added.
                                loadFlipperPage(previousPageNumber, previousPageNumber + 2);
                                context.prepareStartPageEntrance(StartApplicationLaunch.pageNumber);
                            }
                        }
                        context.changeActionBarTitle();
                    } else {

                        // Reached when paging is impossible or disabled. The swipe then runs the
                        // bound one-finger left gesture, if the page enables gestures.
                        if (gestureList.contains(ResourceStrings.getGestureSwipeLeftOneFinger()) && page.getEnableGestures()) {
                            int index = gestureList.indexOf(ResourceStrings.getGestureSwipeLeftOneFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));

                        }
                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
                        && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
                    // left to right swipe
                    if (context.flipper.getChildCount() > 1 && !panel.getSwipeDisabled()) {
                        context.flipper.setInAnimation(StartApplicationLaunch.inFromLeftAnimation());
                        context.flipper.setOutAnimation(StartApplicationLaunch.outToRightAnimation());
                        // Moves back only when not on the first page; this bound is the same for
                        // both orientations.
                        if(StartApplicationLaunch.pageNumber > 0)
                        {
                            context.flipper.showPrevious();
                            context.prepareStopPageEntrance(StartApplicationLaunch.pageNumber);
                            StartApplicationLaunch.pageNumber--;
                            StartApplicationLaunch.removePageNumberTextViews();
                            // Preloads the page before the new current page: going from page 4 to
                            // page 3 loads page 2.
                            loadFlipperPage(previousPageNumber, previousPageNumber - 2);
                            context.prepareStartPageEntrance(StartApplicationLaunch.pageNumber);
                        }
                        context.changeActionBarTitle();
                    } else {

                        if (gestureList.contains(ResourceStrings.getGestureSwipeRightOneFinger()) && page.getEnableGestures()) {
                            int index = gestureList.indexOf(ResourceStrings.getGestureSwipeRightOneFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                        }
                    }
                } else if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE) {
                    // bottom to up swipe
                    if (e1.getY() > e2.getY() && gestureList.contains(ResourceStrings.getGestureSwipeUpOneFinger()) && page.getEnableGestures()) {
                        int index = gestureList.indexOf(ResourceStrings.getGestureSwipeUpOneFinger());
                        InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                        // up to bottom swipe
                    } else if (e2.getY() > e1.getY() && gestureList.contains(ResourceStrings.getGestureSwipeDownOneFinger()) && page.getEnableGestures()) {
                        int index = gestureList.indexOf(ResourceStrings.getGestureSwipeDownOneFinger());
                        InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                    }
                }
                // SimpleOnGestureListener.onFling returns false, so one-finger flings report the
                // event as not used even after flipping a page.
                result = super.onFling(e1, e2, velocityX, velocityY);

                return result;
            }
        }
        return false;
    }

    /**
     * Adds the given page to the flipper view if it is not loaded yet
     */
    private void loadFlipperPage(int currentPageNo, int loadPageId) {
        // Adds one page to the flipper at the position that keeps loaded pages in page order.
        // Callers pass neighbours such as target minus 1 without checking bounds, so a null page
        // here means nothing is added or recorded.
        Page p = null;
        Configuration config = context.getResources().getConfiguration();
        if ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
                || (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
            // The page-number indicators are refreshed with the orientation's page count on every
            // call, even when the page is already loaded.
            context.fillPageNumberTextViews(StartApplicationLaunch.panel.getPortraitPages().getPage().size());
            // loadedPortraitPages and loadedLandscapePages list the page ids already present as
            // flipper children, so each page is added only once.
            if (!context.loadedPortraitPages.contains(loadPageId)) {
                p = StartApplicationLaunch.panel.getPortraitPage(loadPageId);
                if (p != null) {
                    int newIndex = findFlipperNewPageIndex(currentPageNo, loadPageId, context.loadedPortraitPages);
                    context.addPageToFlipper(StartApplicationLaunch.panel, p, "portrait", newIndex);
                    // The id is recorded only after addPageToFlipper, because
                    // findFlipperNewPageIndex must see the list without the new page.
                    context.loadedPortraitPages.add(loadPageId);
                }
            }
        } else if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (config.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            context.fillPageNumberTextViews(StartApplicationLaunch.panel.getLandscapePages().getPage().size());
            if (!context.loadedLandscapePages.contains(loadPageId)) {
                p = StartApplicationLaunch.panel.getLandscapePage(loadPageId);
                if (p != null) {
                    int newIndex = findFlipperNewPageIndex(currentPageNo, loadPageId, context.loadedLandscapePages);
                    context.addPageToFlipper(StartApplicationLaunch.panel, p, "landscape", newIndex);
                    context.loadedLandscapePages.add(loadPageId);
                }
            }
        }
    }

    /**
     * Determine the page position in flipper view
     */
    private int findFlipperNewPageIndex(int currentPageNo, int loadPageId, ArrayList<Integer> loadedPages) {
        // Sorts loadedPages in place, which also reorders the activity's list. Loading forward, it
        // walks up from the current page through pages loaded without gaps and returns the
        // position after the last one. Loading backward, it walks down and returns the position of
        // the lowest one. Example with loaded [2, 3, 4] and current page 3: loading 5 gives 3
        // (after page 4), and loading 1 gives 0 (before page 2). If the current page is not loaded
        // or equals the target, the result is 0.
        int flipperNewIndex = 0;
        Collections.sort(loadedPages);
        if (currentPageNo < loadPageId) {
            for (int i = currentPageNo; loadedPages.contains(i) && i <= loadPageId; i++) {
                flipperNewIndex = loadedPages.indexOf(i) + 1;
            }
        } else if (currentPageNo > loadPageId) {
            for (int i = currentPageNo; loadedPages.contains(i) && i >= loadPageId; i--) {
                flipperNewIndex = loadedPages.indexOf(i);
            }
        }
        if (flipperNewIndex < 0) {
            flipperNewIndex = 0;
        }
        return flipperNewIndex;
    }


    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The logged values are scroll distances in pixels since the previous scroll event,
        // despite their labels. The super call returns false.
        Log.v(LOG_TAG, "velocityX = " + distanceX + ", velocityY = " + distanceY);

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /*
     * Called when the user presses on the element briefly
     */
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns false so single taps are handled through onSingleTapConfirmed and the ACTION_UP
        // logic in onTouchEvent.
        return false;
    }

    /*
     * Re-dispatches the event to the activity, marked as a fake double tap
     */
    public boolean onDoubleTap(MotionEvent me) {
        // Stamps the fake double-tap code onto the event and re-dispatches it to the activity. If
        // that event comes back through onTouchEvent in MODE_DYNAMIC, the code is turned back into
        // ACTION_DOWN there.
        isSomethingTouched = true;
        me.setAction(ACTION_FAKE_DOUBLE_TAP);
        context.dispatchTouchEvent(me);
        return false;
    }

    /*
     * Called when the second tap event or further (triple tap) happens
     */
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Receives every event of the second tap (down, moves, up), but fires a gesture only on
        // lift. For one finger that is ACTION_UP; for two fingers, ACTION_UP or ACTION_POINTER_UP.
        // It returns true only for that lift.
        boolean result = false;
        isSomethingTouched = true;
        Panel panel = StartApplicationLaunch.panel;
        int pageNumber = StartApplicationLaunch.pageNumber;
        Page page = null;
        // Refreshes StartApplicationLaunch.orientation, the string read just below. If it matches
        // neither orientation, page stays null and gestures count as enabled.
        context.updateOrientation();
        if (StartApplicationLaunch.orientation.equalsIgnoreCase("PORTRAIT")) {
            if (panel.getPortraitPages().getPage().size() <= pageNumber) {
                return result;
            }
            page = panel.getPortraitPages().getPage().get(pageNumber);
        } else if (StartApplicationLaunch.orientation.equalsIgnoreCase("LANDSCAPE")) {
            if (panel.getLandscapePages().getPage().size() <= pageNumber) {
                return result;
            }
            page = panel.getLandscapePages().getPage().get(pageNumber);
        }

        // A double tap on a pressed element fires no page gesture. gestureRecogonized is set
        // before the enable check, so even a page with gestures disabled marks the touch as a
        // gesture.
        if (!CommandListener.isElementPressed) {
            gestureRecogonized = true;
            if (page != null && page.getEnableGestures() == false) {
                return result;
            }
            if (twofingerGesture) {
                Log.d("GESTURE", "Two Finger Double Tap!");
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    if (gestureList.contains(ResourceStrings.getGestureDoubleTapTwoFinger())) {
                        int index = gestureList.indexOf(ResourceStrings.getGestureDoubleTapTwoFinger());
                        InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                    }
                    // Cleared only on the lift, so earlier events of the same double tap still see
                    // the two-finger state.
                    twofingerGesture = false;
                    result = true;
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (gestureList.contains(ResourceStrings.getGestureDoubleTapOneFinger())) {
                        int index = gestureList.indexOf(ResourceStrings.getGestureDoubleTapOneFinger());
                        InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /*
     * When a user keeps it pressed
     */
    public void onLongPress(MotionEvent e) {
        // On long press, the action bar toggles only when toggling is assigned to long press, the
        // navigator is not pinned, nothing else used the touch, and the current element is neither
        // a Link nor a Button.
        if (!SettingsPage.PIN_NAVIGATOR && (SettingsPage.ACTIONBAR_SHOWHIDE_LONGTAP) && !isSomethingTouched && !isDrawerTouched && !isModuleTouched) {
            if (!(object instanceof Link) && !(object instanceof Button)) {
                showHideActionBar();
            }
        }
    }

    /*
     * This will be called on Single Tap
     * It will not give a confirmation for the first tap of a double tap
     */
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Fires the page's bound single-tap gesture (one- or two-finger) when no element press or
        // button tap took the tap. The event argument is never read, which is why the two-finger
        // timer can pass null.
        boolean result = false;

        // When the current page has gestures disabled or pageNumber is out of range, the tap is
        // not used and false is returned.
        if (isPageGestureEnabled()) {
            if (!CommandListener.isElementPressed && !singleButtonPress) {
                if (!singleButtonPress) {
                    gestureRecogonized = true;
                    if (twofingerGesture) {
                        Log.d("GESTURE", "Two Finger Single Tap!");
                        if (gestureList.contains(ResourceStrings.getGestureSingleTapTwoFinger())) {
                            int index = gestureList.indexOf(ResourceStrings.getGestureSingleTapTwoFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                        }
                        twofingerGesture = false;
                        result = true;
                    } else {
                        if (gestureList.contains(ResourceStrings.getGestureSingleTapOneFinger())) {
                            int index = gestureList.indexOf(ResourceStrings.getGestureSingleTapOneFinger());
                            InitApplication.buttonThreadOperations.startCommandListener(gestures.getGesture().get(index));
                        }
                        result = true;
                    }
                }
            } else {
                // A tap that already pressed an element uses up this confirmation. Clearing both
                // flags here lets the next tap start clean.
                singleButtonPress = false;
                CommandListener.isElementPressed = false;
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when the current page enables gestures, and also when no page could be chosen
     * because the orientation string matched neither value. Returns false when pageNumber is past
     * the end of the orientation's page list; for example, 3 portrait pages with pageNumber 3 give
     * false.
     */
    private boolean isPageGestureEnabled() {
        boolean result = false;
        Panel panel = StartApplicationLaunch.panel;
        int pageNumber = StartApplicationLaunch.pageNumber;
        Page page = null;
        context.updateOrientation();
        if (StartApplicationLaunch.orientation.equalsIgnoreCase("PORTRAIT")) {
            if (panel.getPortraitPages().getPage().size() <= pageNumber) {
                return result;
            }
            page = panel.getPortraitPages().getPage().get(pageNumber);
        } else if (StartApplicationLaunch.orientation.equalsIgnoreCase("LANDSCAPE")) {
            if (panel.getLandscapePages().getPage().size() <= pageNumber) {
                return result;
            }
            page = panel.getLandscapePages().getPage().get(pageNumber);
        }

        if (page == null || page.getEnableGestures()) {
            result = true;
        }
        return result;
    }
}
